/*
 * Reads a string from an AppStore by key.
 */
package prefs

import android.app.content.utils.ext.AppStore

fun readString(store: AppStore, key: String) = store.getString(key)
