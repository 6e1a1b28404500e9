/*
 * Offers slash-command suggestions for a bot chat while the user types. A button inserts "/" and
 * is visible only while the field is empty. Each text change, bound to the activity until DESTROY,
 * is matched against the command list. showCommands then either fills the COMMAND prompt of the
 * MembersListController with clickable rows or hides it.
 */
package com.syvonix.finochatmessage.capture

import android.annotation.SuppressLint
import android.graphics.Color
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.syvonix.finochat.components.recyclerview.BaseAdapter
import com.syvonix.finochat.components.recyclerview.dividerItemDecoration
import com.syvonix.finochat.components.recyclerview.item
import com.syvonix.finochat.components.text.SpannableContext
import com.syvonix.finochat.repository.image.loader.ImageLoaders
import com.syvonix.finochatmessage.R
import com.syvonix.finochatmessage.chat.ui.RoomActivity
import com.syvonix.finochatmessage.model.convo.Command
import com.jakewharton.rxbinding2.widget.textChanges
import com.makeramen.roundedimageview.RoundedImageView
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent

import io.reactivex.android.schedulers.AndroidSchedulers

import org.jetbrains.anko.dip

class CommandSuggester(
    private val roomActivity: RoomActivity,
    private val promptManager: MembersListController,
    private val editText: EditText,
    private val commandButton: ImageView,
    private val botId: String,
    private val commands: List<Command>
) {


    init {
        commandButton.visibility = if (editText.text.isEmpty()) View.VISIBLE else View.GONE
        // Typing "/" this way fires a text change that matches every command with a non-empty
        // name, since each "/"+command contains "/".
        commandButton.setOnClickListener { editText.setText("/");editText.setSelection(editText.text.length) }
        editText.textChanges().skipInitialValue()
            .filter {
                // Changes go through only while roomActivity.isHistoryLoaded is false.
                !roomActivity.isHistoryLoaded
            }
            .bindUntilEvent(roomActivity, ActivityEvent.DESTROY)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { text ->
                commandButton.visibility = if (text.isEmpty()) View.VISIBLE else View.GONE
                // A "/" anywhere in the text starts matching; text without one closes the prompt.
                if (text.contains("/")) {
                    val filteredCommands = commands.filter {
                        val cs = "/" + it.command
                        // A command matches when "/"+command contains the whole text, so "/he"
                        // matches "help" but "x/he" matches nothing; the exact text "/help" is
                        // left out so a finished command is not offered again.
                        cs.contains(text) && cs != text.toString()
                    }
                    showCommands(filteredCommands)
                } else {
                    promptManager.hideIfShowing(MembersListController.PromptType.COMMAND)
                }

            }
    }


    @SuppressLint("SetTextI18n")
    fun showCommands(commands: List<Command>) {
        // An empty match list closes the prompt instead of showing an empty list.
        if (commands.isEmpty()) {
            promptManager.hideIfShowing(MembersListController.PromptType.COMMAND)
            return
        }
        // Each call sets up the prompt's RecyclerView again: a vertical layout, a divider inset by
        // 51 dp and a new adapter.
        promptManager.showFor(MembersListController.PromptType.COMMAND) { it.apply {
            layoutManager = LinearLayoutManager(context)
            addItemDecoration(
                dividerItemDecoration(
                    context,
                    margin = context.dip(51)
                )
            )
            val adapter = BaseAdapter<Command>()
            // Clicking a row closes the prompt and replaces the text with "/"+command, with the
            // cursor at the end.
            adapter
                .item(R.layout.item_command, {
                    BaseAdapter.ViewHolder(it)
                }, { item, i ->
                    itemView.findViewById<RoundedImageView>(R.id.avatar).run {
                        val avatarLoader = ImageLoaders.userAvatarLoader()
                        // Every row shows the avatar of botId, not an image per command.
                        avatarLoader.loadByUserId(context, botId, this)
                    }
                    itemView.findViewById<TextView>(R.id.command).text =
                        SpannableContext().run {
                            var color = Color.parseColor("#4285f4")
                            // The "/"+command part is coloured and is followed by a space and the
                            // description.
                            span(ForegroundColorSpan(color), "/" + item.command)
                                .plus(" " + item.description)
                        }

                }, onItemClick = { item, position ->
                    promptManager.hideIfShowing(MembersListController.PromptType.COMMAND)
                    editText.setText("/" + item.command)
                    editText.setSelection(editText.text.length)
                })
            adapter.setData(commands)
            this.adapter = adapter
        } }
    }
}
