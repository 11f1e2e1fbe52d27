/*
 * Drives EmasPushModule's JS methods through js() and checks the results against the app's stored
 * state. It covers consent saving the flag and readying push, device registration, the pending-tap
 * store, the offline-capability report and the channel-health log. Each test first launches the
 * app so the host and the module exist. FailingPushInit replaces init with one that throws, for
 * the single test that names it.
 */
package com.JalteRio

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import com.alibaba.sdk.android.push.MessageReceiver
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory
import com.facebook.react.bridge.WritableMap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowLog

/** An SDK whose init fails, as it does without its app key. */
@Implements(PushServiceFactory::class)
object FailingPushInit {
  @Implementation
  @JvmStatic
  fun init(context: Context): Unit = throw IllegalStateException("no EMAS appKey")
}

@RunWith(RobolectricTestRunner::class)
class PushModuleTest {
  private lateinit var push: EmasPushModule

  @Before
  fun launch() {
    launchFromLauncher()
    push = module()
  }

  @Test
  fun privacyConsentSavesFlagAndInitialisesPush() {
    assertTrue(js(push::onPrivacyAgreed).settled)
    assertTrue(app().getSharedPreferences("privacy_settings", Context.MODE_PRIVATE).getBoolean("is_agreed", false))
    assertTrue(app().isPushFactoryReady())
    // getCloudPushService throws unless init ran, so a result shows the SDK was set up.
    assertNotNull(PushServiceFactory.getCloudPushService())
  }

  @Test
  fun registerPushResolvesDeviceIdAndRepeatedRegisterTheSameId() {
    js(push::onPrivacyAgreed)
    val id = js(push::registerPush).value as String
    assertTrue(id.isNotEmpty())
    // The SDK's register reports a second call as failed (PUSH_20110). Equal ids here therefore
    // need the module to answer a repeated register with the id it already has.
    assertEquals(id, js(push::registerPush).value)
    assertEquals(id, js(push::getDeviceId).value)
  }

  @Test
  fun registerPushRejectsBeforeConsent() {
    // A fresh test has no consent flag stored, so register rejects.
    assertEquals("PRIVACY_NOT_AGREED_NATIVE", js(push::registerPush).code)
  }

  @Test
  @Config(shadows = [FailingPushInit::class], instrumentedPackages = ["com.alibaba.sdk.android.push"])
  fun registerPushRejectsWhenSdkInitFailed() {
    js(push::onPrivacyAgreed)
    // Consent was stored but init threw, so the ready flag stayed false.
    assertEquals("EMAS_SDK_NOT_INITIALIZED", js(push::registerPush).code)
  }

  @Test
  fun pendingTapIsReadOnce() {
    pushBroadcast(MessageReceiver.ACTION_NOTIFICATION_OPENED, "Like", """{"type":"NEW_LIKE","postId":"7"}""")
    // The stored value is the tap's extras JSON string, unchanged.
    assertEquals("""{"type":"NEW_LIKE","postId":"7"}""", js(push::consumePendingNotificationOpen).value)
    val again = js(push::consumePendingNotificationOpen)
    assertTrue(again.settled)
    // The second read resolves with null rather than rejecting.
    assertNull(again.value)
  }

  @Test
  fun offlineCapabilityHintsGmsOnlyForSamsungWithoutIt() {
    ShadowBuild.setManufacturer("samsung")
    var caps = (js(push::getOfflinePushCapability).value as WritableMap).toHashMap()
    // A fresh Robolectric device has no Play Services package, so a Samsung device gets the hint.
    // Installing an enabled package turns gmsAvailable on and the hint off; in both cases checked,
    // the hint equals samsung && !gmsAvailable.
    assertEquals(mapOf("samsung" to true, "gmsAvailable" to false, "shouldHintEnableGms" to true, "notificationsEnabled" to true), caps)
    shadowOf(app().packageManager).installPackage(
      PackageInfo().apply {
        packageName = "com.google.android.gms"
        applicationInfo = ApplicationInfo().apply { packageName = "com.google.android.gms"; enabled = true }
      },
    )
    caps = (js(push::getOfflinePushCapability).value as WritableMap).toHashMap()
    assertEquals(true, caps["gmsAvailable"])
    assertEquals(false, caps["shouldHintEnableGms"])
  }

  @Test
  fun channelHealthLogsPermissionAndPushChannel() {
    js(push::onPrivacyAgreed)
    val p = js(push::logNotificationChannelHealth)
    assertTrue(p.settled && p.value == null && p.code == null)
    val line = ShadowLog.getLogsForTag("MainApplication").last().msg
    // importance=4 is the IMPORTANCE_HIGH set in initPushIfNeeded, and exists=true holds only
    // because consent created the channel.
    assertTrue(line, line.contains("notificationsEnabled=true") && line.contains("exists=true importance=4"))
  }
}
