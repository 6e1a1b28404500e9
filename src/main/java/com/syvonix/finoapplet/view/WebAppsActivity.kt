/*
 * Shows a screen of web-type store apps in two four-column grids, one for the apps the user owns
 * and one for all web apps. On every resume it runs both store queries on the IO scheduler, zips
 * their two lists, and renders them on the main thread. If either query fails, the screen shows
 * its empty state. The two adapters are built once in setupViews, and onCreate runs before
 * onResume, so they exist before showWebApps first uses them. Every subscription goes into one
 * CompositeDisposable, which is cleared when the activity is destroyed.
 */
package com.syvonix.finoapplet.view

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.syvonix.finoapplet.R
import com.syvonix.finoapplet.api.FinStoreApiFactory
import com.syvonix.finoapplet.api.getFinStoreApps
import com.syvonix.finoapplet.model.FinStoreApp
import com.syvonix.finoapplet.model.FinStoreAppResp
import com.syvonix.finoapplet.ui.applets
import com.syvonix.finoapplet.ui.highlightText
import com.syvonix.finoapplet.ui.openBotInfo
import com.syvonix.finoapplet.ui.openStoreApp
import com.syvonix.finochat.components.recyclerview.BaseAdapter
import com.syvonix.finochat.components.recyclerview.item
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.utils.Log
import com.makeramen.roundedimageview.RoundedImageView
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject

/**
 * ARouter opens this screen by this path string, so renaming the path breaks any navigation that
 * builds it.
 */
@Route(path = "/finoapplet/webAppsActivity")
class WebAppsActivity : BaseActivity() {
    companion object {
        private const val TAG = "WebAppsActivity"
    }

    /**
     * Both adapters are lateinit and assigned in setupViews; reading one before onCreate has run
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var mMyWebAppsAdapter: BaseAdapter<FinStoreApp>
    private lateinit var mAllWebAppsAdapter: BaseAdapter<FinStoreApp>
    private val mDisposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fino_applet_activity_web_apps)
        setupViews()
    }

    override fun onResume() {
        super.onResume()
        // The screen re-fetches on every resume, so coming back from search or from an opened app
        // shows fresh ownership and catalog data.
        refreshData()
    }

    override fun onDestroy() {
        // Clearing before super disposes any request still in flight, so its result never reaches
        // the views of a destroyed activity.
        mDisposables.clear()
        super.onDestroy()
    }

    override fun slideBackDisable() = true

    private fun setupViews() {
        val toolbar = findViewById<Toolbar>(R.id.applet_toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The search field only navigates by route to the search screen; this activity does no
        // filtering itself.
        findViewById<TextView>(R.id.tvSearch).setOnClickListener {
            ARouter.getInstance().build("/finoapplet/webAppsSearchActivity").navigation(this)
        }

        val rvMyWebApps = findViewById<RecyclerView>(R.id.rvMyWebApps)
        // Four columns per row; a list of 6 apps fills one full row plus two cells of a second
        // row.
        rvMyWebApps.layoutManager = GridLayoutManager(rvMyWebApps.context, 4)
        val myAdapter = BaseAdapter<FinStoreApp>().apply {
            // Registers the row layout, the holder factory, the binder and the click handler; a
            // tap passes the bound FinStoreApp to openStoreApp.
            item(
                    R.layout.fino_applet_item_applet_in_horizontal_list,
                    MyWebAppsViewHolderFactory, MyWebAppsBinder,
                    onItemClick = { finStoreApp, _ ->
                        openStoreApp(this@WebAppsActivity, finStoreApp)
                    }
            )
        }
        rvMyWebApps.adapter = myAdapter
        mMyWebAppsAdapter = myAdapter


        val rvAllWebApps = findViewById<RecyclerView>(R.id.rvAllWebApps)
        rvAllWebApps.layoutManager = GridLayoutManager(rvAllWebApps.context, 4)
        val allAdapter = BaseAdapter<FinStoreApp>().apply {
            item(
                    R.layout.fino_applet_item_applet_in_horizontal_list,
                    AllWebAppsViewHolderFactory, AllWebAppsBinder,
                    onItemClick = { finStoreApp, _ ->
                        openStoreApp(this@WebAppsActivity, finStoreApp)
                    }
            )
        }
        rvAllWebApps.adapter = allAdapter
        mAllWebAppsAdapter = allAdapter

    }

    @SuppressLint("CheckResult")
    private fun refreshData() {
        // Zip emits only after both Singles succeed, so the screen is never drawn with one list
        // missing. The combiner packs them as [owned, all].
        mDisposables.add(Single.zip<List<FinStoreApp>, List<FinStoreApp>, List<List<FinStoreApp>>>(fetchMyWebApps(), fetchAllWebApps(), ListPairCombiner)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        Consumer {
                            // Index 0 is the owned list and index 1 the full list; that order
                            // comes from the argument order given to ListPairCombiner.
                            showWebApps(it[0], it[1])
                        },
                        Consumer {
                            Log.e(TAG, "refreshData : ${it.localizedMessage}")
                            // An error from either request falls back to two empty lists, which
                            // selects the whole-screen empty state in showWebApps.
                            showWebApps(emptyList(), emptyList())
                        }
                ))
    }

    /**
     * Turns the two result lists into a single two-element list so the zip can emit one value.
     */
    private object ListPairCombiner : io.reactivex.functions.BiFunction<List<FinStoreApp>, List<FinStoreApp>, List<List<FinStoreApp>>> {
        override fun apply(myWebApps: List<FinStoreApp>, allWebApps: List<FinStoreApp>): List<List<FinStoreApp>> {
            return listOf(myWebApps, allWebApps)
        }
    }

    private fun fetchAllWebApps(): Single<List<FinStoreApp>> {
        // The filter is sent as a JSON string; here it serializes to {"appType":"Web"}.
        val query = JSONObject().apply {
            put("appType", "Web")
        }.toString()

        // A new API instance is created for each call. subscribeOn(io) keeps the network call off
        // the main thread, and map keeps only the app list from the response.
        return FinStoreApiFactory.createFinStoreApi()
                .getFinStoreApps(query = query)
                .subscribeOn(Schedulers.io())
                .map(AllWebAppsMapper)
    }

    /**
     * Drops everything in the response except its list field.
     */
    private object AllWebAppsMapper : Function<FinStoreAppResp, List<FinStoreApp>> {
        override fun apply(resp: FinStoreAppResp): List<FinStoreApp> {
            return resp.list
        }
    }

    /**
     * Wraps the inflated row view in a plain ViewHolder with no extra state.
     */
    private object AllWebAppsViewHolderFactory : (View) -> BaseAdapter.ViewHolder {
        override fun invoke(root: View): BaseAdapter.ViewHolder {
            return BaseAdapter.ViewHolder(root)
        }
    }

    private object AllWebAppsBinder : (BaseAdapter.ViewHolder, FinStoreApp, Int) -> Unit {
        override fun invoke(holder: BaseAdapter.ViewHolder, finStoreApp: FinStoreApp, position: Int) {
            holder.itemView.apply {
                findViewById<RoundedImageView>(R.id.iv_icon).run {
                    val url = finStoreApp.logo ?: ""
                    // The same default avatar is shown while the logo loads and if loading fails,
                    // so a cell never stays blank.
                    val requestOptions = RequestOptions()
                            .placeholder(R.drawable.fc_default_applet_avatar)
                            .error(R.drawable.fc_default_applet_avatar)
                            .fallback(R.drawable.fc_default_applet_avatar)
                            .encodeQuality(70)
                            .autoClone()
                    // Glide is scoped to the image view, and into() replaces any earlier request
                    // on a recycled view, so a reused cell never shows the previous app's logo.
                    Glide.with(this).load(url).apply(requestOptions).into(this)
                }
                findViewById<TextView>(R.id.tv_name).apply {
                    text = finStoreApp.name
                }
            }
        }
    }

    /**
     * Sends the same Web filter as fetchAllWebApps but with isOwner = true, so only the user's own
     * apps come back.
     */
    private fun fetchMyWebApps(): Single<List<FinStoreApp>> {
        val query = JSONObject().apply {
            put("appType", "Web")
        }.toString()

        return FinStoreApiFactory.createFinStoreApi()
                .getFinStoreApps(query = query, isOwner = true)
                .subscribeOn(Schedulers.io())
                .map(MyWebAppsMapper)
    }

    private object MyWebAppsMapper : Function<FinStoreAppResp, List<FinStoreApp>> {
        override fun apply(resp: FinStoreAppResp): List<FinStoreApp> {
            return resp.list
        }
    }

    private object MyWebAppsViewHolderFactory : (View) -> BaseAdapter.ViewHolder {
        override fun invoke(root: View): BaseAdapter.ViewHolder {
            return BaseAdapter.ViewHolder(root)
        }
    }

    private object MyWebAppsBinder : (BaseAdapter.ViewHolder, FinStoreApp, Int) -> Unit {
        /**
         * Binds exactly like AllWebAppsBinder: logo with the default-avatar fallback, then the app
         * name.
         */
        override fun invoke(holder: BaseAdapter.ViewHolder, finStoreApp: FinStoreApp, position: Int) {
            holder.itemView.apply {
                findViewById<RoundedImageView>(R.id.iv_icon).run {
                    val url = finStoreApp.logo ?: ""
                    val requestOptions = RequestOptions()
                            .placeholder(R.drawable.fc_default_applet_avatar)
                            .error(R.drawable.fc_default_applet_avatar)
                            .fallback(R.drawable.fc_default_applet_avatar)
                            .encodeQuality(70)
                            .autoClone()
                    Glide.with(this).load(url).apply(requestOptions).into(this)
                }
                findViewById<TextView>(R.id.tv_name).apply {
                    text = finStoreApp.name
                }
            }
        }
    }

    private fun showWebApps(myWebApps: List<FinStoreApp>, allWebApps: List<FinStoreApp>) {
        // With both lists empty, only the empty-state layout is shown and setData is never called,
        // so the adapters keep their old items hidden.
        if (myWebApps.isEmpty() && allWebApps.isEmpty()) {
            findViewById<RelativeLayout>(R.id.rlEmpty).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.llWebApps).visibility = View.GONE
        } else {
            findViewById<RelativeLayout>(R.id.rlEmpty).visibility = View.GONE
            findViewById<LinearLayout>(R.id.llWebApps).visibility = View.VISIBLE

            // An empty owned list hides that section's title, grid and divider. Its adapter is not
            // cleared, only hidden.
            if (myWebApps.isEmpty()) {
                findViewById<TextView>(R.id.tvMyWebApps).visibility = View.GONE
                findViewById<RecyclerView>(R.id.rvMyWebApps).visibility = View.GONE
                findViewById<View>(R.id.dividerMyWebApps).visibility = View.GONE
            } else {
                findViewById<TextView>(R.id.tvMyWebApps).visibility = View.VISIBLE
                findViewById<RecyclerView>(R.id.rvMyWebApps).visibility = View.VISIBLE
                mMyWebAppsAdapter.setData(myWebApps)
            }

            if (allWebApps.isEmpty()) {
                findViewById<TextView>(R.id.tvAllWebApps).visibility = View.GONE
                findViewById<RecyclerView>(R.id.rvAllWebApps).visibility = View.GONE
                // The divider is also hidden when the full list is empty, since there is no second
                // section to separate.
                findViewById<View>(R.id.dividerMyWebApps).visibility = View.GONE
            } else {
                findViewById<TextView>(R.id.tvAllWebApps).visibility = View.VISIBLE
                findViewById<RecyclerView>(R.id.rvAllWebApps).visibility = View.VISIBLE
                // The divider appears only when both sections have items. For example, 2 owned and
                // 5 total shows it, while 0 owned and 5 total keeps it gone.
                findViewById<View>(R.id.dividerMyWebApps).visibility = if (myWebApps.isNotEmpty()) View.VISIBLE else View.GONE
                mAllWebAppsAdapter.setData(allWebApps)
            }
        }
    }
}
