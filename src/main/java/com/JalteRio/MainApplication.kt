/*
 * Acts as the process's Application. It owns the React host built from JalteRioPackage, counts
 * started activities through lifecycle callbacks, and sets up push only once privacy consent is
 * stored. The count lives in the companion and is what isEmasForegroundUi and
 * shouldSuppressSystemNotification read, so push handling can tell whether the UI is in front.
 * initPushIfNeeded runs from onCreate and again on the consent path, and it is the only place that
 * marks push ready.
 */
package com.JalteRio

import android.app.Activity
import android.app.Application
import android.app.KeyguardManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.util.Log

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory
import com.facebook.react.ReactApplication
import com.facebook.react.ReactHost

class MainApplication : Application(), ReactApplication {

  /**
   * Built lazily on the first getReactHost call, so one host holding one JalteRioPackage serves
   * the whole process.
   */
  private val host by lazy { ReactHost(this, listOf(JalteRioPackage())) }

  @Volatile
  private var pushFactoryReady = false

  override fun getReactHost(): ReactHost = host

  override fun onCreate() {
    super.onCreate()
    // The counter is a companion field and outlives this instance. Starting from zero keeps a
    // count left by an earlier Application in the same process from marking the UI as in front.
    startedActivities = 0
    registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
      // Each start adds one and each stop takes one away, so the count is the number of activities
      // between onStart and onStop: one launched activity gives 1, and stopping it gives 0.
      override fun onActivityStarted(activity: Activity) {
        startedActivities++
      }

      override fun onActivityStopped(activity: Activity) {
        startedActivities--
      }

      override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
      override fun onActivityResumed(activity: Activity) {}
      override fun onActivityPaused(activity: Activity) {}
      override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
      override fun onActivityDestroyed(activity: Activity) {}
    })
    // Before consent this returns at once; after consent has been saved, each later process start
    // sets up push here.
    initPushIfNeeded()
  }

  /**
   * Does nothing until the user agreed to the privacy policy (the flag that EmasPushModule writes);
   * then creates the push channel and initialises the push SDK, once it has succeeded.
   */
  @Synchronized
  fun initPushIfNeeded() {
    // Once init has succeeded, further calls stop here. After a failed init the flag stays false,
    // so the next call runs the whole setup again.
    if (pushFactoryReady) return
    // A missing preference reads as false, so a fresh install counts as not agreed.
    if (!getSharedPreferences("privacy_settings", Context.MODE_PRIVATE).getBoolean("is_agreed", false)) return
    // Channels exist only from API 26. IMPORTANCE_HIGH has the value 4, which PushModuleTest reads
    // back from the health log.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      getSystemService(NotificationManager::class.java)?.createNotificationChannel(
        NotificationChannel(PUSH_CHANNEL_ID, applicationInfo.loadLabel(packageManager), NotificationManager.IMPORTANCE_HIGH)
      )
    }
    try {
      PushServiceFactory.init(this)
      pushFactoryReady = true
    } catch (e: Exception) {
      // The failure is only logged, not rethrown. Callers see it through isPushFactoryReady
      // staying false; PushModuleTest shows registerPush then rejecting with
      // EMAS_SDK_NOT_INITIALIZED.
      Log.e(TAG, "PushServiceFactory.init failed", e)
    }
  }

  fun isPushFactoryReady(): Boolean = pushFactoryReady

  companion object {
    private const val TAG = "MainApplication"
    /**
     * Names both the channel created in initPushIfNeeded and the one the health log looks up.
     */
    const val PUSH_CHANNEL_ID = "jiaodian_push"

    @Volatile
    private var startedActivities = 0

    fun isEmasForegroundUi(): Boolean = startedActivities > 0

    fun isDeviceLockedOrScreenOff(ctx: Context?): Boolean {
      if (ctx == null) return false
      // A missing service gives null, and null == true is false, so the device counts as unlocked.
      // Likewise only an explicit false from isInteractive counts as screen off.
      val locked = ctx.getSystemService(KeyguardManager::class.java)?.isKeyguardLocked == true
      val screenOff = ctx.getSystemService(PowerManager::class.java)?.isInteractive == false
      return locked || screenOff
    }

    /**
     * Suppresses only while an activity is started and the device is unlocked with the screen on.
     * A locked keyguard or a stopped app lets the system notification through, as PushReceiverTest
     * checks.
     */
    fun shouldSuppressSystemNotification(ctx: Context?): Boolean =
      isEmasForegroundUi() && !isDeviceLockedOrScreenOff(ctx)

    fun isSamsungDevice(): Boolean = Build.MANUFACTURER.equals("samsung", ignoreCase = true)

    fun isGooglePlayServicesAvailable(ctx: Context): Boolean =
      try {
        // Play Services that is installed but disabled counts as unavailable. An uninstalled
        // package throws NameNotFoundException, which gives false.
        ctx.packageManager.getApplicationInfo("com.google.android.gms", 0).enabled
      } catch (_: PackageManager.NameNotFoundException) {
        false
      }

    /** Enables each content provider that the manifest ships disabled until privacy consent. */
    fun enableDeferredInitProviders(ctx: Context) {
      val pm = ctx.packageManager
      // MATCH_DISABLED_COMPONENTS is what makes disabled providers appear in the list at all; the
      // filter then keeps those whose enabled field is false.
      val info = pm.getPackageInfo(
        ctx.packageName,
        PackageManager.GET_PROVIDERS or PackageManager.MATCH_DISABLED_COMPONENTS,
      )
      info.providers?.filter { !it.enabled }?.forEach {
        pm.setComponentEnabledSetting(
          ComponentName(ctx, it.name),
          PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
          PackageManager.DONT_KILL_APP,
        )
      }
    }

    fun logAliyunPushNotificationChannelHealth(ctx: Context) {
      val nm = ctx.getSystemService(NotificationManager::class.java) ?: return
      val enabled = nm.areNotificationsEnabled()
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        // The channel is null before consent creates it, and the line then reads exists=false
        // importance=null. After consent it reads exists=true importance=4.
        val channel = nm.getNotificationChannel(PUSH_CHANNEL_ID)
        Log.i(TAG, "notificationsEnabled=$enabled channel=$PUSH_CHANNEL_ID exists=${channel != null} importance=${channel?.importance}")
      } else {
        Log.i(TAG, "notificationsEnabled=$enabled")
      }
    }
  }
}
