/*
 * Binds one row of a tag search list, showing the tag name with its member count, the members'
 * remarks joined into a summary, and a checkbox that mirrors whether the tag is in the caller's
 * `selected` list. Tapping the row flips the checkbox and adds or removes the tag in that same
 * list in place, so the caller reads `selected` afterwards to learn what was picked. The icon
 * opens the tag editor, passing `requestCode`, for type 1 tags, and a member preview for every
 * other type.
 */
package com.syvonix.finochat.finocontacts.contact.tags.search.tags.model

import android.app.Activity
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.syvonix.finochat.finocontacts.R
import com.syvonix.finochat.finocontacts.contact.tags.manager.views.TagManagerActivity
import com.syvonix.finochat.finocontacts.contact.tags.preview.view.TagsUsersPreviewActivity
import com.syvonix.finochat.model.tags.TagResult
import com.syvonix.finochat.modules.base.BaseActivity

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import com.trello.rxlifecycle2.kotlin.bindToLifecycle

class TagsSearcherViewHolder(
    view: View,
    private val activity: Activity,
    private val requestCode: Int,
    private val selected: ArrayList<TagResult>?
) :
    RecyclerView.ViewHolder(view) {

    private val checkBox: CheckBox = view.findViewById(R.id.check_box)
    private val name: TextView = view.findViewById(R.id.name)
    private val summary: TextView = view.findViewById(R.id.summary)
    private val icon: ImageView = view.findViewById(R.id.icon)
    private val tip: TextView = view.findViewById(R.id.sysTip)

    fun onBind(tagResult: TagResult) {
        // Builds "tag(count)", so tag "Team" with 3 users shows "Team(3)"; a null tag gives an
        // empty name and a null result gives a count of 0.
        name.text = StringBuilder(tagResult.tag ?: "").append("(")
            .append(tagResult.result?.size ?: 0).append(")")
            .toString()
        // Only type 2 tags show the tip view.
        tip.visibility = if (tagResult.type == 2) View.VISIBLE else View.GONE

        val result = tagResult.result
        // A null or empty result sets the summary to empty, so a recycled holder doesn't show the
        // previous row's members.
        if (result != null && result.isNotEmpty()) {
            val userText = StringBuilder()
            for (user in result) {
                userText.append(user.remark).append("，")
            }
            // The non-empty check above guarantees at least one separator to drop, so remarks A
            // and B end as "A，B".
            userText.deleteCharAt(userText.lastIndex)

            summary.text = userText
        } else {
            summary.text = ""
        }

        // Membership is tested with `contains`, which relies on TagResult equality, off the main
        // thread, and the checkbox is set on the main thread; the subscription is bound to the
        // activity's lifecycle, which requires `activity` to be a BaseActivity.
        if (selected != null && selected.isNotEmpty()) {
            // bound to the activity lifecycle
            Observable.just(selected).bindToLifecycle(activity as BaseActivity)
                .map { it.contains(tagResult) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<Boolean> { checkBox.isChecked = it })
        } else {
            checkBox.isChecked = false
        }

        // The listener is set again on every bind so it captures this row's tagResult; when
        // `selected` is null only the checkbox flips.
        itemView.setOnClickListener {
            if (checkBox.isChecked) {
                checkBox.isChecked = false
                selected?.remove(tagResult)
            } else {
                checkBox.isChecked = true
                selected?.add(tagResult)
            }
        }

        // Both branches set a listener, so a recycled holder never keeps the other branch's
        // action.
        if (tagResult.type == 1) {
            icon.setOnClickListener {
                val tag = tagResult.tag ?: ""
                TagManagerActivity.startEdit(activity, tag, tagResult.result, requestCode)
            }
        } else {
            icon.setOnClickListener {
                if (tagResult.result != null) {
                    TagsUsersPreviewActivity
                        .start(activity, tagResult.result, tagResult.tag)
                }
            }
        }

    }

}
