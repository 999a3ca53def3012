package app.tour

import androidx.compose.ui.graphics.Color

/** The colours and sizes the window is drawn with; the design tour writes them to `tokens.json`. */
object DesignTokens {

    /** Colour family -> lower-case theme name -> "#RRGGBB", one entry per [Theme]. */
    val colors: Map<String, Map<String, String>> = mapOf(
        "background" to themed("#121417", "#F7F7F8", "#EEF3F8", "#1A2230", "#FAF8F2", "#0F1A14"),
        "surface" to themed("#1E2126", "#FFFFFF", "#FFFFFF", "#243044", "#FFFFFF", "#18261E"),
        "onSurface" to themed("#E8EAED", "#1F2328", "#1C2733", "#E6EEF7", "#22261F", "#E4EFE7"),
        "muted" to themed("#9AA0A6", "#6B7280", "#5E6B7A", "#9AA9BC", "#6B6F5E", "#8FA699"),
        "accent" to themed("#3D73E0", "#2F6FDB", "#0B7F8A", "#3CC4CF", "#C94A08", "#FF8A3D"),
        "onAccent" to themed("#FFFFFF", "#FFFFFF", "#FFFFFF", "#0B1F24", "#FFFFFF", "#1A0E05"),
        "danger" to themed("#F2545B", "#D32F2F", "#D32F2F", "#F2545B", "#C62828", "#FF5A5A"),
        "border" to themed("#2E333A", "#D9DCE1", "#CBD6E2", "#34435A", "#DEDACB", "#2A3B31"),
    )

    /** Sizes in dp. */
    val sizes: Map<String, Int> = mapOf(
        "topbarHeight" to 48,
        "padding" to 16,
        "radius" to 8,
        "dialogWidth" to 640,
        "dialogHeight" to 520,
    )

    /** The colour of [family] in [theme]. */
    fun color(family: String, theme: Theme): Color =
        Color(0xFF000000L or colors.getValue(family).getValue(theme.name.lowercase()).removePrefix("#").toLong(16))

    /** Pairs the hex values, given in [Theme] order, with the lower-case theme names. */
    private fun themed(vararg hex: String): Map<String, String> =
        Theme.entries.map { it.name.lowercase() }.zip(hex).toMap()
}
