package com.syvonix.mop.plugins.modules.location

import android.content.Context
import android.content.Intent
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syvonix.mop.plugins.R
import com.syvonix.mop.plugins.events.LocationEvent
import com.syvonix.mop.plugins.recycler.adapter.MultiTypeAdapter
import com.syvonix.mop.plugins.recycler.adapter.RecyclerDividers
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * Written for the plugins (LocationPlugin's chooseLocation): lists the places the geocoder knows
 * around the device's last known location; the place tapped goes back to the plugin as a
 * LocationEvent. Leaving without a pick posts an event without a place.
 */
class LocationActivity : AppCompatActivity() {

    data class PlaceInfo(val name: String, val address: String, val latitude: Double, val longitude: Double)

    private var picked = false
    private var loading: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mop_activity_location)
        val adapter = MultiTypeAdapter<PlaceInfo>()
        adapter.addItemType(R.layout.mop_item_place, { view: View -> object : RecyclerView.ViewHolder(view) {} },
            { holder: RecyclerView.ViewHolder, place: PlaceInfo, _: Int ->
                holder.itemView.findViewById<TextView>(R.id.tvPlaceName).text = place.name
                holder.itemView.findViewById<TextView>(R.id.tvPlaceAddress).text = place.address
            }, null, { _: RecyclerView.ViewHolder, place: PlaceInfo, _: Int -> pick(place) }, { true })
        findViewById<RecyclerView>(R.id.rvPlaces).apply {
            layoutManager = LinearLayoutManager(context)
            addItemDecoration(RecyclerDividers.createDividerDecoration(context, 0, 0, 0, 14, null))
            this.adapter = adapter
        }
        loading = Single.fromCallable { nearbyPlaces() }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ adapter.setItems(it) }, { adapter.setItems(emptyList()) })
    }

    private fun lastLocation(): Location? {
        val manager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return try {
            manager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
                ?: manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
        } catch (e: SecurityException) {
            null
        }
    }

    private fun nearbyPlaces(): List<PlaceInfo> {
        val location = lastLocation() ?: return emptyList()
        val addresses = Geocoder(this).getFromLocation(location.latitude, location.longitude, 10) ?: return emptyList()
        return addresses.map {
            val address = it.getAddressLine(0) ?: ""
            PlaceInfo(it.featureName ?: address, address,
                if (it.hasLatitude()) it.latitude else location.latitude,
                if (it.hasLongitude()) it.longitude else location.longitude)
        }
    }

    private fun pick(place: PlaceInfo) {
        picked = true
        LocationEvent(place).post()
        finish()
    }

    override fun onDestroy() {
        loading?.dispose()
        if (!picked) {
            LocationEvent(null).post()
        }
        super.onDestroy()
    }

    companion object {
        fun createIntent(): Intent = Intent()
    }
}
