/*
 * Shows a map screen in one of two modes picked by the "mode" extra. In view mode it pins one
 * location passed in the intent and offers forward and favorite actions from an overflow menu. In
 * select mode it runs AMap POI searches from typed keywords, input-tip picks, map taps, the locate
 * button and location updates, lists the results, and returns the one the user picks. Each search
 * goes from searchPoi to onPoiSearched, which fills the adapter and selects row 0; selectItem
 * keeps the adapter's "select" extra, the camera and a single marker in step. The activity
 * forwards its lifecycle callbacks to the MapView, and the lazily fetched map must not be read
 * before setContentView in onCreate.
 */
package com.syvonix.finochatmessage.chat.ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.amap.api.maps2d.AMap
import com.amap.api.maps2d.CameraUpdateFactory
import com.amap.api.maps2d.MapView
import com.amap.api.maps2d.model.CameraPosition
import com.amap.api.maps2d.model.LatLng
import com.amap.api.maps2d.model.Marker
import com.amap.api.maps2d.model.MarkerOptions
import com.amap.api.maps2d.model.MyLocationStyle
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.amap.api.services.help.Inputtips
import com.amap.api.services.help.InputtipsQuery
import com.amap.api.services.help.Tip
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch
import com.syvonix.finochat.components.content.checkPermissions
import com.syvonix.finochat.components.content.navigate
import com.syvonix.finochat.components.recyclerview.BaseAdapter
import com.syvonix.finochat.components.recyclerview.dividerItemDecoration
import com.syvonix.finochat.sdkcore.client.FinoChatSDKCoreClient
import com.syvonix.finochat.model.space.FileReq
import com.syvonix.finochat.model.space.SpaceFile
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.repository.netdisk.NetdiskService
import com.syvonix.finochat.router.RouterMap
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.SecurityWallReplace
import com.syvonix.finochat.widget.SimpleBottomSheetListener
import com.syvonix.finochatmessage.R
import com.syvonix.finochatmessage.chat.listener.FavoriteOption
import com.syvonix.finochatmessage.chat.listener.ForwardOption
import com.syvonix.utility.utils.hideSoftInput
import com.jakewharton.rxbinding2.widget.textChanges
import com.kennyc.bottomsheet.BottomSheet
import com.kennyc.bottomsheet.menu.BottomSheetMenuItem
import org.gallarel.androidsdk.util.Log
import java.io.Serializable
import java.util.ArrayList
import java.util.concurrent.TimeUnit

/**
 * Registered with ARouter under this path, so other modules can open the screen by route.
 */
@Route(path = RouterMap.ROOM_LOCATION_ACTIVITY)
class LocationActivity : BaseActivity(), PoiSearch.OnPoiSearchListener {

    /**
     * VIEW pins a location passed in the extras; SELECT searches and returns a picked location.
     */
    enum class Mode {
        VIEW, SELECT
    }

    /**
     * Looked up on first use, so nothing may touch the map before setContentView; all access goes
     * through the map property.
     */
    private val mapLazy = lazy { findViewById<MapView>(R.id.mapView).map }
    /**
     * City name of the first POI in the latest successful search. It is null until a result
     * arrives and is passed as the city to every later POI search and input-tip query.
     */
    private var address: String? = null
    /**
     * Only set by setupResultList in select mode; the complete action and onPoiSearched read it,
     * and those are only reached from select-mode menus and searches.
     */
    private lateinit var adapter: BaseAdapter<Location>
    /**
     * Holds at most one marker, because selectItem removes every entry before adding the marker
     * for the new selection; the view-mode marker is not tracked here.
     */
    private val markers = ArrayList<Marker>()

    companion object {
        // Starts the screen for picking; the chosen Location comes back in the result intent under
        // "location".
        fun selectModeArgs(): Pair<String, String> {
            return Extra_MODE to Mode.SELECT.name
        }

        // Packs the extras that view mode and the message branch of the overflow menu read;
        // resourceId defaults to an empty string.
        fun viewArgs(
            name: String,
            address: String,
            latitude: Double,
            longitude: Double,
            eventId: String,
            roomId: String,
            msgType: String,
            msgContent: String,
            resourceId: String = ""
        ): Array<Pair<String, Any>> {
            return arrayOf<Pair<String, Any>>(
                Extra_MODE to Mode.VIEW.name,
                EXTRA_NAME to name,
                EXTRA_ADDRESS to address,
                Extra_LATITUDE to latitude,
                Extra_LONGITUDE to longitude,
                EXTRA_EVENT_ID to eventId,
                EXTRA_ROOM_ID to roomId,
                EXTRA_MSG_TYPE to msgType,
                EXTRA_MSG_CONTENT to msgContent,
                EXTRA_RESOURCE_ID to resourceId
            )
        }

        private const val TAG = "LocationActivity"

        private const val Extra_MODE = "mode"
        private const val EXTRA_NAME = "name"
        private const val EXTRA_ADDRESS = "address"
        private const val Extra_LATITUDE = "latitude"
        private const val Extra_LONGITUDE = "longitude"
        private const val EXTRA_EVENT_ID = "EXTRA_EVENT_ID"
        private const val EXTRA_ROOM_ID = "EXTRA_ROOM_ID"
        private const val EXTRA_MSG_TYPE = "EXTRA_MSG_TYPE"
        private const val EXTRA_MSG_CONTENT = "EXTRA_MSG_CONTENT"
        private const val EXTRA_RESOURCE_ID = "EXTRA_RESOURCE_ID"
        private const val EXTRA_USER_ID = "EXTRA_USER_ID"
        private const val EXTRA_IS_GROUP = "EXTRA_IS_GROUP"

        // A companion var, so its value is shared by every instance; onCreate zooms to it and
        // showLocation uses it for the view-mode camera.
        private var zoomLevel = 17F
    }

    /**
     * Serializable so it can be put into the result intent as the "location" extra.
     */
    class Location(
        val name: String,
        val address: String,
        val latitude: Double,
        val longitude: Double
    ) : Serializable {
        val latLng get() = LatLng(latitude, longitude)
        override fun toString(): String {
            return "Location(name=$name, address=$address, latitude=$latitude, longitude=$longitude)"
        }

        /**
         * Double.compareTo treats NaN as equal to NaN and 0.0 as different from -0.0, which
         * matches Double.hashCode in hashCode, so equal objects always hash alike.
         */
        override fun equals(other: Any?): Boolean {
            return this === other || (other is Location
                    && name == other.name
                    && address == other.address
                    && latitude.compareTo(other.latitude) == 0
                    && longitude.compareTo(other.longitude) == 0)
        }

        /**
         * Combines the same four fields that equals compares, using the usual multiply-by-31
         * chain.
         */
        override fun hashCode(): Int {
            var result: Int = name.hashCode()
            result = 31 * result + address.hashCode()
            result = 31 * result + latitude.hashCode()
            result = 31 * result + longitude.hashCode()
            return result
        }
    }

    /**
     * The selection lives in the adapter's extras map under "select"; a missing or non-Int value
     * reads as 0, so the first row counts as selected before any pick.
     */
    private fun getSelectedIndex(adapter: BaseAdapter<Location>): Int {
        return adapter.extras["select"] as? Int ?: 0
    }

    private fun getEventId(): String {
        return intent.getStringExtra(EXTRA_EVENT_ID)
    }

    /**
     * Rebinding both the old and the new row moves the check mark; for example, going from 2 to 5
     * rebinds rows 2 and 5, and the binder shows the mark only where the position equals the
     * stored index.
     */
    private fun selectItem(adapter: BaseAdapter<Location>, index: Int) {
        val previous = getSelectedIndex(adapter)
        adapter.extras["select"] = index
        adapter.notifyItemChanged(previous)
        adapter.notifyItemChanged(index)
        adapter.getItem(index).let {
            // changeLatLng only pans, so the user's current zoom is kept.
            map.animateCamera(CameraUpdateFactory.changeLatLng(it.latLng))
            // Clears the old pins from both the map and the list, so only the current selection is
            // marked.
            markers.forEach {
                it.remove()
            }
            markers.clear()
            val marker = map.addMarker(
                MarkerOptions().also { options ->
                    options.position(it.latLng)
                    options.title(it.name)
                }
            )
            markers.add(marker)
        }
    }

    private fun showLocation(location: Location) {
        findViewById<Group>(R.id.viewer_loc).visibility = View.VISIBLE
        findViewById<TextView>(R.id.name).text = location.name
        findViewById<TextView>(R.id.address).text = location.address

        // Places the camera on the location at zoomLevel with zero tilt and bearing, jumping there
        // without animation.
        val cameraUpdate = CameraUpdateFactory.newCameraPosition(
            CameraPosition(
                location.latLng,
                zoomLevel,
                0F,
                0F
            )
        )
        map.moveCamera(cameraUpdate)
        map.addMarker(MarkerOptions().also {
            it.position(location.latLng)
            it.draggable(false)
            it.title(location.name)
        })
        // Hands the coordinates and name to the navigate helper when the navigation icon is
        // tapped.
        findViewById<ImageView>(R.id.navigation).setOnClickListener {
            navigate(location.latitude, location.longitude, location.name)
        }
    }

    private fun getSpaceFile(): SpaceFile {
        return intent.getParcelableExtra("EXTRA_SPACE_FILE")
    }

    private fun getLocationFromIntent(): Location {
        return intent.let {
            val name = it.getStringExtra(EXTRA_NAME)
            val address = it.getStringExtra(EXTRA_ADDRESS)
            // Missing coordinates fall back to 0.0.
            val latitude = it.getDoubleExtra(Extra_LATITUDE, 0.0)
            val longitude = it.getDoubleExtra(Extra_LONGITUDE, 0.0)
            Location(name, address, latitude, longitude)
        }
    }

    private val map: AMap
        get() = mapLazy.value

    private val mode: Mode
        get() {
            // Read again from the intent on each access; a missing extra means VIEW, while an
            // unknown name makes Mode.valueOf throw IllegalArgumentException.
            return intent.getStringExtra(Extra_MODE)?.let { Mode.valueOf(it) } ?: Mode.VIEW
        }

    private fun getMessageContent(): String {
        return intent.getStringExtra(EXTRA_MSG_CONTENT)
    }

    private fun getMsgType(): String {
        return intent.getStringExtra(EXTRA_MSG_TYPE)
    }

    private fun getResourceId(): String {
        return intent.getStringExtra(EXTRA_RESOURCE_ID)
    }

    private fun getRoomId(): String {
        return intent.getStringExtra(EXTRA_ROOM_ID)
    }

    private fun isGroup(): Boolean {
        return intent.getBooleanExtra(EXTRA_IS_GROUP, false)
    }

    private fun getExtraUserId(): String {
        return intent.getStringExtra(EXTRA_USER_ID)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_location)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.run {
            setDisplayHomeAsUpEnabled(true)
        }
        val mapView = findViewById<MapView>(R.id.mapView)
        // Gets the saved state before the map is configured below.
        mapView.onCreate(savedInstanceState)

        // Copied once so the permission block and the locate listener capture a fixed value.
        val mode = mode
        if (mode == Mode.VIEW) {
            showLocation(getLocationFromIntent())
        } else {
            initSearchMode()
        }

        // Hides the built-in location and zoom buttons; the locate ImageView set up below handles
        // locating.
        map.uiSettings.apply {
            setMyLocationButtonEnabled(false)
            setZoomControlsEnabled(false)
        }
        val cameraUpdate = CameraUpdateFactory.zoomTo(zoomLevel)
        map.animateCamera(cameraUpdate)

        // The block passed here sets a location style that updates every 2000 ms, with the style
        // type chosen by mode.
        checkPermissions(
            arrayOf(
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
            ),
            {
                val myLocationStyle = MyLocationStyle()
                myLocationStyle.interval(2000)
                myLocationStyle.myLocationType(if (mode == Mode.VIEW) 6 else 1)
                map.setMyLocationStyle(myLocationStyle)
            }
        )
        // Turns on the my-location layer, then pans only if a fix is already known; otherwise the
        // tap does nothing more. In select mode it also searches POIs around that fix with an
        // empty keyword and the last city.
        findViewById<ImageView>(R.id.locate).setOnClickListener {
            map.setMyLocationEnabled(true)
            map.myLocation?.let {
                map.animateCamera(CameraUpdateFactory.changeLatLng(LatLng(it.latitude, it.longitude)))
                if (mode == Mode.SELECT) {
                    searchPoi("", address, it.latitude, it.longitude)
                }
            }
        }
    }

    private fun setupResultList() {
        val list = findViewById<RecyclerView>(R.id.search_list)
        list.layoutManager = LinearLayoutManager(this)
        list.setHasFixedSize(true)
        // The binder and the click handler both close over this adapter, so getSelectedIndex and
        // selectItem act on the same extras map.
        val adapter = BaseAdapter<Location>().also { adapter ->
            adapter.item<ResultViewHolder>(R.layout.item_location_search,
                { it -> ResultViewHolder(it, it) },
                { holder, location, position ->
                    holder.nameView.text = location.name
                    holder.addressView.text = location.address
                    holder.selectView.visibility =
                        if (getSelectedIndex(adapter) == position) View.VISIBLE else View.GONE
                },
                null,
                { holder, location, position ->
                    selectItem(adapter, position)
                })
        }
        list.adapter = adapter
        // Kept in the field so onPoiSearched and the complete action can reach it.
        this.adapter = adapter
        list.addItemDecoration(dividerItemDecoration(list.context))
    }

    private fun initSearchMode() {
        findViewById<AutoCompleteTextView>(R.id.etSearch).visibility = View.VISIBLE
        findViewById<RecyclerView>(R.id.search_list).visibility = View.VISIBLE
        // With my-location on, the change listener below fires on each fix, so every fix starts a
        // new bounded search whose results reset the selection to row 0.
        map.setMyLocationEnabled(true)

        initSearch()
        setupResultList()
        map.setOnMapClickListener(object : AMap.OnMapClickListener {
            override fun onMapClick(latLng: LatLng) {
                hideSoftInput()
                // Map taps search around the tapped point with an empty keyword.
                searchPoi("", address, latLng.latitude, latLng.longitude)
            }
        })
        map.setOnMyLocationChangeListener(object : AMap.OnMyLocationChangeListener {
            override fun onMyLocationChange(location: android.location.Location) {
                searchPoi("", address, location.latitude, location.longitude)
            }
        })
    }

    private fun initSearch() {
        // textChanges emits the current text on subscribe, so the clear icon starts hidden while
        // the box is empty.
        findViewById<AutoCompleteTextView>(R.id.etSearch)
            .textChanges()
            .map { it.isEmpty() }
            .subscribe {
                findViewById<ImageView>(R.id.clear).visibility = if (it) View.GONE else View.VISIBLE
            }
        findViewById<ImageView>(R.id.clear).setOnClickListener {
            findViewById<AutoCompleteTextView>(R.id.etSearch).setText(null)
        }

        val search = Inputtips(this, null)
        search.setInputtipsListener(object : Inputtips.InputtipsListener {
            override fun onGetInputtips(tips: List<Tip>?, code: Int) {
                // Only code 1000 is treated as success; the tip list is then assumed non-null.
                if (code == 1000) {
                    val suggestions = tips!!.map { it.name }
                    Log.v(TAG, "initSearch:onTip result $suggestions")

                    // Each successful response replaces the dropdown's adapter with the new
                    // suggestion names.
                    val adapter = ArrayAdapter<String>(
                        this@LocationActivity,
                        android.R.layout.simple_list_item_1,
                        suggestions
                    )
                    findViewById<AutoCompleteTextView>(R.id.etSearch).setAdapter(adapter)
                    adapter.notifyDataSetChanged()
                } else {
                    Log.e(TAG, "initSearch:onTip:$code")
                }
            }
        })

        // Holds the text of the last search that ran. Picking the suggestion "Foo Park" sets the
        // text and runs performSearch at once, so lastSearch becomes "Foo Park"; 300 ms later the
        // debounced text equals it, and no tip request reopens the dropdown.
        var lastSearch = ""
        // Runs a keyword search with no bounds, limited only by the last city in address, and
        // hides the keyboard.
        val performSearch: (String) -> Unit = {
            Log.d(TAG, "performSearch:$it")
            lastSearch = it
            searchPoi(it, address)
            hideSoftInput()
        }

        findViewById<AutoCompleteTextView>(R.id.etSearch).setOnItemClickListener(AdapterView.OnItemClickListener { parent, view, position, id ->
            performSearch(findViewById<AutoCompleteTextView>(R.id.etSearch).text.toString())
        })
        // Request input tips unless the text is the one that was just searched
        findViewById<AutoCompleteTextView>(R.id.etSearch)
            .textChanges()
            .debounce(300, TimeUnit.MILLISECONDS)
            .subscribe {
                // enoughToFilter requires the text to reach the view's completion threshold before
                // tips are requested.
                if (findViewById<AutoCompleteTextView>(R.id.etSearch).enoughToFilter()
                    && (lastSearch.isEmpty() || it.toString() != lastSearch)
                ) {
                    Log.d(TAG, "initSearch:textChange $it")

                    val query: InputtipsQuery =
                        InputtipsQuery(it.toString(), address)
                    // Confines tips to the city held in address.
                    query.setCityLimit(true)
                    search.setQuery(query)
                    search.requestInputtipsAsyn()
                }
            }

        // Only the IME search action triggers a search; returning false leaves the event
        // unconsumed.
        findViewById<AutoCompleteTextView>(R.id.etSearch).setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                performSearch(findViewById<AutoCompleteTextView>(R.id.etSearch).text.toString())
            }
            false
        }
    }

    /**
     * Builds a list of label-and-action pairs, then shows them in a bottom sheet. The first branch
     * handles a space-file extra and checks the room and security-wall rules; the second forwards
     * or favorites the chat message.
     */
    private fun showMoreMenu() {
        val actions = ArrayList<Pair<Int, () -> Any?>>()
        if (intent.hasExtra("EXTRA_SPACE_FILE")) {
            val roomId = getRoomId()
            val session = ServiceFactory.getInstance().sessionManager.getCurrentSession()
            val room =
                session?.dataHandler?.store?.getRoom(roomId)
            // A missing session or room leaves both flags false, so the room rules allow
            // forwarding and favoriting.
            val isE2E = room?.isEncrypted ?: false
            val isSecret = room?.state?.is_secret ?: false
            // The room allows it unless it is encrypted, or secret without the permission enabled
            val isEnableForward =
                !isE2E && (!isSecret || (room?.state?.enable_forward ?: false))
            val isEnableFavorite =
                !isE2E && (!isSecret || (room?.state?.enable_favorite ?: false))
            // Copies the file owner onto its security wall before the wall is asked; with no wall,
            // both checks below default to true.
            getSpaceFile().securityWall?.owner = getSpaceFile().owner
            //保密群聊天文件，保密墙设置可转发，保密群开启了可转发，则可以转发
            val spaceEnableForward = getSpaceFile().securityWall?.isForwardable() ?: true
            val spaceEnableFavorite = getSpaceFile().securityWall?.isFavoriteable() ?: true
            // True when the wall allows favorites and either the file is public and the extra user
            // id differs from the signed-in user, or the screen is for a group.
            val isSelf =
                ((getSpaceFile().public
                        && this.getExtraUserId() != ServiceFactory.getInstance().sessionManager.getCurrentSession()!!.myUserId)
                        || isGroup()) && spaceEnableFavorite
            val isForward = isEnableForward && spaceEnableForward
            val isFavorite = isEnableFavorite && isSelf
            if (ServiceFactory.getInstance().options.appConfig.chat.forward) {
                // The item is listed whenever config allows forwarding. When forwarding is
                // blocked, the toast names the first check that failed: the wall if the room
                // allowed it, else end-to-end encryption, else the secret room.
                actions.add(R.string.forward to {
                    if (isForward) {
                        val intent = ARouter.getInstance()
                            .build("/finonetdisk/spaceForwardActivity")
                        intent.withParcelable("file", getSpaceFile())
                        intent.withBoolean("isGroup", isGroup())
                        intent.navigation(this)
                    } else {
                        if (isEnableForward) {
                            Toast.makeText(
                                this,
                                SecurityWallReplace.replace("此文件是保密墙文件，已设置禁止转发"),
                                Toast.LENGTH_SHORT
                            ).apply { show() }
                        } else {
                            if (isE2E) {
                                Toast.makeText(
                                    this,
                                    R.string.fc_e2ee_room_forbid_forward,
                                    Toast.LENGTH_SHORT
                                ).apply { show() }
                            } else {
                                Toast.makeText(
                                    this,
                                    SecurityWallReplace.replace("此群是保密群，已设置禁止转发"),
                                    Toast.LENGTH_SHORT
                                ).apply { show() }
                            }
                        }
                    }
                })
            }
            if (FinoChatSDKCoreClient.getInstance().finoLicenseService()
                    .getFeature().isNetDisk
            ) {
                if (ServiceFactory.getInstance().options.appConfig.chat.favorite) {
                    // The favorite item is only listed when isSelf is true, so a false isFavorite
                    // here means the room forbids it. That can only come from encryption or from a
                    // secret room without enable_favorite, so one of the two toasts below always
                    // shows.
                    if (isSelf) {
                        actions.add(R.string.favorite to {
                            if (isFavorite) {
                                NetdiskService.INSTANCE.favorite(
                                    this,
                                    FileReq(
                                        getSpaceFile().type,
                                        getSpaceFile().content!!,
                                        getSpaceFile().netdiskID,
                                        null,
                                        getRoomId()
                                    )
                                )
                            } else {
                                if (isE2E) {
                                    Toast.makeText(
                                        this,
                                        R.string.fc_e2ee_room_forbid_favorite,
                                        Toast.LENGTH_SHORT
                                    ).apply { show() }
                                } else if (isSecret) {
                                    Toast.makeText(
                                        this,
                                        SecurityWallReplace.replace("此群是保密群，已设置禁止收藏"),
                                        Toast.LENGTH_SHORT
                                    ).apply { show() }
                                }
                            }
                            // The if chain above ends without an else, so it cannot be the
                            // lambda's value; an explicit Unit is returned.
                            Unit
                        })
                    }
                }
            }
        } else {
            if (ServiceFactory.getInstance().options.appConfig.chat.forward) {
                actions.add(R.string.forward to {
                    // The message branch forwards the raw message content of the room, with no
                    // room or wall checks.
                    ForwardOption.helper.forward(
                        this,
                        getMessageContent(),
                        getRoomId()
                    )
                })
            }
            if (FinoChatSDKCoreClient.getInstance().finoLicenseService()
                    .getFeature().isNetDisk
            ) {
                if (ServiceFactory.getInstance().options.appConfig.chat.favorite) {
                    actions.add(R.string.favorite to {
                        // Looks up the stored event only to pass its sender; when the event is not
                        // found, the sender is null.
                        val event = ServiceFactory.getInstance().sessionManager.getCurrentSession()!!.dataHandler.getStore()
                            .getEvent(getEventId(), getRoomId())
                        FavoriteOption.Companion.addFavorite(this, getMsgType(), /*messageType*/
                            getMessageContent(), /*message*/
                            getResourceId(), /*resourceId*/
                            event?.sender, getRoomId(), true
                        )
                    })
                }
            }
        }
        // If config enables neither action, the sheet opens with no items.
        val modeDialog = BottomSheet.Builder(this)
        // Each menu item's id is the index of its action
        modeDialog.setMenuItems(actions.mapIndexed { index, action ->
            BottomSheetMenuItem(this, index, getString(action.first), null)
        })
        modeDialog.setListener(SimpleBottomSheetListener(
            null, { _, item, _ ->
                actions[item.itemId].second.invoke()
            }
        ))
        modeDialog.show()
    }

    /**
     * View mode shows the overflow menu that opens showMoreMenu; select mode shows the complete
     * item with its title set in code.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        if (mode == Mode.VIEW) {
            menuInflater.inflate(R.menu.fc_menu_more, menu)
        } else if (mode == Mode.SELECT) {
            menuInflater.inflate(R.menu.menu_complete, menu)
            val item: MenuItem = menu.findItem(R.id.complete)
            item.title = "发送"
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        super.onDestroy()
        findViewById<MapView>(R.id.mapView).onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.more) {
            showMoreMenu()
            return true
        }
        // Returns only when the stored index is inside the list. For example, with 10 results and
        // index 3, item 3 is returned; with no results, 0 > 0 fails and the screen stays open.
        if (item.itemId == R.id.complete) {
            if (adapter.itemCount > getSelectedIndex(adapter)) {
                setResult(Activity.RESULT_OK, Intent().apply {
                    putExtra(
                        "location",
                        adapter.getItem(getSelectedIndex(adapter))
                    )
                })
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        findViewById<MapView>(R.id.mapView).onPause()
    }

    /**
     * Required by OnPoiSearchListener; searchPoi only starts list searches, so nothing arrives
     * here.
     */
    override fun onPoiItemSearched(item: PoiItem?, code: Int) {

    }

    /**
     * On success, each PoiItem's title, snippet and point become a Location, and the first POI's
     * city becomes address for later searches. A non-empty result replaces the list and selects
     * row 0, which pans and pins it; an empty one leaves the previous list in place. Any other
     * code only shows a toast.
     */
    override fun onPoiSearched(result: PoiResult?, code: Int) {
        if (code == 1000) {
            val data = result!!.pois.map {
                Location(
                    it.title,
                    it.snippet,
                    it.latLonPoint.latitude,
                    it.latLonPoint.longitude
                )
            }
            if (result.pois.size > 0) {
                address = result.pois[0].cityName
            }
            if (data.isNotEmpty()) {
                adapter.setData(data)
                selectItem(adapter, 0)
            }
        } else {
            Toast.makeText(this, "failed:$code", Toast.LENGTH_SHORT)
                .show()
        }
    }

    override fun onResume() {
        super.onResume()
        findViewById<MapView>(R.id.mapView).onResume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        findViewById<MapView>(R.id.mapView).onSaveInstanceState(outState)
    }

    /**
     * Builds a new PoiSearch each call with an empty type and 10 results per page, reporting to
     * this activity. Because overlapping searches each deliver to onPoiSearched, the last response
     * to arrive sets the list.
     */
    private fun searchPoi(key: String, city: String? = null, latitude: Double? = null, longitude: Double? = null) {
        val query = PoiSearch.Query(key, "", city)
        query.setPageSize(10)
        val poiSearch = PoiSearch(
            this,
            query
        )

        // Limit the search to the area around the given point
        if (latitude != null && longitude != null) {
            // The bound is a 500-metre circle, set only when both coordinates are given; keyword
            // searches pass neither.
            poiSearch.setBound(
                PoiSearch.SearchBound(
                    LatLonPoint(latitude, longitude),
                    500
                )
            )
        }
        poiSearch.setOnPoiSearchListener(this)
        poiSearch.searchPOIAsyn()
    }
}
