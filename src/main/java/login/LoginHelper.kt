/*
 * Checks login by whether the store holds a user id, and keeps one-shot listeners: each added
 * listener gets true on the next notifyLoggedIn.
 */
package login

import common.UserStore

/** The login gate: logged in once the store holds a user id. */
class LoginHelper private constructor() {
    private val listeners = mutableListOf<(Boolean) -> Unit>()

    fun checkLogin(url: String) = UserStore.getUserId().isNotEmpty()

    fun addLoginListener(listener: (Boolean) -> Unit) {
        synchronized(listeners) { listeners.add(listener) }
    }

    /** Tells each waiting listener once. */
    fun notifyLoggedIn() {
        // The copy is taken and the list cleared under the lock, but the listeners run outside it,
        // so a listener may register again and that one waits for the next notify.
        val waiting = synchronized(listeners) { listeners.toList().also { listeners.clear() } }
        waiting.forEach { it(true) }
    }

    companion object {
        val instance = LoginHelper()
    }
}
