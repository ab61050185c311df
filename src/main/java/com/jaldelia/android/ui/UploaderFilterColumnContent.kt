/*
 * Shows a filter panel for uploader chapters that reads and writes Compose state owned by the
 * caller. The class holds the state holders and a refresh callback, and its ColumnScope invoke
 * extension draws subject and medium groups, a chapter selector, a search field, and Apply and
 * Reset buttons. Editing a control only changes the shared state, and the caller's onRefresh runs
 * only when Apply or Reset is pressed. Choosing a medium clears the chapter, so a narrower filter
 * never outlives a change to a broader one.
 */
package com.jaldelia.android.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.jaldelia.android.data.model.UploaderChapterDto

/**
 * The mutable holders belong to the caller, and this class writes to them directly, so the caller
 * sees every change. onRefresh takes its arguments in the order subject, medium, chapter id,
 * query.
 */
class UploaderFilterColumnContent(
    private val availableSubjects: List<Pair<String, String>>,
    private val selectedSubject: MutableState<String>,
    private val selectedMedium: MutableState<String>,
    private val availableMediums: List<Pair<String, String>>,
    private val filteredChapters: List<UploaderChapterDto>,
    private val selectedChapterId: MutableIntState,
    private val searchQuery: MutableState<String>,
    private val onRefresh: (String, String, Int, String) -> Unit
) {
    /**
     * This is a member extension on ColumnScope, so a call needs both an instance of this class
     * and a ColumnScope receiver in scope. Reading each .value while composing makes the panel
     * recompose when any of that state changes.
     */
    @Composable
    operator fun ColumnScope.invoke() {
        Column(
            modifier = Modifier.padding(18.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text("Filter library", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
            FilterGroup(
                title = "Subject",
                options = availableSubjects,
                selected = selectedSubject.value,
                onSelected = {
                    // Changing the subject clears the medium and chapter selections
                    selectedSubject.value = it
                    selectedMedium.value = ""
                    selectedChapterId.intValue = 0
                }
            )
            // Only the chapter is cleared here, and 0 is the value the panel uses for no chapter,
            // so the subject stays as it was.
            FilterGroup(
                title = "Medium",
                options = availableMediums,
                selected = selectedMedium.value,
                onSelected = {
                    selectedMedium.value = it
                    selectedChapterId.intValue = 0
                }
            )
            ChapterSelector(
                chapters = filteredChapters,
                selectedChapterId = selectedChapterId.intValue,
                onSelected = { selectedChapterId.intValue = it }
            )
            // Typing changes only searchQuery, and nothing is sent until Apply is pressed.
            OutlinedTextField(
                value = searchQuery.value,
                onValueChange = { searchQuery.value = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Search") },
                leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
                singleLine = true
            )
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
                // The callback gets the values held at the moment of the click. Both buttons use
                // weight(1f), so they share the row width equally.
                Button(
                    onClick = {
                        onRefresh(
                            selectedSubject.value,
                            selectedMedium.value,
                            selectedChapterId.intValue,
                            searchQuery.value
                        )
                    },
                    modifier = Modifier.weight(1f)
                ) {
                    Text("Apply")
                }
                // Every field goes back to its empty value before the callback runs. For example,
                // subject "Math" with chapter 5 becomes ("", "", 0, ""), which matches the
                // literals passed to onRefresh.
                TextButton(
                    onClick = {
                        selectedSubject.value = ""
                        selectedMedium.value = ""
                        selectedChapterId.intValue = 0
                        searchQuery.value = ""
                        onRefresh("", "", 0, "")
                    },
                    modifier = Modifier.weight(1f)
                ) {
                    Text("Reset")
                }
            }
        }
    }
}
