// Stand-in for com.dpforge.primaree.ApplicationExtensions (the primaree library, not served by the registries):
// isPrimaryProcess is true when the current process is the one named after the package.
@file:JvmName("ApplicationExtensions")

package com.dpforge.primaree

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Process

/** True in the app's main process, whose name is the package name. */
fun Application.isPrimaryProcess(): Boolean {
    val pid = Process.myPid()
    val manager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    val name = manager.runningAppProcesses?.firstOrNull { it.pid == pid }?.processName ?: return true
    return name == packageName
}
