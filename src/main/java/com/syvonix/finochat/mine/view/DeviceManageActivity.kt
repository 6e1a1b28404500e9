/*
 * Lists the signed-in account's devices and lets the user log other devices out. The device this
 * app runs on is shown in a header, and the rest appear in a list with a checkbox per row.
 * loadDevices fetches the list, moves the current device into currentDeviceLiveData and the rest
 * into devicesLiveData, and the observers set up in onCreate render both. Ticked rows fill
 * selectedDevices, which enables the logout button. Pressing it runs one deletion per selected
 * device and then reloads the list, which also clears the selection.
 */
package com.syvonix.finochat.mine.view

import android.os.Bundle
import android.text.format.DateFormat
import android.widget.Toast

import androidx.lifecycle.MutableLiveData

import com.syvonix.finochat.components.recyclerview.BaseListAdapter
import com.syvonix.finochat.components.recyclerview.item
import com.syvonix.finochat.components.recyclerview.DiffItemCallback
import com.syvonix.finochat.components.recyclerview.dividerItemDecoration
import com.syvonix.finochat.components.utils.gson.getGson
import com.syvonix.finochat.mine.R
import com.syvonix.finochat.model.account.FCDeviceInfo
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.Log

import io.reactivex.Completable
import io.reactivex.CompletableEmitter
import io.reactivex.CompletableOnSubscribe

import kotlinx.android.synthetic.main.activity_device_manage.*
import kotlinx.android.synthetic.main.item_device.view.*

import org.gallarel.androidsdk.rest.callback.ApiCallback
import org.gallarel.androidsdk.rest.model.MatrixError
import org.gallarel.androidsdk.rest.model.pid.DeleteDeviceAuth
import org.gallarel.androidsdk.rest.model.pid.DeleteDeviceParams
import org.gallarel.androidsdk.rest.model.sync.DeviceInfo
import org.gallarel.androidsdk.rest.model.sync.DevicesListResponse

class DeviceManageActivity : BaseActivity() {

    private val devicesLiveData = MutableLiveData<List<DeviceInfo>>()
    private val currentDeviceLiveData = MutableLiveData<DeviceInfo>()
    /**
     * Devices ticked in the list; this set is emptied on every reload and decides whether the
     * logout button is enabled.
     */
    private val selectedDevices = mutableSetOf<DeviceInfo>()

    /**
     * Reads the device's display name as JSON for FCDeviceInfo; a missing name is parsed as an
     * empty string, and any parse exception gives null, so callers fall back to showing the raw
     * device id.
     */
    private fun parseDeviceInfo(info: DeviceInfo): FCDeviceInfo? {
        return try {
            getGson().fromJson(info.display_name ?: "", FCDeviceInfo::class.java)
        } catch (ignored: Exception) {
            null
        }
    }

    private fun deleteDevice(deviceId: String): Completable =
        Completable.create(DeleteDeviceSubscriber(deviceId))

    /**
     * Does its work only when the Completable is subscribed, so nothing is sent until the merge in
     * the logout handler subscribes.
     */
    private class DeleteDeviceSubscriber(
        val deviceId: String
    ) : CompletableOnSubscribe {
        override fun subscribe(it: CompletableEmitter) {
            val parameters = DeleteDeviceParams()
            val auth = DeleteDeviceAuth()
            // The auth object is attached before its user is set; since it is the same instance,
            // the user id set next still reaches the request parameters.
            parameters.auth = auth
            auth.user = ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId
            ServiceFactory.getInstance().sessionManager.currentSession?.cryptoRestClient?.deleteDevice(
                deviceId,
                parameters,
                DeleteDeviceCallback(it)
            )
        }
    }

    /**
     * Turns each ApiCallback outcome into a single emitter signal: success completes it, and every
     * failure kind becomes onError.
     */
    private class DeleteDeviceCallback(
        private val emitter: CompletableEmitter
    ) : ApiCallback<Void> {

        override fun onSuccess(info: Void?) {
            emitter.onComplete()
        }

        override fun onUnexpectedError(e: Exception) {
            emitter.onError(e)
        }

        override fun onMatrixError(e: MatrixError) {
            // A Matrix error is folded into one message as errcode and message joined by a colon,
            // for example "M_FORBIDDEN:Forbidden".
            emitter.onError(Exception("${e.errcode}:${e.message}"))
        }

        override fun onNetworkError(e: Exception) {
            emitter.onError(e)
        }
    }

    /**
     * Makes no request when there is no current session; both LiveData values then keep their
     * previous contents.
     */
    private fun loadDevices() {
        val session = ServiceFactory.getInstance().sessionManager.currentSession
        session?.getDevicesList(object : ApiCallback<DevicesListResponse> {
            override fun onSuccess(info: DevicesListResponse) {
                val myDeviceId = ServiceFactory.getInstance().sessionManager
                    .currentSession?.crypto?.myDevice?.deviceId
                // The current device is found by matching the crypto module's own device id; if
                // none matches, the header keeps whatever it showed before.
                info.devices.firstOrNull { it.device_id == myDeviceId }?.let {
                    currentDeviceLiveData.value = it
                }
                devicesLiveData.value = info.devices
                    // 排除当前设备
                    .filter { it.device_id != myDeviceId }
                    // 按登录时间排序
                    .sortedBy { i ->
                        val fcDeviceInfo = parseDeviceInfo(i)
                        // Devices whose info can't be parsed have a null key, and sortedBy places
                        // nulls before all other keys; the rest are ordered by ascending
                        // loginTime.
                        fcDeviceInfo?.loginTime
                    }

                // The list was just replaced, so the old selection is dropped and the button is
                // disabled to match the empty set.
                selectedDevices.clear()
                bt_logout.isEnabled = false
            }

            private fun logFailure(msg: String?, e: Exception?) {
                // An exception, when present, is logged with its stack trace; Matrix errors pass
                // only their error text.
                e?.run { Log.e(TAG, "getDevicesList,$msg", e) } ?: Log.e(TAG, "getDevicesList,$msg")
            }

            override fun onMatrixError(e: MatrixError) {
                logFailure(e.error, null)
            }

            override fun onNetworkError(e: Exception) {
                logFailure(null, e)
            }

            override fun onUnexpectedError(e: Exception) {
                logFailure(null, e)
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_device_manage)

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The header shows a phone icon when the system is Android or iOS (ignoring case) and a PC
        // icon otherwise; when no system can be parsed, it shows the raw device id.
        currentDeviceLiveData.observe { info ->
            val deviceInfo = parseDeviceInfo(info)
            deviceInfo?.system?.let {
                iv_icon.setImageResource(
                    if (it.equals("Android", true) || it.equals("ios", true)) {
                        R.drawable.set_mark_phone
                    } else {
                        R.drawable.set_mark_pc
                    }
                )
                device_name.text = "${it} (${deviceInfo.deviceName})"
                device_info.text =
                        "当前设备 登录时间:${DateFormat.format(
                            "yyyy/MM/dd HH:mm",
                            deviceInfo.loginTime
                        )}"
            } ?: run {
                device_name.text = info.device_id
                device_info.text = "当前设备"
            }
        }

        rv_device_list.let { recyclerView ->
            recyclerView.addItemDecoration(
                dividerItemDecoration(recyclerView.context)
            )

            val adapter = BaseListAdapter(DiffItemCallback<DeviceInfo>())
            adapter.item(
                R.layout.item_device,
                { info, _ ->
                    val deviceInfo = parseDeviceInfo(info)
                    // 先移除复用条目上的旧监听，避免设置选中状态时误改其他设备的选择
                    itemView.cb_select.setOnCheckedChangeListener(null)
                    // The checked state comes from the set rather than from the view, so a
                    // recycled row shows the selection of the device it now holds.
                    itemView.cb_select.isChecked = selectedDevices.contains(info)
                    itemView.cb_select.setOnCheckedChangeListener { _, isChecked ->
                        if (isChecked) {
                            selectedDevices.add(info)
                        } else {
                            selectedDevices.remove(info)
                        }
                        // The button stays enabled only while at least one device is selected.
                        bt_logout.isEnabled = selectedDevices.isNotEmpty()
                    }
                    deviceInfo?.system?.let {
                        itemView.device_name.text = "${it} (${deviceInfo.deviceName})"
                        itemView.device_info.text =
                                "登录时间:${DateFormat.format(
                                    "yyyy/MM/dd HH:mm",
                                    deviceInfo.loginTime
                                )}"
                    } ?: run {
                        itemView.device_name.text = info.device_id
                        itemView.device_info.text = "登录时间:"
                    }
                },
                clickTo = { _, _ ->
                    itemView.cb_select.let {
                        // Tapping the row toggles the checkbox, which fires the listener above, so
                        // row taps and checkbox taps update the selection the same way.
                        it.isChecked = !it.isChecked
                    }
                }
            )
            devicesLiveData.observe { list -> adapter.submitList(list) }
            recyclerView.adapter = adapter
        }

        bt_logout.setOnClickListener {
            // Builds one deletion per selected device; merge subscribes to all of them together
            // and completes once every one completes, or errors on the first failure.
            selectedDevices.map { deleteDevice(it.device_id) }.let {
                Completable.merge(it)
            }.doFinally {
                // Runs on success and on failure alike, so the list and selection are refreshed
                // even after a partial failure.
                loadDevices()
            }.subscribe(
                {
                    // The toast appears only when every selected deletion completed.
                    Toast.makeText(this@DeviceManageActivity, "注销成功", Toast.LENGTH_SHORT).show()
                },
                {
                    Log.e(TAG, "delete device", it)
                }
            )
        }

        loadDevices()
    }

    companion object {
        private const val TAG = "DeviceManageActivity"
    }
}
