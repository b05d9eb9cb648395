// Stand-in for AndroidX core-splashscreen (served only as an AAR): a plain view over the content
// that exits once, on the main looper, when the keep condition turns false.
package androidx.core.splashscreen

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup

class SplashScreen private constructor(private val activity: Activity) {
    fun interface KeepOnScreenCondition {
        fun shouldKeepOnScreen(): Boolean
    }

    fun interface OnExitAnimationListener {
        fun onSplashScreenExit(splashScreenViewProvider: SplashScreenViewProvider)
    }

    private val handler = Handler(Looper.getMainLooper())
    private var keepCondition = KeepOnScreenCondition { false }

    fun setKeepOnScreenCondition(condition: KeepOnScreenCondition) {
        keepCondition = condition
    }

    fun setOnExitAnimationListener(listener: OnExitAnimationListener) {
        // Polls the keep condition every 16 ms, where AndroidX checks before each frame; here no
        // view appears until a listener is set.
        handler.post(object : Runnable {
            override fun run() {
                if (keepCondition.shouldKeepOnScreen()) {
                    handler.postDelayed(this, FRAME_MILLIS)
                } else {
                    listener.onSplashScreenExit(SplashScreenViewProvider(activity))
                }
            }
        })
    }

    companion object {
        private const val FRAME_MILLIS = 16L

        fun Activity.installSplashScreen() = SplashScreen(this)
    }
}

class SplashScreenViewProvider internal constructor(activity: Activity) {
    val view: View = View(activity).also {
        // Fixed colour, where AndroidX takes the theme's splash background.
        it.setBackgroundColor(0xFF1E2A44.toInt())
        activity.findViewById<ViewGroup>(android.R.id.content)?.addView(it)
    }

    fun remove() {
        (view.parent as? ViewGroup)?.removeView(view)
    }
}
