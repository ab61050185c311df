package com.jaldelia.android.ui

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.jaldelia.android.ui.theme.indigo
import com.jaldelia.android.ui.viewmodel.AppUiState
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

@Composable
internal fun ProfileScreen(
    state: AppUiState,
    loading: Boolean,
    onCompleteProfile: (String, String, String) -> Unit,
    onSaveProfile: (RequestBody, RequestBody, MultipartBody.Part?) -> Unit,
    onSignOut: () -> Unit,
) {
    val user = state.user ?: state.session?.user
    val draft = state.profileDraft
    val context = LocalContext.current
    var name by remember(user, draft) { mutableStateOf(draft?.studentName ?: user?.studentName.orEmpty()) }
    var school by remember(user, draft) { mutableStateOf(draft?.schoolName ?: user?.schoolName.orEmpty()) }
    var mobile by remember(draft) { mutableStateOf(draft?.mobile.orEmpty()) }
    var picture by remember { mutableStateOf<ByteArray?>(null) }
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        picture = uri?.let { context.contentResolver.openInputStream(it)?.use { stream -> stream.readBytes() } }
    }

    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        Text(if (state.profileRequired) "Complete your profile" else "Profile", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold, color = indigo)
        if (!state.profileRequired && user != null) {
            Card(shape = RoundedCornerShape(20.dp), colors = CardDefaults.cardColors(containerColor = Color(0xFFF5F3FF))) {
                Column(Modifier.padding(16.dp).fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    if (user.profilePicture.isNotBlank()) {
                        val url = if (user.profilePicture.startsWith("http")) user.profilePicture else state.session?.baseUrl.orEmpty() + user.profilePicture
                        RemoteQuestionImage(imageUrl = url, modifier = Modifier.size(96.dp))
                    }
                    Text(user.studentName.ifBlank { user.fullName }, fontWeight = FontWeight.Bold, color = Color(0xFF101828))
                    Text(user.schoolName, color = Color(0xFF667085))
                    Text(listOf(user.mobile, user.email).filter { it.isNotBlank() }.joinToString(" · "), color = Color(0xFF667085))
                    Text(if (user.isPaid) "Subscription: ${user.subscriptionType}" else "Free plan", color = Color(0xFF667085))
                }
            }
        }
        OutlinedTextField(name, { name = it }, Modifier.fillMaxWidth(), label = { Text("Student name") }, singleLine = true)
        OutlinedTextField(school, { school = it }, Modifier.fillMaxWidth(), label = { Text("School name") }, singleLine = true)
        if (state.profileRequired) {
            OutlinedTextField(
                mobile, { mobile = it }, Modifier.fillMaxWidth(),
                readOnly = draft?.mobileLocked == true, label = { Text("Mobile number") }, singleLine = true,
            )
            Button(onClick = { onCompleteProfile(name, school, mobile) }, enabled = !loading, modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(18.dp)) {
                Text("Save profile")
            }
        } else {
            OutlinedButton(onClick = { picker.launch("image/*") }, modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(18.dp)) {
                Text(if (picture == null) "Choose a picture" else "Picture chosen")
            }
            Button(
                onClick = {
                    val part = picture?.let { MultipartBody.Part.createFormData("profile_image", "profile.jpg", it.toRequestBody("image/*".toMediaType())) }
                    onSaveProfile(name.toRequestBody("text/plain".toMediaType()), school.toRequestBody("text/plain".toMediaType()), part)
                },
                enabled = !loading,
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(18.dp),
            ) { Text("Update profile") }
            OutlinedButton(onClick = onSignOut, modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(18.dp)) {
                Text("Sign out")
            }
        }
    }
}
