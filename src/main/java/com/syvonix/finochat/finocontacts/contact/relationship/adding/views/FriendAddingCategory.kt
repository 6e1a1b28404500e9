/*
 * Offers the ways to add a contact: keyword search, QR scanning, showing the user's own QR code
 * through an ARouter path, and a federation search. The federation entry is shown only when a
 * fetched federation config turns out non-empty. The first three entries use throttleFirst over
 * two seconds, so a second tap 1.5 s after the first opens nothing.
 */
package com.syvonix.finochat.finocontacts.contact.relationship.adding.views

import com.alibaba.android.arouter.facade.annotation.Route
import android.content.Intent
import android.os.Bundle

import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope

import com.alibaba.android.arouter.launcher.ARouter
import com.syvonix.finochat.finocontacts.R
import com.syvonix.finochat.finocontacts.api.P2pApiProvider
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.modules.common.QrCodeScanActivity

import com.jakewharton.rxbinding2.view.RxView

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.finocontacts_activity_adding_category.*

import org.jetbrains.anko.startActivity
import kotlinx.coroutines.launch

@Route(path = "/finocontacts/friendAddingCategory")
class FriendAddingCategory : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.finocontacts_activity_adding_category)

        initToolBar(toolbar)

        RxView.clicks(searchContainer).throttleFirst(2, TimeUnit.SECONDS).subscribe {
            FriendAddingActivity.start(this)
        }

        RxView.clicks(scanContainer).throttleFirst(2, TimeUnit.SECONDS).subscribe {
            startActivity(Intent(this, QrCodeScanActivity::class.java)
                    .putExtra("EXTRA_BROWSER", false))
        }
        RxView.clicks(myQrCodeContainer).throttleFirst(2, TimeUnit.SECONDS).subscribe {
            ARouter.getInstance().build("/finomine/qrCodeActivity").navigation(this)
        }

        // the federation search entry is only shown when federation configs exist
        lifecycleScope.launch {
            // The coroutine runs on lifecycleScope, so the request ends with the activity. Until
            // the config arrives, the entry keeps whatever visibility the layout gives it.
            val config = try {
                P2pApiProvider.getApi().getFederationConfig()

            } catch (e: Exception) {
                // Any failure of the request hides the entry, just as an empty config does.
                null
            }
            llSearchFederation.isVisible = !(config == null || config.config.isEmpty())
        }

        llSearchFederation.setOnClickListener {
            startActivity<FriendAddingFederationActivity>()
        }
    }
}
