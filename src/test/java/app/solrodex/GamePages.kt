/*
 * Opens the game page as the launcher's intent does, with the url and isSolroDex extras; core
 * exposes the bridge registered on its WebView.
 */
package app.solrodex

import android.app.content.ad.ShowAdPage
import android.content.Intent
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The game page as the app opens it, with the bridge that its JavaScript calls. */
fun openGamePage(): ShowAdPage {
    val intent = Intent(RuntimeEnvironment.getApplication(), ShowAdPage::class.java)
        .putExtra("url", "https://site-two.example").putExtra("isSolroDex", true)
    return Robolectric.buildActivity(ShowAdPage::class.java, intent).setup().get()
}

/**
 * The cast fails on a page whose WebView has no SolroDex interface.
 */
val ShowAdPage.core get() = shadowOf(webHelper.webView).getJavascriptInterface("SolroDex") as SolroDexCore
