/*
 * Tests the page's image, share and download calls against a local HTTP server that serves an 8 x
 * 8 PNG at one path and 404 elsewhere. Results come back to the page as JavaScript, so js steps
 * the main looper one task at a time and records each new script until one holds the expected
 * marker. Started activities are read from the page's shadow, and the bytes behind content URIs
 * through the content resolver.
 */
package files

import android.app.Activity
import android.content.Intent
import android.content.Intent.*
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper.getMainLooper
import app.solrodex.core
import app.solrodex.openGamePage
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import org.json.JSONTokener
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class FilesTest {
    private val png = ByteArrayOutputStream().also {
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
    }.toByteArray()
    /**
     * Port 0 lets the system pick a free port; a response length of 0 sends the body chunked.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/img.png") { it.sendResponseHeaders(200, 0); it.responseBody.use { out -> out.write(png) } }
        start()
    }
    private val img = "http://127.0.0.1:${server.address.port}/img.png"
    /**
     * The missing path has no context on the server, so it answers 404.
     */
    private val missing = img.replace("img", "no")
    private val page = openGamePage()
    private val web = shadowOf(page.webHelper.webView)
    private val core = page.core

    @After
    fun stop() = server.stop(0)

    /** Runs the main looper until the page gets JS holding [until] (5 s at most): all the JS it got. */
    private fun js(until: String): List<String> {
        // Starts with the current script, so only scripts evaluated after the call are returned.
        val seen = mutableListOf(web.lastEvaluatedJavascript)
        repeat(500) {
            // The string template turns a null script into text instead of failing.
            if (until in "${seen.last()}") return seen.drop(1).map { it!! }
            // One task at a time, so a script is seen before the next replaces it; sleeps only
            // while the looper is idle and background work may be pending.
            shadowOf(getMainLooper()).run { if (isIdle) Thread.sleep(10) else runOneTask() }
            // Compared by identity, so a new script with the same text is still recorded.
            web.lastEvaluatedJavascript.let { if (it !== seen.last()) seen += it }
        }
        throw AssertionError("no $until in $seen")
    }

    private fun read(uri: Uri?) = page.contentResolver.openInputStream(uri!!)!!.readBytes().toList()

    private fun started() = shadowOf(page).nextStartedActivity

    @Test
    fun imagesFromThePage() {
        val picked = Uri.parse("content://pics/1")
        // A pick sends a JSON array of URIs as a quoted JavaScript string; a cancel sends an empty
        // array.
        for ((code, sent) in listOf(Activity.RESULT_OK to "[$picked]", Activity.RESULT_CANCELED to "[]")) {
            core.chooseImage("image/png")
            shadowOf(getMainLooper()).idle()
            shadowOf(page).run { receiveResult(nextStartedActivityForResult.intent, code, Intent().setData(picked)) }
            js("'CHOOSE_PHOTO_RESULT',${JSONObject.quote(sent)}")
        }
        val gallery = (1..2).map { ByteArrayOutputStream().also { out ->
            shadowOf(page.contentResolver).registerOutputStream(Uri.parse("content://media/external/images/media/$it"), out)
        } }
        // mapOf keeps insertion order, so saveImage runs first and fills the first gallery stream.
        mapOf<String, (String) -> Unit>(
            "SAVE_IMAGE" to core::saveImage,
            "SAVE_PROMOTION_MATERIAL" to core::savePromotionMaterial,
            "PRELOAD_PROMOTION_IMAGE" to core::preloadPromotionImage,
            "SYNTHESIZE_PROMOTION_IMAGE" to { core.synthesizePromotionImage(it, 10f, 5f, 5f) },
        ).forEach { (event, call) ->
            call(img)
            js("'${event}_SUCCEED'")
            // Each call must report SUCCEED for the served image and then FAILED for the missing
            // one.
            call(missing)
            js("'${event}_FAILED'")
        }
        // saveImage stores the downloaded bytes unchanged; the promotion save only has to write
        // something.
        assertEquals(png.toList(), gallery[0].toByteArray().toList())
        assertTrue(gallery[1].size() > 0)
    }

    @Test
    fun sharing() {
        core.shareUrl(img)
        with(started()) { assertEquals(listOf(ACTION_CHOOSER, img), listOf(action, getParcelableExtra<Intent>(EXTRA_INTENT)!!.getStringExtra(EXTRA_TEXT))) }
        // Preloading first gives the next share an image to attach: its stream reads back the
        // served PNG.
        core.preloadPromotionImage(img)
        js("PRELOAD_PROMOTION_IMAGE_SUCCEED")
        core.shareToWhatsApp("hi")
        with(started()) { assertEquals(listOf(ACTION_SEND, "com.whatsapp", "hi", png.toList()), listOf(action, `package`, getStringExtra(EXTRA_TEXT), read(getParcelableExtra(EXTRA_STREAM)))) }
        // This share only checks the target package.
        core.shareToLine(1, "", "hi")
        assertEquals("jp.naver.line.android", started().`package`)
    }

    @Test
    fun downloadAndInstall() {
        core.downloadFile(missing)
        // The error comes as JSON escaped inside a JavaScript string, hence the escaped quote
        // before 404.
        js("code\\\":404")
        core.downloadFile(img)
        val sent = js("onSucceed")
        assertTrue(sent.any { "onProgress" in it })
        // The last script's second argument is a JavaScript string literal holding JSON;
        // JSONTokener unquotes it, and its path names the downloaded file.
        core.installApk(JSONObject(JSONTokener(sent.last().substringAfter(",").removeSuffix(");")).nextValue() as String).getString("path"))
        // The install intent has the shape installApkFile builds, and its URI reads back the
        // downloaded PNG bytes.
        with(started()) { assertEquals(listOf(ACTION_VIEW, "application/vnd.android.package-archive", FLAG_GRANT_READ_URI_PERMISSION, png.toList()),
            listOf(action, type, flags and FLAG_GRANT_READ_URI_PERMISSION, read(data))) }
    }
}
