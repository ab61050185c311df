package com.jaldelia.android

import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import org.junit.Test

/**
 * The app's start here (README): the API stand-in, then MainActivity under Robolectric; prints what
 * the first screen shows. -Djaldelia.mobile=<number> starts with that account's session saved.
 * Its name does not end in Test, so `mvn test` alone does not run it.
 */
class StartApp : AppTest(System.getProperty("jaldelia.mobile")) {
    @Test
    fun start() {
        println("API stand-in: ${api.baseUrl}")
        // Lets the restore and first loads answer before the screen is read.
        repeat(30) {
            Thread.sleep(100)
            compose.waitForIdle()
        }
        println(compose.onRoot().printToString(maxDepth = Int.MAX_VALUE))
    }
}
