// Stand-in for the EMAS push SDK's CloudPushService (no registry here serves the SDK):
// register gives the device a random id, kept in SharedPreferences; no server is reached.
package com.alibaba.sdk.android.push;

import android.content.Context;
import android.content.SharedPreferences;
import java.util.UUID;

public class CloudPushService {
  private final Context context;
  private String deviceId;

  public CloudPushService(Context context) {
    this.context = context.getApplicationContext();
  }

  public synchronized void register(Context ctx, CommonCallback callback) {
    if (deviceId != null) {
      callback.onFailed("PUSH_20110", "register was already called; a repeated call has no effect");
      return;
    }
    SharedPreferences sp = context.getSharedPreferences("emas_push_device", Context.MODE_PRIVATE);
    String id = sp.getString("device_id", null);
    if (id == null) {
      id = UUID.randomUUID().toString().replace("-", "");
      sp.edit().putString("device_id", id).apply();
    }
    deviceId = id;
    callback.onSuccess("registered");
  }

  public synchronized String getDeviceId() {
    return deviceId;
  }
}
