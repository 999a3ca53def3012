package ge.devtool.app.ui.chrome

import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

/** Tags this element with [id], the id the UI tools and the design tour find it by. */
fun Modifier.uiId(id: String): Modifier = this.testTag(id)
