/*
 * Sorts elements whose description or text equals "Close" ahead of all other elements.
 */
package app.tour

internal class CloseFirstComparator : Comparator<UiElement> {
    override fun compare(a: UiElement, b: UiElement): Int {
        // This is an exact list-membership match, so "Close dialog" ranks 1, not 0.
        val ra = if ("Close" in listOfNotNull(a.description, a.text)) 0 else 1
        val rb = if ("Close" in listOfNotNull(b.description, b.text)) 0 else 1
        return compareValues(ra, rb)
    }
}
