// Stand-in for the EMAS push SDK's AndroidPopupActivity (no registry here serves the SDK): the
// activity that a vendor channel's tap opens, with the push in MessageReceiver's extras.
package com.alibaba.sdk.android.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import java.util.Map;
import org.json.JSONException;

public abstract class AndroidPopupActivity extends Activity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Intent intent = getIntent();
    String extra = intent.getStringExtra(MessageReceiver.EXTRA_MAP);
    if (extra == null) {
      onNotPushData(intent);
      return;
    }
    Map<String, String> map;
    try {
      map = MessageReceiver.parseExtras(extra);
    } catch (JSONException e) {
      onParseFailed(intent);
      return;
    }
    String title = intent.getStringExtra(MessageReceiver.EXTRA_TITLE);
    String summary = intent.getStringExtra(MessageReceiver.EXTRA_SUMMARY);
    onSysNoticeOpened(title == null ? "" : title, summary == null ? "" : summary, map);
  }

  protected abstract void onSysNoticeOpened(String title, String summary, Map<String, String> extMap);

  protected void onNotPushData(Intent intent) {}

  protected void onParseFailed(Intent intent) {}
}
