// Stand-in for the EMAS push SDK's CPushMessage (no registry here serves the SDK); the stand-in
// sends no messages, so it holds nothing.
package com.alibaba.sdk.android.push.notification;

public class CPushMessage {}
