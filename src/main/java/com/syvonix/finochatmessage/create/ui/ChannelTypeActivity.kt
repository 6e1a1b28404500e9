/*
 * Lets the user pick a ChannelType from three rows and returns the choice to the caller. The
 * starting choice comes from the "channelType" extra, which holds an enum name. A row's position
 * in the list is used as an index into ChannelType.values(). Tapping a row records that index,
 * updates the check icons and finishes at once with RESULT_OK. Pressing back asks whether to save
 * when a change has been made.
 */
package com.syvonix.finochatmessage.create.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.widget.Toolbar
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.repository.matrix.ChannelType
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochatmessage.R
import org.jetbrains.anko.alert

class ChannelTypeActivity: BaseActivity() {

	/**
	 * This is set by a row click and decides whether pressing back shows the save prompt.
	 */
	private var hasChanges = false
	/**
	 * This index points into ChannelType.values(), and the row and icon lists follow the same
	 * order.
	 */
	private var selectedIndex = 0

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_channel_type)

		val toolbar = findViewById<Toolbar>(R.id.toolbar)
		initToolBar(toolbar)

		// The extra must name an existing ChannelType constant, because valueOf rejects any other
		// string.
		val channelType = intent.getStringExtra("channelType")
		selectedIndex = ChannelType.values().indexOf(ChannelType.valueOf(channelType))

		updateIconVisibility()

		// Only the share row's visibility changes here; it still gets a click listener below.
		if (ServiceFactory.getInstance().options.appConfig.channel.hideShareChannel) findViewById<RelativeLayout>(
			R.id.share_channel).visibility = View.GONE

		// A row's position becomes its ChannelType index, so public, private and share must match
		// the enum's declaration order.
		val channels = listOf(findViewById<RelativeLayout>(
			R.id.public_channel), findViewById<RelativeLayout>(R.id.private_channel),
			findViewById<RelativeLayout>(R.id.share_channel))
		channels.forEachIndexed { i, view ->
			view.setOnClickListener(ChannelClickListener(i, this))
		}
	}

	private fun updateIconVisibility() {
		val icons = listOf(findViewById<ImageView>(R.id.public_icon), findViewById<ImageView>(
			R.id.private_icon), findViewById<ImageView>(R.id.share_icon))
		// Only the icon at selectedIndex is shown; an index outside 0 to 2 leaves every icon
		// hidden.
		icons.forEachIndexed { index, icon -> icon.visibility = if (index == selectedIndex) View.VISIBLE else View.GONE }
	}

	/**
	 * The listener keeps the activity so that it can update the activity's private state.
	 */
	private class ChannelClickListener(val index: Int, val activity: ChannelTypeActivity): View.OnClickListener {
		override fun onClick(v: View?) {
			activity.hasChanges = true
			activity.selectedIndex = index
			activity.updateIconVisibility()
			activity.finishWithResult()
		}

	}

	/**
	 * The result uses the same "channelType" key that the launching intent uses.
	 */
	private fun finishWithResult() {
		setResult(Activity.RESULT_OK,
			Intent().putExtra("channelType", ChannelType.values()[selectedIndex].name))
		finish()
	}

	override fun onBackPressed() {
		if (hasChanges) {
			alert {
				message = "是否保存修改?"
				// Choosing OK finishes with the current selection as the result.
				positiveButton(android.R.string.ok) { finishWithResult() }
				// Choosing No falls back to the default back behaviour, so no result is set here.
				negativeButton(android.R.string.no) { super.onBackPressed() }
			}.show()
		} else
			super.onBackPressed()
	}
}
