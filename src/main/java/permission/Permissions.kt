/*
 * Two Activity helpers: one decides whether writing to shared storage can go ahead now, asking for
 * the write permission when it can't, and one hands a local APK file to the system package
 * installer.
 */
package permission

import android.Manifest
import android.app.Activity
import android.app.content.utils.ext.fileUri
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import java.io.File

/** True where saving to MediaStore needs no permission or it is granted; else asks and answers false. */
fun requestStoragePermission(activity: Activity): Boolean {
    val permission = Manifest.permission.WRITE_EXTERNAL_STORAGE
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
        return true
    }
    // The grant or denial arrives later in the activity's onRequestPermissionsResult with request
    // code 2, so after a false return the caller must retry from there.
    activity.requestPermissions(arrayOf(permission), 2)
    return false
}

fun installApkFile(activity: Activity, path: String) {
    val intent = Intent(Intent.ACTION_VIEW)
        .setDataAndType(fileUri(activity, File(path)), "application/vnd.android.package-archive")
        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    activity.startActivity(intent)
}
