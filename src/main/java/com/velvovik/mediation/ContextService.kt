package com.velvovik.mediation

import android.app.Activity
import android.app.Application

/**
 * Application and current activity for the mediation.
 */
interface ContextService {
    fun getApplication(): Application
    fun getActivity(): Activity?
}
