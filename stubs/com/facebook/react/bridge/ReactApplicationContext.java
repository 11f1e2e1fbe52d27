// Stand-in for React Native's ReactApplicationContext: RN's bridge is native code that the JVM
// can't load. It holds the native modules and the current activity; events sent to JS are logged
// and kept in jsEvents, which stands in for JS's listeners.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import java.util.ArrayList;
import java.util.List;

public class ReactApplicationContext extends ContextWrapper {
  /** Each event as {name, data}. */
  public final List<Object[]> jsEvents = new ArrayList<>();
  private final List<NativeModule> modules = new ArrayList<>();
  private volatile Activity currentActivity;
  private volatile boolean active;

  public ReactApplicationContext(Context base) {
    super(base);
  }

  public void start(List<NativeModule> nativeModules) {
    modules.addAll(nativeModules);
    active = true;
    for (NativeModule m : modules) m.initialize();
  }

  public List<NativeModule> getNativeModules() {
    return modules;
  }

  public boolean hasActiveReactInstance() {
    return active;
  }

  public Activity getCurrentActivity() {
    return currentActivity;
  }

  public void setCurrentActivity(Activity activity) {
    currentActivity = activity;
  }

  public void runOnUiQueueThread(Runnable runnable) {
    new Handler(Looper.getMainLooper()).post(runnable);
  }

  public <T> T getNativeModule(Class<T> type) {
    for (NativeModule m : modules) if (type.isInstance(m)) return type.cast(m);
    return null;
  }

  @SuppressWarnings("unchecked")
  public <T> T getJSModule(Class<T> type) {
    DeviceEventManagerModule.RCTDeviceEventEmitter emitter = (name, data) -> {
      Log.i("ReactNativeJS", "event " + name + ": " + data);
      jsEvents.add(new Object[] {name, data});
    };
    return (T) emitter;
  }
}
