/*
 * Shows a picker of five reminder options and returns the chosen option's index to the caller.
 * start launches it for a result, passing the current choice and an end date. onCreate marks the
 * current choice with its icon and wires each option row. A tap stores that row's index, updates
 * the icons and finishes at once with the index under "RESULT".
 */
package com.syvonix.finowork.task

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finowork.R

class TaskRemindActivity : BaseActivity() {

    /**
     * The icons are listed in the same order as the option rows in onCreate, so a list index
     * equals a reminder index; the lazy lookup works only after setContentView.
     */
    private val mIcon: List<AppCompatImageView> by lazy(LazyThreadSafetyMode.NONE) {
        listOf(
            findViewById<AppCompatImageView>(R.id.iv_no_remind),
            findViewById<AppCompatImageView>(R.id.iv_remind_until_end),
            findViewById<AppCompatImageView>(R.id.iv_remind_before_1h),
            findViewById<AppCompatImageView>(R.id.iv_remind_before_2h),
            findViewById<AppCompatImageView>(R.id.iv_remind_before_1d)
        )
    }
    private var remindChanged = false
    private var remindIndex = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_task_remind)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        initToolBar(toolbar)

        // An index outside 0..4 leaves every icon hidden.
        remindIndex = intent.getIntExtra("EXTRA_REMIND_STATUS", 0)
        val endDate: Long = intent.getLongExtra("EXTRA_END_DATE", 0L)

        // Without an end date only the "no remind" option can be chosen
        listOf<RelativeLayout>(
            findViewById<RelativeLayout>(R.id.container_no_remind),
            findViewById<RelativeLayout>(R.id.container_remind_until),
            findViewById<RelativeLayout>(R.id.container_remind_before_1h),
            findViewById<RelativeLayout>(R.id.container_remind_before_2h),
            findViewById<RelativeLayout>(R.id.container_remind_before_1d)
        ).forEachIndexed { index, view ->
            if (endDate == 0L && index != 0) {
                // With endDate 0, rows 1 to 4 get no click listener, so only row 0 can return a
                // result.
                view.isEnabled = false
            } else {
                view.setOnClickListener {
                    remindChanged = true
                    remindIndex = index
                    refreshIcons()
                    finishWithResult()
                }
            }
        }
        refreshIcons()
    }

    /**
     * The caller gets the chosen index under "RESULT" and a fixed value of 1 under
     * "EXTRA_REMIND_WAY".
     */
    private fun finishWithResult() {
        val data = Intent()
            .putExtra("RESULT", remindIndex)
            .putExtra("EXTRA_REMIND_WAY", 1)
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    private fun refreshIcons() {
        // Exactly one icon is visible when remindIndex is in 0..4; for example, index 2 shows only
        // iv_remind_before_1h.
        mIcon.forEachIndexed { index, view ->
            view.visibility = if (index == remindIndex) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }
    }

    companion object {

        /**
         * An endDate of 0 limits the picker to the "no remind" row; the result reaches the
         * caller's onActivityResult under requestCode.
         */
        fun start(activity: Activity, requestCode: Int, remindWay: Int, remindStatus: Int, endDate: Long) {
            activity.startActivityForResult(
                Intent(activity, TaskRemindActivity::class.java)
                    .putExtra("EXTRA_REMIND_WAY", remindWay)
                    .putExtra("EXTRA_REMIND_STATUS", remindStatus)
                    .putExtra("EXTRA_END_DATE", endDate),
                requestCode
            )
        }
    }
}
