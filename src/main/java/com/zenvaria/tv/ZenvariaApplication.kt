package com.zenvaria.tv

/** The app's Application: holds the DI component (see Hilt_ZenvariaApplication) and the process-wide instance. */
class ZenvariaApplication : Hilt_ZenvariaApplication() {

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    companion object {
        lateinit var instance: ZenvariaApplication
            private set
    }
}
