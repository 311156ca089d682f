package ru.garrimex.guitarsongs.activities.utils

import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Opens the YouTube video with this id in the app that handles the link.
 */
fun Context.openYoutube(videoId: String) {
    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=$videoId")))
}
