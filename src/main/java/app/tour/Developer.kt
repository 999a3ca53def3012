package app.tour

import ge.devtool.app.storage.AppFlavor

/** Developer-only parts of the app. */
object Developer {

    /** Whether developer features are on: true in the dev build. */
    val isEnabled: Boolean
        get() = AppFlavor.isDev()
}
