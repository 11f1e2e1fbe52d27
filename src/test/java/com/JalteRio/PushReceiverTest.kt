/*
 * Feeds JiaodianPushReceiver and JiaodianEmasPopupActivity the broadcasts and intents the push SDK
 * would deliver. It then checks three outcomes: whether a system notification shows, which events
 * reach JS, and which deep link opens. Pushes that arrive while the UI is in front go to JS with
 * their business data. Tapped pushes are stored, emitted and routed. Vendor popup taps are routed,
 * and the popup always finishes.
 */
package com.JalteRio

import android.app.KeyguardManager
import android.content.Intent
import com.alibaba.sdk.android.push.MessageReceiver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushReceiverTest {
  /**
   * The outer extras carry the business JSON nested as a string under the SDK key. The space in "r
   * 1" appears URL-encoded as r%201 in links.
   */
  private val nested = """{"_ALIYUN_NOTIFICATION_EXTRA_":"{\"type\":\"chat_msg\",\"room_id\":\"r 1\"}"}"""

  @Test
  fun systemNotificationOnlyWhenAppNotInFrontOrLocked() {
    val receiver = JiaodianPushReceiver()
    val controller = launchFromLauncher()
    // With the activity started and the keyguard unlocked, no system notification is shown.
    assertFalse(receiver.showNotificationNow(app(), emptyMap()))
    shadowOf(app().getSystemService(KeyguardManager::class.java)).setKeyguardLocked(true)
    assertTrue(receiver.showNotificationNow(app(), emptyMap()))
    shadowOf(app().getSystemService(KeyguardManager::class.java)).setKeyguardLocked(false)
    // Stopping the only activity drops the started count to zero, so the app is no longer in
    // front.
    controller.pause().stop()
    assertTrue(receiver.showNotificationNow(app(), emptyMap()))
  }

  @Test
  fun pushInFrontReachesJsWithBusinessData() {
    launchFromLauncher()
    // With the UI in front, JS gets the inner business object both times: unwrapped from the
    // nested key for the first push, and as sent for the second.
    pushBroadcast(MessageReceiver.ACTION_RECEIVE, "Chat", nested)
    pushBroadcast(MessageReceiver.ACTION_RECEIVE, "Invite", """{"type":"MATCH_INVITE","match_id":"9"}""")
    assertEquals(
      listOf(
        EmasPushEventEmitter.EVENT_REMOTE_NOTIFICATION to
          mapOf("title" to "Chat", "body" to "Chat body", "data" to mapOf("type" to "chat_msg", "room_id" to "r 1")),
        EmasPushEventEmitter.EVENT_REMOTE_NOTIFICATION to
          mapOf("title" to "Invite", "body" to "Invite body", "data" to mapOf("type" to "MATCH_INVITE", "match_id" to "9")),
      ),
      jsEvents(),
    )
  }

  @Test
  fun tappedPushIsStoredEmittedAndOpensItsLink() {
    launchFromLauncher()
    pushBroadcast(MessageReceiver.ACTION_NOTIFICATION_OPENED, "Chat", nested)
    assertEquals("jiaodian://?chatRoom=r%201", openedLink())
    // The pending store keeps the unwrapped business JSON, not the outer extras.
    assertEquals("""{"type":"chat_msg","room_id":"r 1"}""", PushOpenPendingStore.consume(app()))
    pushBroadcast(MessageReceiver.ACTION_NOTIFICATION_OPENED, "Comment", """{"type":"new_comment_reply"}""")
    assertEquals("jiaodian://messages?tab=comment", openedLink())
    // Text that is not JSON still emits an open event, but it routes to a launcher intent with no
    // data.
    pushBroadcast(MessageReceiver.ACTION_NOTIFICATION_OPENED, "Hi", "not json")
    assertEquals("launcher", openedLink())
    assertEquals(
      listOf("Chat", "Comment", "Hi"),
      jsEvents().filter { it.first == EmasPushEventEmitter.EVENT_NOTIFICATION_OPENED }.map { it.second["title"] },
    )
  }

  @Test
  fun vendorPopupRoutesItsExtrasAndFinishes() {
    // Only create() runs, and that is where the popup reads and routes its extras.
    fun popup(extras: String?) = Robolectric.buildActivity(
      JiaodianEmasPopupActivity::class.java,
      Intent(app(), JiaodianEmasPopupActivity::class.java).putExtra(MessageReceiver.EXTRA_MAP, extras),
    ).create().get()
    assertTrue(popup("""{"type":"NEW_LIKE"}""").isFinishing)
    assertEquals("jiaodian://messages?tab=like", openedLink())
    assertTrue(popup(nested).isFinishing)
    assertEquals("jiaodian://?chatRoom=r%201", openedLink())
    assertTrue(popup(null).isFinishing)
    assertTrue(popup("{broken").isFinishing)
    // Null extras and broken JSON start nothing, so no activity is waiting.
    assertNull(openedLink())
  }
}
