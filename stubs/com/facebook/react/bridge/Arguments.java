// Stand-in for React Native's Arguments: maps for JS backed by plain Java maps.
package com.facebook.react.bridge;

public final class Arguments {
  public static WritableMap createMap() {
    return new WritableMap();
  }
}
