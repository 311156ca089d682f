package com.cleversolutions.ads

/** Callback of one shown screen ad. */
interface AdCallback
