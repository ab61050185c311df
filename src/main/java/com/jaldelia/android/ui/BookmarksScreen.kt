/*
 * Lists the bookmarked questions in one lazy column. AppUiState.bookmarks maps each group key to a
 * list of bookmarks. The column has a title, an optional empty notice, and then for each group a
 * heading item followed by one card per bookmark. Each card shows a meta line, the question
 * through EducationalHtmlBlock with the session's base URL, and the correct answer when it can be
 * found among the options.
 */
package com.jaldelia.android.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.jaldelia.android.ui.viewmodel.AppUiState

/** The bookmarked questions, under the group keys the server gives them. */
@Composable
internal fun BookmarksScreen(uiState: AppUiState) {
    // Null when there is no session, and passed on as is to every EducationalHtmlBlock below.
    val baseUrl = uiState.session?.baseUrl
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item { Text("Bookmarks", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.ExtraBold, color = Color(0xFF1E293B)) }
        // all on an empty map is true, so the notice covers both "no groups" and "only empty
        // groups". It is held back while a load is running.
        if (uiState.bookmarks.values.all { it.isEmpty() } && !uiState.loading) {
            item { Text("No bookmarked questions yet.", color = Color(0xFF667085)) }
        }
        // Groups appear in the map's iteration order, and a group with an empty list still gets
        // its heading.
        uiState.bookmarks.forEach { (group, bookmarks) ->
            item { Text(group, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold, color = Color(0xFF1E293B)) }
            items(bookmarks) { bookmark ->
                Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(20.dp), colors = CardDefaults.cardColors(containerColor = Color.White)) {
                    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        Text(
                            "${bookmark.subjectLabel} · ${bookmark.chapterName} · Level ${bookmark.level} · ${bookmark.attemptStatus}",
                            style = MaterialTheme.typography.bodySmall,
                            color = Color(0xFF667085),
                        )
                        // The question is handed over both as HTML and as plain text, together
                        // with the base URL.
                        EducationalHtmlBlock(html = bookmark.question.questionHtml, plainText = bookmark.question.questionText, baseUrl = baseUrl)
                        // When options has no entry under correctOption, the lookup gives null and
                        // the answer line is left out. Otherwise the key is printed before the
                        // option text.
                        bookmark.question.options[bookmark.question.correctOption]?.let { answer ->
                            Text("Answer: ${bookmark.question.correctOption}. $answer", fontWeight = FontWeight.SemiBold, color = Color(0xFF15803D))
                        }
                    }
                }
            }
        }
    }
}
