/*
 * Shows the signed-in user's profile page: avatar, display name, an optional QR-code entry and a
 * list of details fetched from the server. onCreate wires throttled click streams bound to the
 * activity lifecycle, enables or hides features from the app config, and schedules the profile
 * request on the list view. loadProfile fetches the organization profile off the main thread, and
 * buildProfileItems flattens the response into ordered label/value rows for ProfileAdapter. The
 * two load overrides extend the base class's loading by filling the name and avatar views from the
 * current session.
 */
package com.syvonix.finochat.mine.view

import com.alibaba.android.arouter.facade.annotation.Route
import com.syvonix.finochat.router.RouterMap
import android.Manifest
import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syvonix.finochat.components.content.checkPermissions
import com.syvonix.finochat.components.text.isBlank
import com.syvonix.finochat.mine.R
import com.syvonix.finochat.mine.adapter.ProfileAdapter
import com.syvonix.finochat.mine.model.ProfileItem
import com.syvonix.finochat.model.contact.profile.ProfileResp
import com.syvonix.finochat.modules.base.BasePersonalDetailActivity
import com.syvonix.finochat.repository.image.loader.ImageLoaders
import com.syvonix.finochat.rest.RetrofitUtil
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.Log
import com.jakewharton.rxbinding2.view.clicks
import io.reactivex.android.schedulers.AndroidSchedulers
import org.jetbrains.anko.startActivity
import java.util.concurrent.TimeUnit

@Route(path = RouterMap.MINE_PERSON_DETAIL_ACTIVITY)
class PersonalDetailActivity : BasePersonalDetailActivity() {

    /**
     * The NONE mode needs no locking because the adapter is only touched here from onCreate and
     * from the main-thread observer in loadProfile.
     */
    private val adapter by lazy(LazyThreadSafetyMode.NONE) {
        ProfileAdapter(this@PersonalDetailActivity)
    }

    override fun loadDisplayName() {
        super.loadDisplayName()
        findViewById<TextView>(R.id.displayName).run {
            val name: String? =
                ServiceFactory.getInstance().sessionManager.getCurrentSession()!!.myUser.displayname
            // With no display name set, the view falls back to the "unset" string resource rather
            // than showing blank text.
            this.text = name ?: getString(R.string.finomine_un_set)
        }
    }

    override fun loadUserAvatar() {
        super.loadUserAvatar()
        findViewById<ImageView>(R.id.avatar).run {
            val userId =
                ServiceFactory.getInstance().sessionManager.getCurrentSession()!!.myUserId
            ImageLoaders.userAvatarLoader().loadByUserId(context, userId, this)
        }
    }

    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fc_activity_personal_detail)
        findViewById<Toolbar>(R.id.toolbar).run {
            initToolBar(this)
        }

        findViewById<RelativeLayout>(R.id.avatar_container).run {
            // throttleFirst keeps only the first tap in each one-second window, so a double tap
            // opens the picker once; bindToLifecycle ends the stream with the activity.
            clicks()
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(bindToLifecycle())
                .subscribe {
                    // The album action is handed to checkPermissions together with the
                    // external-storage write permission rather than being called directly.
                    this@PersonalDetailActivity.checkPermissions(
                        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        this@PersonalDetailActivity::startAlbum
                    )
                }
        }
        findViewById<ImageView>(R.id.avatar).run {
            clicks()
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(bindToLifecycle())
                .subscribe {
                    showAvatar(this@PersonalDetailActivity.findViewById<ImageView>(R.id.avatar))
                }
        }

        // With editing disabled, only the arrow icon is hidden; the row stays visible but gets no
        // click handler.
        if (!ServiceFactory.getInstance().options.appConfig.mine.editNickname) {
            findViewById<ImageView>(R.id.display_name_enter).run {
                visibility = View.INVISIBLE
            }
        } else {
            findViewById<RelativeLayout>(R.id.nickname_container).run {
                clicks()
                    .throttleFirst(1, TimeUnit.SECONDS)
                    .compose(bindToLifecycle())
                    .subscribe {
                        startActivity<DisplayNameActivity>()
                    }
            }
        }

        if (ServiceFactory.getInstance().options.appConfig.mine.personQrCode) {
            findViewById<RelativeLayout>(R.id.rl_qrcode).run {
                visibility = View.VISIBLE
            }
            findViewById<RelativeLayout>(R.id.rl_qrcode).setOnClickListener {
                startActivity<QRCodeActivity>()
            }
        } else {
            findViewById<RelativeLayout>(R.id.rl_qrcode).run {
                visibility = View.GONE
            }
        }

        findViewById<RecyclerView>(R.id.details).apply {
            layoutManager = LinearLayoutManager(this@PersonalDetailActivity)
            adapter = this@PersonalDetailActivity.adapter
        }

        // The post puts the request on the main thread after a 100 ms delay, once onCreate has
        // returned; the Rx chain then moves the network call to the IO scheduler.
        findViewById<RecyclerView>(R.id.details).postDelayed({
            val userId =
                ServiceFactory.getInstance().sessionManager.getCurrentSession()!!.myUserId
            loadProfile(userId)
        }, 100L)
    }

    /**
     * Rows come out in a fixed order: gender, mobile, hotline, email, department rows, staff
     * number, position, then extras. Null or empty values are skipped, and the hotline is also
     * skipped when it is only whitespace. Only department rows carry an id in the third argument.
     */
    private fun buildProfileItems(resp: ProfileResp): List<ProfileItem> {
        val result = mutableListOf<ProfileItem>()
        if (!resp.gender.isNullOrEmpty()) {
            result.add(ProfileItem(getString(R.string.gender), resp.gender, null))
        }
        if (!resp.mobile.isNullOrEmpty()) {
            result.add(ProfileItem(getString(R.string.call), resp.mobile, null))
        }

        if (!resp.hotline.isNullOrBlank()) {
            result.add(ProfileItem(getString(R.string.hotline), resp.hotline, null))
        }
        if (!resp.email.isNullOrEmpty()) {
            result.add(ProfileItem(getString(R.string.mail), resp.email, null))
        }
        // Department rows need a non-empty organization type. For example, type "dept" with item
        // names ["A", "", "B"] yields two rows, A and B, each tagged "dept" and carrying its item
        // id.
        val orgType = if (!resp.organization?.type.isNullOrEmpty())
            resp.organization!!.type else ""
        if (!orgType.isNullOrBlank()) {
            resp.organization!!.items?.filter {
                !it.name.isNullOrEmpty()
            }?.forEach {
                result.add(ProfileItem("部门", it.name, it.id).apply {
                    type = orgType
                })
            }
        }
        if (!resp.employeeId.isNullOrEmpty()) {
            result.add(ProfileItem(getString(R.string.staff_number), resp.employeeId, null))
        }
        if (!resp.position.isNullOrEmpty()) {
            result.add(ProfileItem(getString(R.string.position), resp.position, null))
        }
        // Each extras key is used verbatim as the label, in the map's own iteration order.
        resp.extras?.takeIf {
            it.isNotEmpty()
        }?.forEach {
            result.add(ProfileItem(it.key, it.value, null))
        }
        return result
    }

    @SuppressLint("CheckResult")
    private fun loadProfile(userId: String) {
        RetrofitUtil.apiService()
            .getOrgProfile(userId)
            .compose(bindUntilEvent(com.trello.rxlifecycle2.android.ActivityEvent.DESTROY))
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                val items = buildProfileItems(it)
                // An empty result leaves whatever the adapter already shows rather than clearing
                // it.
                if (items.isNotEmpty()) {
                    adapter.setItems(items)
                }
            }, {
                // Failures are only logged; the list keeps its current content and no retry is
                // scheduled.
                Log.e("PersonalDetailActivity", "getUserProfile", it)
            })
    }
}
