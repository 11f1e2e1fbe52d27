// Stand-in for React Native's NativeModule: what the ReactHost creates and initialises.
package com.facebook.react.bridge;

public interface NativeModule {
  String getName();

  void initialize();

  void invalidate();
}
