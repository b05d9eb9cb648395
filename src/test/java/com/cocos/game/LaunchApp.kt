/*
 * Walks the app's screen chain as if opened from the launcher. Each activity is built and its
 * window drawn to a PNG under target; the main looper then advances two seconds of virtual time,
 * and the next started activity becomes the following screen. The walk ends when nothing more is
 * started or the intent names no component. Native graphics mode makes the drawing produce real
 * pixels.
 */
package com.cocos.game

import android.app.Activity
import android.app.content.ad.ShowAdPage
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/** Starts the app as the launcher would and prints each screen that opens; run with `mvn -q test -Dtest=LaunchApp`. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LaunchApp {
    @Test
    fun launch() {
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        var activity: Activity = Robolectric.buildActivity(StartActivity::class.java, launcher).setup().get()
        var screen = 0
        while (true) {
            show(activity, screen++)
            // idleFor advances the looper clock, so delayed posts such as a splash timer fire
            // without real waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            val next = shadowOf(activity.application).nextStartedActivity ?: break
            println("started: $next")
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(next.component?.className ?: break) as Class<Activity>
            activity = Robolectric.buildActivity(type, next).setup().get()
        }
    }

    private fun show(activity: Activity, screen: Int) {
        println("screen: ${activity.javaClass.name}")
        if (activity is ShowAdPage) {
            val web = shadowOf(activity.webHelper.webView)
            println("  url: ${web.lastLoadedUrl}, JS interface SolroDex: ${web.getJavascriptInterface("SolroDex")}")
        }
        val view = activity.window.decorView
        // createBitmap rejects zero sizes, so a view that has not been laid out still gets a 1 x 1
        // picture.
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val png = File("target/screen-$screen-${activity.javaClass.simpleName}.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("  picture: $png")
    }
}
