/*
 * Holds one pending business JSON string in a private SharedPreferences file. Each save overwrites
 * the last one, and consume reads and removes it, so a value comes back at most once. Both methods
 * swallow exceptions.
 */
package com.JalteRio

import android.content.Context

import org.json.JSONObject

/**
 * 推送点击的待处理业务 JSON，存于 SharedPreferences，读取一次后清空。
 */
object PushOpenPendingStore {
  private const val PREFS = "emas_push_open_pending"
  private const val KEY_JSON = "pending_open_json"

  fun save(context: Context, biz: JSONObject) {
    try {
      context.applicationContext
        .getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        .edit()
        .putString(KEY_JSON, biz.toString())
        .apply()
    } catch (_: Exception) {
    }
  }

  /** 读并清空；无有效数据时返回 null */
  fun consume(context: Context): String? {
    return try {
      val sp = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
      val s = sp.getString(KEY_JSON, null)?.trim().orEmpty()
      // The key is removed even when its value is blank, so nothing stale is left behind.
      sp.edit().remove(KEY_JSON).apply()
      s.takeIf { it.isNotEmpty() }
    } catch (_: Exception) {
      null
    }
  }
}
