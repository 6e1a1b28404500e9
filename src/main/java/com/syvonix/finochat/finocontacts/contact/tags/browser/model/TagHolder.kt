/*
 * Binds one contact tag row in a RecyclerView. The row shows the tag name with its member count
 * and the remarks of up to eight members. A tap opens the tag editor. A touch listener records
 * where the finger went down so that a long press can open an edit/delete popup menu at that spot.
 * Delete calls the contacts API, shows a toast with the result, and on success asks the host
 * activity to refresh if it implements TagsBrowserCallback.
 */
package com.syvonix.finochat.finocontacts.contact.tags.browser.model

import android.graphics.PointF
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView
import com.syvonix.finochat.components.utils.asyncIO
import com.syvonix.finochat.finocontacts.R
import com.syvonix.finochat.finocontacts.api.ContactsApiProvider
import com.syvonix.finochat.finocontacts.contact.tags.manager.views.TagManagerActivity
import com.syvonix.finochat.model.tags.TagResult
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.services.ServiceFactory

class TagHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val name = itemView.findViewById<TextView>(R.id.name)
    private val summary: TextView = itemView.findViewById(R.id.summary)
    // Last touch-down position, used to place the long-press menu
    internal val point = PointF()

    fun onBind(activity: BaseActivity, tag: TagResult) {
        // The format arguments are the tag name, or empty when null, and the member count, or 0
        // when the list is null.
        name.text = activity.getString(R.string.finocontacts_tag_holder_tag_name, tag.tag
                ?: "", tag.result?.size ?: 0)
        // Cleared first because holders are recycled and the loop below appends.
        summary.text = ""
        // Takes at most eight members; each remark is trimmed and followed by a space, and a null
        // remark contributes only the space.
        tag.result?.take(8)?.forEach {
            summary.append((it.remark?.trim()?.toString() ?: "") + " ")
        }
        itemView.setOnClickListener {
            TagManagerActivity.startEdit(activity, tag.tag ?: "", tag.result, 512)
        }
        itemView.setOnTouchListener { _, event ->
            if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                point.set(event.x, event.y)
            }
            // Returning false lets the click and long-click listeners still fire.
            false
        }
        itemView.setOnLongClickListener {
            val location = IntArray(2)
            itemView.getLocationInWindow(location)
            // Moves the view-local touch point into window coordinates in place, for example (10,
            // 20) in a row at window (0, 300) becomes (10, 320); the next ACTION_DOWN resets it.
            point.offset(location[0].toFloat(), location[1].toFloat())
            // Zero-sized view at the touch point serves as the popup's anchor
            val anchor = View(activity)
            val content = activity.findViewById<ViewGroup>(android.R.id.content)
            anchor.layoutParams = ViewGroup.LayoutParams(0, 0)
            content.addView(anchor)
            val contentLocation = IntArray(2)
            content.getLocationInWindow(contentLocation)
            // Subtracting the content view's window offset gives coordinates inside the content
            // view, so with content at (0, 75) the anchor sits at (10, 245).
            anchor.x = point.x - contentLocation[0]
            anchor.y = point.y - contentLocation[1]
            val popup = PopupMenu(activity, anchor, Gravity.CENTER)
            // Removes the temporary anchor so anchors do not pile up in the content view.
            popup.setOnDismissListener {
                content.removeView(anchor)
            }
            popup.menuInflater.inflate(R.menu.menu_tags, popup.menu)
            popup.setOnMenuItemClickListener {
                when (it.itemId) {
                    R.id.tags_edit ->
                        TagManagerActivity.startEdit(activity, tag.tag
                                ?: "", tag.result, 512)
                    R.id.tags_delete ->
                        tag.tag?.let { tagName ->
                            val userId = ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId
                            ContactsApiProvider.api
                                    .deleteTag(userId, tagName)
                                    .asyncIO()
                                    .subscribe({
                                        val code = it.code()
                                        // Any status outside 200–299 is treated as a failure.
                                        if (code !in 200..299) {
                                            Toast.makeText(activity, "删除失败", Toast.LENGTH_SHORT).show()
                                        } else {
                                            Toast.makeText(activity, "删除成功", Toast.LENGTH_SHORT).show()
                                        if (activity is TagsBrowserCallback) {
                                            // Lets the host reload the list after a successful
                                            // delete.
                                            activity.onRefresh()
                                        }
                                    }}, {
                                        Toast.makeText(activity, "删除失败", Toast.LENGTH_SHORT).show()
                                    })

                        }
                }
                // Returns true to mark every menu item click as handled.
                true
            }
            popup.show()
            // Consuming the long press stops a normal click from firing after it.
            true
        }
    }

}
