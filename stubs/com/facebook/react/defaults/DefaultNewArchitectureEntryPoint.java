// Stand-in for React Native's DefaultNewArchitectureEntryPoint: only the flag that the app reads.
package com.facebook.react.defaults;

public final class DefaultNewArchitectureEntryPoint {
  /**
   * Starts true with no load() call, unlike React Native's default of false.
   */
  public static boolean fabricEnabled = true;
}
