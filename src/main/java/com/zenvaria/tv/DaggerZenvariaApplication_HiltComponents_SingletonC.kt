package com.zenvaria.tv

import android.content.Context

/**
 * The app's singleton dependency component, written by hand under the name the first commit's
 * Java reads (no annotation processing). [SingletonCImpl] has a public provider field for each
 * singleton, e.g.
 * `@JvmField val fooRepositoryProvider: Provider<FooRepository> = DoubleCheck.provider(FooRepository_Factory.create(...))`
 * (dagger.internal.Provider / DoubleCheck), so each singleton is created once, on first get.
 */
class DaggerZenvariaApplication_HiltComponents_SingletonC private constructor() {

    class Builder internal constructor(private val context: Context) {
        fun build(): SingletonCImpl = SingletonCImpl(context)
    }

    class SingletonCImpl internal constructor(val context: Context)

    companion object {
        @JvmStatic
        fun builder(context: Context): Builder = Builder(context.applicationContext ?: context)
    }
}
