/*
 * Receives notification taps from the vendor channel through the push SDK's popup activity. It
 * passes the extras to JiaodianPushReceiver and finishes after each of the three callbacks, so no
 * screen stays open.
 */
package com.JalteRio

import android.content.Intent
import android.os.Bundle
import com.alibaba.sdk.android.push.AndroidPopupActivity

/**
 * 厂商通道通知点击后的弹框 Activity：交给 JiaodianPushReceiver 处理后立即关闭。
 */
class JiaodianEmasPopupActivity : AndroidPopupActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onSysNoticeOpened(title: String, summary: String, extMap: Map<String, String>) {
        // Uses the application context, since this activity finishes right after the handoff.
        JiaodianPushReceiver.handleVendorPopupOpen(applicationContext, extMap)
        finish()
    }

    override fun onNotPushData(intent: Intent) {
        super.onNotPushData(intent)
        finish()
    }

    override fun onParseFailed(intent: Intent) {
        super.onParseFailed(intent)
        finish()
    }
}
