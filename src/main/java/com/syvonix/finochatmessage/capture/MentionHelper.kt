/*
 * Drives @-mention completion and bot command input for a room's message field. Text changes open
 * or filter a member list, and picking an entry replaces the typed query with "@name " and records
 * the name-to-id pair. That record is used later to build mention signals for a sent body and to
 * delete a whole mention with one key press. Once a bot is picked at the start of the text, a
 * second subscription sends the words after it to the bot service about once a second. The reply
 * fills an inline hint and an options list.
 */
package com.syvonix.finochatmessage.capture

import android.annotation.SuppressLint
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syvonix.finochat.components.recyclerview.BaseListAdapter
import com.syvonix.finochat.components.recyclerview.DiffItemCallback
import com.syvonix.finochat.components.recyclerview.dividerItemDecoration
import com.syvonix.finochat.components.text.CharacterParser
import com.syvonix.finochat.components.utils.HanZiComparator
import com.syvonix.finochat.components.utils.asyncIO
import com.syvonix.finochat.repository.contacts.RemarkManager
import com.syvonix.finochat.repository.image.loader.ImageLoaders
import com.syvonix.finochat.repository.matrix.getAccountFromId
import com.syvonix.finochat.repository.matrix.isSameDomain
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.Log
import com.syvonix.finochat.utils.externalMark
import com.syvonix.finochatmessage.R
import com.syvonix.finochatmessage.api.BotServiceKt.createBotService
import com.syvonix.finochatmessage.chat.ui.RoomActivity
import com.syvonix.finochatmessage.model.convo.BodyParams
import com.syvonix.finochatmessage.model.convo.BotInputHint
import com.syvonix.finochatmessage.model.convo.BotInputRsp
import com.google.gson.JsonPrimitive
import com.jakewharton.rxbinding2.widget.RxTextView
import com.makeramen.roundedimageview.RoundedImageView
import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import org.jetbrains.anko.dip
import org.gallarel.androidsdk.data.Room
import org.gallarel.androidsdk.rest.model.message.Signal
import sj.keyboard.utils.EmoticonsKeyboardUtils
import java.util.concurrent.TimeUnit
import kotlin.math.max

/**
 * Used as the key listener of mEditText. Both text subscriptions are tied to roomActivity's
 * lifecycle.
 */
@SuppressLint("CheckResult")
class MentionHelper(
    private val roomActivity: RoomActivity,
    private val promptManager: MembersListController,
    private val mRoom: Room,
    private val mUserId: String,
    private val mEditText: EditText,
    private val inputHint: TextView
) : View.OnKeyListener {

   data class Member(
       val userId: String,
       val displayName: String,
       val isBot: Boolean,
       val firstLetter: String
   )

    /**
     * Two subscriptions watch the same text changes. The first drives the mention list. The second
     * runs only while a bot is selected and forwards the typed arguments to that bot.
     */
    init {
        /**
         * Each edit while no bot is selected drives the mention list. Edits are ignored while
         * roomActivity.isHistoryLoaded() is true.
         */
        RxTextView.textChanges(mEditText)
            .skipInitialValue()
            .bindToLifecycle(roomActivity)
            .filter { !roomActivity.isHistoryLoaded }
            .subscribe { content ->
                val selectionEnd = mEditText.selectionEnd
                // This is the character just before the cursor, or null when the cursor is at the
                // start.
                val prevChar = if (selectionEnd > 0) {
                    content.subSequence(selectionEnd - 1, selectionEnd).toString()
                } else {
                    null
                }
                // This is the later of the half-width and full-width @ at or before the cursor, or
                // -1 when neither exists.
                val mentionIndex = max(
                    content.lastIndexOf("@", selectionEnd),
                    content.lastIndexOf("＠", selectionEnd)
                )

                // Clearing the field also drops any selected bot and its tip, so a new @ starts
                // fresh.
                if (content.isEmpty()) {
                    promptManager.hideIfShowing(MembersListController.PromptType.AT)
                    promptManager.hideIfShowing(MembersListController.PromptType.BOT_OPTION)
                    selectedMember = null
                    tipMessage = null
                } else if (selectedMember == null) {
                    when {
                        // A freshly typed @ shows the full unfiltered candidate list.
                        prevChar == "@" || prevChar == "＠" -> {
                            showMentionList(loadMentionCandidates())
                        }
                        // For example, text "hi @zh" with the cursor at 6 gives mentionIndex 3.
                        // The gap is 3, so the query is "zh".
                        mentionIndex != -1
                                && selectionEnd > mentionIndex
                                && selectionEnd - mentionIndex < 10 -> {
                            // Filter by the text typed after the last @ (fewer than 10 chars)
                            val qualifier =
                                content.subSequence(mentionIndex + 1, selectionEnd).toString()
                            // The match is a plain, case-sensitive substring test on the name or
                            // on its spelling prefix.
                            val filteredMembers = loadMentionCandidates().filter {
                                it.displayName.contains(qualifier) || it.firstLetter.contains(qualifier)
                            }
                            showMentionList(filteredMembers)
                        }
                        else -> {
                            // Past 10 characters, or with no @ before the cursor, the list closes.
                            promptManager.hideIfShowing(MembersListController.PromptType.AT)
                        }
                    }
                } else {
                    // While a bot is selected, edits only update the hint. The second subscription
                    // handles the bot request.
                    refreshTipView()
                }
            }

        /**
         * throttleLast emits at most the latest text once per second, so rapid typing produces few
         * requests.
         */
        RxTextView.textChanges(mEditText)
            .skipInitialValue()
            .bindToLifecycle(roomActivity)
            .filter { !roomActivity.isHistoryLoaded }
            .filter { selectedMember != null }
            .throttleLast(1000, TimeUnit.MILLISECONDS)
            .flatMap {
                // selectedMember is read again because it can be cleared between the filter and
                // this point.
                val member = selectedMember
                if (member != null) {
                    // Arguments are the space-separated words after "@" plus the bot's name. For
                    // example, "@Weather Bot today rain" gives ["today", "rain"], and empty pieces
                    // from repeated spaces are dropped.
                    createBotService().sendInput(
                        member.userId,
                        BodyParams(
                            mEditText.text
                                .removePrefix("@" + member.displayName)
                                .split(" ")
                                .filter { it.isNotEmpty() }
                        )
                    )
                        .onErrorResumeNext(BotInputErrorHandler)
                } else {
                    // never() emits nothing, so no response is produced.
                    Observable.never<BotInputRsp>()
                }
            }
            .asyncIO()
            .subscribe({
                // The reply sets the tip and the options list together.
                tipMessage = it.tipMsg
                refreshTipView()
                showBotOptions(it.messages)
            }, BotInputErrorLogger)
    }

    /**
     * This is set only when a bot entry is picked while the text starts with @. That makes
     * removePrefix in the bot request line up with the start of the text.
     */
    private var selectedMember: Member? = null

    private var tipMessage: String? = null

    /**
     * This maps the inserted display name to the user id. A repeated name overwrites the earlier
     * id.
     */
    private val mentionedUsers = HashMap<String, String>()

    fun parseMentionSignals(body: String): List<Signal> {
        val signals = ArrayList<Signal>()
        mentionedUsers.forEach { entry ->
            var index = body.indexOf("@" + entry.key)
            val userSignals = ArrayList<Signal>()
            while (index >= 0) {
                userSignals.add(
                    Signal(
                        "@",
                        JsonPrimitive(entry.value),
                        index,
                        index + ("@" + entry.key).length
                    )
                )
                index = body.indexOf("@" + entry.key, index + 1)
            }
            signals.addAll(userSignals)
        }
        return signals
    }

    /**
     * This forgets all recorded mentions. After that, parseMentionSignals returns nothing and
     * onKey deletes character by character.
     */
    fun clearMentions() {
        mentionedUsers.clear()
    }

    /**
     * An empty reply closes the options panel instead of showing an empty list.
     */
    private fun showBotOptions(messages: List<BotInputHint>) {
        if (messages.isEmpty()) {
            promptManager.hideIfShowing(MembersListController.PromptType.BOT_OPTION)
            return
        }
        promptManager.showFor(MembersListController.PromptType.BOT_OPTION) {
            it.layoutManager = LinearLayoutManager(it.context)
            it.addItemDecoration(
                dividerItemDecoration(
                    it.context,
                    margin = it.context.dip(51)
                )
            )
            val adapter = BaseListAdapter(DiffItemCallback<BotInputHint>())
            // Every row shows the selected bot's avatar, or an empty id if none is selected.
            val viewBinder: (RecyclerView.ViewHolder, BotInputHint, Int) -> Unit = { holder, item, _ ->
                val itemView = holder.itemView
                itemView.findViewById<ImageView>(R.id.avatar).let { avatar ->
                    ImageLoaders.userAvatarLoader().loadByUserId(
                        avatar.context,
                        selectedMember?.userId ?: "",
                        avatar
                    )
                }

                itemView.findViewById<TextView>(R.id.name).text = item.name
                itemView.findViewById<TextView>(R.id.detail).text = item.detail
            }
            // A tap appends the option's name after a separating space. For example, "@Bot x"
            // becomes "@Bot x name ". That edit triggers the throttled bot request again.
            val listener: (RecyclerView.ViewHolder, BotInputHint, Int) -> Unit = { _, item, _ ->
                promptManager.hideIfShowing(MembersListController.PromptType.BOT_OPTION)
                if (!mEditText.text.endsWith(" ")) {
                    mEditText.text.append(" ")
                }
                mEditText.text.append(item.name + " ")
            }
            adapter.item(R.layout.item_bot_input, viewBinder, onClick = listener)
            adapter.submitList(messages)
            it.adapter = adapter
        }
    }

    @SuppressLint("SetTextI18n")
    private fun showMentionList(members: List<Member>) {
        if (members.isEmpty()) {
            promptManager.hideIfShowing(MembersListController.PromptType.AT)
            return
        }
        promptManager.showFor(MembersListController.PromptType.AT) {
            it.layoutManager = LinearLayoutManager(it.context)
            it.addItemDecoration(
                dividerItemDecoration(
                    it.context,
                    margin = it.context.dip(51)
                )
            )
            val adapter = BaseListAdapter(DiffItemCallback<Member>())
            val viewBinder: (RecyclerView.ViewHolder, Member, Int) -> Unit = { holder, item, _ ->
                val itemView = holder.itemView
                if (item.userId == "@all") {
                    itemView.findViewById<RoundedImageView>(R.id.avatar)
                        .setImageResource(R.drawable.fc_ic_at_all)
                } else {
                    itemView.findViewById<RoundedImageView>(R.id.avatar).let { avatar ->
                        ImageLoaders.userAvatarLoader().loadByUserId(avatar.context, item.userId, avatar)
                    }
                }
                itemView.findViewById<TextView>(R.id.command).let {
                    // Bots get "@" plus their account as a suffix after the name.
                    val postfix = if (item.isBot) "@" + getAccountFromId(item.userId) else ""
                    it.text = RemarkManager.globalDisplayName(item.userId, item.displayName) + " " + postfix
                }
                itemView.findViewById<ImageView>(R.id.ic_enter).apply {
                    visibility = View.GONE
                }
                val isExternal = if (item.userId != "@all") {
                    !isSameDomain(
                        ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId,
                        item.userId
                    )
                } else false
                if (isExternal) {
                    itemView.findViewById<TextView>(R.id.external).let {
                        externalMark(it, item.userId)
                    }
                } else {
                    // Rows are recycled, so the external mark must be cleared explicitly.
                    itemView.findViewById<TextView>(R.id.external).text = ""
                }
            }
            // hasAt is read before the query is deleted. Then the text from the last @ up to the
            // cursor is removed. For example, "hi @zh|" loses positions 3..6 and becomes "hi ",
            // and insertMention adds "@Name ".
            val listener = { _: RecyclerView.ViewHolder, item: Member, _: Int ->

                val hasAt =
                    mEditText.text.startsWith("@") || mEditText.text.startsWith("＠")
                val last = max(
                    mEditText.text.lastIndexOf("@", mEditText.selectionStart),
                    mEditText.text.lastIndexOf("＠", mEditText.selectionStart)
                )
                val needDeleteAt = mEditText.selectionStart > 0 && last >= 0
                if (needDeleteAt) {
                    mEditText.text.delete(last, mEditText.selectionStart)
                }
                if (item.isBot && hasAt) {
                    selectedMember = item
                }
                insertMention(item.displayName, item.userId)
                promptManager.hideIfShowing(MembersListController.PromptType.AT)
            }
            adapter.item(R.layout.item_command, viewBinder, onClick = listener)
            adapter.submitList(members)
            it.adapter = adapter
        }
    }

    /**
     * A direct room yields an empty list, so no mention list appears.
     */
    private fun loadMentionCandidates(): List<Member> {
        val all = ArrayList<Member>()

        if (!mRoom.state.is_direct) {
            // "@all" is offered when it is not restricted to admins, or when the user's power
            // level is exactly 100.
            if (!mRoom.state.powerLevels.only_admin_can_at_all
                || mRoom.state.powerLevels.getUserPowerLevel(mUserId) == 100
            ) {
                Member(
                    "@all",
                    roomActivity.getString(R.string.at_all),
                    false,
                    "syr"
                ).let {
                    all.add(it)
                }
            }
            // The current user is excluded. A member is treated as a bot when their account
            // contains "bot".
            mRoom.joinedMembers.filter { it.userId != mUserId }.map {
                Member(
                    it.userId,
                    it.getName(mRoom.dataHandler),
                    getAccountFromId(it.userId).contains("bot"),
                    CharacterParser.getInstance().getSpellingPrefix(it.getName(mRoom.dataHandler))
                )
            }.let {
                all.addAll(it)
            }
        }
        // Bots come first, then "@all", then everyone else, with ties sorted by HanZiComparator on
        // display name. Comparing a bot with "@all" gives false.compareTo(true) = -1, so the bot
        // comes first.
        return all.sortedWith(ChainedComparator(AllFirstComparator(BotFirstComparator()), HanZiComparator()))
    }

    /**
     * This applies the member comparator first and falls back to comparing display names only on a
     * tie.
     */
    private class ChainedComparator(
        private val first: Comparator<Member>,
        private val second: Comparator<String>
    ) : Comparator<Member> {

        override fun compare(p0: Member, p1: Member): Int {
            val result = first.compare(p0, p1)
            return if (result == 0) {
                second.compare(p0.displayName, p1.displayName)
            } else {
                result
            }
        }
    }

    private class BotFirstComparator : Comparator<Member> {

        override fun compare(p0: Member, p1: Member): Int {
            // The arguments are swapped, so a true isBot sorts before a false one.
            return p1.isBot.compareTo(p0.isBot)
        }
    }

    private class AllFirstComparator(private val first: Comparator<Member>) : Comparator<Member> {

        override fun compare(p0: Member, p1: Member): Int {
            val result = first.compare(p0, p1)
            // Among members equal in bot status, "@all" sorts ahead.
            return if (result == 0) {
                (p1.userId == "@all").compareTo(p0.userId == "@all")
            } else {
                result
            }
        }
    }

    /**
     * The hint shows only when a tip exists and the trimmed text is exactly "@" plus the bot's
     * name. Typing any argument hides it.
     */
    private fun refreshTipView() {
        if (tipMessage.isNullOrEmpty() || mEditText.text.toString()
                .trim() != "@${selectedMember?.displayName}"
        ) {
            inputHint.visibility = View.GONE
            inputHint.text = null
            return
        }

        inputHint.visibility = View.VISIBLE
        inputHint.text = tipMessage
        // The hint is placed just past the measured text width plus 3dp, so it reads as trailing
        // the typed command.
        val width = mEditText.paint.measureText(mEditText.text.toString()) + roomActivity.dip(3)
        (inputHint.layoutParams as ViewGroup.MarginLayoutParams).apply {
            // Both start and left margins are set so the offset applies in either layout
            // direction.
            marginStart = width.toInt()
            leftMargin = width.toInt()
        }
        inputHint.requestLayout()
    }

    fun insertMention(name: String, userId: String) {
        mentionedUsers[name] = userId
        mEditText.text.insert(mEditText.selectionStart, "@$name ")
        roomActivity.window.decorView.postDelayed({
            EmoticonsKeyboardUtils.openSoftKeyboard(mEditText)
        }, 200)
    }

    /**
     * An empty name returns from the whole function. Later names are skipped and the keyboard is
     * not reopened.
     */
    fun insertMentions(nameList: ArrayList<String>?, idList: ArrayList<String>) {
        nameList ?: return
        nameList.forEachIndexed { index, name ->
            if (TextUtils.isEmpty(name)){
                return
            }

            // An id is recorded only when idList has an entry at the same index.
            if (idList.size > index) {
                mentionedUsers[name] = idList[index]
            }
            // An empty field gets a leading "@" before the name. Otherwise the name is inserted without a leading "@",
            // and each non-final name is followed by " @" for the next one.
            if (TextUtils.isEmpty(mEditText.text)) {
                // For example, with an empty field and names ["A", "B"], the first pass appends
                // "@A @". The field is no longer empty, so "B " is inserted, giving "@A @B ".
                mEditText.append(if (index == nameList.size - 1) "@$name " else "@$name @")
            } else {
                if (index == nameList.size - 1) {
                    mEditText.text.insert(mEditText.selectionStart, "$name ")
                } else {
                    mEditText.text.insert(mEditText.selectionStart, "$name @")
                }
            }

        }

        // The delayed post gives the inserted text time to settle before the keyboard opens.
        roomActivity.window.decorView.postDelayed({
            EmoticonsKeyboardUtils.openSoftKeyboard(mEditText)
        }, 200)
    }

    // If a name has been already inserted.
    // delete the name as a whole when the delete key is pressed
    override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
        // Only the key-down of delete is handled. The key-up and other keys pass through.
        if (keyCode == KeyEvent.KEYCODE_DEL && event.action == KeyEvent.ACTION_DOWN) {
            var selectionEnd = mEditText.text.toString()
            val cursor = mEditText.selectionEnd
            // The last @ of either width at or before the cursor marks the candidate mention.
            val start = max(
                selectionEnd.lastIndexOf("@", cursor),
                selectionEnd.lastIndexOf("＠", cursor)
            )
            if (start >= 0 && cursor > start) {
                // The text between the @ and the cursor is trimmed, so a trailing space after the
                // name still matches.
                selectionEnd = selectionEnd.substring(start + 1, cursor).trim()
                if (mentionedUsers.containsKey(selectionEnd)) {
                    // For example, in "hi @Ann " with the cursor at 8, the range 3..8 is removed
                    // and "Ann" is forgotten.
                    mEditText.text.delete(start, cursor)
                    mentionedUsers.remove(selectionEnd)
                    // Returning true consumes the key, so the default single-character delete does
                    // not also run.
                    return true
                }
            }
        }
        return false
    }

    /**
     * An error is logged and replaced with an empty never-ending stream. A failed request then
     * ends only that request, and the outer subscription keeps running.
     */
    private object BotInputErrorHandler : Function<Throwable, Observable<BotInputRsp>> {
        override fun apply(t: Throwable): Observable<BotInputRsp> {
            Log.e("RemindHelper", "getBotInput", t)
            return Observable.never()
        }
    }

    /**
     * This logs errors that reach the subscriber. By Rx rules, such an error ends the bot-input
     * subscription.
     */
    private object BotInputErrorLogger : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            Log.e("RemindHelper", "getBotInput", t)
        }
    }
}
