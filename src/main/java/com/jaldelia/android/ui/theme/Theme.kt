/*
 * Wraps content in MaterialTheme with a light scheme: primary and secondary come from the two
 * shared colours and the background is fixed, while other roles keep their defaults.
 */
package com.jaldelia.android.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

val indigo = Color(0xFF4F46E5)
val lilac = Color(0xFFA78BFA)

@Composable
fun JaldeliaTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = lightColorScheme(primary = indigo, secondary = lilac, background = Color(0xFFF5F3FF)),
        content = content,
    )
}
