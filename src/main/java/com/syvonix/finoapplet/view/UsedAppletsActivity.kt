/*
 * Shows the applets the user has recently used. A star marks those that also appear in the
 * favourites collection named applets. A long press offers to delete the entry and, for starred
 * applets only, to remove it from the favourites, and a tap starts the applet. onCreate observes
 * the view model's usedApplets data, and onResume reloads it. Because the star is computed from
 * applets at bind time, it is correct only as of the last time each row was bound.
 */
package com.syvonix.finoapplet.view

import android.os.Bundle
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.PopupMenu
import androidx.lifecycle.ViewModelProviders
import com.syvonix.finochat.components.recyclerview.BaseListAdapter
import com.syvonix.finochat.components.recyclerview.DiffItemCallback
import com.syvonix.finochat.components.recyclerview.dividerItemDecoration
import com.syvonix.finochat.components.recyclerview.item
import com.alibaba.android.arouter.facade.annotation.Route
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.sdk.FinoChatClient
import com.syvonix.finoapplet.R
import com.syvonix.finoapplet.api.apiService
import com.syvonix.finoapplet.api.logoUrl
import com.syvonix.finoapplet.finoappletapi.Applet
import com.syvonix.finoapplet.search.AppletViewModel
import com.syvonix.finoapplet.ui.applets
import com.syvonix.finoapplet.ui.highlightText
import com.syvonix.finoapplet.ui.openBotInfo
import com.syvonix.finoapplet.ui.openStoreApp
import kotlinx.android.synthetic.main.fino_applet_activity_used_applets.*
import kotlinx.android.synthetic.main.fino_applet_item_applet_in_vertical_list.view.*
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import org.jetbrains.anko.dip

@Route(path = "/finoapplet/usedAppletsActivity")
class UsedAppletsActivity : BaseActivity() {

    /**
     * The view model is created lazily, when onCreate first uses it, and is scoped to this
     * activity.
     */
    private val viewModel by lazy {
        ViewModelProviders.of(this).get(AppletViewModel::class.java)
    }

    /**
     * This is assigned inside the rvApplets block before observe runs, so the observer callback
     * never sees it uninitialized.
     */
    private lateinit var usedAppletsAdapter: BaseListAdapter<Applet>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fino_applet_activity_used_applets)

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        rvApplets.run {
            // The Anko dip call turns 80 density-independent pixels into pixels for this screen's
            // density.
            addItemDecoration(dividerItemDecoration(context, margin = context.dip(80)))
            val itemCallback = DiffItemCallback<Applet>(Applet::appId, null, null, 6, null)
            val adapter = BaseListAdapter<Applet>(itemCallback).apply {
                item(R.layout.fino_applet_item_applet_in_vertical_list, { data, _ ->
                    itemView.ivIcon.run {
                        val logoUrl = data.logoUrl
                        // The same default avatar covers loading, a failed load and a null
                        // logoUrl.
                        val options = RequestOptions()
                                .placeholder(R.drawable.fc_default_applet_avatar)
                                .error(R.drawable.fc_default_applet_avatar)
                                .fallback(R.drawable.fc_default_applet_avatar)
                                .encodeQuality(70)
                                .autoClone()
                        Glide.with(this).load(logoUrl).apply(options).into(this)
                    }
                    itemView.tvName.text = data.name
                    // Applets that are also among the favourites show a star and can be un-favourited
                    val hasStarred = applets.find { it.appId == data.appId } != null
                    // For example, if applets holds an entry with the same appId as this row, the
                    // star shows. Otherwise it is hidden.
                    itemView.ivStar.visibility = if (hasStarred) View.VISIBLE else View.GONE

                    // The listener captures hasStarred as it was at bind time. Returning true
                    // consumes the long press, so the tap handler does not also fire.
                    itemView.setOnLongClickListener {
                        PopupMenu(this@UsedAppletsActivity, itemView, Gravity.CENTER).run {
                            menuInflater.inflate(R.menu.fino_applet_menu_applet, menu)
                            menu.findItem(R.id.menu_cancel_favourite)?.run {
                                // The un-favourite entry appears only for starred rows, while
                                // delete is always shown.
                                isVisible = hasStarred
                            }

                            setOnMenuItemClickListener(PopupMenu.OnMenuItemClickListener {
                                when (it.itemId) {
                                    R.id.menu_cancel_favourite -> {
                                        // For a starred applet this calls the view model's
                                        // combined removal, and the delete branch below calls the
                                        // removal that affects only this list.
                                        viewModel.removeAppletFromMyAndUsed(data.appId)
                                    }
                                    R.id.menu_delete -> {
                                        viewModel.removeAppletFromUsed(data.appId)
                                    }
                                }
                                // Every menu click is reported as handled, including items with no
                                // matching branch.
                                true
                            })
                            show()
                        }
                        true
                    }
                }, clickTo = { data, _ ->
                    FinoChatClient.getInstance().appletManager.startApp(context, data.appId)
                })
            }
            this.adapter = adapter
            usedAppletsAdapter = adapter
        }

        observe(viewModel.usedApplets) { data ->
            usedAppletsAdapter.submitList(data)
            // A full rebind also recomputes each row's star from applets, which the diff cannot
            // see.
            usedAppletsAdapter.notifyDataSetChanged()
            // The empty-state view shows for both a null list and an empty one.
            rlEmpty.visibility = if (data.isNullOrEmpty()) View.VISIBLE else View.GONE
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloads the list each time the activity returns to the foreground, including right after
        // onCreate.
        viewModel.refreshUsedApplets()
    }
}
