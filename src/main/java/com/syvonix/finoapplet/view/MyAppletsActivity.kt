/*
 * Shows the user's favourite applets in a list. A long press offers to remove an applet from the
 * favourites, and a tap starts it through the chat client's applet manager. The list comes from
 * the shared AppletViewModel: onCreate observes its myApplets data and hands each update to the
 * adapter. onResume asks the view model to reload that data, so the list is current each time the
 * screen comes back to the foreground.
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
import kotlinx.android.synthetic.main.fino_applet_activity_my_applets.*
import kotlinx.android.synthetic.main.fino_applet_item_applet_in_vertical_list.view.*
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import org.jetbrains.anko.dip

@Route(path = "/finoapplet/myAppletsActivity")
class MyAppletsActivity : BaseActivity() {

    /**
     * The view model is created lazily, on first access inside onCreate, and is scoped to this
     * activity, so both the observer and the menu actions use the same instance.
     */
    private val viewModel by lazy {
        ViewModelProviders.of(this).get(AppletViewModel::class.java)
    }

    /**
     * This is assigned inside the rvApplets block before observe is called, so the observer
     * callback can use it safely.
     */
    private lateinit var myAppletsAdapter: BaseListAdapter<Applet>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fino_applet_activity_my_applets)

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
                        // The same default avatar is used for placeholder, error and fallback, so
                        // a row shows that avatar while loading, when the load fails, or when
                        // logoUrl is null.
                        val options = RequestOptions()
                                .placeholder(R.drawable.fc_default_applet_avatar)
                                .error(R.drawable.fc_default_applet_avatar)
                                .fallback(R.drawable.fc_default_applet_avatar)
                                .encodeQuality(70)
                                .autoClone()
                        Glide.with(this).load(logoUrl).apply(options).into(this)
                    }
                    itemView.tvName.text = data.name
                    itemView.ivStar.visibility = View.GONE

                    // Returning true consumes the long press, so the clickTo handler does not also
                    // start the applet.
                    itemView.setOnLongClickListener {
                        PopupMenu(this@MyAppletsActivity, itemView, Gravity.CENTER).run {
                            menuInflater.inflate(R.menu.fino_applet_menu_applet, menu)
                            // Deleting has no meaning in the favourites list, so only the
                            // un-favourite entry stays visible. The safe call skips this if the
                            // menu has no such item.
                            menu.findItem(R.id.menu_delete)?.run {
                                isVisible = false
                            }

                            setOnMenuItemClickListener(PopupMenu.OnMenuItemClickListener {
                                when (it.itemId) {
                                    R.id.menu_cancel_favourite -> {
                                        viewModel.removeAppletFromMy(data.appId)
                                    }
                                }
                                // Every menu click is reported as handled, including items with no
                                // branch above.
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
            myAppletsAdapter = adapter
        }

        observe(viewModel.myApplets) { data ->
            myAppletsAdapter.submitList(data)
            // This forces every visible row to rebind, even where the diff finds no change.
            myAppletsAdapter.notifyDataSetChanged()
            // The empty-state view shows for both a null list and an empty one.
            rlEmpty.visibility = if (data.isNullOrEmpty()) View.VISIBLE else View.GONE
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the foreground, including right after onCreate, so removals made
        // elsewhere show up here.
        viewModel.refreshMyApplets()
    }
}
