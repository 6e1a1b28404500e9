/*
 * Lets the user edit the tags attached to one contact, whose id arrives in the EXTRA_USER_ID
 * extra. onCreate wires the search list, the input field and the catalogue layout, then fetches
 * the contact's current tags as chips in flowLayout, and after that the full catalogue into
 * allTags. addedTagViews is the shared state: its keys are what gets saved, what is highlighted in
 * the catalogue and what search leaves out. Each chip's view tag holds a Boolean "armed" flag, so
 * a first click arms a chip and a second click removes it. saveTags sends the keys plus any
 * pending input and, on HTTP 200, returns the list as EXTRA_NEW_TAGS_LIST.
 */
package com.syvonix.finochat.finocontacts.contact.relationship.tags.views

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager

import com.syvonix.finochat.components.text.getMatchedString
import com.syvonix.finochat.components.utils.asyncIO
import com.syvonix.finochat.components.utils.onLoading
import com.syvonix.finochat.finocontacts.R
import com.syvonix.finochat.finocontacts.api.contacts.contactsApi
import com.syvonix.finochat.finocontacts.tags.adapter.SearchResultCallback
import com.syvonix.finochat.finocontacts.contact.relationship.tags.adapter.TagsSearchAdapter
import com.syvonix.finochat.model.tags.FriendTags
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.utility.utils.attrColor
import com.syvonix.utility.utils.showSoftInput
import com.syvonix.utility.views.LoadingDialog
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.concurrent.TimeUnit

import kotlin.LazyThreadSafetyMode.NONE

import kotlinx.android.synthetic.main.finocontacts_activity_friend_tags.*

import org.jetbrains.anko.alert
import org.jetbrains.anko.appcompat.v7.Appcompat
import org.gallarel.androidsdk.util.Log

class FriendTagsActivity : BaseActivity(), SearchResultCallback {

    /**
     * Set by every add or remove; decides whether back shows the save prompt and whether saveTags
     * calls the API at all.
     */
    private var hasChanges = false

    /**
     * Inflated in setupEditText without a parent and later attached as the last child of
     * flowLayout, after the chips.
     */
    private lateinit var editText: EditText

    private var selectedTextColor: Int = 0

    /**
     * Keys are trimmed tag text, and addTagView's containsKey check keeps them unique; the saved
     * list follows HashMap iteration order, not on-screen order.
     */
    private val addedTagViews = HashMap<String, TextView>()

    /**
     * Catalogue backing tagAdapter; loadAllTags only appends to it, and its indices are the
     * positions used by the adapter and the click listener.
     */
    private val allTags = arrayListOf<CharSequence>()

    private lateinit var tagAdapter: TagAdapter<CharSequence>

    private val toFcid by lazy(NONE) { intent.getStringExtra("EXTRA_USER_ID") }

    private val searchAdapter by lazy(NONE) { TagsSearchAdapter(this) }

    /**
     * The setup calls must run before loadFriendTags, because addTagView reads editText and
     * refreshSelectedTags reads tagAdapter, which are both lateinit.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.finocontacts_activity_friend_tags)
        initToolBar(toolbar)
        selectedTextColor = attrColor(this, R.attr.TP_color_normal)

        setupSearchResults()
        setupEditText()
        setupTagFlowLayout()

        loadFriendTags()
    }

    /**
     * Callback from the search list: hides the results, adds the picked tag as a chip and clears
     * the input.
     */
    override fun onItemSelected(selected: CharSequence) {
        searchContainer.visibility = View.GONE

        hasChanges = true
        addTagView(selected)
        resetInput()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_complete, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onBackPressed() {
        // Pending non-blank text counts as unsaved, since saveTags would add it; confirming saves
        // and cancelling discards.
        if (hasChanges || !editText.text.isBlank()) {
            alert(Appcompat, "是否保存修改？") {
                positiveButton(R.string.confirm) { saveTags() }
                negativeButton(R.string.cancel) { finish() }
            }.show()
        } else {
            finish()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
            R.id.complete -> saveTags()
        }
        // Returns true for every item, so the menu event is always consumed.
        return true
    }

    /**
     * Posting with a delay lets the layout settle before scrolling; with showKeyboard the input is
     * appended to flowLayout, focused, and the keyboard opens 200 ms later.
     */
    private fun scrollAndFocusInput(delay: Long = 500L, showKeyboard: Boolean = false) {
        scrollView.postDelayed({
            scrollView.fullScroll(View.FOCUS_DOWN)
            //强制将editText放在结尾，等scroll完成
            if (showKeyboard) {
                flowLayout.addView(editText)
                editText.requestFocus()
                scrollView.postDelayed({
                    showSoftInput(editText)
                }, 200L)
            }
        }, delay)
    }

    private fun addTagView(text: CharSequence, isSave: Boolean = false) {
        if (text.isBlank()) {
            return
        }

        // Duplicates are found by trimmed text, so " work " and "work" are the same tag.
        val trimmedStr = text.toString().trim()

        if (addedTagViews.containsKey(trimmedStr)) {
            editText.setText("")
            return
        }

        val tagView = layoutInflater.inflate(R.layout.finocontontacts_item_tags_create_label, flowLayout, false) as TextView
        tagView.text = trimmedStr
        // false means not armed for deletion.
        tagView.tag = false

        // Index 0 puts loaded tags at the front; -1 appends, and resetInput then moves the input
        // back to the end.
        val index = if (isSave) {
            0
        } else {
            -1
        }
        flowLayout.addView(tagView, index)
        addedTagViews[trimmedStr] = tagView
        refreshSelectedTags()

        // On the first click, any other armed chip is reset and this one gets " ×", the pressed
        // background and white text. On the second click the chip is removed and the catalogue
        // highlights are recomputed.
        tagView.setOnClickListener {
            if (it.tag as Boolean) {
                removeTagView(trimmedStr)
                val selectedIdx = allTags.mapIndexedNotNull { idx, tag ->
                    if (addedTagViews.containsKey(tag)) idx else null
                }.toSet()
                tagAdapter.setSelectedList(selectedIdx)
            } else {
                clearSelectionHighlight()
                tagView.text = "${tagView.text} ×"
                tagView.setBackgroundResource(R.drawable.fc_shape_file_tags_press)
                tagView.setTextColor(whiteColor)
                it.tag = true
            }
        }
    }

    private fun removeTagView(trimmedStr: String) {
        hasChanges = true
        // Removing the key also detaches the view that the map held.
        flowLayout.removeView(addedTagViews.remove(trimmedStr))
    }

    private fun filterTags(text: CharSequence) {
        Observable.fromIterable(allTags)
            .bindToLifecycle(this)
            .filter {
                // A tag matches when it contains the typed text or getMatchedString returns
                // non-blank for it.
                it.contains(text) || !it.toString().getMatchedString(text.toString()).isNullOrBlank()
            }
            .filter {
                !addedTagViews.containsKey(it)
            }
            .toList()
            .asyncIO()
            .subscribe({
                // With catalogue [work, family], input "wo" and "work" already a chip, the list is
                // empty and the results panel is hidden.
                if (it.isEmpty()) {
                    searchContainer.visibility = View.GONE
                } else {
                    searchContainer.visibility = View.VISIBLE
                    searchAdapter.setResults(it, text.toString())
                }
            }, {
                Log.e("FriendTagsActivity", "filterData: $text", it)
            })
    }

    private fun saveTags() {
        // Text still in the input is saved as a tag. With keys {a} and input " b ", the request
        // carries [a, b].
        val volatileTag = editText.text.toString().trim()
        val tagsResultList = ArrayList(addedTagViews.keys)
        if (volatileTag.isNotEmpty() && !tagsResultList.contains(volatileTag)) {
            tagsResultList.add(volatileTag)
            editText.setText("")
            hasChanges = true
        }
        // No request is sent when nothing changed; the screen just closes with a toast.
        if (!hasChanges) {
            finish()
            Toast.makeText(this@FriendTagsActivity, "标签没有修改", Toast.LENGTH_SHORT).show()
            return
        }

        val dialog = LoadingDialog(this, getString(R.string.confirming))
        contactsApi
            .setTagsToFriend(FriendTags(tagsResultList), toFcid)
            .bindToLifecycle(this)
            .asyncIO()
            .onLoading {
                // onLoading reports true when loading starts and false when it ends, which shows
                // and hides the dialog.
                if (it) {
                    dialog.show()
                } else {
                    dialog.dismiss()
                }
            }.subscribe({
                when (it.code()) {
                    200 -> {
                        val data = Intent().putStringArrayListExtra("EXTRA_NEW_TAGS_LIST", tagsResultList)
                        setResult(Activity.RESULT_OK, data)
                        finish()
                        Toast.makeText(this@FriendTagsActivity, "标签更新成功", Toast.LENGTH_SHORT).show()
                    }
                    // On 400 or any other code the screen stays open with a toast, so the user can
                    // try again.
                    400 -> {
                        Toast.makeText(this@FriendTagsActivity, "标签更新失败：400", Toast.LENGTH_SHORT).show()
                    }
                    else -> {
                        Toast.makeText(this@FriendTagsActivity, "更新失败，未知错误：${it.code()}", Toast.LENGTH_SHORT).show()
                    }
                }
            }, {
                Log.e("FriendTagsActivity", "clickComplete", it)
                Toast.makeText(this@FriendTagsActivity, "更新失败，请检查网络", Toast.LENGTH_SHORT).show()
            })
    }

    private fun loadFriendTags() {
        contactsApi
            .getTagsFromFriend(toFcid)
            .bindToLifecycle(this)
            .doOnComplete {
                // doOnComplete does not fire on error, so the error handler calls loadAllTags
                // itself; either way the catalogue loads after the contact's tags.
                loadAllTags()
            }
            .flatMap {
                // The tag list is flattened into single items, and each one is inserted at index
                // 0. Loaded tags [a, b, c] therefore show as c, b, a.
                Observable.fromIterable(it)
            }.filter {
                it.isNotBlank()
            }
            .asyncIO()
            .subscribe({
                addTagView(it, true)
            }, {
                Log.e("FriendTagsActivity", "initFriendTags", it)
                loadAllTags()
                scrollAndFocusInput(showKeyboard = true)
            }, {
                scrollAndFocusInput(showKeyboard = true)
            })
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupEditText() {
        // flowLayout is passed only for layout params; attachToRoot is false.
        editText = layoutInflater.inflate(R.layout.fc_item_friend_tag_add_new, flowLayout, false) as EditText
        editText.setOnEditorActionListener { _, actionId, _ ->
            if (EditorInfo.IME_ACTION_DONE == actionId) {
                // Read before resetInput clears the text, so hasChanges reflects what was typed.
                val hasInput = editText.text.isNotBlank()
                addTagView(editText.text)
                resetInput()
                scrollAndFocusInput(delay = 200, showKeyboard = false)

                if (hasInput) hasChanges = true
                true
            } else {
                false
            }
        }
        editText.setOnKeyListener { _, keyCode, event ->
            if (editText.text.isEmpty() && keyCode == KeyEvent.KEYCODE_DEL) {
                if (event.action == KeyEvent.ACTION_DOWN) {
                    if (flowLayout.childCount > 1) {
                        // childCount - 2 relies on the input being the last child, which
                        // resetInput and scrollAndFocusInput keep true.
                        val childAt = flowLayout.getChildAt(flowLayout.childCount - 2)
                        if (childAt is TextView) {
                            childAt.performClick()
                        }
                    }
                }
            }
            // Returning false leaves the key event to the default handling.
            false
        }
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // Typing or touching the input disarms any armed chip.
                clearSelectionHighlight()
            }

            override fun onTextChanged(inputText: CharSequence?, start: Int, before: Int, count: Int) {
                Observable.just(inputText).debounce(150, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                    .bindUntilEvent(this@FriendTagsActivity, ActivityEvent.DESTROY)
                    .subscribe {
                        // Empty input hides the results; anything else is filtered against the
                        // catalogue.
                        if (it!!.isEmpty()) {
                            searchContainer.visibility = View.GONE
                        } else {
                            filterTags(it)
                        }
                    }
            }

            override fun afterTextChanged(s: Editable?) {}
        })
        editText.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                clearSelectionHighlight()
            }
            false
        }
    }

    private fun setupTagFlowLayout() {
        tagAdapter = object : TagAdapter<CharSequence>(allTags) {
            override fun getView(parent: FlowLayout, position: Int, tagStr: CharSequence): View {
                // Selected entries use the theme color and unselected ones darkColor.
                val tvTag = layoutInflater.inflate(R.layout.fc_item_friend_tag_existed_text, flowLayoutAll, false) as TextView
                tvTag.text = tagStr
                return tvTag
            }

            override fun onSelected(position: Int, view: View?) {
                (view as TextView).setTextColor(selectedTextColor)
            }

            override fun unSelected(position: Int, view: View?) {
                (view as TextView).setTextColor(darkColor)
            }

        }

        flowLayoutAll.setOnTagClickListener { _, position, _ ->
            val text = allTags[position]
            when {
                // Tapping an entry that is already a chip removes it and returns false; otherwise
                // the entry becomes a chip and the input is cleared and refocused.
                addedTagViews.isEmpty() -> addTagView(text)
                addedTagViews.containsKey(text) -> {
                    removeTagView(text.toString())
                    return@setOnTagClickListener false
                }
                else -> addTagView(text)
            }
            resetInput()

            hasChanges = true
            scrollAndFocusInput(delay = 200, showKeyboard = false)
            true
        }
        flowLayoutAll.adapter = tagAdapter
    }

    private fun setupSearchResults() {
        searchResult.layoutManager = LinearLayoutManager(this)
        searchResult.adapter = searchAdapter
    }

    private fun loadAllTags() {
        contactsApi
            .getAllCustTags()
            .bindToLifecycle(this)
            .asyncIO()
            .subscribe({
                // An empty catalogue shows noTagHint in place of the layout.
                if (it.isEmpty()) {
                    noTagHint.visibility = View.VISIBLE
                    flowLayoutAll.visibility = View.GONE
                } else {
                    noTagHint.visibility = View.GONE
                    flowLayoutAll.visibility = View.VISIBLE
                    allTags.addAll(it)
                }
                tagAdapter.notifyDataChanged()
            }, {
                Log.e("FriendTagsActivity", "initData()", it)
            }, {
                // When loading completes, catalogue entries that already exist as chips are marked
                // selected.
                refreshSelectedTags()
            })
    }

    // 根据添加的TextView和allTags的匹配情况来刷新
    private fun refreshSelectedTags() {
        // Catalogue [work, family, school] with chips {school} gives the selection {2}.
        val selectedIdx = allTags.mapIndexedNotNull { i, tag ->
            if (addedTagViews.containsKey(tag)) i else null
        }.toSet()
        tagAdapter.setSelectedList(selectedIdx)
    }

    private fun resetInput() {
        editText.setText("")
        // bringToFront moves the input to the end of flowLayout's children, after any newly
        // appended chip.
        editText.bringToFront()
    }

    private fun clearSelectionHighlight() {
        // Arming a chip first clears the others, so take(1) finds the single armed chip, strips "
        // ×" and restores its normal look.
        Observable.fromIterable(addedTagViews.values)
            .compose(bindToLifecycle())
            .filter { it.tag == true }
            .take(1)
            .subscribe {
                it.tag = false
                it.text = it.text.toString().replace(" ×", "")
                it.setTextColor(selectedTextColor)
                it.setBackgroundResource(R.drawable.fc_shape_file_tags_normal)
            }
    }

    companion object {
        private val whiteColor = Color.parseColor("#ffffff")
        private val darkColor = Color.parseColor("#3D3D3D")

        fun start(activity: Activity?, toFcid: String, requestCode: Int) {
            // A null activity does nothing; otherwise the screen starts for a result under
            // requestCode.
            if (activity == null) return
            val intent = Intent(activity, FriendTagsActivity::class.java).putExtra("EXTRA_USER_ID", toFcid)
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
