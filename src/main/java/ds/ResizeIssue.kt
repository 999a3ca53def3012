package ds

/**
 * This holds a byte array plus an offset and length into it.
 */
class ResizeIssue(
    val data: ByteArray,
    val offset: Int,
    val length: Int
)
