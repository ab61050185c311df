package com.jaldelia.android.data.repository

import android.content.Context

/**
 * The saved API base URL and access token, kept in the app's SharedPreferences. Both read as ""
 * until something is saved.
 */
class PreferenceStore(context: Context) {
    private val preferences = context.getSharedPreferences("jaldelia_session", Context.MODE_PRIVATE)

    var baseUrl: String
        get() = preferences.getString("base_url", "").orEmpty()
        set(value) = preferences.edit().putString("base_url", value).apply()

    var accessToken: String
        get() = preferences.getString("access_token", "").orEmpty()
        set(value) = preferences.edit().putString("access_token", value).apply()

    /**
     * Drops the token and keeps the base URL, so the next sign-in starts from the same server.
     */
    fun clearSession() {
        preferences.edit().remove("access_token").apply()
    }
}
