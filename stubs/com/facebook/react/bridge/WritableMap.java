// Stand-in for React Native's WritableMap, backed by a plain Java map; a nested map is kept as
// its HashMap.
package com.facebook.react.bridge;

import java.util.HashMap;

/**
 * A concrete class here, whereas React Native's WritableMap is an interface.
 */
public class WritableMap {
  private final HashMap<String, Object> map = new HashMap<>();

  public void putNull(String key) {
    map.put(key, null);
  }

  public void putBoolean(String key, boolean value) {
    map.put(key, value);
  }

  public void putInt(String key, int value) {
    map.put(key, value);
  }

  public void putDouble(String key, double value) {
    map.put(key, value);
  }

  public void putString(String key, String value) {
    map.put(key, value);
  }

  public void putMap(String key, WritableMap value) {
    map.put(key, value == null ? null : value.toHashMap());
  }

  public HashMap<String, Object> toHashMap() {
    return new HashMap<>(map);
  }
}
