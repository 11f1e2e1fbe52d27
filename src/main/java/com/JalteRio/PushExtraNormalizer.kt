/*
 * Extracts the business payload from push extras. A non-blank string under ALIYUN_NESTED_KEY is
 * parsed and returned in place of the outer object.
 */
package com.JalteRio

import org.json.JSONObject

/**
 * 客户端规范化：
 * - 自定义推送在 extraMap 里常为 **`{"_ALIYUN_NOTIFICATION_EXTRA_":"<业务 JSON 字符串>"}`**，路由需读这里，而不是只看外层键。
 */
object PushExtraNormalizer {
  const val ALIYUN_NESTED_KEY = "_ALIYUN_NOTIFICATION_EXTRA_"

  fun businessJsonFromOuter(outer: JSONObject): JSONObject {
    val nested = outer.optString(ALIYUN_NESTED_KEY, "").trim()
    if (nested.isNotEmpty()) {
      return try {
        JSONObject(nested)
      } catch (_: Exception) {
        // A nested value that is not object JSON falls back to the outer keys.
        outer
      }
    }
    return outer
  }

  /** onNotificationOpened 的 extraMap：可能是 JSON 字符串，且可能再包一层 `_ALIYUN_NOTIFICATION_EXTRA_`。 */
  fun businessJsonFromExtraString(extraMap: String?): JSONObject {
    // Null or blank input becomes an empty object, and unparsable input yields an empty JSONObject
    // instead of throwing.
    val trimmed = extraMap?.trim()?.takeIf { it.isNotEmpty() } ?: "{}"
    return try {
      businessJsonFromOuter(JSONObject(trimmed))
    } catch (_: Exception) {
      JSONObject()
    }
  }
}
