/*
 * Handles Alibaba Cloud push callbacks. It decides for each notification whether the system shows
 * it, and forwards notifications that arrive while the app is in front to EmasPushEventEmitter. It
 * also turns a notification tap, or a vendor popup open, into business JSON through
 * PushExtraNormalizer, which PushOpenRouter then routes. The other callbacks have empty bodies.
 */
package com.JalteRio

import android.content.Context

import com.alibaba.sdk.android.push.MessageReceiver
import com.alibaba.sdk.android.push.notification.CPushMessage

import org.json.JSONObject

/**
 * 阿里云消息推送应用级接收。
 *
 * 是否由系统展示通知，由 [MainApplication.shouldSuppressSystemNotification] 决定。
 */
class JiaodianPushReceiver : MessageReceiver() {

  /**
   * The result is only the negation of shouldSuppressSystemNotification; the foreground and
   * locked-screen values are read just for the log line.
   */
  override fun showNotificationNow(context: Context?, map: Map<String, String>?): Boolean {
    val foregroundUi = MainApplication.isEmasForegroundUi()
    val lockedOrScreenOff = MainApplication.isDeviceLockedOrScreenOff(context)
    val show = !MainApplication.shouldSuppressSystemNotification(context)
    android.util.Log.d(
      "PushIntercept",
      "showNotificationNow: isAppInForeground=$foregroundUi lockedOrScreenOff=$lockedOrScreenOff show=$show"
    )
    return show
  }

  override fun onNotification(context: Context?, title: String?, summary: String?, extraMap: Map<String, String>?) {}

  override fun onNotificationOpened(context: Context?, title: String?, summary: String?, extraMap: String?) {
    if (context == null) return
    android.util.Log.d("PushDebug", "Raw extraMap: ${extraMap ?: ""}")
    try {
      val biz = PushExtraNormalizer.businessJsonFromExtraString(extraMap)
      PushOpenRouter.route(context, biz, title, summary)
    } catch (e: Exception) {
      PushOpenRouter.route(context, JSONObject(), title, summary)
    }
  }

  override fun onNotificationClickedWithNoAction(context: Context?, title: String?, summary: String?, extraMap: String?) {}

  /**
   * 应用在前台时收到通知：转发给 RN 侧。
   */
  override fun onNotificationReceivedInApp(
    context: Context?,
    title: String?,
    summary: String?,
    extraMap: Map<String, String>?,
    openType: Int,
    openActivity: String?,
    openUrl: String?
  ) {
    EmasPushEventEmitter.emitForegroundNotification(title, summary, extraMap)
  }

  override fun onMessage(context: Context?, message: CPushMessage?) {}

  companion object {
    /**
     * 厂商弹窗「打开」：将 extMap 规范化为业务 JSON 后路由。
     */
    fun handleVendorPopupOpen(context: Context, extMap: Map<String, String>) {
      // Copying the string map into a JSONObject lets vendor popups reuse the same nested-key
      // unwrapping as taps; no title or summary is passed.
      val outer = JSONObject()
      for ((k, v) in extMap) {
        outer.put(k, v)
      }
      val biz = PushExtraNormalizer.businessJsonFromOuter(outer)
      PushOpenRouter.route(context, biz)
    }
  }
}
