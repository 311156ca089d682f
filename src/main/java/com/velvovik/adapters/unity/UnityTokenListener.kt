package com.velvovik.adapters.unity

import com.velvovik.mediation.core.BidTokenRequest
import com.unity3d.ads.IUnityAdsTokenListener

internal class UnityTokenListener(private val request: BidTokenRequest) :
    IUnityAdsTokenListener {

    override fun onUnityAdsTokenReady(token: String?) {
        // A null token is still reported as a success, with an empty string.
        request.onSuccess(token ?: "")
    }

}
