/*
 * Builds the uploader's dashboard as one scrolling list: a stats card, a workspace card for
 * subject, medium and chapter, a header, an optional question editor and one card per question.
 * The screen only reads AppUiState and reports what the user does through its callbacks. The
 * subject, medium, chapter and search choices live in local remembered state and are handed to the
 * workspace items as State objects they can write. UploaderEditorCard keeps a draft of each field
 * and hands an edited copy of the question to onSave. FilterGroup draws titled chips from key and
 * label pairs, and ChapterSelector maps chapter ids onto it.
 */
package com.jaldelia.android.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.jaldelia.android.data.model.UploaderChapterDto
import com.jaldelia.android.data.model.UploaderQuestionDto
import com.jaldelia.android.ui.viewmodel.AppUiState
import com.jaldelia.android.ui.viewmodel.AppViewModel
import com.jaldelia.android.ui.viewmodel.IdTieBreakComparator
import com.jaldelia.android.ui.viewmodel.SortOrderComparator

@Composable
internal fun UploaderScreen(
    state: AppUiState,
    onLoadReview: (String, String, Int, String) -> Unit,
    onAction: (UploaderQuestionDto?) -> Unit,
    onSaveQuestion: (UploaderQuestionDto) -> Unit,
    onDeleteQuestion: (Int) -> Unit,
) {
    // All four choices start empty or at 0, and a blank subject or medium turns that filter off
    // below; they use remember, not rememberSaveable, so they reset when the screen leaves
    // composition or the activity is recreated.
    val selectedSubject = remember { mutableStateOf("") }
    val selectedMedium = remember { mutableStateOf("") }
    val selectedChapterId = remember { mutableIntStateOf(0) }
    val searchQuery = remember { mutableStateOf("") }
    val chapters = state.uploaderChapters
    // Subjects and mediums come from the dashboard's chapters; the chapters shown follow both.
    val subjectChapters = chapters.filter { selectedSubject.value.isBlank() || it.subjectKey == selectedSubject.value }
    // The medium narrows the subject's chapters, so both filters apply together: subject science
    // with medium hindi keeps only chapters carrying both keys, while a blank medium keeps every
    // science chapter.
    val filteredChapters = subjectChapters.filter { selectedMedium.value.isBlank() || it.mediumKey == selectedMedium.value }
    // An empty string when there is no session; this prefix goes to every HTML block and is joined
    // to image paths in the editor.
    val baseUrl = state.session?.baseUrl.orEmpty()
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(20.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        item {
            // Missing stats show 0 on every line rather than hiding the card.
            val stats = state.uploaderStats
            Card(shape = RoundedCornerShape(28.dp)) {
                Column(modifier = Modifier.fillMaxWidth().padding(18.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Text("Uploader dashboard", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                    Text("Total questions: ${stats?.totalQuestions ?: 0}")
                    Text("Chapters: ${stats?.totalChapters ?: 0}")
                    Text("Science questions: ${stats?.scienceQuestions ?: 0} · Math questions: ${stats?.mathQuestions ?: 0}")
                }
            }
        }
        item {
            // Subjects come from all chapters but mediums only from the chosen subject's chapters,
            // so the medium chips list just what that subject has; distinctBy keeps the label of
            // the first chapter with each key. The value the call returns is invoked at once with
            // this item's LazyItemScope.
            WorkspaceCardItem(
                availableSubjects = chapters.distinctBy { it.subjectKey }.map { it.subjectKey to it.subjectLabel },
                selectedSubject = selectedSubject,
                selectedMedium = selectedMedium,
                availableMediums = subjectChapters.distinctBy { it.mediumKey }.map { it.mediumKey to it.mediumLabel },
                filteredChapters = filteredChapters,
                selectedChapterId = selectedChapterId,
                searchQuery = searchQuery,
                onRefresh = onLoadReview,
            )(this)
        }
        // Gets both the filtered and the full chapter list, plus onAction, which the Edit buttons
        // below also receive.
        item { WorkspaceHeaderItem(selectedChapterId, filteredChapters, chapters, onAction)(this) }
        // The editor item exists only while the state holds a question being edited, and it gets
        // the full chapter list, not the filtered one.
        if (state.editingUploaderQuestion != null) {
            item { QuestionEditorItem(chapters, state.editingUploaderQuestion, baseUrl, onSaveQuestion, onAction)(this) }
        }
        // The questions are re-sorted on each recomposition; key = id keeps each card tied to its
        // question as the order changes, and lazy lists need these ids to be unique.
        items(state.uploaderQuestions.sortedWith(IdTieBreakComparator(SortOrderComparator())), key = { it.id }) { question ->
            Card(shape = RoundedCornerShape(20.dp)) {
                Column(modifier = Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Text("#${question.id} · ${question.chapterName} · ${question.mediumLabel}", style = MaterialTheme.typography.labelMedium, color = Color(0xFF667085))
                    EducationalHtmlBlock(html = question.questionHtml, plainText = question.questionText, baseUrl = baseUrl)
                    // The editor writes correctOption as a key from a to d, shown here
                    // upper-cased, so b appears as B.
                    Text("Answer: ${question.correctOption.uppercase()} · ${question.publishStatus} · ${question.reviewStatus}", style = MaterialTheme.typography.bodySmall, color = Color(0xFF98A2B3))
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Each button gets a handler built from the screen's callback and this
                        // card's question.
                        TextButton(onClick = EditQuestionAction(onAction, question)) { Text("Edit") }
                        TextButton(onClick = DeleteQuestionAction(onDeleteQuestion, question)) { Text("Delete") }
                    }
                }
            }
        }
    }
}

@Composable
internal fun UploaderEditorCard(
    chapters: List<UploaderChapterDto>,
    question: UploaderQuestionDto?,
    baseUrl: String,
    onSave: (UploaderQuestionDto) -> Unit,
    onCancel: () -> Unit,
) {
    val source = question ?: UploaderQuestionDto()
    // Keyed on source, these drafts keep typed text across recompositions and restart from the new
    // question's values whenever a question unequal to the last one arrives; a null question
    // becomes a default UploaderQuestionDto.
    var chapterId by remember(source) { mutableIntStateOf(source.chapterId) }
    var topic by remember(source) { mutableStateOf(source.topic) }
    // HTML wins when present: a question with blank questionHtml opens with its plain
    // questionText, which Save then writes into questionHtml; the explanation falls back the same
    // way.
    var questionHtml by remember(source) { mutableStateOf(source.questionHtml.ifBlank { source.questionText }) }
    var optionA by remember(source) { mutableStateOf(source.optionA) }
    var optionB by remember(source) { mutableStateOf(source.optionB) }
    var optionC by remember(source) { mutableStateOf(source.optionC) }
    var optionD by remember(source) { mutableStateOf(source.optionD) }
    var correctOption by remember(source) { mutableStateOf(source.correctOption) }
    var explanationHtml by remember(source) { mutableStateOf(source.explanationHtml.ifBlank { source.explanationText }) }
    Card(shape = RoundedCornerShape(28.dp)) {
        Column(modifier = Modifier.fillMaxWidth().padding(18.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // An id of 0 is treated as a question not yet saved.
            Text(if (source.id == 0) "New question" else "Edit question #${source.id}", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
            ChapterSelector(chapters = chapters, selectedChapterId = chapterId, onSelected = { chapterId = it })
            OutlinedTextField(value = topic, onValueChange = { topic = it }, modifier = Modifier.fillMaxWidth(), label = { Text("Topic") })
            OutlinedTextField(value = questionHtml, onValueChange = { questionHtml = it }, modifier = Modifier.fillMaxWidth(), label = { Text("Question (text or HTML)") })
            // The path is appended to baseUrl with no separator added, and only when the question
            // already has one; this form offers no way to change the image.
            if (source.questionImagePath.isNotBlank()) RemoteQuestionImage(imageUrl = baseUrl + source.questionImagePath)
            OutlinedTextField(value = optionA, onValueChange = { optionA = it }, modifier = Modifier.fillMaxWidth(), label = { Text("Option A") })
            OutlinedTextField(value = optionB, onValueChange = { optionB = it }, modifier = Modifier.fillMaxWidth(), label = { Text("Option B") })
            OutlinedTextField(value = optionC, onValueChange = { optionC = it }, modifier = Modifier.fillMaxWidth(), label = { Text("Option C") })
            OutlinedTextField(value = optionD, onValueChange = { optionD = it }, modifier = Modifier.fillMaxWidth(), label = { Text("Option D") })
            // Chip keys are lower-case a to d and labels upper-case; a correctOption outside those
            // keys leaves every chip unselected until one is tapped.
            FilterGroup("Correct option", listOf("a", "b", "c", "d").map { it to it.uppercase() }, correctOption) { correctOption = it }
            OutlinedTextField(value = explanationHtml, onValueChange = { explanationHtml = it }, modifier = Modifier.fillMaxWidth(), label = { Text("Explanation") })
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
                // copy keeps every field this form does not edit, such as id, image path,
                // questionText and the statuses, so the id passed in goes back unchanged.
                Button(
                    onClick = {
                        onSave(
                            source.copy(
                                chapterId = chapterId, topic = topic, questionHtml = questionHtml,
                                optionA = optionA, optionB = optionB, optionC = optionC, optionD = optionD,
                                correctOption = correctOption, explanationHtml = explanationHtml,
                            ),
                        )
                    },
                    modifier = Modifier.weight(1f),
                ) { Text("Save") }
                // Both buttons take weight 1f and so split the row evenly; Cancel calls onCancel
                // and sends none of the drafts.
                TextButton(onClick = onCancel, modifier = Modifier.weight(1f)) { Text("Cancel") }
            }
        }
    }
}

/** Options are (key, label) pairs: the label is shown, the key is passed to onSelected. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun FilterGroup(title: String, options: List<Pair<String, String>>, selected: String, onSelected: (String) -> Unit) {
    // A chip is selected when its key equals selected, so duplicate keys light up together and no
    // match lights none; tapping a selected chip calls onSelected again rather than clearing it.
    // FlowRow wraps chips onto new lines when they overflow the width.
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(title, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold)
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            options.forEach { (key, label) ->
                FilterChip(selected = key == selected, onClick = { onSelected(key) }, label = { Text(label) })
            }
        }
    }
}

@Composable
internal fun ChapterSelector(chapters: List<UploaderChapterDto>, selectedChapterId: Int, onSelected: (Int) -> Unit) {
    // Ids pass through FilterGroup as string keys and come back with toInt, which parses because
    // each key came from Int.toString; a selected id that matches no chapter highlights nothing.
    FilterGroup("Chapter", chapters.map { it.id.toString() to it.name }, selectedChapterId.toString()) { onSelected(it.toInt()) }
}

/**
 * The icon has no content description, leaving the label to name the action.
 */
internal fun addQuestionChipIcon(): @Composable () -> Unit = { Icon(Icons.Default.Add, contentDescription = null) }

internal fun addQuestionChipLabel(): @Composable () -> Unit = { Text("Add question") }

/**
 * Adapts the view model to the nullable-question callback type that UploaderScreen takes as
 * onAction.
 */
internal fun uploaderAction(viewModel: AppViewModel): (UploaderQuestionDto?) -> Unit = EditUploaderQuestionFunction(viewModel)
