/*
 * Single-method callback for refresh requests, usable as a Kotlin lambda.
 */
package android.app.content.ad

fun interface RefreshListener {
    fun onRefresh()
}
