package permission

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.FileProvider
import app.game.GameLauncher
import java.io.File

/** True where saving to MediaStore needs no permission or it is granted; else asks and answers false. */
fun requestStoragePermission(activity: Activity): Boolean {
    val permission = Manifest.permission.WRITE_EXTERNAL_STORAGE
    if (Build.VERSION.SDK_INT >= 29 || activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
        return true
    }
    activity.requestPermissions(arrayOf(permission), 2)
    return false
}

fun installApkFile(activity: Activity, path: String) {
    val authority = "${activity.packageName}.${GameLauncher.getAuthorityName()}"
    val intent = Intent(Intent.ACTION_VIEW)
        .setDataAndType(FileProvider.getUriForFile(activity, authority, File(path)), "application/vnd.android.package-archive")
        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    activity.startActivity(intent)
}
