/*
 * Opens the drawer and suspends until its animation ends, so it needs a coroutine.
 */
package com.jaldelia.android.ui

import androidx.compose.material3.DrawerState

suspend fun openDrawer(drawerState: DrawerState) {
    drawerState.open()
}
