package com.syvonix.finochatmessage.creation.viewmodel

import android.content.Intent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochatmessage.creation.model.CreationContent
import org.gallarel.androidsdk.MXSession
import org.gallarel.androidsdk.data.Room
import org.gallarel.androidsdk.data.RoomState
import org.gallarel.androidsdk.rest.callback.SimpleApiCallback
import org.gallarel.androidsdk.rest.model.MatrixError
import org.gallarel.androidsdk.rest.model.PowerLevels

/**
 * The state of the room creation screen: the members picked (the creator first), the room type
 * chosen on the type screen, and the two steps of creating: the room with its members, then its
 * switch settings.
 */
class RoomCreateSettingViewModel(intent: Intent) : ViewModel() {

    private val session: MXSession = ServiceFactory.getInstance().sessionManager.let { manager ->
        intent.getStringExtra("userId")?.let { manager.getSession(it) } ?: manager.currentSession!!
    }
    private val sourceRoomId: String? = intent.getStringExtra("EXTRA_ROOM_ID")
    private val members = MutableLiveData<List<String>>()
    private val createResult = MutableLiveData<Boolean>()
    private val roomCreated = MutableLiveData<Boolean>()
    private val loadingState = MutableLiveData<Boolean>()
    private val encryptionLicense = MutableLiveData<Boolean>()
    private var creationContent = CreationContent()
    private var room: Room? = null

    init {
        val picked = LinkedHashSet<String>()
        picked.add(session.myUserId)
        intent.getStringArrayListExtra("members")?.let { picked.addAll(it) }
        members.value = picked.toList()
        // A room made from a secret room keeps its type.
        sourceRoomId?.let { session.dataHandler.getRoom(it)?.state }?.let {
            creationContent.setSecret(it.is_secret)
        }
    }

    fun memberList(): LiveData<List<String>> = members
    fun createResult(): LiveData<Boolean> = createResult
    fun roomCreated(): LiveData<Boolean> = roomCreated
    fun loadingState(): LiveData<Boolean> = loadingState
    fun encryptionLicense(): LiveData<Boolean> = encryptionLicense
    fun room(): Room? = room

    /** A room made from an existing room keeps that room's type. */
    fun isRoomTypeLocked() = sourceRoomId != null

    fun getRoomType() = creationContent

    fun getEncryptionEnabled() = false

    fun applyCreationContent(content: CreationContent) {
        creationContent = content
        // A secret room isn't end-to-end encrypted.
        encryptionLicense.value = !content.secret
    }

    fun initialize() {
        encryptionLicense.value = !creationContent.secret
    }

    /** The members the selector returned; the creator stays in. */
    fun setMembers(picked: List<String>) {
        members.value = (listOf(session.myUserId) + picked).distinct()
    }

    fun createRoom(activity: BaseActivity, name: String, encryption: Boolean) {
        loadingState.value = true
        val params = HashMap<String, Any>()
        if (name.isNotBlank()) params["name"] = name.trim()
        params["preset"] = "private_chat"
        params["visibility"] = "private"
        params["invite"] = members.value.orEmpty().filter { it != session.myUserId }
        params["creation_content"] = creationContent
        session.createRoom(params, object : SimpleApiCallback<String>(activity) {
            override fun onSuccess(roomId: String) {
                room = session.dataHandler.getRoom(roomId)
                createResult.postValue(true)
            }

            override fun onMatrixError(e: MatrixError) = failed()
            override fun onNetworkError(e: Exception) = failed()
            override fun onUnexpectedError(e: Exception) = failed()
        })
    }

    /** Sends the switches to the created room in one power-levels event, then the history and encryption settings. */
    fun submitSettings(onlyOwnerCanAddMember: Boolean, allMembersForbidSpeak: Boolean, historyVisible: Boolean, encryption: Boolean) {
        val room = room ?: return failed()
        val done = object : SimpleApiCallback<Void>() {
            var left = 2 + (if (encryption) 1 else 0)
            override fun onSuccess(info: Void?) {
                if (--left == 0) {
                    loadingState.postValue(false)
                    roomCreated.postValue(true)
                }
            }

            override fun onMatrixError(e: MatrixError) = failed()
            override fun onNetworkError(e: Exception) = failed()
            override fun onUnexpectedError(e: Exception) = failed()
        }
        // Before the first sync brings the room's levels, the creator's own level is kept.
        val levels = room.state.powerLevels?.deepCopy() ?: PowerLevels().apply { setUserPowerLevel(session.myUserId, 100) }
        levels.invite = if (onlyOwnerCanAddMember) 100 else 0
        levels.events_default = if (allMembersForbidSpeak) 100 else 0
        room.state.powerLevels = levels
        room.updateUserPowerLevels(null, 0, done)
        room.updateHistoryVisibility(if (historyVisible) RoomState.HISTORY_VISIBILITY_SHARED else RoomState.HISTORY_VISIBILITY_JOINED, done)
        if (encryption) room.enableEncryptionWithAlgorithm("m.megolm.v1.aes-sha2", done)
    }

    private fun failed() {
        loadingState.postValue(false)
        if (room == null) createResult.postValue(false) else roomCreated.postValue(false)
    }
}
