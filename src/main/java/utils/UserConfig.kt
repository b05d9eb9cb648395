/*
 * Fixed store key names for the user's name, account and id, plus the target country read from
 * manifest metadata.
 */
package utils

import common.AppInfo

/** The store keys that the page saves the user under, and the target country of the manifest. */
object UserConfig {
    fun getUserNameKey() = "_int_sp_user_name"

    fun getAccountKey() = "_int_sp_account"

    fun getUserIdKey() = "_int_sp_user_id"

    fun getTargetCountry() = AppInfo.getMeta("APP_TARGET_COUNTRY")
}
