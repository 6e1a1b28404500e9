/*
 * Runs a confirm-then-delete flow for one space file when invoked, so it fits wherever a
 * no-argument callback is expected. The dialog's delete button chooses a server call by space
 * type. In the public space it only clears the file's public flag. In any other space it deletes
 * the file on the server and, on success, removes it from the local database and the optional
 * adapter. Both paths report the outcome with a toast and can post SpaceFileRefreshEvent so the
 * affected lists reload.
 */
package com.syvonix.finochat.netdisk

import android.app.Activity
import android.app.AlertDialog
import android.graphics.Color
import com.syvonix.finochat.components.utils.asyncIO
import com.syvonix.finochat.model.space.PublicFile
import com.syvonix.finochat.model.space.SpaceFile
import com.syvonix.finochat.model.space.SpaceType
import com.syvonix.finochat.netdisk.adapter.SpaceFileAdapter
import com.syvonix.finochat.netdisk.api2.netdiskApi
import com.syvonix.finochat.repository.DbService
import com.syvonix.finochat.repository.eventbus.SpaceFileRefreshEvent
import com.syvonix.finochat.rest.baseNetDiskApi
import com.syvonix.finochat.utils.Log
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import org.jetbrains.anko.alert
import org.jetbrains.anko.toast

internal class ConfirmDeleteFile(
    private val activity: Activity,
    private val type: SpaceType,
    private val file: SpaceFile,
    private val adapter: SpaceFileAdapter?,
    private val postRefresh: Boolean,
    private val onDeleted: (() -> Unit)?
) : () -> Unit {
    override fun invoke() {
        activity.alert("确认删除？", null) {
            positiveButton("删除") { _ ->
                if (type == SpaceType.Public) {
                    // Removing from the public space only clears the public flag
                    netdiskApi.setPublic(file.netdiskID, PublicFile(false))
                            .asyncIO()
                            .subscribe(Action {
                                // The local flag changes only after the server call succeeds, so a
                                // failed request leaves the file marked public.
                                file.public = false
                                activity.toast("删除成功")
                                SpaceFileRefreshEvent(SpaceType.Public).post()
                            }, Consumer<Throwable> {
                                activity.toast("删除失败")
                            })
                } else {
                    baseNetDiskApi.deleteFile(file.netdiskID)
                            .asyncIO()
                            .subscribe(Action {
                                // Local cleanup runs only on success; a failed delete leaves the
                                // database, adapter and event bus untouched.
                                DbService.daoSession.spaceFileDao.deleteByKey(file.netdiskID)
                                // The entry is looked up in the adapter by netdisk ID; when
                                // adapter is null or has no match, nothing is removed.
                                adapter?.findByNetdiskId(file.netdiskID)?.also { sf ->
                                    adapter?.removeFile(sf)
                                }
                                // A file that was also public shows in the public list, so that
                                // list is refreshed too. For example, deleting a public file from
                                // another space with postRefresh true posts two events.
                                if (file.public) {
                                    SpaceFileRefreshEvent(SpaceType.Public).post()
                                }
                                if (postRefresh) {
                                    SpaceFileRefreshEvent(type).post()
                                }
                                activity.toast("删除成功")
                                // The callback runs last, after the database, adapter and events
                                // have been updated.
                                onDeleted?.invoke()
                            }, Consumer<Throwable> {
                                Log.e("FileSpaceFragment", "Delete file", it)
                                activity.toast("删除失败")
                            })
                }
            }
            // Cancel sends no request.
            negativeButton(R.string.cancel) { }
        }.show()?.also { dialog ->
            (dialog as AlertDialog).apply {
                // Colouring is applied after show() and is skipped when show() returns null.
                getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.RED)
            }
        }
    }
}
