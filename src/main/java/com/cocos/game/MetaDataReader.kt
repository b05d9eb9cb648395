/*
 * Looks up a key in the app's manifest meta-data and returns it as text. It returns an empty
 * string when the key is missing or the package lookup fails.
 */
package com.cocos.game

import android.content.pm.PackageManager

object MetaDataReader {
    fun read(key: String): String {
        val context = App.getContext()
        val packageManager = context.packageManager
        val packageName = context.packageName

        return try {
            val applicationInfo = packageManager.getApplicationInfo(
                packageName, PackageManager.GET_META_DATA
            )
            // Non-string values are stringified, e.g. an integer 5 becomes "5".
            applicationInfo.metaData?.get(key)?.toString() ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            ""
        }
    }
}
