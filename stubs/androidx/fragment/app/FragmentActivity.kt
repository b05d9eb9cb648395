// Stand-in for AndroidX Fragment (served only as an AAR): hands on to the platform's fragments.
package androidx.fragment.app

import android.app.Activity

typealias Fragment = android.app.Fragment
typealias FragmentManager = android.app.FragmentManager

open class FragmentActivity : Activity() {
    /**
     * Platform fragment manager, unlike AndroidX's own.
     */
    @Suppress("DEPRECATION")
    val supportFragmentManager: FragmentManager
        get() = fragmentManager
}
