// Stand-in for the EMAS push SDK's MessageReceiver (no registry here serves the SDK): dispatches
// the SDK's broadcasts to the callbacks. The extras' names are this stand-in's own.
package com.alibaba.sdk.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class MessageReceiver extends BroadcastReceiver {
  public static final String ACTION_NOTIFICATION_OPENED = "com.alibaba.push2.action.NOTIFICATION_OPENED";
  public static final String ACTION_RECEIVE = "com.alibaba.sdk.android.push.RECEIVE";
  public static final String EXTRA_TITLE = "title";
  public static final String EXTRA_SUMMARY = "summary";
  /** The push's extras as a JSON object string. */
  public static final String EXTRA_MAP = "extraMap";

  @Override
  public void onReceive(Context context, Intent intent) {
    String title = intent.getStringExtra(EXTRA_TITLE);
    String summary = intent.getStringExtra(EXTRA_SUMMARY);
    String extra = intent.getStringExtra(EXTRA_MAP);
    if (ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
      onNotificationOpened(context, title, summary, extra);
    } else if (ACTION_RECEIVE.equals(intent.getAction())) {
      Map<String, String> map;
      try {
        map = extra == null ? new HashMap<>() : parseExtras(extra);
      } catch (JSONException e) {
        map = new HashMap<>();
      }
      if (showNotificationNow(context, map)) {
        onNotification(context, title, summary, map);
      } else {
        onNotificationReceivedInApp(context, title, summary, map, intent.getIntExtra("openType", 0),
            intent.getStringExtra("openActivity"), intent.getStringExtra("openUrl"));
      }
    }
  }

  static Map<String, String> parseExtras(String json) throws JSONException {
    JSONObject o = new JSONObject(json);
    Map<String, String> map = new HashMap<>();
    for (Iterator<String> keys = o.keys(); keys.hasNext(); ) {
      String k = keys.next();
      map.put(k, String.valueOf(o.get(k)));
    }
    return map;
  }

  public boolean showNotificationNow(Context context, Map<String, String> map) {
    return true;
  }

  public void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {}

  public void onNotificationOpened(Context context, String title, String summary, String extraMap) {}

  public void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {}

  public void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap,
      int openType, String openActivity, String openUrl) {}

  /**
   * This stub's onReceive never calls onMessage, unlike the EMAS SDK, which calls it when a
   * message push arrives.
   */
  public void onMessage(Context context, CPushMessage message) {}
}
