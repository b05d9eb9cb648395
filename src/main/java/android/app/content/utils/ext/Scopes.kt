/*
 * Two app-wide coroutine scopes, never cancelled here: MainScope on the main thread and an IO
 * scope. Both use a supervisor job, so one failed launch does not cancel the rest.
 */
package android.app.content.utils.ext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.SupervisorJob

/** The app's main-thread scope; AppCoroutines, appScope() and mainScope() name it too. */
object AppScopeHolder {
    private val main = MainScope()

    fun scope() = main
}

private val io = CoroutineScope(SupervisorJob() + Dispatchers.IO)

fun appScope() = AppScopeHolder.scope()

fun mainScope() = AppScopeHolder.scope()

fun ioScope() = io
