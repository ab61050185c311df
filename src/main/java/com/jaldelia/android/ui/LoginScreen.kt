package com.jaldelia.android.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.jaldelia.android.R
import com.jaldelia.android.data.model.HumanVerificationChallengeDto
import com.jaldelia.android.ui.theme.indigo
import com.jaldelia.stub.signin.StandInGoogleSignIn

@Composable
internal fun LoginScreen(
    loading: Boolean,
    error: String?,
    onFirebaseToken: (String, String, String) -> Unit,
    savedBaseUrl: String,
    loginChallenge: HumanVerificationChallengeDto?,
    onRequestChallenge: (String) -> Unit,
    onMobileLogin: (String, String, String, Int) -> Unit,
    onTokenLogin: (String, String) -> Unit,
    onMessage: (String) -> Unit,
) {
    val context = LocalContext.current
    var baseUrl by remember { mutableStateOf(savedBaseUrl) }
    var mobile by remember { mutableStateOf("") }
    var token by remember { mutableStateOf("") }
    var chosen by remember(loginChallenge) { mutableStateOf<Int?>(null) }
    var chooseAccount by remember { mutableStateOf(false) }
    var email by remember { mutableStateOf("") }

    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        Text("Jaldelia", style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.Bold, color = indigo)
        Text("Sign in to continue your preparation", color = Color(0xFF667085))
        error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        OutlinedTextField(baseUrl, { baseUrl = it }, Modifier.fillMaxWidth(), label = { Text("API base URL") }, singleLine = true)
        Card(shape = RoundedCornerShape(20.dp), colors = CardDefaults.cardColors(containerColor = Color(0xFFF5F3FF))) {
            Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                OutlinedTextField(mobile, { mobile = it }, Modifier.fillMaxWidth(), label = { Text("Mobile number") }, singleLine = true)
                loginChallenge?.let { challenge ->
                    Text(challenge.prompt, fontWeight = FontWeight.SemiBold)
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        challenge.options.forEach { option ->
                            FilterChip(selected = chosen == option, onClick = { chosen = option }, label = { Text(option.toString()) })
                        }
                    }
                }
                Button(
                    onClick = {
                        val answer = chosen
                        if (loginChallenge == null) onRequestChallenge(baseUrl)
                        else if (answer != null) onMobileLogin(baseUrl, mobile, loginChallenge.challengeToken, answer)
                    },
                    enabled = !loading && (loginChallenge == null || chosen != null),
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(18.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Color.Transparent),
                ) {
                    LoginButtonContent(loading, loginChallenge)
                }
            }
        }
        OutlinedButton(onClick = { chooseAccount = true }, enabled = !loading, modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(18.dp)) {
            Image(painterResource(R.drawable.google_g_logo), null, Modifier.size(20.dp))
            Text("Continue with Google", Modifier.padding(start = 10.dp))
        }
        OutlinedTextField(token, { token = it }, Modifier.fillMaxWidth(), label = { Text("Access token") }, singleLine = true)
        OutlinedButton(onClick = { onTokenLogin(baseUrl, token) }, enabled = !loading, modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(18.dp)) {
            Text("Connect with access token")
        }
    }

    if (chooseAccount) {
        AlertDialog(
            onDismissRequest = { chooseAccount = false },
            title = { Text("Choose a Google account") },
            text = { OutlinedTextField(email, { email = it }, label = { Text("Email") }, singleLine = true) },
            confirmButton = {
                TextButton(onClick = {
                    chooseAccount = false
                    onFirebaseToken(baseUrl, StandInGoogleSignIn.issueIdToken(context.getString(R.string.default_web_client_id), email), "google")
                }) { Text("Continue") }
            },
            dismissButton = {
                TextButton(onClick = {
                    chooseAccount = false
                    onMessage("Google sign-in was cancelled.")
                }) { Text("Cancel") }
            },
        )
    }
}
