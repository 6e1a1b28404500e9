/*
 * Handles slash-command input in a room's EditText. While the text starts with "/", it fetches the
 * room's commands and caches them, shows matching completions in a GLOBAL_COMMAND prompt, and
 * tracks an exact match as selectedCommand. A second text watcher, debounced by one second, sends
 * a selected Href command with parameters parsed from the text and lists Input-type results in a
 * COMMAND_INPUT prompt. tryDispatchSelectedCommand sends other non-Message commands at once, and
 * picking a result row sends its content as an m.room.message. selectedCommand is shared by both
 * watchers, the click handlers and dispatch, so its value at each moment decides which path runs.
 */
package com.syvonix.finochatmessage.capture

import android.annotation.SuppressLint
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import com.syvonix.finochat.components.recyclerview.BaseAdapter
import com.syvonix.finochat.components.recyclerview.dividerItemDecoration
import com.syvonix.finochat.components.recyclerview.item
import com.syvonix.finochat.components.utils.asyncIO
import com.syvonix.finochat.utils.Log
import com.syvonix.finochatmessage.R
import com.syvonix.finochatmessage.chat.convoui.CommandService
import com.syvonix.finochatmessage.chat.ui.RoomActivity
import com.syvonix.finochatmessage.model.command.Command
import com.syvonix.finochatmessage.model.command.DispatchCommandContent
import com.syvonix.finochatmessage.model.command.OperateType
import com.syvonix.finochatmessage.model.command.ReturnType
import com.jakewharton.rxbinding2.widget.textChanges
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import org.jetbrains.anko.dip

@SuppressLint("CheckResult")
class GlobalCommandHelper(private val roomActivity: RoomActivity,
                          private val promptManager: MembersListController,
                          private val mEditText: EditText,
                          inputHint: TextView,
                          private val roomId: String,
                          private val sessionId: String?) {
    private val commandManager = CommandService()
    /**
     * Null until the first successful fetch; after that, loadCommands completes at once without
     * fetching again.
     */
    private var commands: List<Command>? = null
    /**
     * Holds the command whose "/name" equals the first word typed or the one tapped in the prompt;
     * it is null when the text does not start with "/", and after a dispatch or a result pick.
     */
    private var selectedCommand: Command? = null //选中

    init {
        mEditText.textChanges()
                .skipInitialValue()
                .filter { !roomActivity.isHistoryLoaded }
                .bindUntilEvent(roomActivity, ActivityEvent.DESTROY)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { text ->
                    if (text.startsWith("/")) {
                        // The first word ends at the first space, or at the end of the text if
                        // there is none: for "/vote a b" the index is 5, so command is "/vote".
                        val commandStartIndex = text.indexOf(" ").let { index ->
                            if (index == -1) text.length else index
                        }

                        // 1. 这是一个命令的开头, 能补全的命令才显示
                        val command = text.subSequence(0, commandStartIndex).toString()
                        // The lookup uses the cached list from before this keystroke, so on the
                        // first keystroke commands is still null and nothing is selected.
                        selectedCommand = commands?.find { "/" + it.command == command } // 选中与输入一致的命令

                        // Runs once the list is ready; after a failed fetch this never fires, and
                        // commands stays null so the next keystroke fetches again.
                        loadCommands().subscribe {
                            showCommands(commands!!.filter {
                                val commandWithSlash = "/" + it.command
                                // Only strict extensions of the whole text are offered: "/vo"
                                // offers "/vote", but "/vote" or "/vote x" yields an empty list,
                                // which hides the prompt.
                                commandWithSlash.startsWith(text) && commandWithSlash != text.toString()
                            })
                        }
                    } else {
                        // 2. 没有输入命令，隐藏提示
                        selectedCommand = null
                        promptManager.hideIfShowing(MembersListController.PromptType.GLOBAL_COMMAND)
                    }
                }

        // Acts only while an Href command is selected and after one second without typing. The
        // selection is checked again on the main thread because it may have been cleared during
        // the wait.
        mEditText.textChanges()
                .skipInitialValue()
                .filter { !roomActivity.isHistoryLoaded }
                .filter { selectedCommand != null && selectedCommand!!.operateType == OperateType.Href.value }
                .debounce(1000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .filter { selectedCommand?.operateType == OperateType.Href.value }
                .map { selectedCommand!! to buildParamValues() }
                .observeOn(Schedulers.io())
                .flatMap { (command, params) -> commandManager.sendCommand(command, roomId, params).toObservable() }
                .asyncIO()
                .subscribe({
                    // Input results become a list of dispatch choices; errors from this pipeline
                    // are only logged by QueryErrorLogger.
                    when (it.returnType) {
                        ReturnType.Input.value -> {
                            showDispatchContents(it.contents)
                        }
                        ReturnType.Keyboard.value -> {
                            // 键盘类型的结果在此不处理
                        }
                    }
                }, QueryErrorLogger.instance)
    }

    /**
     * Removes "/name" from the text, splits on spaces and newlines, and drops empty pieces, then
     * pairs the pieces with parameters by position. For "/vote a" with params x and y this gives
     * {x=a, y=""}; words beyond the parameter count are dropped. selectedCommand must be non-null.
     */
    private fun buildParamValues(): Map<String, String> {
        val text = mEditText.text
        val parts = text.removePrefix("/" + selectedCommand!!.command)
                .split(" ", "\n")
                .filterNot { it.isEmpty() }
        // 填充缺省的参数为空字符串
        return selectedCommand!!.params.mapIndexed { index, commandParam -> commandParam.name to parts.getOrElse(index) { "" } }.toMap()
    }

    /**
     * Completes at once when the list is cached; otherwise it fetches and stores the list on
     * success.
     */
    private fun loadCommands(): Completable {
        return if (commands != null) {
            Completable.complete()
        } else {
            commandManager.getCommands(roomId, sessionId).asyncIO()
                    .doOnSuccess { commands = it }
                    .onErrorResumeNext(EmptyOnErrorMapper.instance)
                    .toCompletable()
        }
    }

    //展示可选命令
    @SuppressLint("SetTextI18n")
    fun showCommands(commands: List<Command>) {
        // An empty match list hides the prompt instead of showing an empty one.
        if (commands.isEmpty()) {
            promptManager.hideIfShowing(MembersListController.PromptType.GLOBAL_COMMAND)
        } else {
            // Each call configures the prompt's RecyclerView with a new layout manager, divider
            // and adapter.
            promptManager.showFor(MembersListController.PromptType.GLOBAL_COMMAND) { it.apply {
                layoutManager = LinearLayoutManager(context)
                addItemDecoration(dividerItemDecoration(context, margin = context.dip(51)))
                val adapter = BaseAdapter<Command>()
                // Tapping a row selects it and writes "/name " with a trailing space, then moves
                // the cursor to the end. The first watcher sees that text, keeps the same
                // selection and finds no strict extension, so the prompt stays hidden.
                adapter.item(R.layout.item_command, CommandItemBinder.instance, clickTo = { data, _ ->
                    //选中
                    selectedCommand = data
                    promptManager.hideIfShowing(MembersListController.PromptType.GLOBAL_COMMAND)
                    mEditText.setText("/${data.command} ")
                    mEditText.setSelection(mEditText.text.length)
                })
                adapter.setData(commands)
                this.adapter = adapter
            } }
        }
    }

    /**
     * Returns true when a command other than a Message command is selected and false otherwise.
     * Href commands are left to the debounced watcher; any other such command is sent at once with
     * the parameters parsed from the text.
     */
    fun tryDispatchSelectedCommand(): Boolean {
        if (selectedCommand != null && selectedCommand?.operateType != OperateType.Message.value) {
            if (selectedCommand?.operateType == OperateType.Href.value) {
                return true
            }
            //检测到是细化命令，立刻执行
            commandManager.sendCommand(selectedCommand!!, roomId, buildParamValues())
                    .asyncIO()
                    .subscribe({
                        // On success, the selection and text are cleared before any Input-type
                        // results are shown.
                        Toast.makeText(roomActivity, "命令执行成功", Toast.LENGTH_SHORT).show()
                        selectedCommand = null
                        mEditText.setText(null)
                        when (it.returnType) {
                            ReturnType.Input.value -> {
                                showDispatchContents(it.contents)
                            }
                            ReturnType.Keyboard.value -> {
                                // 键盘类型的结果在此不处理
                            }
                        }
                    }, {
                        // On failure, the selection and typed text are kept; only a toast and a
                        // log entry result.
                        Toast.makeText(roomActivity, "执行失败", Toast.LENGTH_SHORT).show()
                        Log.e("GlobalCommandHelper", "dispatchCommand", it)
                    })
            return true
        }
        return false
    }

    @SuppressLint("SetTextI18n")
    fun showDispatchContents(contents: List<DispatchCommandContent>) {
        // Empty contents hide the COMMAND_INPUT prompt.
        if (contents.isEmpty()) {
            promptManager.hideIfShowing(MembersListController.PromptType.COMMAND_INPUT)
        } else {
            promptManager.showFor(MembersListController.PromptType.COMMAND_INPUT) { it.apply {
                layoutManager = LinearLayoutManager(context)
                addItemDecoration(dividerItemDecoration(context, margin = context.dip(51)))
                val adapter = BaseAdapter<DispatchCommandContent>()
                // Picking a row clears the selection and text, then sends the row's content as an
                // m.room.message if the activity has a send service.
                adapter.item(R.layout.item_command, DispatchItemBinder.instance, clickTo = { data, _ ->
                    selectedCommand = null
                    promptManager.hideIfShowing(MembersListController.PromptType.COMMAND_INPUT)
                    mEditText.setText(null)
                    roomActivity.messageSendService?.send("m.room.message", data.content)
                })
                adapter.setData(contents)
                this.adapter = adapter
            } }
        }
    }

    companion object
}
