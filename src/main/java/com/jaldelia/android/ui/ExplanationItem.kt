/*
 * Draws a question's explanation card for a lazy list: a bold heading, then the explanation text
 * through EducationalHtmlBlock or a fallback message, then an optional image. The only state it
 * touches is fullScreenImageUrl, which the caller passes in and which this card sets when the
 * image is tapped.
 */
package com.jaldelia.android.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.jaldelia.android.data.model.QuestionDto

/**
 * As a LazyItemScope extension, it can only be called from inside a lazy list item.
 */
@Composable
internal fun LazyItemScope.ExplanationItem(
    question: QuestionDto,
    baseUrl: String?,
    explanationImageUrl: String?,
    fullScreenImageUrl: MutableState<String?>,
) {
    Card(
        shape = RoundedCornerShape(20.dp),
        colors = CardDefaults.cardColors(containerColor = Color(0xFFFFF8EC)),
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Text(text = "Explanation", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
            // A plain-text explanation that is only an image path does not count as text.
            if (question.explanationHtml.isNotBlank() || (question.explanation.isNotBlank() && !question.explanation.looksLikeImagePath())) {
                // Plain text that is only an image path becomes an empty string, so the block
                // never shows a path as text.
                EducationalHtmlBlock(
                    html = question.explanationHtml,
                    plainText = question.explanation.takeUnless(String::looksLikeImagePath).orEmpty(),
                    baseUrl = baseUrl,
                )
            } else {
                Text(text = "Explanation is not available for this question yet.", style = MaterialTheme.typography.bodyLarge)
            }
            // The image appears whichever text branch ran; its click lambda is remembered per
            // imageUrl, so it stays the same until the URL changes.
            explanationImageUrl?.let { imageUrl ->
                RemoteQuestionImage(
                    imageUrl = imageUrl,
                    onClick = remember(imageUrl) { { fullScreenImageUrl.value = imageUrl } },
                )
            }
        }
    }
}
