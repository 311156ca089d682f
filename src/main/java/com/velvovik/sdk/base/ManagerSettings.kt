package com.velvovik.sdk.base

/**
 * Settings of one manager, kept with its id.
 */
class ManagerSettings
