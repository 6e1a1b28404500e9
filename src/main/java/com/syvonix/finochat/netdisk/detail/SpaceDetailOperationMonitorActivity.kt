/*
 * Shows and changes the operation-monitor (trace) setting of one netdisk file passed in the
 * intent. onCreate builds the screen with the switch off and disabled, then loadTraceState fetches
 * the server status and sets both the switch and whether it may be used. Turning the switch on
 * calls updateTrace(true) at once, while turning it off first asks for confirmation in
 * showCloseDialog. That dialog either calls updateTrace(false) or puts the switch back on, and a
 * failed update returns the switch to its value before the change.
 */
package com.syvonix.finochat.netdisk.detail

import android.os.Bundle
import android.widget.Toast
import com.syvonix.finochat.components.utils.asyncIO
import com.syvonix.finochat.model.space.EnableTraceReq
import com.syvonix.finochat.model.space.SpaceFile
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.modules.room.detail.tools.PromptDialogFragment
import com.syvonix.finochat.netdisk.R
import com.syvonix.finochat.netdisk.api2.NetdiskServices
import com.syvonix.finochat.netdisk.intro.IntroDialogs
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.fc_activity_space_detail_operation_monitor.*
import com.jakewharton.rxbinding2.view.RxView
import io.reactivex.disposables.CompositeDisposable
import org.gallarel.androidsdk.util.Log

class SpaceDetailOperationMonitorActivity : BaseActivity() {

    private val disposables = CompositeDisposable()

    /**
     * Read from the intent extra on first use, so that extra must be present before loadTraceState
     * or updateTrace runs.
     */
    private val file: SpaceFile by lazy {
        intent.getParcelableExtra<SpaceFile>("EXTRA_DATA_OBJ")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fc_activity_space_detail_operation_monitor)

        initToolBar(toolbar)

        // throttleFirst passes the first tap and drops further taps for the next 2 seconds, so a
        // quick double tap opens the intro only once.
        RxView.clicks(whatIsMonitor)
            .compose(bindToLifecycle())
            .throttleFirst(2, TimeUnit.SECONDS)
            .subscribe {
                IntroDialogs.showOperationMonitorIntro(this)
            }

        // Stays disabled until loadTraceState succeeds; if the load fails it remains disabled.
        btnTraceable.isEnabled = false
        btnTraceable.setCheckedImmediately(false)
        btnTraceable.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                updateTrace(true)
            } else {
                showCloseDialog()
            }
        }

        loadTraceState()
    }

    override fun onDestroy() {
        // Disposes the status request if it is still in flight, so its callback does not touch the
        // destroyed views.
        disposables.clear()
        super.onDestroy()
    }

    private fun updateTrace(enable: Boolean) {

        NetdiskServices.createNetdiskApi()
            .setTraceEnabled(file.netdiskID, EnableTraceReq(enable))
            .asyncIO()
            .subscribe({
                Toast.makeText(this, R.string.fc_set_succeed, Toast.LENGTH_SHORT).show()
            }, {
                Log.e("OperationMonitorSet", it.message)
                Toast.makeText(this, R.string.fc_set_failed, Toast.LENGTH_SHORT).show()
                // Reverts the switch: a failed updateTrace(true) leaves it unchecked, and a failed
                // updateTrace(false) leaves it checked.
                btnTraceable.setCheckedImmediatelyNoEvent(!enable)
            })
    }

    private fun loadTraceState() {
        disposables.add(NetdiskServices.createNetdiskApi()
            .getTraceStatus(file.netdiskID)
            .asyncIO()
            .subscribe({
                btnTraceable.setCheckedImmediatelyNoEvent(it.traceable)

                // An enabled trace cannot be switched off while the file has a security wall
                btnTraceable.isEnabled = if (it.traceable) {
                    file.securityWall == null
                } else {
                    true
                }
            }, {
                Log.e("OperationMonitorSet", it.localizedMessage)
            }))
    }

    private fun showCloseDialog() {
        val dialog = PromptDialogFragment()
        dialog.arguments = Bundle().apply {
            putString("ARG_KEY_MESSAGE", getString(R.string.fc_close_operation_monitor_tip))
            putString("ARG_KEY_CONFIRM", getString(R.string.confirm))
            putInt("ARG_KEY_CONFIRM_TEXT_COLOR", R.color.color_ea4335)
        }
        dialog.setEventCallback(object : PromptDialogFragment.EventCallback {
            override fun onClose(confirmed: Boolean) {
                if (confirmed) {
                    updateTrace(false)
                } else {
                    // Cancelling undoes the user's switch-off, so the switch again shows tracing
                    // as on.
                    btnTraceable.setCheckedImmediatelyNoEvent(true)
                }
            }
        })
        dialog.show(supportFragmentManager, "PromptDialogFragment")
    }
}
