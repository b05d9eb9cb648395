/*
 * Reads app and process facts from the package manager and ActivityManager. The package queries
 * use App's context, so App.onCreate must have run first. isMainProcess compares the current
 * process name with the package name. A null name, as when the process list has no entry for this
 * pid, counts as not main.
 */
package common

import android.app.ActivityManager
import android.content.Context
import android.os.Process
import com.cocos.game.App
import com.cocos.game.MetaDataReader

object AppInfo {
    fun getMeta(key: String): String = MetaDataReader.read(key)

    fun getProcessName(ctx: Context): String? {
        val manager = ctx.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        return manager.runningAppProcesses?.firstOrNull { it.pid == Process.myPid() }?.processName
    }

    fun isMainProcess(ctx: Context) = getProcessName(ctx) == ctx.packageName

    @Suppress("DEPRECATION")
    fun getVersionCode(): Int = packageInfo().versionCode

    fun getPackageName(): String = App.getContext().packageName

    fun getApplicationId(): String = getPackageName()

    fun getBuildVersion(): String = packageInfo().versionName ?: ""

    private fun packageInfo() = App.getContext().let { it.packageManager.getPackageInfo(it.packageName, 0) }
}
