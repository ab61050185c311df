/*
 * Defines the app's navigation destinations as a sealed set of route patterns, where each value is
 * the pattern and brace segments are arguments. Routes with arguments offer create, which fills
 * the pattern with Uri.encode on each string, so a title such as "Force / Motion" becomes
 * "Force%20%2F%20Motion" and stays one segment. Session ids are integers and go in as they are.
 */
package com.jaldelia.android.ui.navigation

import android.net.Uri

sealed class Route(val value: String) {
    data object Login : Route("login")
    data object Home : Route("home")
    data object Uploader : Route("uploader")
    data object Chapters : Route("chapters/{lang}/{subjectKey}/{subjectLabel}") {
        fun create(lang: String, subjectKey: String, subjectLabel: String) =
            "chapters/${Uri.encode(lang)}/${Uri.encode(subjectKey)}/${Uri.encode(subjectLabel)}"
    }
    data object Folders : Route("folders/{lang}/{subjectKey}/{groupKey}/{groupTitle}") {
        fun create(lang: String, subjectKey: String, groupKey: String, groupTitle: String) =
            "folders/${Uri.encode(lang)}/${Uri.encode(subjectKey)}/${Uri.encode(groupKey)}/${Uri.encode(groupTitle)}"
    }
    data object Session : Route("session/{sessionId}") {
        fun create(sessionId: Int) = "session/$sessionId"
    }
    data object Result : Route("result/{sessionId}") {
        fun create(sessionId: Int) = "result/$sessionId"
    }
    data object Bookmarks : Route("bookmarks")
    data object Revision : Route("revision")
    data object Leaderboard : Route("leaderboard")
    data object Analysis : Route("analysis")
    data object Profile : Route("profile")
}
