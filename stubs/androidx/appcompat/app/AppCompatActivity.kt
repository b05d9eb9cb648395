// Stand-in for AndroidX AppCompat (served only as an AAR): the platform activity under the AndroidX name.
package androidx.appcompat.app

import androidx.fragment.app.FragmentActivity

open class AppCompatActivity : FragmentActivity()
