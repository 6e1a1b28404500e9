/*
 * Lets the user send one space file into the room passed as "roomId", after optionally editing its
 * security wall in a fragment. onCreate reads the file from the intent, shows it and sets up the
 * fragment. The send button checks direct-room friendship and forwardability before handing the
 * room id to sendForward. onBackPressed compares the wall built from the fragment with the file's
 * wall to decide whether to ask before leaving. file, mFragment and mSession are inherited from
 * the base class.
 */
package com.syvonix.finochat.netdisk.securityWall

import android.annotation.SuppressLint
import android.os.Bundle
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import com.syvonix.finochat.model.space.SpaceFile
import com.syvonix.finochat.netdisk.R
import com.syvonix.finochat.netdisk.SpaceFileItemView
import com.syvonix.finochat.repository.matrix.RoomSummaryUtils
import com.syvonix.finochat.repository.matrix.isFriendsInDirectRoom
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.SecurityWallReplace
import com.jakewharton.rxbinding2.view.RxView
import org.jetbrains.anko.alert
import org.jetbrains.anko.appcompat.v7.Appcompat
import java.util.concurrent.TimeUnit
import com.trello.rxlifecycle2.kotlin.bindToLifecycle

class SpaceSendActivity : BaseSpaceForwardActivity() {

    private val roomId by lazy { intent.getStringExtra("roomId") }

    override fun onBackPressed() {
        val securityWall = mFragment?.buildSecurityWall()
        // Leaves at once when there is no fragment or the wall built from it equals the file's
        // current wall; otherwise a confirmation dialog guards unsaved changes.
        if (mFragment == null || securityWall == file.securityWall) {
            super.onBackPressed()
        } else {
            alert(Appcompat, "是否放弃已设置内容") {
                positiveButton(R.string.confirm) { super.onBackPressed() }
                negativeButton(R.string.cancel) { }
            }.show()
        }
    }

    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fc_activity_space_send)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The cast fails if the "file" extra is missing, and file must be set here before the item
        // view and the send handler read it.
        file = intent.getParcelableExtra("file") as SpaceFile
        findViewById<SpaceFileItemView>(R.id.spaceFileItem).spaceFile = file
        initSecurityWallFragment()
        // throttleFirst ignores further taps for 3 seconds after a handled one, so a double tap
        // sends only once.
        RxView.clicks(findViewById<Button>(R.id.send)).bindToLifecycle(this)
            .throttleFirst(3, TimeUnit.SECONDS)
            .subscribe {
                if (RoomSummaryUtils.isDirectRoom(mSession.dataHandler, roomId)) {
                    val room = mSession.dataHandler.getRoom(roomId)
                    // In a direct room whose members are not friends, nothing is sent: a toast is
                    // shown and the activity finishes with RESULT_OK.
                    if (!room.isFriendsInDirectRoom()) {
                        Toast.makeText(this, R.string.fc_are_not_friends_can_not_send_message_tip, Toast.LENGTH_SHORT).show()
                        setResult(RESULT_OK)
                        finish()
                        return@subscribe
                    }
                }
                // Forwarding is allowed unless the security wall forbids it and the current user is not the owner
                val isForwardable =
                    file.securityWall?.isForwardable() ?: true || file.owner == ServiceFactory.getInstance().sessionManager.currentSession?.myUserId
                // For example, a file with no wall is always sent, and a wall that forbids
                // forwarding is still bypassed when file.owner equals the current user id.
                if (isForwardable) {
                    sendForward(arrayListOf(roomId))
                } else {
                    Toast.makeText(this, SecurityWallReplace.replace("此文件是保密墙文件，已设置禁止转发"), Toast.LENGTH_SHORT).show()
                }
            }
    }
}
