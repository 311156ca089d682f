package com.cleversolutions.ads

/** Ad formats a manager is built for; value is the format's bit in the manager's mask. */
enum class AdType(val value: Int) {
    Banner(1),
    Interstitial(2),
    Rewarded(4)
}
