/*
 * QFGhostFragment's callback for a file picker. It gathers the single data URI and any clip items
 * into picked, resumes the waiting coroutine with that list, then removes the fragment. A
 * cancelled pick resumes with the list unchanged.
 */
package files

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

/** Takes the picker's result: the picked URIs (none when cancelled), then removes the fragment. */
class FileResultCallback(
    private val picked: ArrayList<Uri>,
    private val continuation: CancellableContinuation<List<Uri>?>,
    private val fragmentManager: FragmentManager,
    private val fragment: Fragment,
) : (Int, Intent?) -> Unit {
    override fun invoke(resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            data.data?.let { picked.add(it) }
            data.clipData?.let { clip -> (0 until clip.itemCount).forEach { picked.add(clip.getItemAt(it).uri) } }
        }
        continuation.resume(picked)
        // commitAllowingStateLoss lets the removal run even after the activity has saved its
        // state.
        fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss()
    }
}
