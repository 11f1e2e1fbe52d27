/*
 * Bridges the CloudPush SDK to JavaScript: it attaches the event emitter for the module's
 * lifetime, records privacy consent, registers the device and reports device capabilities. The
 * expected order is onPrivacyAgreed, which stores a consent flag and initialises push on the main
 * thread, then registerPush, which rejects unless that same flag is set and the push factory is
 * ready. Registration resolves with the CloudPush device id, also treating a repeated-register
 * error as success when an id already exists. Before resolving, it may block for up to three
 * seconds on Samsung devices with Play services while waiting for a non-zero push channel.
 */
package com.JalteRio

import android.app.NotificationManager
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import com.alibaba.sdk.android.push.CloudPushService
import com.alibaba.sdk.android.push.CommonCallback
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

class EmasPushModule(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {

    companion object {
        private const val TAG = "EmasPushModule"

        /**
         * Polling every 250 ms within 3000 ms gives about 12 channel reads before the wait gives
         * up.
         */
        private const val FCM_BIND_POLL_MS = 250L
        private const val FCM_BIND_WAIT_MS = 3000L

        /**
         * 在三星 + GMS 可用时，最多等待 FCM_BIND_WAIT_MS，尽量让 CloudPush 拿到 FCM/厂商通道（getPushChannel 非 0）。
         */
        internal fun awaitFcmChannelBindIfNeeded(ctx: Context, pushService: CloudPushService) {
            // Only Samsung devices with Play services wait; all others return immediately.
            if (!MainApplication.isSamsungDevice() || !MainApplication.isGooglePlayServicesAvailable(ctx)) {
                return
            }
            // uptimeMillis is monotonic, so changes to the wall clock cannot stretch or cut the
            // wait.
            val deadline = SystemClock.uptimeMillis() + FCM_BIND_WAIT_MS
            while (SystemClock.uptimeMillis() < deadline) {
                val ch = readPushChannelCode(pushService)
                // A null result, where the channel cannot be read, keeps polling just like 0; only
                // a non-zero code ends the wait early.
                if (ch != null && ch != 0) {
                    Log.i(TAG, "[MPS_PUSH_CH] Samsung FCM/vendor channel ready code=$ch")
                    return
                }
                try {
                    // This blocks the calling thread, which from registerPush is the thread
                    // running the SDK's register callback.
                    Thread.sleep(FCM_BIND_POLL_MS)
                } catch (e: InterruptedException) {
                    // Restores the interrupt flag and stops waiting, without logging the timeout
                    // warning.
                    Thread.currentThread().interrupt()
                    return
                }
            }
            // Reached only on timeout; callers still resolve the device id afterwards.
            Log.w(
                TAG,
                "[MPS_PUSH_CH] Samsung waited ${FCM_BIND_WAIT_MS}ms but pushChannel still 0; still upload deviceId",
            )
        }

        /**
         * getPushChannel is looked up by reflection so the code runs against SDK builds that lack
         * it; a missing method or any other failure yields null.
         */
        private fun readPushChannelCode(pushService: CloudPushService): Int? {
            return try {
                // Int and Byte are used directly; other values are parsed from trimmed text, e.g.
                // " 2 " gives 2 and "abc" gives null.
                when (val v = pushService.javaClass.getMethod("getPushChannel").invoke(pushService)) {
                    is Int -> v
                    is Byte -> v.toInt()
                    else -> v?.toString()?.trim()?.toIntOrNull()
                }
            } catch (_: Exception) {
                null
            }
        }

        /**
         * 打印 CloudPush 当前推送通道；SDK 未暴露 getPushChannel() 时仅告警。
         */
        internal fun logPushChannelDiagnostics(pushService: CloudPushService, deviceId: String) {
            try {
                val ch = readPushChannelCode(pushService)
                if (ch == null) {
                    Log.w(
                        TAG,
                        "[MPS_PUSH_CH] 当前 alicloud-android-push 未暴露 getPushChannel()，无法打印通道类型",
                    )
                    return
                }
                // Only the length of the device id is logged, not the id itself.
                val idLen = deviceId.length
                val samsung = MainApplication.isSamsungDevice()
                Log.i(
                    TAG,
                    "[MPS_PUSH_CH] pushChannel=$ch deviceIdLen=$idLen samsung=$samsung " +
                        "(0≈自有通道为主/离线依赖长连；非0 多表示厂商通道已参与，指纹或厂商 Key 不对时仍可能长期为 0)",
                )
            } catch (e: Exception) {
                Log.w(TAG, "[MPS_PUSH_CH] getPushChannel 调用失败", e)
            }
        }
    }

    override fun getName() = "EmasPushModule"

    override fun initialize() {
        super.initialize()
        // Gives the emitter the application context so pushes reach JS; invalidate clears it again
        // before the superclass tears down.
        EmasPushEventEmitter.attach(reactApplicationContext)
    }

    override fun invalidate() {
        EmasPushEventEmitter.detach()
        super.invalidate()
    }

    /**
     * 用户在 JS 侧同意隐私后调用：先持久化到 SharedPreferences，再在主线程上初始化阿里云推送。
     */
    @ReactMethod
    fun onPrivacyAgreed(promise: Promise) {
        try {
            val appCtx = reactApplicationContext.applicationContext
            // registerPush reads this same file and key. apply writes to disk asynchronously, but
            // the in-memory value is visible to later reads right away.
            appCtx.getSharedPreferences("privacy_settings", Context.MODE_PRIVATE)
                .edit()
                .putBoolean("is_agreed", true)
                .apply()
            // The promise settles only after this post runs on the main looper; a failed write
            // rejects with PRIVACY_SAVE before anything is posted.
            Handler(Looper.getMainLooper()).post {
                try {
                    MainApplication.enableDeferredInitProviders(appCtx)
                    (appCtx as MainApplication).initPushIfNeeded()
                    promise.resolve(null)
                } catch (e: Exception) {
                    Log.e(TAG, "onPrivacyAgreed: initPushIfNeeded failed", e)
                    promise.reject("PRIVACY_PUSH_INIT", e.message, e)
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "onPrivacyAgreed: persist failed", e)
            promise.reject("PRIVACY_SAVE", e.message, e)
        }
    }

    @ReactMethod
    fun getDeviceId(promise: Promise) {
        try {
            // Unlike registerPush, there is no consent or readiness check here; any exception
            // becomes GET_ID_FAILED.
            val deviceId = PushServiceFactory.getCloudPushService().deviceId
            promise.resolve(deviceId)
        } catch (e: Exception) {
            Log.e(TAG, "getDeviceId failed", e)
            promise.reject("GET_ID_FAILED", e.message, e)
        }
    }

    /** 取出待处理的通知点击数据，失败时返回 null */
    @ReactMethod
    fun consumePendingNotificationOpen(promise: Promise) {
        try {
            val ctx = reactApplicationContext.applicationContext
            // Errors resolve null rather than reject, so JS cannot tell a failure from having
            // nothing pending.
            promise.resolve(PushOpenPendingStore.consume(ctx))
        } catch (e: Exception) {
            Log.w(TAG, "consumePendingNotificationOpen failed", e)
            promise.resolve(null)
        }
    }

    @ReactMethod
    fun registerPush(promise: Promise) {
        val ctx = reactApplicationContext.applicationContext
        try {
            // Consent is read from native preferences, not from JS state, so onPrivacyAgreed must
            // have run in an earlier call.
            val agreed = ctx.getSharedPreferences("privacy_settings", Context.MODE_PRIVATE)
                .getBoolean("is_agreed", false)
            if (!agreed) {
                Log.e(TAG, "registerPush: native privacy not agreed (卡点C)")
                promise.reject(
                    "PRIVACY_NOT_AGREED_NATIVE",
                    "Native privacy not agreed; call onPrivacyAgreed first",
                )
                return
            }

            val application = ctx.applicationContext as MainApplication
            // Init is attempted again here; isPushFactoryReady then decides whether the SDK may be
            // used.
            application.initPushIfNeeded()
            if (!application.isPushFactoryReady()) {
                Log.e(TAG, "registerPush: PushServiceFactory not ready (卡点D)")
                promise.reject(
                    "EMAS_SDK_NOT_INITIALIZED",
                    "PushServiceFactory init failed; check aliyun-emas-services.json / EMAS appKey in APK build",
                )
                return
            }

            val pushService = PushServiceFactory.getCloudPushService()
            // The promise settles inside the SDK callback, not when register returns.
            pushService.register(ctx, object : CommonCallback {
                override fun onSuccess(response: String?) {
                    try {
                        val id = pushService.getDeviceId() ?: ""
                        if (id.isEmpty()) {
                            Log.e(TAG, "registerPush onSuccess but deviceId empty (卡点E)")
                            promise.reject("EMAS_NO_DEVICE_ID", "CloudPush deviceId is empty after register")
                        } else {
                            // The wait and the diagnostics run before resolve, so JS can wait up
                            // to 3 s on Samsung devices with Play services.
                            awaitFcmChannelBindIfNeeded(ctx, pushService)
                            logPushChannelDiagnostics(pushService, id)
                            MainApplication.logAliyunPushNotificationChannelHealth(ctx)
                            promise.resolve(id)
                        }
                    } catch (e: Exception) {
                        promise.reject("EMAS_DEVICE_ID", e.message, e)
                    }
                }

                override fun onFailed(errorCode: String?, errorMessage: String?) {
                    val code = errorCode ?: ""
                    val msg = errorMessage ?: ""
                    // A repeated register call is recognised by either form of the error code or
                    // by either message fragment, e.g. code "PUSH_20110" with existing id "abc"
                    // resolves "abc".
                    val duplicate =
                        code == "PUSH_20110" ||
                        code == "20110" ||
                            msg.contains("已经调用注册") ||
                            msg.contains("重复调用无效")
                    if (duplicate) {
                        // The id is trimmed, so an id made only of whitespace counts as empty and
                        // leads to a rejection.
                        val id = (pushService.getDeviceId() ?: "").trim()
                        if (id.isNotEmpty()) {
                            awaitFcmChannelBindIfNeeded(ctx, pushService)
                            logPushChannelDiagnostics(pushService, id)
                            MainApplication.logAliyunPushNotificationChannelHealth(ctx)
                            promise.resolve(id)
                            return
                        }
                        // Keeps the SDK's own code and message when present, with fallbacks only
                        // for null.
                        promise.reject(
                            errorCode ?: "EMAS_REGISTER_FAILED",
                            errorMessage ?: "CloudPush duplicate register but deviceId empty",
                        )
                        return
                    }
                    promise.reject(
                        errorCode ?: "EMAS_REGISTER_FAILED",
                        errorMessage ?: "CloudPush register failed",
                    )
                }
            })
        } catch (e: Exception) {
            // register can also throw synchronously with the same repeated-register message;
            // recovery mirrors onFailed. If it finds no id or fails itself, control falls through
            // to EMAS_REGISTER_EXCEPTION, which also covers the cast and preference errors above.
            val msg = e.message ?: ""
            if (msg.contains("已经调用注册") || msg.contains("重复调用无效")) {
                try {
                    val pushService = PushServiceFactory.getCloudPushService()
                    val id = (pushService.getDeviceId() ?: "").trim()
                    if (id.isNotEmpty()) {
                        awaitFcmChannelBindIfNeeded(ctx, pushService)
                        logPushChannelDiagnostics(pushService, id)
                        MainApplication.logAliyunPushNotificationChannelHealth(ctx)
                        promise.resolve(id)
                        return
                    }
                } catch (inner: Exception) {
                    Log.w(TAG, "registerPush duplicate-register recovery failed", inner)
                }
            }
            Log.e(TAG, "registerPush failed", e)
            promise.reject("EMAS_REGISTER_EXCEPTION", e.message, e)
        }
    }

    @ReactMethod
    fun getOfflinePushCapability(promise: Promise) {
        try {
            val ctx = reactApplicationContext.applicationContext
            val samsung = MainApplication.isSamsungDevice()
            val gms = MainApplication.isGooglePlayServicesAvailable(ctx)
            val result = Arguments.createMap()
            result.putBoolean("samsung", samsung)
            result.putBoolean("gmsAvailable", gms)
            // True only for Samsung without Play services, e.g. samsung=true and gms=false give
            // true.
            result.putBoolean("shouldHintEnableGms", samsung && !gms)
            // A missing service or a thrown exception is reported as enabled, so false appears
            // only when the system says so.
            val notificationsEnabled = try {
                val nm = ctx.getSystemService(NotificationManager::class.java)
                nm?.areNotificationsEnabled() ?: true
            } catch (_: Exception) {
                true
            }
            result.putBoolean("notificationsEnabled", notificationsEnabled)
            promise.resolve(result)
        } catch (e: Exception) {
            promise.reject("PUSH_CAPABILITY", e.message, e)
        }
    }

    @ReactMethod
    fun logNotificationChannelHealth(promise: Promise) {
        try {
            MainApplication.logAliyunPushNotificationChannelHealth(
                reactApplicationContext.applicationContext,
            )
            promise.resolve(null)
        } catch (e: Exception) {
            promise.reject("CHANNEL_HEALTH", e.message, e)
        }
    }

    /**
     * Empty hooks that NativeEventEmitter calls when JS subscribes; events still flow through
     * EmasPushEventEmitter whatever the listener count.
     */
    @ReactMethod
    fun addListener(eventName: String) {}

    @ReactMethod
    fun removeListeners(count: Double) {}
}
