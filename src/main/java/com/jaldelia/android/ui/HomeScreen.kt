package com.jaldelia.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Favorite
import androidx.compose.material.icons.rounded.Lock
import androidx.compose.material.icons.rounded.Refresh
import androidx.compose.material.icons.rounded.Star
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.jaldelia.android.data.model.SubjectDto
import com.jaldelia.android.ui.theme.indigo
import com.jaldelia.android.ui.theme.lilac
import com.jaldelia.android.ui.viewmodel.AppUiState

@Composable
internal fun HomeScreen(
    state: AppUiState,
    onSelectMode: (String) -> Unit,
    onOpenSubjects: (SubjectDto) -> Unit,
    onOpenBookmarks: () -> Unit,
    onOpenRevision: () -> Unit,
    onOpenSubscription: () -> Unit,
) {
    val user = state.user ?: state.session?.user
    val actions = listOf(
        HomeQuickAction("Bookmarks", "Saved questions", "Review what you marked", "Saved", listOf(indigo, lilac), { Icon(Icons.Rounded.Favorite, null, tint = Color.White) }, onOpenBookmarks),
        HomeQuickAction("Revision", "Weak areas", "Practise your wrong answers", "Revise", listOf(Color(0xFF0EA5E9), indigo), { Icon(Icons.Rounded.Refresh, null, tint = Color.White) }, onOpenRevision),
        HomeQuickAction("Subscription", if (user?.isPaid == true) "Active" else "Unlock all chapters", user?.validTill?.let { "Valid till $it" } ?: "See the plans", user?.paid.orEmpty(), listOf(Color(0xFFF59E0B), Color(0xFFEF4444)), { Icon(Icons.Rounded.Star, null, tint = Color.White) }, onOpenSubscription),
    )
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(20.dp),
        verticalArrangement = Arrangement.spacedBy(20.dp),
    ) {
        item {
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text("Hello, ${user?.studentName?.ifBlank { user.fullName }.orEmpty()}", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold, color = Color(0xFF101828))
                Text("Ready for today's practice?", color = Color(0xFF667085))
            }
        }
        item {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                listOf("english" to "English", "hindi" to "Hindi").forEach { (code, label) ->
                    FilterChip(selected = state.language == code, onClick = { onSelectMode(code) }, label = { Text(label) })
                }
            }
        }
        item {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                actions.forEach { action ->
                    Card(onClick = action.onClick, shape = RoundedCornerShape(20.dp), modifier = Modifier.fillMaxWidth()) {
                        Row(
                            Modifier.background(Brush.horizontalGradient(action.accent)).padding(16.dp).fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(12.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            action.icon()
                            Column(Modifier.weight(1f)) {
                                Text(action.title, color = Color.White, fontWeight = FontWeight.Bold)
                                Text(action.subtitle, color = Color.White)
                                Text(action.detail, color = Color.White, style = MaterialTheme.typography.bodySmall)
                            }
                            Text(action.badge, color = Color.White, style = MaterialTheme.typography.labelSmall)
                        }
                    }
                }
            }
        }
        item {
            with(HomeScreenSubjectRows(state.subjects.chunked(2), onOpenSubjects)) { Content() }
        }
    }
}

@Composable
internal fun ExactSubjectCard(modifier: Modifier, subject: SubjectDto, onClick: () -> Unit) {
    Card(
        onClick = onClick,
        modifier = modifier,
        shape = RoundedCornerShape(20.dp),
        colors = CardDefaults.cardColors(containerColor = Color(0xFFF5F3FF)),
    ) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                Text(subject.label, fontWeight = FontWeight.Bold, color = Color(0xFF1E293B), modifier = Modifier.weight(1f))
                if (!subject.unlocked) Icon(Icons.Rounded.Lock, "Locked", tint = indigo)
            }
            Text(subject.accessLabel, style = MaterialTheme.typography.bodySmall, color = Color(0xFF667085))
        }
    }
}
