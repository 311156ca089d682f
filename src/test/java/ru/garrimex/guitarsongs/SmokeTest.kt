package ru.garrimex.guitarsongs

import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SmokeTest {
    @Test
    fun appName() {
        val context = RuntimeEnvironment.getApplication()
        assertEquals("Guitar songs", context.getString(R.string.app_name))
    }
}
