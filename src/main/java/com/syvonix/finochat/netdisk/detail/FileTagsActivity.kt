/*
 * Lets the user edit the tag set of one netdisk file received as the intent extra "extra". Chosen
 * tags appear as TextView chips in flowLayout, followed by an EditText for typing new ones.
 * flowLayoutAll lists every tag used by private-space files in the local database, and its
 * selection is rebuilt from tagsMap after each change. Every add or remove goes through addTag and
 * removeTag, which also pin the ScrollView around flowLayout to a fixed height or restore
 * wrap-content. The complete menu item sends the tags to the server first, then updates the local
 * row and posts an event.
 */
package com.syvonix.finochat.netdisk.detail

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import com.syvonix.finochat.components.utils.asyncIO
import com.syvonix.finochat.components.utils.onLoading
import com.syvonix.finochat.model.db.SpaceFileDao
import com.syvonix.finochat.model.space.SpaceFile
import com.syvonix.finochat.model.space.TagBody
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.netdisk.R
import com.syvonix.finochat.netdisk.api2.netdiskApi as netDiskApi
import com.syvonix.finochat.repository.DbService
import com.syvonix.finochat.repository.eventbus.FileTagRefreshEvent
import com.syvonix.finochat.utils.Log
import com.syvonix.utility.utils.attrColor
import com.syvonix.utility.utils.showSoftInput
import com.syvonix.utility.views.LoadingDialog
import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout

import io.reactivex.Observable

import org.jetbrains.anko.dip

class FileTagsActivity : BaseActivity() {

    /**
     * Candidate tags for flowLayoutAll, filled once in loadTags from a set, so entries are
     * distinct; adapter positions index into this list.
     */
    private val allTags = ArrayList<CharSequence>()
    /**
     * Maps each trimmed chosen tag to its chip; insertion order is kept, so saveTags sends tags in
     * the order they were added.
     */
    private val tagsMap = linkedMapOf<String, TextView>()//用来控制添加
    private lateinit var editText: EditText
    private lateinit var tagAdapter: TagAdapter<CharSequence>

    private val normalColor by lazy {
        attrColor(this, R.attr.TP_color_normal)
    }
    /**
     * Chip area heights in pixels: at or above maxHeight the ScrollView is fixed to maxHeight, and
     * at or below minHeight after a removal it goes back to wrap-content.
     */
    private val maxHeight by lazy {
        dip(75)
    }

    private val minHeight by lazy {
        dip(77)
    }

    /**
     * Blank input is ignored and a duplicate only clears the field, so each trimmed text has
     * exactly one chip; the chip's view tag holds its pressed state, starting at false.
     */
    private fun addTag(content: CharSequence) {
        if (content.isBlank()) return
        val text = content.toString().trim()
        if (tagsMap.containsKey(text)) {
            editText.setText("")
            return
        }

        val textView = TextView(this@FileTagsActivity)
        textView.text = text
        textView.textSize = 14f
        textView.layoutParams = tagLayoutParams
        textView.setTextColor(normalColor)
        textView.setBackgroundResource(R.drawable.fc_shape_file_tags_normal)
        textView.tag = false
        findViewById<FlowLayout>(R.id.flowLayout).addView(textView)
        tagsMap[text] = textView
        // Two clicks delete a chip: the first marks it pressed with a trailing × and unpresses any
        // other chip, the second removes it and recomputes the adapter selection. For example,
        // with allTags [a, b, c] and chips a, b, c, removing a gives selection {1, 2}.
        textView.setOnClickListener {
            if (it.tag as Boolean) {
                removeTag(text)
                tagAdapter.setSelectedList(allTags.indices.filter {
                    tagsMap.containsKey(allTags[it])
                }.toSet())
            } else {
                unselectAllTags()
                textView.text = "${textView.text} ×"
                textView.setBackgroundResource(R.drawable.fc_shape_file_tags_press)
                textView.setTextColor(selectedColor)
                it.tag = true
            }
        }
        // Moves the EditText back to the end of flowLayout after the new chip, which the Del key
        // handler relies on.
        editText.bringToFront()
        editText.setText("")
        editText.requestLayout()
        //确认滚动到最下面且折叠处于最大
        val flowLayout = findViewById<FlowLayout>(R.id.flowLayout)
        // Once the chip area reaches maxHeight, the ScrollView is pinned at that height and
        // scrolled to the bottom so the field stays visible, with the scrollbar kept shown.
        if (flowLayout.measuredHeight >= maxHeight) {
            findViewById<ScrollView>(R.id.scrollView).apply {
                fullScroll(View.FOCUS_DOWN)
                isScrollbarFadingEnabled = false
                val params = layoutParams
                params.height = maxHeight
                layoutParams = params
            }
        }
    }

    private fun removeTag(text: String) {
        val flowLayout = findViewById<FlowLayout>(R.id.flowLayout)
        // tagsMap.remove returns the chip, so one call drops it from both the map and the layout.
        flowLayout.removeView(tagsMap.remove(text))
        flowLayout.let {
            // Undoes the fixed height set in addTag once the chips fit again.
            if (it.measuredHeight <= minHeight) {
                findViewById<ScrollView>(R.id.scrollView).apply { //删除标签后可能无法满足折叠
                    layoutParams = layoutParams.also { it.height = WRAP_CONTENT }
                    isScrollbarFadingEnabled = true
                }
            }
        }
    }

    private fun saveTags() {
        val loadingDialog = LoadingDialog(this, getString(R.string.confirming))

        // Text still in the field counts as a tag if it is non-empty and not already chosen, so
        // users need not press Enter before completing.
        val tags = tagsMap.keys.toMutableList()
        val s = editText.text.toString().trim()
        if (s.isNotEmpty() && !tags.contains(s)) {
            tags.add(s)
        }
        val netdiskId = spaceFile.netdiskID
        val taskObservable = netDiskApi
                .setTags(netdiskId, TagBody(tags))
                .doOnComplete {
                    val dao = DbService.daoSession.spaceFileDao
                    val spaceFile = dao.load(netdiskId)
                    spaceFile.tags = tags
                    dao.update(spaceFile)
                }
        asyncIO(taskObservable)
                .onLoading {
                    if (it) loadingDialog.show() else loadingDialog.dismiss()
                }
                .bindToLifecycle(this)
                .subscribe({
                    FileTagRefreshEvent(netdiskId, tags).post()
                    Toast.makeText(this@FileTagsActivity, R.string.success, Toast.LENGTH_SHORT).show()
                    finish()
                }, {
                    Log.e("FileTagsActivity", "onOptionsItemSelected:", it)
                    Toast.makeText(this@FileTagsActivity, "设置失败", Toast.LENGTH_SHORT).show()
                })
    }

    private fun setupTagAdapter() {

        tagAdapter = object : TagAdapter<CharSequence>(allTags) {
            // The library calls these when a candidate's selected state changes; selected
            // candidates use normalColor, the others unselectedColor.
            override fun onSelected(position: Int, view: View?) {
                view as TextView
                view.setTextColor(normalColor)
            }

            override fun unSelected(position: Int, view: View?) {
                view as TextView
                view.setTextColor(unselectedColor)
            }

            override fun getView(parent: FlowLayout, position: Int, t: CharSequence): View {
                return (this@FileTagsActivity.layoutInflater.inflate(R.layout.fc_item_file_tag_text, findViewById<TagFlowLayout>(R.id.flowLayoutAll), false) as TextView).also {
                    it.text = t
                }
            }
        }
        //默认加上标签是个集合，所以元素不能重复
        val defaultList = HashSet<Int>()
        // Marks candidates already on the file as selected when the screen opens.
        for (i in allTags.indices) {
            if (tagsMap.containsKey(allTags[i])) {
                defaultList.add(i)
            }
        }
        tagAdapter.setSelectedList(defaultList)
        findViewById<TagFlowLayout>(R.id.flowLayoutAll).setOnTagClickListener { _, position, _ ->
            val t = allTags[position]
            // A tapped candidate is added if it is not yet chosen and removed if it is; the
            // selection is then rebuilt from tagsMap rather than left to the library's own toggle.
            val handled = if (tagsMap.isEmpty()) {
                addTag(t)
                true
            } else if (tagsMap.containsKey(t)) {
                removeTag(t.toString())
                false
            } else {
                addTag(t)
                true
            }
            tagAdapter.setSelectedList(allTags.indices.filter {
                tagsMap.containsKey(allTags[it])
            }.toSet())
            handled
        }
        findViewById<TagFlowLayout>(R.id.flowLayoutAll).adapter = tagAdapter
    }

    /**
     * One params object is shared by every chip: 5dp side margins and a 10dp top margin.
     */
    private val tagLayoutParams by lazy {
        val topMargin = dip(10)
        val sideMargin = dip(5)
        LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply {
            setMargins(sideMargin, topMargin, sideMargin, 0)
        }
    }

    private fun loadTags() {
        // Existing tags go through addTag, so chips and tagsMap start from the file's current
        // tags; editText must already exist here.
        spaceFile.tag?.forEach(::addTag)

        // Collects the tags of every private-space file row, skipping rows without tags and
        // removing duplicates across files.
        allTags.addAll(DbService.daoSession.spaceFileDao.queryBuilder().where(SpaceFileDao.Properties.SpaceType.eq("private")).build().list().mapNotNull { it.tags }.flatMap { it }.toSet())
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupEditText() {
        // Inflated without attaching, so it can be added as the last child of flowLayout below.
        editText = layoutInflater.inflate(R.layout.fc_file_tags_edit_text, findViewById<FlowLayout>(R.id.flowLayout), false) as EditText
        // Only an Enter key-down commits; editor actions that arrive without a KeyEvent return
        // false.
        editText.setOnEditorActionListener { _, _, event ->
            if (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN) {
                addTag(editText.text)
                true
            } else {
                false
            }
        }
        // Del in an empty field clicks the last chip: the first press marks it, the second deletes
        // it. The listener returns false, so Del is never consumed.
        editText.setOnKeyListener { _, i, keyEvent ->
            if (editText.text.isEmpty() && i == KeyEvent.KEYCODE_DEL) {
                if (keyEvent.action == KeyEvent.ACTION_DOWN) {
                    findViewById<FlowLayout>(R.id.flowLayout).apply {
                        //最后一个是自身
                        if (childCount > 1) {
                            getChildAt(childCount - 2).also {
                                if (it is TextView) {
                                    it.performClick()
                                }
                            }
                        }
                    }
                }
            }
            false
        }
        // Touching the field clears any pressed chip; returning false lets the EditText still
        // handle the touch.
        editText.setOnTouchListener { _, me ->
            if (me.action == MotionEvent.ACTION_DOWN) {
                unselectAllTags()
            }
            false
        }
        findViewById<FlowLayout>(R.id.flowLayout).addView(editText)
        showSoftInput(editText)
    }

    /**
     * At most one chip is pressed at a time, since pressing one unpresses the rest, so take(1)
     * stops at the first pressed chip and restores its text, color and background; with none
     * pressed, nothing happens.
     */
    private fun unselectAllTags() {
        Observable.fromIterable(tagsMap.values)
                .compose(bindToLifecycle())
                .filter {
                    it.tag == true
                }.take(1)
                .subscribe {
                    it.tag = false
                    it.text = it.text.toString().replace(" ×", "")
                    it.setTextColor(normalColor)
                    it.setBackgroundResource(R.drawable.fc_shape_file_tags_normal)
                }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fc_activity_file_tags)
        initToolBar(findViewById(R.id.toolbar))

        // Tapping the chip area commits typed text, or clears a pressed chip when the field is
        // empty.
        findViewById<FlowLayout>(R.id.flowLayout).setOnClickListener {
            val text = editText.text
            if (TextUtils.isEmpty(text)) {
                unselectAllTags()
            } else {
                addTag(text)
            }
        }
        findViewById<FlowLayout>(R.id.flowLayout).also {
            // One-shot listener: it removes itself on the first layout, once the initial chips are
            // measured, and applies the same pinning as addTag; the delayed scroll waits for the
            // new height to take effect.
            it.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    findViewById<FlowLayout>(R.id.flowLayout).viewTreeObserver.removeOnGlobalLayoutListener(this)

                    if (findViewById<FlowLayout>(R.id.flowLayout).measuredHeight >= maxHeight) {
                        findViewById<ScrollView>(R.id.scrollView).apply {
                            layoutParams = layoutParams.also { it.height = maxHeight }
                        }
                        findViewById<ScrollView>(R.id.scrollView).postDelayed({
                            findViewById<ScrollView>(R.id.scrollView).fullScroll(View.FOCUS_DOWN)
                        }, 50)
                    }
                }
            })
        }
        // Order matters: addTag needs editText, and setupTagAdapter reads allTags and tagsMap,
        // which loadTags fills.
        setupEditText()
        loadTags()
        setupTagAdapter()
    }

    /**
     * Read lazily on first use, which is in loadTags during onCreate.
     */
    private val spaceFile: SpaceFile by lazy {
        intent.getParcelableExtra<SpaceFile>("extra")
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_complete, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * home behaves like back and complete saves; every item is reported as handled.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
            R.id.complete -> saveTags()
        }
        return true
    }

    companion object {
        private val selectedColor = Color.parseColor("#ffffff")
        private val unselectedColor = Color.parseColor("#3D3D3D")
    }

}
