/*
 * Logs to standard error with a level letter and tag prefix. e also prints the throwable's stack
 * trace, which by default goes to standard error.
 */
package ge.devtool.app.storage

/** Writes warnings and errors to standard error, one line each. */
object AppLogger {

    /** Prints "W/[tag]: [message]". */
    fun w(tag: String, message: String) {
        System.err.println("W/$tag: $message")
    }

    /** Prints "E/[tag]: [message]", then the stack trace of [throwable] if there is one. */
    fun e(tag: String, message: String, throwable: Throwable? = null) {
        System.err.println("E/$tag: $message")
        throwable?.printStackTrace()
    }
}
