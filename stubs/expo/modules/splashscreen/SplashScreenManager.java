// Stand-in for Expo's SplashScreenManager (Expo's core needs the NDK): it draws no splash and only
// keeps the activity that it was registered on.
package expo.modules.splashscreen;

import android.app.Activity;

public final class SplashScreenManager {
  public static Activity registeredActivity;

  public static void registerOnActivity(Activity activity) {
    registeredActivity = activity;
  }
}
