/*
 * Binds one tag row in a RecyclerView: the tag name with its member count, a comma-joined list of
 * member remarks, a system tip for type 2 tags, and a checkbox reflecting whether the tag is in
 * the callback's selected set. Clicking the row toggles selection. Adding a tag is first checked
 * off the main thread against a member limit. Each change posts an OrdinaryTagsAdaptersChanged
 * event carrying the fragment type. onBind needs a non-null callback that is also a BaseActivity.
 */
package com.syvonix.finochat.finocontacts.contact.tags.ordinary.model

import android.app.Activity
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.syvonix.finochat.finocontacts.R
import com.syvonix.finochat.finocontacts.contact.tags.manager.views.TagManagerActivity
import com.syvonix.finochat.finocontacts.contact.tags.ordinary.views.TagsTypesActivity
import com.syvonix.finochat.finocontacts.contact.tags.preview.view.TagsUsersPreviewActivity
import com.syvonix.finochat.model.tags.TagResult
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.repository.eventbus.RxBus

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import com.trello.rxlifecycle2.kotlin.bindToLifecycle

class TagInfoViewHolder(
    view: View,
    private val activity: Activity,
    private val callback: TagsCallback?,
    private val fragmentType: String
) : RecyclerView.ViewHolder(view) {
    /**
     * Set only from code: from membership in callback.date when bound, and by the click handler
     * after a remove or an accepted add.
     */
    private val checkBox = view.findViewById<CheckBox>(R.id.check_box)

    //标签名与人数
    private val name: TextView = view.findViewById(R.id.name)

    //成员备注
    private val summary: TextView = view.findViewById(R.id.summary)

    //设置标签的图标
    private val icon: ImageView = view.findViewById(R.id.icon)

    //系统提示，type 为 2 时显示
    private val tip: TextView = view.findViewById(R.id.sysTip)

    fun onBind(tagResult: TagResult) {
        // A tag "Friends" with 3 members shows "Friends(3)"; a null tag with a null result shows
        // "(0)".
        val sb = StringBuilder(tagResult.tag ?: "")
        sb.append("(")
            .append(tagResult.result?.size ?: 0)
            .append(")")
        name.text = sb.toString()
        tip.visibility = if (tagResult.type == 2) View.VISIBLE else View.GONE
        // Cleared before filling because holders are reused; without it, a row with no members
        // would keep the previous row's remarks.
        summary.text = ""
        tagResult.result?.run {
            if (this.isNotEmpty()) {
                val summaryBuilder = StringBuilder()
                forEach { tagUser ->
                    summaryBuilder.append(tagUser.remark).append("，")
                }
                // Drops the trailing full-width comma: remarks A and B build "A，B，" and end as
                // "A，B". The list is non-empty here, so there is always a comma to drop.
                summaryBuilder.deleteCharAt(summaryBuilder.length - 1)
                summary.text = summaryBuilder
            }
        }
        // `!!` throws if the holder was built with a null callback.
        callback!!.run {
            val oriSet = this.date
            if (oriSet.isEmpty()) {
                checkBox.isChecked = false
            } else {
                // Membership is checked on the io scheduler and applied on the main thread.
                // bindToLifecycle stops delivery once the activity reaches its matching lifecycle
                // end. The cast throws if the callback is not a BaseActivity.
                Observable.just(oriSet).bindToLifecycle(callback as BaseActivity)
                    .map { it.contains(tagResult) }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        checkBox.isChecked = it
                    }
            }
            itemView.setOnClickListener {
                // Unchecking removes the tag at once, with no limit check.
                if (checkBox.isChecked) {
                    checkBox.isChecked = false
                    callback.onRemoved(tagResult)
                    RxBus.post(OrdinaryTagsAdaptersChanged(fragmentType))
                } else {
                    // Works on a copy so the candidate tag is never put into the callback's own
                    // set. That set only changes through onAdded, once the limit check passes.
                    val oriSet = this.date.clone() as HashSet<TagResult>
                    Observable.just(oriSet).bindToLifecycle(callback as BaseActivity)
                        .map {
                            it.add(tagResult)
                            // Counts distinct users, not tags: tags with members {a,b} and {b,c}
                            // give 3, because the shared member counts once.
                            getFcidSet(it).size
                        }
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { size ->
                            if (size > TagsTypesActivity.getSavedType()) {
                                // Over the limit, the box stays unchecked and nothing is posted.
                                // The toast says the member count exceeds the limit.
                                Toast.makeText(itemView.context, "人数超过限制", Toast.LENGTH_SHORT)
                                    .show()
                            } else {
                                checkBox.isChecked = true
                                callback.onAdded(tagResult)
                                RxBus.post(OrdinaryTagsAdaptersChanged(fragmentType))
                            }
                        }
                }
            }
            // Custom tags always open the editor. In TYPE_ALL only type 1 tags open the editor and
            // others open a preview. System tags always open a preview.
            when (fragmentType) {
                "TYPE_CUST" -> {
                    icon.setOnClickListener {
                        TagManagerActivity.startEdit(
                            activity,
                            tagResult.tag ?: "",
                            tagResult.result,
                            callback.getRequestCode()
                        )
                    }
                }
                "TYPE_ALL" -> {
                    if (tagResult.type == 1) {
                        icon.setOnClickListener {
                            TagManagerActivity.startEdit(
                                activity,
                                tagResult.tag ?: "",
                                tagResult.result,
                                callback.getRequestCode()
                            )
                        }
                    } else {
                        icon.setOnClickListener {
                            // The preview opens only when the tag's member list is non-null.
                            tagResult.result?.run {
                                TagsUsersPreviewActivity.start(
                                    activity,
                                    this,
                                    tagResult.tag
                                )
                            }
                        }
                    }
                }
                "TYPE_SYSTEM" -> {
                    icon.setOnClickListener {
                        tagResult.result?.run {
                            TagsUsersPreviewActivity.start(
                                activity,
                                this,
                                tagResult.tag
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Gathers each member's toFcid across all given tags. Null or blank ids are dropped, so the
     * later `!!` cannot fail, and the HashSet removes duplicates.
     */
    private fun getFcidSet(set: HashSet<TagResult>): MutableSet<String> {
        val resultSet = HashSet<String>()
        set.forEach {
            it.result?.run {
                map { user ->
                    user.toFcid
                }.filterNot {
                    it.isNullOrBlank()
                }.forEach {
                    resultSet.add(it!!)
                }
            }
        }
        return resultSet
    }
}
