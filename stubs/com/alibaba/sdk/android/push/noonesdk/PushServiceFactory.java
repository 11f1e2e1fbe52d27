// Stand-in for the EMAS push SDK's PushServiceFactory (no registry here serves the SDK).
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;
import com.alibaba.sdk.android.push.CloudPushService;

public final class PushServiceFactory {
  private static CloudPushService service;

  public static synchronized void init(Context context) {
    service = new CloudPushService(context);
  }

  public static synchronized CloudPushService getCloudPushService() {
    if (service == null) throw new IllegalStateException("PushServiceFactory.init was not called");
    return service;
  }
}
