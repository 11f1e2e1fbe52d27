// Stand-in for React Native's ReactHost: RN's JS engine and renderer are native code that the JVM
// can't load. Started once, it makes one ReactApplicationContext with every package's native
// modules created and initialised.
package com.facebook.react;

import android.content.Context;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import java.util.ArrayList;
import java.util.List;

public class ReactHost {
  private final Context context;
  private final List<ReactPackage> packages;
  private ReactApplicationContext reactContext;

  public ReactHost(Context context, List<ReactPackage> packages) {
    this.context = context;
    this.packages = packages;
  }

  public synchronized ReactApplicationContext start() {
    if (reactContext == null) {
      ReactApplicationContext ctx = new ReactApplicationContext(context);
      List<NativeModule> modules = new ArrayList<>();
      for (ReactPackage p : packages) modules.addAll(p.createNativeModules(ctx));
      ctx.start(modules);
      reactContext = ctx;
    }
    return reactContext;
  }

  public ReactApplicationContext getCurrentReactContext() {
    return reactContext;
  }
}
