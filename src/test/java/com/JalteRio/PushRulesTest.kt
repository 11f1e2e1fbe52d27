/*
 * Pins down which deep link PushOpenRouter picks for each kind of push data, and how
 * PushExtraNormalizer unwraps nested extras. Types match regardless of case. An unknown type gives
 * the bare launcher intent even when ids are present.
 */
package com.JalteRio

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PushRulesTest {
  /**
   * Routing starts an activity; openedLink then reads its link, or "launcher" when the intent
   * carries none.
   */
  private fun routed(json: String): String? {
    PushOpenRouter.route(app(), JSONObject(json))
    return openedLink()
  }

  @Test
  fun routerPicksLinkByTypeAndIds() {
    assertEquals("jiaodian://?chatRoom=a", routed("""{"type":"NEW_MESSAGE","chatId":"c","roomId":"a"}"""))
    // When roomId sits beside chatId, the room wins. With room_id, chat_id and chatId all present,
    // chat_id wins.
    assertEquals("jiaodian://?chatRoom=c", routed("""{"type":"message","room_id":"r","chat_id":"c","chatId":"x"}"""))
    assertEquals("jiaodian://messages", routed("""{"type":"CHAT_MSG"}"""))
    assertEquals("jiaodian://?matchInvite=9", routed("""{"type":"match_invite","matchId":"9"}"""))
    // Without a matchId, an invite opens the root link.
    assertEquals("jiaodian://", routed("""{"type":"MATCH_INVITE"}"""))
    assertEquals("jiaodian://messages?tab=like", routed("""{"type":"new_comment_like"}"""))
    assertEquals("jiaodian://messages?tab=comment", routed("""{"type":"NEW_COMMENT"}"""))
    assertEquals("jiaodian://?chatRoom=r", routed("""{"room_id":"r"}"""))
    assertEquals("launcher", routed("""{"type":"SOMETHING_NEW","roomId":"r"}"""))
  }

  @Test
  fun normalizerUnwrapsNestedJsonAndKeepsOuterOtherwise() {
    val key = PushExtraNormalizer.ALIYUN_NESTED_KEY
    assertEquals("x", PushExtraNormalizer.businessJsonFromOuter(JSONObject().put(key, """{"type":"x"}""")).getString("type"))
    val blank = JSONObject().put(key, "  ").put("type", "y")
    // JSONObject has no equals of its own, so these pass only when the very same object comes
    // back.
    assertEquals(blank, PushExtraNormalizer.businessJsonFromOuter(blank))
    val notJson = JSONObject().put(key, "nope").put("type", "z")
    assertEquals(notJson, PushExtraNormalizer.businessJsonFromOuter(notJson))
    assertEquals(0, PushExtraNormalizer.businessJsonFromExtraString("not json").length())
    // Unparsable or null text gives an empty object rather than an error.
    assertEquals(0, PushExtraNormalizer.businessJsonFromExtraString(null).length())
  }
}
