package com.velvovik.adapters.google.core

/**
 * A Google ad load. For core sources buildAdRequest sets the bridge that the CAS core ad of this
 * load comes through.
 */
interface GoogleAdSource {
    var adapterListener: GoogleBannerBridge?
}
