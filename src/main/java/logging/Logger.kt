/*
 * Writes to Logcat and keeps the last 200 accepted lines in memory for reports; log, info and i
 * are the same INFO call. A line whose priority is below level is dropped from both.
 */
package logging

import android.content.Context
import android.util.Log

/**
 * App log: lines below the level are dropped; the recent lines are kept for reports.
 */
object Logger {
    private const val KEPT_LINES = 200
    /**
     * Guarded by synchronized(lines), since writes may come from any thread.
     */
    private val lines = ArrayDeque<String>()
    private var level = Log.DEBUG
    private var debug = false

    fun init(ctx: Context, debug: Boolean) {
        this.debug = debug
    }

    fun setLevel(level: Int) {
        this.level = level
    }

    fun log(tag: String, msg: String) = write(Log.INFO, tag, msg)

    fun info(tag: String, msg: String) = write(Log.INFO, tag, msg)

    fun i(tag: String, msg: String) = write(Log.INFO, tag, msg)

    fun d(tag: String, msg: String) = write(Log.DEBUG, tag, msg)

    fun e(tag: String, msg: String, throwable: Throwable? = null) {
        write(Log.ERROR, tag, if (throwable == null) msg else "$msg ${Log.getStackTraceString(throwable)}")
    }

    fun getRecentLines(): List<String> = synchronized(lines) { lines.toList() }

    fun getLogInfo() = "level=$level, debug=$debug, lines=${getRecentLines().size}"

    private fun write(priority: Int, tag: String, msg: String) {
        // Android priorities rise with severity. E.g. after setLevel(Log.WARN), i and d lines are
        // dropped and e lines pass.
        if (priority < level) return
        Log.println(priority, tag, msg)
        synchronized(lines) {
            lines.addLast("$tag: $msg")
            // Drops the oldest line once the count passes KEPT_LINES, so the deque never holds
            // more.
            if (lines.size > KEPT_LINES) lines.removeFirst()
        }
    }
}
