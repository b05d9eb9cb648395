/*
 * Builds the game page's view tree: a FrameLayout with a full-size WebView and a Feedback button
 * over it that opens FeedbackActivity. A plain WebViewClient keeps link loads inside the WebView.
 * withWebView posts work to the UI thread, so evaluateJs and resetWebMenu may be called from the
 * page bridge's background thread.
 */
package app.solrodex

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.view.Gravity
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.FrameLayout
import com.cocos.game.FeedbackActivity

/** Owns the game page's WebView and its web menu; the page's calls reach the view on the main thread. */
@SuppressLint("SetJavaScriptEnabled")
class WebViewHost(private val activity: Activity) {
    val root = FrameLayout(activity)
    val webView = WebView(activity)
    val menuButton = Button(activity)

    init {
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = WebViewClient()
        root.addView(webView)
        menuButton.text = "Feedback"
        menuButton.setOnClickListener { activity.startActivity(Intent(activity, FeedbackActivity::class.java)) }
        root.addView(menuButton)
        // This runs after both views are added, so the button's gravity follows the orientation
        // already requested.
        resetWebMenu()
    }

    fun withWebView(block: (WebView) -> Unit) = activity.runOnUiThread { block(webView) }

    fun evaluateJs(js: String) = withWebView { it.evaluateJavascript(js, null) }

    /** Beside the game in landscape, below it in portrait. */
    fun resetWebMenu() = withWebView {
        // Only sensor landscape counts as landscape. Any other value, e.g.
        // SCREEN_ORIENTATION_LANDSCAPE, puts the button at the bottom end.
        val landscape = activity.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        menuButton.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
            if (landscape) Gravity.START or Gravity.CENTER_VERTICAL else Gravity.END or Gravity.BOTTOM
        )
    }
}
