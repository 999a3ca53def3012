package app.tour

/**
 * This holds PNG bytes plus the image's pixel width and height.
 */
class ResizeIssue(
    val data: ByteArray,
    val width: Int,
    val height: Int
)
