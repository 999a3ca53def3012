/*
 * Each call opens, appends to and closes the file. @Synchronized keeps calls from threads in this
 * process from interleaving their lines.
 */
package ge.devtool.app.storage

import java.io.File
import java.time.Instant

/** Appends audit lines to `audit.log` in [AppPaths.dataDir]. */
object AuditLog {

    /**
     * Appends one line: ISO time, [category], [action] and [details] ("-" when null), separated
     * by tabs.
     */
    @Synchronized
    fun log(category: String, action: String, details: String? = null) {
        File(AppPaths.dataDir, "audit.log")
            .appendText("${Instant.now()}\t$category\t$action\t${details ?: "-"}\n")
    }
}
