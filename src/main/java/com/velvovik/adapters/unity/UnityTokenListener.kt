/*
 * Reports the Unity Ads bid token to the request as a success, substituting an empty string when
 * the token is null.
 */
package com.velvovik.adapters.unity

import com.velvovik.internal.content.AdRequest2
import com.unity3d.ads.IUnityAdsTokenListener

internal class UnityTokenListener(private val request: AdRequest2) :
    IUnityAdsTokenListener {

    override fun onUnityAdsTokenReady(token: String?) {
        request.onSuccess(token ?: "")
    }

}
