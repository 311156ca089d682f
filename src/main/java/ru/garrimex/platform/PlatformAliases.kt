package ru.garrimex.platform

/**
 * The activity side that launches intent senders; BaseActivity implements it.
 */
typealias IBaseActivity = ActivityLauncher

/**
 * The environment that also exposes an Android Context.
 */
typealias GsContext = ContextHolder
