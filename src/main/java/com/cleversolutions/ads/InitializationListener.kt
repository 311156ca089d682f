package com.cleversolutions.ads

/** Told once the manager has finished initialising. */
fun interface InitializationListener {
    fun onInitialisationComplete(config: InitialConfiguration)
}
