package com.zenvaria.tv

import android.app.Application

/**
 * Base of [ZenvariaApplication] that holds the app's singleton component. The component is the
 * program's own class (no annotation processing), built once on first use.
 */
abstract class Hilt_ZenvariaApplication : Application() {
    private val component by lazy { DaggerZenvariaApplication_HiltComponents_SingletonC.builder(this).build() }

    fun generatedComponent(): Any = component
}
