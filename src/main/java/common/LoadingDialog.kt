/*
 * Keeps at most one spinner: each call dismisses the last one, then shows a new indeterminate,
 * non-cancelable spinner if asked.
 */
package common

import android.app.Activity
import android.app.ProgressDialog

@Suppress("DEPRECATION")
object LoadingDialog {
    private var dialog: ProgressDialog? = null

    fun setLoading(activity: Activity, show: Boolean) {
        dialog?.dismiss()
        dialog = if (show) ProgressDialog.show(activity, null, null, true, false) else null
    }
}
