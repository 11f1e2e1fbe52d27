/*
 * Checks the start-up path on Robolectric. Launching through the launcher intent must give
 * MainActivity, register it with the splash screen, show the "main" component and start the host
 * with both native modules. Further cases send a deep link to the running activity, press back,
 * and drive WindowChromeModule's bar changes, reading the window after each step. idle() follows
 * each native call so that work posted to the main looper has run before the check.
 */
package com.JalteRio

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import androidx.core.view.WindowInsetsControllerCompat
import expo.modules.splashscreen.SplashScreenManager
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppJobsTest {
  @Test
  fun launchShowsMainComponentWithModulesAndAttachedEmitter() {
    val activity = launchFromLauncher().get()
    assertTrue(activity is MainActivity)
    assertSame(activity, SplashScreenManager.registeredActivity)
    assertEquals("main", rootText(activity))
    // The order follows JalteRioPackage's list.
    assertEquals(listOf("EmasPushModule", "WindowChromeModule"), reactContext().nativeModules.map { it.name })
    EmasPushEventEmitter.emitNotificationOpened("t", "s", JSONObject())
    idle()
    assertEquals(listOf(EmasPushEventEmitter.EVENT_NOTIFICATION_OPENED), jsEvents().map { it.first })
  }

  @Test
  fun deepLinkReachesRunningActivity() {
    val controller = launchFromLauncher()
    controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("jiaodian://messages?tab=like")))
    // Holds only if the activity takes the new intent as its current one; otherwise getIntent
    // would still return the launcher intent, which has no data.
    assertEquals("jiaodian://messages?tab=like", controller.get().intent.data.toString())
  }

  @Test
  fun backPressOnNewerApiUsesDefaultHandling() {
    val activity = launchFromLauncher().get()
    activity.onBackPressed()
    // Finishing shows that the press reached default handling, which closes the only activity.
    assertTrue(activity.isFinishing)
  }

  @Test
  fun windowChromeSwitchesCurrentActivityBars() {
    val window = launchFromLauncher().get().window
    val chrome = module<WindowChromeModule>()
    // Reads the appearance flags that the module sets on this same window.
    val controller = WindowInsetsControllerCompat(window, window.decorView)
    chrome.syncDarkFullscreenChrome()
    idle()
    assertEquals(Color.BLACK, window.navigationBarColor)
    // Dark chrome means light status-bar icons, so the light-appearance flag is off.
    assertFalse(controller.isAppearanceLightStatusBars)
    chrome.restoreDefaultStatusBar()
    idle()
    assertEquals(Color.TRANSPARENT, window.navigationBarColor)
    assertEquals(Color.TRANSPARENT, window.statusBarColor)
    assertTrue(controller.isAppearanceLightStatusBars)
    chrome.syncCameraStatusBarForPreviewingPhoto(false)
    idle()
    assertEquals(Color.BLACK, window.navigationBarColor)
    chrome.syncCameraStatusBarForPreviewingPhoto(true)
    idle()
    assertTrue(controller.isAppearanceLightNavigationBars)
  }
}
