/*
 * A React Native module that switches the current activity window between two system bar styles.
 * One is a transparent light style with dark icons, the other a dark style with a black navigation
 * bar and light icons. Each exposed method runs on the UI queue thread and does nothing when there
 * is no current activity or window.
 */
package com.JalteRio

import android.graphics.Color
import android.os.Build
import android.view.Window

import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

class WindowChromeModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
  override fun getName(): String = "WindowChromeModule"

  private fun applyDefaultChrome(window: Window) {
    // Both styles draw content behind the system bars, so the transparent status bar shows the
    // app's own content.
    WindowCompat.setDecorFitsSystemWindows(window, false)
    window.statusBarColor = Color.TRANSPARENT
    window.navigationBarColor = Color.TRANSPARENT
    // isNavigationBarContrastEnforced exists only from API 29, hence the version guard.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      window.isNavigationBarContrastEnforced = true
    }
    val controller = WindowInsetsControllerCompat(window, window.decorView)
    // Light appearance means dark icons, which suit the light content this style expects.
    controller.isAppearanceLightStatusBars = true
    controller.isAppearanceLightNavigationBars = true
  }

  private fun applyDarkFullscreenChrome(window: Window) {
    WindowCompat.setDecorFitsSystemWindows(window, false)
    window.statusBarColor = Color.TRANSPARENT
    // The navigation bar is opaque black here, and contrast enforcement is switched off below.
    window.navigationBarColor = Color.BLACK
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      window.isNavigationBarContrastEnforced = false
    }
    val controller = WindowInsetsControllerCompat(window, window.decorView)
    // False gives light icons, readable over the dark fullscreen content.
    controller.isAppearanceLightStatusBars = false
    controller.isAppearanceLightNavigationBars = false
  }

  @ReactMethod
  fun restoreDefaultStatusBar() {
    reactApplicationContext.runOnUiQueueThread {
      val activity = reactApplicationContext.currentActivity ?: return@runOnUiQueueThread
      val window = activity.window ?: return@runOnUiQueueThread
      applyDefaultChrome(window)
    }
  }

  @ReactMethod
  fun syncDarkFullscreenChrome() {
    reactApplicationContext.runOnUiQueueThread {
      val activity = reactApplicationContext.currentActivity ?: return@runOnUiQueueThread
      val window = activity.window ?: return@runOnUiQueueThread
      applyDarkFullscreenChrome(window)
    }
  }

  /**
   * 拍后预览用默认（浅色）样式；其余情况（如相机实时预览）用深色全屏样式。
   */
  @ReactMethod
  fun syncCameraStatusBarForPreviewingPhoto(previewingCapturedPhoto: Boolean) {
    reactApplicationContext.runOnUiQueueThread {
      val activity = reactApplicationContext.currentActivity ?: return@runOnUiQueueThread
      val window = activity.window ?: return@runOnUiQueueThread
      // True selects the light default style, and false selects the dark fullscreen style.
      if (previewingCapturedPhoto) {
        applyDefaultChrome(window)
      } else {
        applyDarkFullscreenChrome(window)
      }
    }
  }
}
