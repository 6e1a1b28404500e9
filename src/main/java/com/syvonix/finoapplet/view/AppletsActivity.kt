/*
 * Shows a screen of applets in three grids: recently used, the user's own, and all applets, each
 * hidden when empty, with a full-screen empty view when all three are empty. On each resume,
 * refreshData runs the three loaders in parallel on the IO scheduler, zips their lists and passes
 * them to updateSections on the main thread. The adapters are created in setupViews from onCreate
 * and must exist before the first refresh. A long press on any item opens a popup that adds the
 * applet to or removes it from the user's list, then refreshes the whole screen.
 */
package com.syvonix.finoapplet.view

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.Gravity
import android.view.Menu
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.GridLayoutManager
import com.syvonix.finoapplet.R
import com.syvonix.finoapplet.api.apiService
import com.syvonix.finoapplet.api.logoUrl
import com.syvonix.finoapplet.finoappletapi.Applet
import com.syvonix.finoapplet.finoappletapi.AppletService
import com.syvonix.finoapplet.ui.applets
import com.syvonix.finoapplet.ui.highlightText
import com.syvonix.finoapplet.ui.openBotInfo
import com.syvonix.finoapplet.ui.openStoreApp
import com.syvonix.finochat.components.recyclerview.BaseAdapter
import com.syvonix.finochat.components.recyclerview.item
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.sdk.FinoChatClient
import com.syvonix.finochat.utils.Log
import com.makeramen.roundedimageview.RoundedImageView
import kotlinx.android.synthetic.main.fino_applet_activity_applets.*
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function3
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.Callable

/**
 * ARouter registers this activity under the path string, so other modules can open it by path.
 */
@Route(path = "/finoapplet/appletsActivity")
class AppletsActivity : BaseActivity() {

    companion object {
        private const val TAG = "AppletsActivity"
    }

    /**
     * All three adapters are assigned in setupViews during onCreate; onResume runs after that, so
     * updateSections never touches an uninitialised adapter.
     */
    private lateinit var usedAppletsAdapter: BaseAdapter<Applet>
    private lateinit var myAppletsAdapter: BaseAdapter<Applet>
    private lateinit var allAppletsAdapter: BaseAdapter<Applet>

    /**
     * Resolved through ARouter when the activity is constructed; the loaders use safe calls and
     * fall back to empty lists when no service is found.
     */
    private val appletService = ARouter.getInstance().navigation(AppletService::class.java)

    /**
     * Holds each refresh subscription so onDestroy can drop them all at once.
     */
    private val disposables = CompositeDisposable()

    /**
     * Loading starts on the IO scheduler only when the Single is subscribed to, which is inside
     * refreshData's zip.
     */
    private fun loadAllApplets(): Single<List<Applet>> {
        return (appletService?.getAllApplets() ?: Single.just(listOf()))
            .subscribeOn(Schedulers.io())
    }

    private fun loadMyApplets(): Single<List<Applet>> {
        return (appletService?.getMyApplets() ?: Single.just(listOf()))
            .subscribeOn(Schedulers.io())
    }

    private fun loadUsedApplets(): Single<List<Applet>> {
        // fromCallable defers the call to getUsedApplets until subscription, so the lookup also
        // runs on the IO thread; a null service or a null result becomes an empty list.
        return Single.fromCallable(Callable<List<Applet>> {
            // Only the eight most recently used applets are shown
            appletService?.let {
                it.getUsedApplets()
                    ?.take(8)
            } ?: listOf()
        }).subscribeOn(Schedulers.io())
    }

    private fun updateSections(
        usedApplets: List<Applet>,
        myApplets: List<Applet>,
        allApplets: List<Applet>
    ) {
        // With all three lists empty, only the empty view is shown; this is also where
        // refreshData's error path ends up.
        if (usedApplets.isEmpty() && myApplets.isEmpty() && allApplets.isEmpty()) {
            rlEmpty.visibility = View.VISIBLE
            llApplets.visibility = View.GONE
            return
        }

        rlEmpty.visibility = View.GONE
        llApplets.visibility = View.VISIBLE

        if (usedApplets.isEmpty()) {
            tvUsedApplets.visibility = View.GONE
            rvUsedApplets.visibility = View.GONE
        } else {
            tvUsedApplets.visibility = View.VISIBLE
            rvUsedApplets.visibility = View.VISIBLE
            usedAppletsAdapter.setData(usedApplets)
        }

        if (myApplets.isEmpty()) {
            tvMyApplets.visibility = View.GONE
            rvMyApplets.visibility = View.GONE
            dividerMyApplets.visibility = View.GONE
        } else {
            tvMyApplets.visibility = View.VISIBLE
            rvMyApplets.visibility = View.VISIBLE
            myAppletsAdapter.setData(myApplets)
            // A divider only separates this section from one above it. If the used list is empty,
            // "my applets" is the top section and gets no divider.
            dividerMyApplets.visibility = if (usedApplets.isEmpty()) {
                View.GONE
            } else {
                View.VISIBLE
            }
        }

        if (allApplets.isEmpty()) {
            tvAllApplets.visibility = View.GONE
            rvAllApplets.visibility = View.GONE
            dividerAllApplets.visibility = View.GONE
        } else {
            tvAllApplets.visibility = View.VISIBLE
            rvAllApplets.visibility = View.VISIBLE
            // Example: used empty and mine empty hide the divider; used empty and mine with two
            // items shows it, because a section sits above.
            dividerAllApplets.visibility = if (usedApplets.isEmpty() && myApplets.isEmpty()) {
                View.GONE
            } else {
                View.VISIBLE
            }
            allAppletsAdapter.setData(allApplets)
        }

    }

    private fun showItemPopupMenu(itemView: View, applet: Applet) : Boolean {
        val popup = PopupMenu(this, itemView, Gravity.CENTER)
        // Checks whether the applet is already followed by matching appId against applets; this
        // choice sets the menu text, the service call and the toast.
        val isFollowed = applets.any { it.appId == applet.appId }
        // One menu item with id 1 whose label switches between the remove wording and the add
        // wording.
        popup.menu.add(Menu.NONE, 1, 0, if (isFollowed) "取消收藏" else "收藏")
        popup.setOnMenuItemClickListener(PopupMenu.OnMenuItemClickListener {
            val operation = if (isFollowed) {
                appletService.cancelAddToMyApplet(applet.appId)
            } else {
                appletService.addToMyApplets(applet.appId)
            }
            // The result is observed on the main thread because the success and failure handlers
            // show toasts and refreshData updates views.
            operation.observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Action {
                    override fun run() {
                        Toast.makeText(
                            this@AppletsActivity,
                            if (isFollowed) "取消收藏成功" else "收藏成功",
                            Toast.LENGTH_SHORT
                        ).show()
                        // The whole screen is reloaded, not just the one item, so the item's
                        // membership in "my applets" updates from the server's answer.
                        refreshData()
                    }
                }, object : Consumer<Throwable> {
                    override fun accept(t: Throwable) {
                        Toast.makeText(this@AppletsActivity, "请求失败", Toast.LENGTH_SHORT).show()
                        Log.e(TAG, "collect failed", t)
                    }
                })
            // Returning true marks the menu click as handled.
            true
        }
        )
        popup.show()
        // Returning true consumes the long press, so the item's normal click handler does not also
        // launch the applet.
        return true
    }

    private fun setupViews() {
        setSupportActionBar(applet_toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The search bar opens the separate search screen through its ARouter path.
        tvSearch.setOnClickListener {
            ARouter.getInstance().build("/finoapplet/appletsSearchActivity")
                .navigation(this)
        }

        // Four-column grid; each of the three grids uses the same item layout, binding and click
        // handling.
        rvUsedApplets.let { rv ->
            rv.layoutManager = GridLayoutManager(rv.context, 4)
            val adapter = BaseAdapter<Applet>()

            adapter.item(R.layout.fino_applet_item_applet_in_horizontal_list,
                { view -> BaseAdapter.ViewHolder(view) },
                { data, _ ->
                    val logoUrl = data.logoUrl
                    val itemIcon = itemView.findViewById<RoundedImageView>(R.id.iv_icon)
                    // The same default avatar covers loading, failed loads and a null logo URL,
                    // since Glide shows the fallback drawable when the model is null.
                    val appletAvatarImageOption = RequestOptions()
                        .placeholder(R.drawable.fc_default_applet_avatar)
                        .error(R.drawable.fc_default_applet_avatar)
                        .fallback(R.drawable.fc_default_applet_avatar)
                        .encodeQuality(70)
                        .autoClone()

                    Glide.with(itemIcon)
                        .load(logoUrl)
                        .apply(appletAvatarImageOption)
                        .into(itemIcon)

                    val itemTextView =
                        itemView.findViewById<TextView>(R.id.tv_name)
                    itemTextView.text = data.name

                    // The listener is set again each time the holder is bound, so it always refers
                    // to the applet currently shown in that view.
                    itemView.setOnLongClickListener {
                        showItemPopupMenu(itemView, data)
                    }
                },
                onItemClick = { data, _ ->
                    FinoChatClient.getInstance().appletManager.startApp(rv.context, data.appId)
                }
            )
            rv.adapter = adapter
            usedAppletsAdapter = adapter
        }

        rvMyApplets.let { rv ->
            rv.layoutManager = GridLayoutManager(rv.context, 4)
            val adapter = BaseAdapter<Applet>()

            adapter.item(R.layout.fino_applet_item_applet_in_horizontal_list,
                { view -> BaseAdapter.ViewHolder(view) },
                { data, _ ->
                    val logoUrl = data.logoUrl
                    val itemIcon = itemView.findViewById<RoundedImageView>(R.id.iv_icon)
                    val appletAvatarImageOption = RequestOptions()
                        .placeholder(R.drawable.fc_default_applet_avatar)
                        .error(R.drawable.fc_default_applet_avatar)
                        .fallback(R.drawable.fc_default_applet_avatar)
                        .encodeQuality(70)
                        .autoClone()

                    Glide.with(itemIcon)
                        .load(logoUrl)
                        .apply(appletAvatarImageOption)
                        .into(itemIcon)

                    val itemTextView =
                        itemView.findViewById<TextView>(R.id.tv_name)
                    itemTextView.text = data.name

                    itemView.setOnLongClickListener {
                        showItemPopupMenu(itemView, data)
                    }
                },
            onItemClick = { data, _ ->
                FinoChatClient.getInstance().appletManager.startApp(rv.context, data.appId)
            }
            )
            rv.adapter = adapter
            myAppletsAdapter = adapter
        }

        // Same setup as the two grids above; its adapter receives the third list from refreshData.
        rvAllApplets.let { rv ->
            rv.layoutManager = GridLayoutManager(rv.context, 4)

            val adapter = BaseAdapter<Applet>()
            adapter.item(R.layout.fino_applet_item_applet_in_horizontal_list,
                { view -> BaseAdapter.ViewHolder(view) },
                { data, _ ->
                    val logoUrl = data.logoUrl
                    val itemIcon = itemView.findViewById<RoundedImageView>(R.id.iv_icon)
                    val appletAvatarImageOption = RequestOptions()
                        .placeholder(R.drawable.fc_default_applet_avatar)
                        .error(R.drawable.fc_default_applet_avatar)
                        .fallback(R.drawable.fc_default_applet_avatar)
                        .encodeQuality(70)
                        .autoClone()

                    Glide.with(itemIcon)
                        .load(logoUrl)
                        .apply(appletAvatarImageOption)
                        .into(itemIcon)

                    val itemTextView =
                        itemView.findViewById<TextView>(R.id.tv_name)
                    itemTextView.text = data.name

                    itemView.setOnLongClickListener {
                        showItemPopupMenu(itemView, data)
                    }
                },
                onItemClick = { data, _ ->
                    FinoChatClient.getInstance().appletManager.startApp(rv.context, data.appId)
                }
            )
            rv.adapter = adapter
            allAppletsAdapter = adapter
        }
    }

    @SuppressLint("CheckResult")
    private fun refreshData() {
        // zip emits only after all three loaders succeed, and the loaders run at the same time on
        // IO threads. The order of the arguments sets the order of sections, which updateSections
        // reads as used, mine, all.
        disposables.add(Single.zip(loadUsedApplets(), loadMyApplets(), loadAllApplets(),
            Function3<List<Applet>, List<Applet>, List<Applet>, List<List<Applet>>> { usedApplets, myApplets, hotApplets ->
                listOf(usedApplets, myApplets, hotApplets)
            })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                Consumer<List<List<Applet>>> { sections ->
                    updateSections(sections[0], sections[1], sections[2])
                },
                Consumer { error ->
                    Log.e(TAG, "refreshData : ${error.localizedMessage}")
                    // If any one loader fails, the whole result is dropped and all sections are
                    // treated as empty, which shows the empty view.
                    updateSections(emptyList(), emptyList(), emptyList())
                }
            ))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before setupViews, because setupViews looks up the toolbar and
        // the grid views from it.
        setContentView(R.layout.fino_applet_activity_applets)

        setupViews()
    }

    override fun onResume() {
        super.onResume()

        // Every return to this screen reloads, so changes made elsewhere, such as from the search
        // screen, appear here. Each call adds one more subscription to disposables.
        refreshData()
    }

    override fun onDestroy() {
        // Clearing before super disposes any refresh still running, so its callbacks cannot reach
        // views after the activity is destroyed.
        disposables.clear()
        super.onDestroy()
    }

    /**
     * Always answers true to the BaseActivity hook.
     */
    override fun slideBackDisable(): Boolean {
        return true
    }
}
