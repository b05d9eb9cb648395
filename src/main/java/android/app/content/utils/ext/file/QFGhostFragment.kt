/*
 * Gets an activity result without touching the host's callback. The caller creates the fragment,
 * calls init, then adds it; onCreate launches the intent. The intent and callback live only in
 * fields, so a fragment the system recreates has neither and launches nothing.
 */
package android.app.content.utils.ext.file

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment

/** A headless fragment: once added it starts its intent for a result and hands the result on. */
@Suppress("DEPRECATION")
class QFGhostFragment : Fragment() {
    private var intent: Intent? = null
    private var callback: ((Int, Intent?) -> Unit)? = null

    fun init(intent: Intent, callback: (Int, Intent?) -> Unit) {
        this.intent = intent
        this.callback = callback
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        intent?.let { startActivityForResult(it, REQUEST_CODE) }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A result with any other request code is ignored.
        if (requestCode == REQUEST_CODE) callback?.invoke(resultCode, data)
    }

    private companion object {
        const val REQUEST_CODE = 0x51
    }
}
