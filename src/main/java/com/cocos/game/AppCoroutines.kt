/*
 * Lets code in this package reach the shared main-thread scope under another name.
 */
package com.cocos.game

import android.app.content.utils.ext.AppScopeHolder

typealias AppCoroutines = AppScopeHolder
