package app.tour

/** The app's themes; [DesignTokens] keys them by their lower-case name. */
enum class Theme { DARK, LIGHT, GLASS, GLASS_DARK, TRACK_DAY, TRACK_NIGHT }
