// Stand-in for the EMAS push SDK's CommonCallback (no registry here serves the SDK).
package com.alibaba.sdk.android.push;

public interface CommonCallback {
  void onSuccess(String response);

  void onFailed(String errorCode, String errorMessage);
}
