/*
 * The directory is resolved and created once, on first access, so later changes to either system
 * property have no effect.
 */
package ge.devtool.app.storage

import java.io.File

/** Where the app keeps its files. */
object AppPaths {

    /**
     * The data directory: the system property `app.dataDir` if set, else `.devscenario` in the
     * user's home. Created on first use.
     */
    val dataDir: File by lazy {
        val dir = System.getProperty("app.dataDir")?.let(::File)
            ?: File(System.getProperty("user.home"), ".devscenario")
        dir.mkdirs()
        dir
    }
}
