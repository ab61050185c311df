/*
 * Hosts the whole app. It reads AppViewModel's state, picks the screen that matches the session,
 * profile and role, and wraps JaldeliaRootNavGraph in a drawer and a scaffold. The top bar, bottom
 * bar and drawer gestures appear only when signed in with no profile still required. The drawer
 * and the bottom bar share one list of primary destinations, and both go through
 * navigateToPrimary, which loads that tab's data before navigating. Two LaunchedEffects run
 * restoreUser once and move to a new start screen when the session state changes. The subscription
 * dialog flags live here and are shared with the nav graph and SubscriptionCheckoutEffect.
 */
package com.jaldelia.android.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Home
import androidx.compose.material.icons.rounded.Info
import androidx.compose.material.icons.rounded.Menu
import androidx.compose.material.icons.rounded.Person
import androidx.compose.material.icons.rounded.Star
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.jaldelia.android.ui.navigation.Route
import com.jaldelia.android.ui.theme.JaldeliaTheme
import com.jaldelia.android.ui.theme.indigo
import com.jaldelia.android.ui.theme.lilac
import com.jaldelia.android.ui.viewmodel.AppViewModel
import kotlinx.coroutines.launch

@Composable
fun JaldeliaAndroidApp() {
    val viewModel: AppViewModel = viewModel()
    val navController = rememberNavController()
    // uiState is kept as a State for the nav graph, and state is this composition's snapshot for
    // everything drawn here.
    val uiState = viewModel.uiState.collectAsStateWithLifecycleCompat()
    val state = uiState.value
    val showSubscriptionDialog = remember { mutableStateOf(false) }
    val closeSubscriptionDialogOnSuccess = remember { mutableStateOf(false) }
    val drawerState = rememberDrawerState(DrawerValue.Closed)
    val scope = rememberCoroutineScope()
    // Only the exact roles "uploader" and "admin" count. A null session, user or role compares
    // false, so a signed-out app is never treated as an uploader.
    val uploader = state.session?.user?.role.let { it == "uploader" || it == "admin" }
    // Order decides: no session wins, then a required profile, then role. For example, an admin
    // who still needs a profile lands on Profile, not Uploader.
    val route = when {
        state.session == null -> Route.Login.value
        state.profileRequired -> Route.Profile.value
        uploader -> Route.Uploader.value
        else -> Route.Home.value
    }
    // Frozen at the first composition, so the NavHost start screen never changes later. Later
    // changes of route go through the LaunchedEffect below.
    val startDestination = remember { route }
    // navigateToPrimary is remembered once, so it reads the current route through this State
    // rather than the value captured at first composition.
    val primaryRoot = rememberUpdatedState(route)

    // Once when the app starts, not again when the activity is recreated.
    val restored = rememberSaveable { mutableStateOf(false) }
    // restored is saved across activity recreation, so restoreUser runs only on the first start,
    // even though the effect itself relaunches.
    LaunchedEffect(Unit) { if (!restored.value) { restored.value = true; viewModel.restoreUser() } }

    // The lambda reads viewModel.uiState.value when called, not the state snapshot, so it sees the
    // current subjects and language. onBeforeNavigate runs first, and the drawer uses it to close
    // itself.
    val navigateToPrimary: (String, (() -> Unit)?) -> Unit = remember(viewModel, navController) {
        { target, onBeforeNavigate ->
            onBeforeNavigate?.invoke()
            val current = viewModel.uiState.value
            when (target) {
                // Home reloads subjects only when none are loaded, while Leaderboard, Analysis and
                // Profile refresh on every visit. Uploader loads nothing here.
                Route.Home.value -> if (current.subjects.isEmpty()) viewModel.loadSubjects(current.language)
                Route.Leaderboard.value -> viewModel.loadLeaderboard()
                Route.Analysis.value -> viewModel.loadAnalysis()
                Route.Profile.value -> viewModel.refreshProfile()
            }
            // Popping to the current root, with launchSingleTop, keeps tab switches from stacking.
            // Home → Leaderboard → Analysis leaves only the root and Analysis. saveState keeps the
            // state of the popped screens.
            navController.navigate(target) {
                popUpTo(primaryRoot.value) { saveState = true }
                launchSingleTop = true
            }
        }
    }
    // Null until the nav graph has set its first destination.
    val currentRoute = navController.currentBackStackEntryAsState().value?.destination?.route
    // A change of session, role or profile state moves to that state's own start screen, once the
    // nav graph is set; a recreated activity keeps its restored back stack.
    val shownRoute = rememberSaveable { mutableStateOf(route) }
    // Keyed on route and on whether the graph is ready, so the effect runs again once currentRoute
    // first turns non-null. shownRoute is saved, so after recreation it already equals route and
    // no navigation happens.
    LaunchedEffect(route, currentRoute == null) {
        if (currentRoute != null && shownRoute.value != route) {
            shownRoute.value = route
            // The guard skips navigating when the new start screen is already showing.
            if (navController.currentDestination?.route != route) navController.navigate(route) { popUpTo(0) { inclusive = true } }
        }
    }
    // Gates the drawer gestures, the top bar with its menu button, and the bottom navigation bar.
    val signedIn = state.session != null && !state.profileRequired
    // Uploaders and admins get two tabs, everyone else four. Each Triple is label, icon and route.
    val primary = if (uploader) {
        listOf(Triple("Dashboard", Icons.Rounded.Home, Route.Uploader.value), Triple("Profile", Icons.Rounded.Person, Route.Profile.value))
    } else {
        listOf(
            Triple("Home", Icons.Rounded.Home, Route.Home.value),
            Triple("Leaderboard", Icons.Rounded.Star, Route.Leaderboard.value),
            Triple("Analysis", Icons.Rounded.Info, Route.Analysis.value),
            Triple("Profile", Icons.Rounded.Person, Route.Profile.value),
        )
    }
    // Closing the drawer suspends, so it is launched in the composition's coroutine scope.
    val closeDrawer: () -> Unit = { scope.launch { drawerState.close() } }
    // An item is selected when the current route equals its target. The drawer passes closeDrawer
    // so that it shuts before navigating, while the bottom bar passes null.
    val drawerItems = primary.map { (label, icon, target) ->
        DrawerActionItem(label, icon, currentRoute == target, "Open $label") { navigateToPrimary(target, closeDrawer) }
    }
    val bottomItems = primary.map { (label, icon, target) ->
        BottomNavItem(label, icon, currentRoute == target) { navigateToPrimary(target, null) }
    }

    JaldeliaTheme {
        ModalNavigationDrawer(
            drawerState = drawerState,
            gesturesEnabled = signedIn,
            drawerContent = {
                ModalDrawerSheet {
                    Text("Jaldelia", Modifier.padding(20.dp), style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold, color = indigo)
                    drawerItems.forEach { item ->
                        NavigationDrawerItem(
                            label = { Column { Text(item.label); Text(item.supportingText, style = MaterialTheme.typography.bodySmall) } },
                            icon = { Icon(item.icon, null) },
                            selected = item.selected,
                            onClick = item.onClick,
                            modifier = Modifier.padding(horizontal = 12.dp),
                        )
                    }
                }
            },
        ) {
            Scaffold(
                topBar = {
                    if (signedIn) {
                        Row(Modifier.fillMaxWidth().padding(top = 24.dp, start = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                            IconButton(onClick = { scope.launch { openDrawer(drawerState) } }) { Icon(Icons.Rounded.Menu, "Menu") }
                            Text("Jaldelia", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold, color = indigo)
                        }
                    }
                },
                bottomBar = {
                    Column {
                        // A message shows as a bar above the navigation only when there is a
                        // session. Without one, it is not shown in this bar. Dismiss clears it
                        // through the view model.
                        state.message?.takeIf { state.session != null }?.let { message ->
                            Surface(Modifier.fillMaxWidth().padding(12.dp), shape = RoundedCornerShape(16.dp), color = Color(0xFF1E293B)) {
                                Row(Modifier.padding(start = 16.dp), verticalAlignment = Alignment.CenterVertically) {
                                    Text(message, Modifier.weight(1f), color = Color.White)
                                    TextButton(onClick = viewModel::dismissMessage) { Text("Dismiss", color = lilac) }
                                }
                            }
                        }
                        if (signedIn) {
                            NavigationBar {
                                bottomItems.forEach { item ->
                                    NavigationBarItem(
                                        selected = item.selected,
                                        onClick = item.onClick,
                                        icon = { Icon(item.icon, null) },
                                        label = { Text(item.label) },
                                    )
                                }
                            }
                        }
                    }
                },
            ) { padding ->
                Column(Modifier.padding(padding)) {
                    // Gets the State rather than the snapshot, and the same dialog flags and
                    // navigation lambda used here.
                    JaldeliaRootNavGraph(
                        navController = navController,
                        startDestination = startDestination,
                        uiState = uiState,
                        viewModel = viewModel,
                        showSubscriptionDialog = showSubscriptionDialog,
                        closeSubscriptionDialogOnSuccess = closeSubscriptionDialogOnSuccess,
                        navigateToPrimary = navigateToPrimary,
                    )
                }
            }
        }
        // Drawn inside the theme but outside the drawer and scaffold. Dismissing only clears the
        // flag, and a purchase goes to createSubscriptionOrder.
        if (showSubscriptionDialog.value) {
            SubscriptionPlansDialog(state, onDismiss = { showSubscriptionDialog.value = false }, onPurchase = viewModel::createSubscriptionOrder)
        }
        // Receives the same two flags as the nav graph, so both act on a single dialog state.
        SubscriptionCheckoutEffect(state, viewModel, showSubscriptionDialog, closeSubscriptionDialogOnSuccess)
    }
}
