/*
 * Draws the inside of a login button as a full-width strip with a rounded gradient, holding a
 * small leading indicator and a label. Two inputs decide what shows: loading swaps the icon for a
 * spinner, and whether a challenge is present picks both the icon and the label text.
 */
package com.jaldelia.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material.icons.rounded.Lock
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.jaldelia.android.data.model.HumanVerificationChallengeDto
import com.jaldelia.android.ui.theme.indigo
import com.jaldelia.android.ui.theme.lilac

/**
 * As a RowScope extension, it can only be called from inside a Row or another row scope.
 */
@Composable
fun RowScope.LoginButtonContent(
    loading: Boolean,
    loginChallenge: HumanVerificationChallengeDto?,
) {
    // fillMaxWidth lets the gradient span all the width the parent gives, and the shape passed to
    // background keeps the gradient inside 18dp rounded corners.
    Box(
        modifier =
            Modifier
                .fillMaxWidth()
                .background(Brush.horizontalGradient(listOf(indigo, lilac)), RoundedCornerShape(18.dp))
                .padding(vertical = 2.dp),
        contentAlignment = Alignment.Center,
    ) {
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
            // While loading, the spinner takes the icon's slot but the label stays, so the text
            // does not vanish during a request.
            if (loading) {
                CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp, color = Color.White)
            } else {
                // A null challenge shows a check circle and any non-null one shows a lock.
                Icon(
                    if (loginChallenge == null) Icons.Rounded.CheckCircle else Icons.Rounded.Lock,
                    null,
                    tint = Color.White,
                )
            }
            // The label follows the same null test as the icon and ignores loading.
            Text(
                if (loginChallenge == null) "Verify you're human" else "Continue with mobile",
                color = Color.White,
                fontWeight = FontWeight.SemiBold,
            )
        }
    }
}
