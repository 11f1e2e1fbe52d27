/*
 * Holds the React context supplied by the native module and turns push notifications into JS
 * device events. Foreground notifications pass their string extras through PushExtraNormalizer
 * first, while opened notifications arrive with business JSON already built. Both paths end in
 * emitPayload, which drops the event when no context is attached or the React instance is
 * inactive, and otherwise sends a map with data, title and body keys.
 */
package com.JalteRio

import android.util.Log
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import org.json.JSONArray
import org.json.JSONObject

/**
 * 推送到达/点击时向 JS 派发事件（与 JS 层 DeviceEventEmitter 对应）。
 */
object EmasPushEventEmitter {
    private const val TAG = "EmasPushEventEmitter"

    const val EVENT_REMOTE_NOTIFICATION = "EmasRemoteNotificationReceived"
    const val EVENT_NOTIFICATION_OPENED = "EmasNotificationOpened"

    /**
     * Set and cleared by the module's lifecycle and read from whichever thread delivers a push,
     * hence volatile; while it is null, events are discarded rather than queued.
     */
    @Volatile
    private var reactContext: ReactApplicationContext? = null

    fun attach(ctx: ReactApplicationContext) {
        reactContext = ctx
    }

    fun detach() {
        reactContext = null
    }

    fun emitForegroundNotification(
        title: String?,
        summary: String?,
        extraMap: Map<String, String>?,
    ) {
        val outer = JSONObject()
        // Every extra becomes a string entry of the outer object, from which PushExtraNormalizer
        // derives the business payload.
        extraMap?.forEach { (k, v) -> outer.put(k, v) }
        emitPayload(
            EVENT_REMOTE_NOTIFICATION,
            title,
            summary,
            PushExtraNormalizer.businessJsonFromOuter(outer),
        )
    }

    fun emitNotificationOpened(
        title: String?,
        summary: String?,
        biz: JSONObject,
    ) {
        emitPayload(EVENT_NOTIFICATION_OPENED, title, summary, biz)
    }

    private fun emitPayload(
        eventName: String,
        title: String?,
        summary: String?,
        biz: JSONObject,
    ) {
        // Events sent before attach, after detach, or while the React instance is down are lost,
        // and a failing instance check counts as inactive.
        val ctx = reactContext ?: return
        try {
            if (!ctx.hasActiveReactInstance()) return
        } catch (_: Exception) {
            return
        }
        val dataMap = jsonObjectToWritableMap(biz)
        val body = Arguments.createMap()
        body.putMap("data", dataMap)
        // A null title or summary becomes an empty string, so JS always receives string fields.
        body.putString("title", title ?: "")
        body.putString("body", summary ?: "")
        try {
            // Emitting happens on the React UI queue thread, and failures when scheduling or
            // emitting are only logged.
            ctx.runOnUiQueueThread {
                try {
                    ctx.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
                        .emit(eventName, body)
                } catch (e: Exception) {
                    Log.w(TAG, "emit $eventName failed", e)
                }
            }
        } catch (e: Exception) {
            Log.w(TAG, "schedule emit failed", e)
        }
    }

    private fun jsonObjectToWritableMap(obj: JSONObject): WritableMap {
        val map = Arguments.createMap()
        val keys = obj.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            if (!obj.has(key)) continue
            // Longs become doubles, so values beyond 2^53 are not exact; nested objects recurse,
            // but arrays and any other type arrive as their text, e.g. [1,2] becomes the string
            // "[1,2]".
            when (val v = obj.get(key)) {
                JSONObject.NULL -> map.putNull(key)
                is Boolean -> map.putBoolean(key, v)
                is Int -> map.putInt(key, v)
                is Long -> map.putDouble(key, v.toDouble())
                is Double -> map.putDouble(key, v)
                is String -> map.putString(key, v)
                is JSONObject -> map.putMap(key, jsonObjectToWritableMap(v))
                is JSONArray -> map.putString(key, v.toString())
                else -> map.putString(key, v.toString())
            }
        }
        return map
    }
}
