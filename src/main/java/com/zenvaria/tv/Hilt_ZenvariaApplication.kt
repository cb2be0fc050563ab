package com.zenvaria.tv

import android.app.Application
import dagger.hilt.internal.GeneratedComponentManager

/**
 * Base of [ZenvariaApplication] that holds the app's singleton component. The component is the
 * program's own class (no annotation processing), built once on first use.
 */
abstract class Hilt_ZenvariaApplication : Application(), GeneratedComponentManager<Any> {
    private val component by lazy { DaggerZenvariaApplication_HiltComponents_SingletonC.builder(this).build() }

    // Hilt's EntryPointAccessors reach the component through GeneratedComponentManager.
    override fun generatedComponent(): Any = component
}
