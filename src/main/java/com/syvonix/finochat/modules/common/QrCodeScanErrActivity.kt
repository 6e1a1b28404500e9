/*
 * Shows a fixed error screen with a toolbar and nothing else. Callers open it through the
 * companion start(activity), which launches it with a plain intent that carries no extras.
 */
package com.syvonix.finochat.modules.common

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.sdkcommon.R
import kotlinx.android.synthetic.main.activity_qrcode_scan_err.*

class QrCodeScanErrActivity : BaseActivity() {

    companion object {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, QrCodeScanErrActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qrcode_scan_err)
        initToolBar(toolbar)
    }
}
