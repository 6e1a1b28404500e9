/*
 * Builds the side-drawer panel that shows three grids of the user's apps: collected applets, web
 * apps and bots. initViews inflates the layout, wires one adapter per grid through createAdapter,
 * and registers a drawer listener that calls loadAll each time the drawer opens. setup also calls
 * loadAll once at construction. Each load method fetches its list, passes it through buildItems to
 * cap it and add an add or more cell, and hands the result to its adapter. When the license lacks
 * the applet feature, initViews hides the applets section and returns before any adapter or
 * listener is created.
 */
package com.syvonix.finoapplet.view

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.syvonix.finoapplet.R
import com.syvonix.finoapplet.api.apiService
import com.syvonix.finoapplet.api.logoUrl
import com.syvonix.finoapplet.api.FinStoreApiFactory
import com.syvonix.finoapplet.api.getFinStoreApps
import com.syvonix.finoapplet.model.FinStoreApp
import com.syvonix.finoapplet.ui.applets
import com.syvonix.finoapplet.ui.highlightText
import com.syvonix.finoapplet.ui.openBotInfo
import com.syvonix.finoapplet.ui.openStoreApp
import com.syvonix.finochat.components.recyclerview.BaseAdapter
import com.syvonix.finochat.components.utils.asyncIO
import com.syvonix.finochat.sdkcore.client.FinoChatSDKCoreClient
import com.syvonix.finochat.sdk.FinoChatClient
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.Log
import org.json.JSONObject

/**
 * 小程序等应用列表，在DrawerLayout中使用
 */
class AppsDrawerView(context: Context, private val drawerLayout: DrawerLayout) : LinearLayout(context) {

    /**
     * The three adapters are assigned together in initViews, and only when the applet feature is
     * on; until then they stay uninitialized.
     */
    private lateinit var mAppletsAdapter: BaseAdapter<FinStoreAppWrapper>
    private lateinit var mWebAppsAdapter: BaseAdapter<FinStoreAppWrapper>
    private lateinit var mBotsAdapter: BaseAdapter<FinStoreAppWrapper>

    init {
        setup()
    }

    private fun setup() {
        initViews()
        // Checking one adapter is enough because initViews either assigns all three or returns
        // before any of them; loading without them would fail on the lateinit access.
        if (::mAppletsAdapter.isInitialized) loadAll()
    }

    /**
     * 源items列表添加更多Item与添加应用Item
     */
    private fun buildItems(source: List<FinStoreApp>): List<FinStoreAppWrapper> {
        val result = mutableListOf<FinStoreAppWrapper>()
        // Worked cases: 0 apps give one add cell (type 1); 10 apps give the first 7 as type 0 plus
        // one more cell (type 2), 8 cells in all; exactly 7 apps give 7 cells and no more cell.
        result += when {
            source.isEmpty() -> listOf(FinStoreAppWrapper(1))
            source.size > SHOW_ITEMS_MAX_NUM -> (source.take(SHOW_ITEMS_MAX_NUM).map { FinStoreAppWrapper(0, it) }).plus(FinStoreAppWrapper(2))
            else -> source.map { FinStoreAppWrapper(0, it) }
        }
        return result
    }

    private fun createAdapter(view: RecyclerView, onAppClick: (app: FinStoreApp) -> Unit, onMoreClick: () -> Unit): BaseAdapter<FinStoreAppWrapper> {
        val adapter = BaseAdapter<FinStoreAppWrapper>()
        // Type 0 cells always carry an app set by buildItems, so the non-null assertion holds
        // there. The add and more cells (types 1 and 2) both run onMoreClick, so both open the
        // full list.
        adapter.item(R.layout.fino_applet_item_applet_in_drawer, ViewHolderFactory, ItemBinder, onClick = { _, item, _ ->
            when (item.type) {
                // 普通Item
                0 -> {
                    val app = item.app!!
                    onAppClick(app)
                }
                // 更多与添加应用Item
                else -> onMoreClick()
            }
        })
        view.adapter = adapter
        return adapter
    }

    private fun initViews() {
        View.inflate(context, R.layout.fino_applet_view_apps_drawer, this)
        val licenseService = FinoChatSDKCoreClient.getInstance().finoLicenseService()
        val feature = licenseService.getFeature()
        // Without the applet feature, the section is hidden and no adapters, back-button handler
        // or drawer listener are set up, so opening the drawer never reloads.
        if (!feature.isApplet()) {
            findViewById<RelativeLayout>(R.id.rlApplets).visibility = View.GONE
            return
        }
        findViewById<RecyclerView>(R.id.rvApplets).apply {
            // Four columns: the cap of seven apps plus a more cell fills exactly two rows.
            layoutManager = GridLayoutManager(context, 4)
            isNestedScrollingEnabled = false
            mAppletsAdapter = createAdapter(this, { app ->
                FinoChatClient.getInstance()
                    .getAppletManager().startApp(context, app.appId)
            }, {
                ARouter.getInstance().build("/finoapplet/appletsActivity").navigation(context)
            })
        }

        findViewById<RecyclerView>(R.id.rvWebApps).apply {
            layoutManager = GridLayoutManager(context, 4)
            isNestedScrollingEnabled = false
            mWebAppsAdapter = createAdapter(this, { app ->
                openStoreApp(context, app)
            }, {
                ARouter.getInstance().build("/finoapplet/webAppsActivity").navigation(context)
            })
        }

        findViewById<RecyclerView>(R.id.rvBots).apply {
            layoutManager = GridLayoutManager(context, 4)
            isNestedScrollingEnabled = false
            mBotsAdapter = createAdapter(this, { app ->
                openBotInfo(context, app.appId, app.fcId, app.name)
            }, {
                // The bot grid's more and add cells open the organization screen in its bot
                // listing mode, passing these fixed extras.
                ARouter.getInstance().build("/finocontacts/OrganizationActivity")
                    .withString("EXTRA_TYPE", "mybots")
                    .withString("EXTRA_ID", "-1")
                    .withString("EXTRA_NAME", "机器人中心")
                    .withString("EXTRA_BOT_TYPE", "BotAllHolder")
                    .navigation(context)
            })
        }

        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            drawerLayout?.closeDrawer(GravityCompat.START)
        }

        drawerLayout.addDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerStateChanged(newState: Int) {
            }

            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
            }

            override fun onDrawerClosed(drawerView: View) {
            }

            // Only the open event is handled. Every opening refetches all three lists, so apps
            // collected or added elsewhere show up the next time the drawer is shown.
            override fun onDrawerOpened(drawerView: View) {
                //刷新最新的应用
                loadAll()
            }
        })
    }

    @SuppressLint("CheckResult")
    private fun loadApplets() {
        val appletApi = apiService
        // Needs a current session; the collected applets are fetched for the current user's id.
        val selfUserId = ServiceFactory.getInstance().sessionManager.getCurrentSession()!!.getMyUserId()
        // On failure the grid is reset to the single add cell, unlike loadWebApps and loadBots,
        // which only log and keep what was shown before.
        appletApi.getSelfCollect(selfUserId).asyncIO()
                .subscribe(
                        { resp ->
                            mAppletsAdapter.setData(buildItems(resp.data.list.map {
                                // Only id, name, sequence, type, creation time, version,
                                // description and logo come from the collected entry. The
                                // remaining fields are empty or null, and the boolean flag is set
                                // to true.
                                FinStoreApp(it.appId, it.name, it.sequence, "", it.appType, null, null, null, null, null, it.createTime, null, it.version, null, null, it.desc, null, it.logoUrl, null, null, null, true, null, null)
                            }))
                        },
                        { t ->
                            mAppletsAdapter.setData(buildItems(emptyList()))
                            Log.e("AppsDrawerView", "loadApplets : ${t.localizedMessage}")
                        })
    }

    @SuppressLint("CheckResult")
    private fun loadBots() {
        // The store query is sent as a JSON string naming the app type, here Bot, together with
        // isOwner set to true.
        val param = JSONObject().apply {
            put("appType", "Bot")
        }
        FinStoreApiFactory.createFinStoreApi().getFinStoreApps(query = param.toString(), isOwner = true)
                .asyncIO().subscribe(
                        { resp ->
                            mBotsAdapter.setData(buildItems(resp.list))
                        },
                        { t ->
                            Log.e("AppsDrawerView", "loadBots : ${t.localizedMessage}")
                        }
                )
    }

    @SuppressLint("CheckResult")
    private fun loadWebApps() {
        // This is the same request as loadBots with the type Web; on failure it only writes a log
        // entry and the grid keeps its previous cells.
        val param = JSONObject().apply {
            put("appType", "Web")
        }
        FinStoreApiFactory.createFinStoreApi().getFinStoreApps(query = param.toString(), isOwner = true)
                .asyncIO().subscribe(
                        { resp ->
                            mWebAppsAdapter.setData(buildItems(resp.list))
                        },
                        { t ->
                            Log.e("AppsDrawerView", "loadWebApps : ${t.localizedMessage}")
                        }
                )
    }

    /**
     * The three requests are independent and may finish in any order; each one only updates its
     * own adapter.
     */
    private fun loadAll() {
        loadApplets()
        loadWebApps()
        loadBots()
    }

    /**
     * 不允许触摸穿透
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Consuming every touch keeps taps on empty areas of the panel from reaching the views
        // behind the drawer.
        return true
    }

    /**
     * Type 0 is an app cell with app set, 1 is the add cell and 2 is the more cell; app stays null
     * for the last two.
     */
    data class FinStoreAppWrapper(val type: Int, val app: FinStoreApp? = null)

    companion object {
        /**
         * Beyond this many apps, a grid shows only the first seven followed by a more cell.
         */
        const val SHOW_ITEMS_MAX_NUM = 7
    }
}
