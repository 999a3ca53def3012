package ge.devtool.app.storage

/** The build flavour, read from the system property `app.flavor`. */
object AppFlavor {

    /** Whether this is the dev build (`app.flavor` is "dev"). */
    fun isDev(): Boolean = System.getProperty("app.flavor") == "dev"
}
