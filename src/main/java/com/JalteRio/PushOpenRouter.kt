/*
 * Turns an opened push's business JSON into in-app navigation. It reads the type
 * case-insensitively and the room and match ids from alternative keys, saves the JSON as pending
 * and emits an opened event. It then picks a jiaodian deep link by type. Unmatched types, or an
 * exception before a link is started, fall through to the app's launch intent.
 */
package com.JalteRio

import android.content.Context
import android.content.Intent
import android.net.Uri

import java.util.Locale

import org.json.JSONObject

/**
 * 按推送 type 将点击路由到 `jiaodian://` 深链；无匹配或出错时打开启动页。
 */
internal object PushOpenRouter {

  /**
   * @param title/summary 通知标题与摘要，随打开事件一并转发给 RN。
   */
  fun route(ctx: Context, json: JSONObject, title: String? = null, summary: String? = null) {
    try {
      val type = json.optString("type", "")
      val typeUpper = type.uppercase(Locale.ROOT)
      // The first non-empty of roomId, chat_id, chatId and room_id wins; for example
      // {"chat_id":"42"} gives roomId 42.
      val roomId = json.optString("roomId", "")
        .ifEmpty { json.optString("chat_id", "") }
        .ifEmpty { json.optString("chatId", "") }
        .ifEmpty { json.optString("room_id", "") }
      val matchId = json.optString("match_id", "")
        .ifEmpty { json.optString("matchId", "") }
      // Saving and emitting happen before matching, so they also run when the launcher is opened
      // in the end.
      PushOpenPendingStore.save(ctx, json)
      EmasPushEventEmitter.emitNotificationOpened(title, summary, json)
      var handled = true
      // when takes the first true branch, so each branch that needs an id must stay above the
      // fallback for the same type.
      when {
        typeUpper.isChatMessageType() && roomId.isNotEmpty() ->
          openDeepLink(ctx, "jiaodian://?chatRoom=${Uri.encode(roomId)}")
        // 聊天消息无 roomId 时，进消息列表
        typeUpper.isChatMessageType() ->
          openDeepLink(ctx, "jiaodian://messages")
        typeUpper == "MATCH_INVITE" && matchId.isNotEmpty() ->
          openDeepLink(ctx, "jiaodian://?matchInvite=$matchId")
        typeUpper == "MATCH_INVITE" ->
          openDeepLink(ctx, "jiaodian://")
        typeUpper == "MATCH_PROGRESS" ->
          openDeepLink(ctx, "jiaodian://")
        typeUpper == "MATCH_CONFIRMED" && roomId.isNotEmpty() ->
          openDeepLink(ctx, "jiaodian://?chatRoom=${Uri.encode(roomId)}")
        typeUpper == "MATCH_CONFIRMED" ->
          openDeepLink(ctx, "jiaodian://messages")
        typeUpper == "CHAT_TERMINATED" ->
          openDeepLink(ctx, "jiaodian://messages")
        typeUpper == "IMAGE_EXPIRING_SOON" || typeUpper == "IMAGE_EXPIRED" ->
          openDeepLink(ctx, "jiaodian://")
        typeUpper == "NEW_LIKE" || typeUpper == "NEW_COMMENT_LIKE" ->
          openDeepLink(ctx, "jiaodian://messages?tab=like")
        typeUpper == "NEW_COMMENT" || typeUpper == "NEW_COMMENT_REPLY" ->
          openDeepLink(ctx, "jiaodian://messages?tab=comment")
        // 无 type 但有 roomId 时，打开对应聊天室
        type.isEmpty() && roomId.isNotEmpty() ->
          openDeepLink(ctx, "jiaodian://?chatRoom=${Uri.encode(roomId)}")
        else -> handled = false
      }
      // Only unmatched input reaches openLauncher below; any matched branch returns here.
      if (handled) return
    } catch (_: Exception) {
    }
    openLauncher(ctx)
  }

  /** 去掉下划线后为 CHATMSG / NEWMESSAGE / MESSAGE 的视为聊天消息 */
  private fun String.isChatMessageType(): Boolean {
    // The receiver is already uppercased by route, so CHAT_MSG, NEW_MESSAGE and MESSAGE all match.
    val u = this.replace("_", "")
    return u == "CHATMSG" || u == "NEWMESSAGE" || u == "MESSAGE"
  }

  /** 以 VIEW 意图在本应用内打开深链 */
  private fun openDeepLink(context: Context, uriString: String) {
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uriString)).apply {
      // NEW_TASK is needed because route may be called with a non-Activity context, such as the
      // push receiver's.
      addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
      setPackage(context.packageName)
    }
    context.startActivity(intent)
  }

  private fun openLauncher(context: Context) {
    val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)?.apply {
      addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
    }
    // If the package has no launch intent, nothing is started.
    if (intent != null) {
      context.startActivity(intent)
    }
  }
}
