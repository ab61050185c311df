package com.jaldelia.android.ui

import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.core.text.HtmlCompat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

private val imageClient = OkHttpClient()

fun String.looksLikeImagePath(): Boolean =
    Regex("""^\S+\.(png|jpe?g|gif|webp|bmp|svg)(\?\S*)?$""", RegexOption.IGNORE_CASE).matches(trim())

@Composable
fun RemoteQuestionImage(imageUrl: String, onClick: (() -> Unit)? = null, modifier: Modifier = Modifier) {
    val bitmap by produceState<ImageBitmap?>(null, imageUrl) {
        value = withContext(Dispatchers.IO) {
            runCatching {
                imageClient.newCall(Request.Builder().url(imageUrl).build()).execute().use { response ->
                    val bytes = response.body?.bytes() ?: ByteArray(0)
                    BitmapFactory.decodeByteArray(bytes, 0, bytes.size)?.asImageBitmap()
                }
            }.getOrNull()
        }
    }
    val shown = modifier
        .fillMaxWidth()
        .clip(RoundedCornerShape(18.dp))
        .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
    val image = bitmap
    if (image != null) {
        Image(bitmap = image, contentDescription = "Question image", modifier = shown, contentScale = ContentScale.FillWidth)
    } else {
        Box(shown.height(160.dp).background(Color(0xFFF2F4F7)))
    }
}

/** Shows html as plain text (tags stripped, its images below it), or plainText when html is blank. */
@Composable
fun EducationalHtmlBlock(html: String, plainText: String, baseUrl: String?) {
    val text = if (html.isBlank()) plainText else HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_COMPACT).toString().replace("\uFFFC", "").trim()
    val images = Regex("""<img[^>]+src\s*=\s*["']([^"']+)""", RegexOption.IGNORE_CASE).findAll(html).map { it.groupValues[1] }.toList()
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(text = text, style = MaterialTheme.typography.bodyLarge, color = Color(0xFF1E293B))
        images.forEach { src ->
            RemoteQuestionImage(imageUrl = if (src.startsWith("http")) src else baseUrl.orEmpty() + src)
        }
    }
}
