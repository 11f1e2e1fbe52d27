// Stand-in for React Native's ReactActivityDelegate: starts the application's ReactHost once,
// makes the activity current and shows a plain root view naming the main component (no JS runs).
package com.facebook.react;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import com.facebook.react.bridge.ReactApplicationContext;

public class ReactActivityDelegate {
  private final Activity activity;
  private final String mainComponentName;
  private ReactApplicationContext reactContext;

  public ReactActivityDelegate(Activity activity, String mainComponentName) {
    this.activity = activity;
    this.mainComponentName = mainComponentName;
  }

  public String getMainComponentName() {
    return mainComponentName;
  }

  public void onCreate(Bundle savedInstanceState) {
    reactContext = ((ReactApplication) activity.getApplication()).getReactHost().start();
    reactContext.setCurrentActivity(activity);
    TextView root = new TextView(activity);
    root.setText(mainComponentName);
    activity.setContentView(root);
  }

  public boolean onNewIntent(Intent intent) {
    // Ignores the intent and returns false; React Native's delegate hands a new intent to a
    // running React instance.
    return false;
  }

  public void onResume() {
    reactContext.setCurrentActivity(activity);
  }

  public void onDestroy() {
    if (reactContext.getCurrentActivity() == activity) reactContext.setCurrentActivity(null);
  }
}
