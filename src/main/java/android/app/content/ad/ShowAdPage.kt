/*
 * Hosts a WebView page in an activity. WebViewHost builds the view tree, and the intent's "url"
 * extra picks the page. The "isSolroDex" extra decides whether a SolroDexCore bridge is exposed to
 * the page's script as "SolroDex". Back walks the WebView's history until none is left, then
 * closes.
 */
package android.app.content.ad

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.solrodex.SolroDexCore
import app.solrodex.WebViewHost
import common.EdgeToEdgeHelper

/** The game page: a WebView whose page talks to the app through SolroDexCore. */
open class ShowAdPage : AppCompatActivity() {
    lateinit var webHelper: WebViewHost

    override fun onCreate(savedInstanceState: Bundle?) {
        EdgeToEdgeHelper.setUp(this)
        super.onCreate(savedInstanceState)
        webHelper = WebViewHost(this)
        setContentView(webHelper.root)
        val webView = webHelper.webView
        if (intent.getBooleanExtra("isSolroDex", false)) {
            val core = SolroDexCore(webHelper)
            core.attachActivity(this)
            core.setPageListener { webView.reload() }
            webView.addJavascriptInterface(core, "SolroDex")
        }
        // A missing url extra loads an empty string.
        webView.loadUrl(intent.getStringExtra("url") ?: "")
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        if (webHelper.webView.canGoBack()) webHelper.webView.goBack() else finish()
    }
}
