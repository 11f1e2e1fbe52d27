// Stand-in for Expo's ReactActivityDelegateWrapper: Expo's Android core is published only as
// source that needs the NDK. It forwards to the delegate that it wraps.
package expo.modules;

import android.content.Intent;
import android.os.Bundle;
import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;

public class ReactActivityDelegateWrapper extends ReactActivityDelegate {
  private final ReactActivityDelegate delegate;

  public ReactActivityDelegateWrapper(ReactActivity activity, boolean isNewArchitectureEnabled, ReactActivityDelegate delegate) {
    super(activity, delegate.getMainComponentName());
    this.delegate = delegate;
  }

  /**
   * Calls only the wrapped delegate, while Expo's wrapper also notifies its registered
   * ReactActivity lifecycle listeners.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    delegate.onCreate(savedInstanceState);
  }

  @Override
  public boolean onNewIntent(Intent intent) {
    return delegate.onNewIntent(intent);
  }

  @Override
  public void onResume() {
    delegate.onResume();
  }

  @Override
  public void onDestroy() {
    delegate.onDestroy();
  }
}
