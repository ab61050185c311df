/*
 * Checks that profile edits made on the Profile tab come back from the server, that a picture from
 * the system picker is uploaded with them, and that sign-out returns to the login screen.
 */
package com.jaldelia.android

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class ProfileTest : AppScreenTest("9000000012") {
    @Test
    fun profileEditsComeBackFromTheServerAndSignOutReturnsToLogin() {
        waitForText("Science")
        tab("Profile")
        type("Student name", "Aman Kumar Gupta")
        type("School name", "Model School")
        click("Update profile")
        waitForText("Profile updated successfully.")
        waitForText("Aman Kumar Gupta")
        assertEquals("Model School", state.user!!.schoolName)
        // No picture has been uploaded yet.
        assertEquals("", state.user!!.profilePicture)

        // A picture from the system picker goes up with the names.
        val picture = File(compose.activity.cacheDir, "me.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        click("Choose a picture")
        // Robolectric records the picker intent, and receiveResult then answers it with the file's
        // Uri as if the user chose it.
        val picker = shadowOf(compose.activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.action)
        shadowOf(compose.activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        waitForText("Picture chosen")
        click("Update profile")
        compose.waitUntil(10_000) { state.user!!.profilePicture.isNotEmpty() }
        // Exactly one upload must sit under the profile prefix, and its first part must hold the
        // file's bytes.
        val saved = api.server.store.uploads.filterKeys { it.startsWith("profile/") }.values.single()
        assertTrue(saved.first.contentEquals(byteArrayOf(1, 2, 3)))

        // Sign out may lie below the visible area, so it is scrolled into view first.
        compose.onNodeWithText("Sign out").performScrollTo().performClick()
        waitForText("Signed out.")
        waitForText("Verify you're human")
    }
}
