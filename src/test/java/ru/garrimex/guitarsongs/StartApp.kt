package ru.garrimex.guitarsongs

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.TextView
import java.io.File
import org.junit.Assume.assumeTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import ru.garrimex.guitarsongs.core.model.AppSettings

/**
 * The start command (see README): `mvn -B -q test -Dtest=StartApp -Dstart=` starts the app from the
 * manifest's launcher intent, `-Dstart=<uri>` (with `-Dstart.type=<mime type>` if wanted) opens that
 * data instead. It follows the activities that get started, prints the texts visible on the screen
 * it reaches and saves a picture of it (`-Dstart.png=<file>`, default target/start.png).
 * Without -Dstart it does nothing.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        val data = System.getProperty("start")
        assumeTrue("run with -Dstart= or -Dstart=<uri>", data != null)
        val app = RuntimeEnvironment.getApplication()
        // -Dsong.server=<url> points the app at a song server (README: the song server stand-in).
        System.getProperty("song.server")?.let { GlobalContext.get().get<AppSettings>().songServerUrl = it }
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        if (!data.isNullOrEmpty()) {
            intent!!.action = Intent.ACTION_VIEW
            intent.removeCategory(Intent.CATEGORY_LAUNCHER)
            intent.setDataAndType(Uri.parse(data), System.getProperty("start.type"))
        }
        var activity: Activity? = null
        while (intent != null) {
            val name = intent.component?.className ?: app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name
            println("start: $name")
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(name) as Class<Activity>
            activity = Robolectric.buildActivity(type, intent).setup().get()
            shadowOf(Looper.getMainLooper()).idle()
            intent = shadowOf(app).nextStartedActivity
        }
        val screen = activity!!
        println("screen: ${screen.javaClass.name}${if (screen.isFinishing) " (finishing)" else ""}")
        // The screen's window and its dialogs' windows.
        val base = screen.window.decorView
        val global = WindowManagerGlobal.getInstance()
        val roots = global.viewRootNames.filter { it.contains("/${screen.javaClass.name}/") }
            .map { global.getRootView(it) }.filter { it.isShown }
        roots.forEach { printTexts(it) }
        val png = File(System.getProperty("start.png") ?: "target/start.png")
        val bitmap = Bitmap.createBitmap(base.width, base.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        for (root in listOf(base) + roots.filter { it != base }) {
            // Dialogs are drawn centred over the activity.
            canvas.save()
            canvas.translate((base.width - root.width) / 2f, if (root == base) 0f else (base.height - root.height) / 2f)
            root.draw(canvas)
            canvas.restore()
        }
        png.parentFile?.mkdirs()
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("picture: ${png.absolutePath}")
    }

    private fun printTexts(view: View) {
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) println("text: ${view.text}")
        if (view is ViewGroup) (0 until view.childCount).forEach { printTexts(view.getChildAt(it)) }
    }
}
