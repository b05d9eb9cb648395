/*
 * Builds and launches intents for the page: a URL in the browser or in a new ShowAdPage, an app
 * link with a browser fallback, and shares. Every launch goes through start, which adds
 * FLAG_ACTIVITY_NEW_TASK when the context is not an Activity, as the platform requires for
 * starting an activity from any other context.
 */
package android.app.content.utils.ext

import android.app.Activity
import android.app.content.ad.ShowAdPage
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import app.game.GameLauncher
import java.io.File

fun newIntent() = Intent(GameLauncher.getContext(), ShowAdPage::class.java)

fun defaultWebIntent() = newIntent()

fun openInBrowser(ctx: Context, url: String) = start(ctx, Intent(Intent.ACTION_VIEW, Uri.parse(url)))

fun openInWebView(ctx: Context, url: String) = start(ctx, newIntent().putExtra("url", url))

/** The app behind the scheme, else the fallback URL in the browser. */
fun launchApp(ctx: Context, scheme: String, fallbackUrl: String) {
    // Only a missing handler falls back to the browser; any other launch error reaches the caller.
    try {
        start(ctx, Intent(Intent.ACTION_VIEW, Uri.parse(scheme)))
    } catch (e: ActivityNotFoundException) {
        openInBrowser(ctx, fallbackUrl)
    }
}

fun shareLink(ctx: Context, url: String) {
    val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, url)
    // A null title leaves the system chooser's default heading.
    start(ctx, Intent.createChooser(send, null))
}

/** Sends to one app: type 2 with the image and the text, else the text alone. */
fun shareToApp(ctx: Context, type: Int, text: String, imageFile: File, packageName: String) {
    val send = Intent(Intent.ACTION_SEND).setPackage(packageName).putExtra(Intent.EXTRA_TEXT, text)
    if (type == 2) {
        // The read grant lets the receiving app open the content URI that fileUri returns.
        send.setType("image/*").putExtra(Intent.EXTRA_STREAM, fileUri(ctx, imageFile))
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    } else {
        send.type = "text/plain"
    }
    start(ctx, send)
}

/** A content URI for the app's file, through the manifest's file provider. */
fun fileUri(ctx: Context, file: File): Uri =
    FileProvider.getUriForFile(ctx, "${ctx.packageName}.${GameLauncher.getAuthorityName()}", file)

private fun start(ctx: Context, intent: Intent) {
    if (ctx !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    ctx.startActivity(intent)
}
