/*
 * Builds an advanced tag filter screen: the user picks tags from pager pages into an overlay area
 * and a removal area, and these combine into a set of selected users. Tags arrive through
 * onSelected and land in whichever area the current edit mode points to. Each area's tags are
 * merged by union, or by intersection when its checkbox is checked, and the removal set is then
 * subtracted from the overlay set. Every change recomputes the selected count, whose setter
 * redraws the counter and confirm button, while mode changes post AdvancedModeNotify on RxBus and
 * show or hide touch-blocking masks.
 */
package com.syvonix.finochat.finocontacts.contact.tags.advanced.views

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager

import com.syvonix.finochat.finocontacts.R
import com.syvonix.finochat.finocontacts.tags.advanced.pager.AdvancedTagsPagerAdapter
import com.syvonix.finochat.finocontacts.contact.tags.advanced.model.AdvancedFilterCallback
import com.syvonix.finochat.finocontacts.contact.tags.advanced.model.AdvancedFilterLimitRefresh
import com.syvonix.finochat.finocontacts.contact.tags.advanced.model.AdvancedModeNotify
import com.syvonix.finochat.finocontacts.contact.tags.ordinary.views.TagsResultActivity
import com.syvonix.finochat.finocontacts.contact.tags.preview.view.TagsUsersPreviewActivity
import com.syvonix.finochat.model.tags.TagResult
import com.syvonix.finochat.model.tags.TagUser
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.repository.eventbus.RxBus
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.utility.utils.attrColor
import com.zhy.view.flowlayout.FlowLayout

import org.jetbrains.anko.alert
import org.jetbrains.anko.appcompat.v7.Appcompat
import com.trello.rxlifecycle2.kotlin.bindToLifecycle

class AdvancedFilterActivity : BaseActivity(), AdvancedFilterCallback {

    // 1: pick members to create a room, 2: return the selected users as result
    private val mType: Int by lazy {
        // Read once on first access; defaults to 1 when the caller passed no START_TYPE, which
        // selects the room-creation path in bindConfirmButton.
        intent.getIntExtra("START_TYPE", 1)
    }
    private val isStrangerSelectable: Boolean by lazy {
        intent?.getBooleanExtra("EXTRA_STRANGER_SELECTABLE", true) ?: true
    }

    /**
     * Built lazily so it is only created when onCreate assigns it to the ViewPager, after the
     * intent extras above are readable.
     */
    private val mAdapter by lazy {
        AdvancedTagsPagerAdapter(
                this,
                supportFragmentManager,
                mType,
                isStrangerSelectable
        )
    }

    /**
     * Maps each tag chosen for the overlay area to the chip view showing it, so a tag can be added
     * only once and its chip can be found again when edit mode toggles its icon. Exposed to the
     * pager's pages through AdvancedFilterCallback.
     */
    private val overlayData = hashMapOf<TagResult, View>()

    override fun getOverlayData() = overlayData

    /**
     * Same structure as overlayData, but for tags whose users are subtracted from the selection.
     */
    private val removalData = hashMapOf<TagResult, View>()

    override fun getRemovalData() = removalData

    private val colorWhite by lazy { androidx.core.content.ContextCompat.getColor(this, R.color.color_ffffff) }

    private val colorPositive by lazy { attrColor(this, R.attr.TP_color_normal) }

    private val colorNegative by lazy { androidx.core.content.ContextCompat.getColor(this, R.color.color_9b9b9b) }

    private val tagTextColor = Color.parseColor("#666666")

    private val iconRemove by lazy {
        androidx.core.content.ContextCompat.getDrawable(this, R.drawable.tagsgroup_remove)
    }

    /**
     * Selected-user count; the setter pushes every new value into the counter text, its colour and
     * the confirm button. It calls findViewById, so it must only be assigned after setContentView.
     */
    private var count: Int = 0
        private set(value) {
            field = value
            // Zero or a negative value disables confirm and greys the counter; any positive value
            // enables it, e.g. 3 shows the count 3 in the positive colour.
            if (field > 0) {
                findViewById<TextView>(R.id.number).text =
                        getString(R.string.finocontacts_selected_number, value)
                findViewById<TextView>(R.id.number).setTextColor(colorPositive)
                findViewById<Button>(R.id.confirm).isEnabled = true
                findViewById<Button>(R.id.confirm).text =
                        getString(R.string.confirm_with_count, field)
            } else {
                findViewById<TextView>(R.id.number).text =
                        getString(R.string.finocontacts_selected_number, 0)
                findViewById<TextView>(R.id.number).setTextColor(colorNegative)
                findViewById<Button>(R.id.confirm).isEnabled = false
                findViewById<Button>(R.id.confirm).text =
                        getString(R.string.confirm_with_count, 0)
            }
        }

    // 0: normal, 1: editing overlay tags, 2: editing removal tags
    private var mode: Int = 0
        /**
         * Only the two mode buttons and resetMode change this, so every transition also posts
         * AdvancedModeNotify and updates the masks.
         */
        private set

    override fun getMode() = mode

    override fun getCount() = count

    private var limit = 0

    private lateinit var mOverlayButton: TextView

    private lateinit var mRemovalButton: TextView

    /**
     * Mode 0 hides all four masks. Modes 1 and 2 cover the other area, the bottom bar and the tab
     * bar, so only the area being edited stays touchable. Modes 1 and 2 do not hide any mask
     * themselves, so leaving an edit mode must pass through mode 0.
     */
    private fun updateMasks() {
        when (mode) {
            0 -> {
                findViewById<View>(R.id.overlayMask).visibility = View.GONE
                findViewById<View>(R.id.removalMask).visibility = View.GONE
                findViewById<View>(R.id.bottomMask).visibility = View.GONE
                findViewById<View>(R.id.barMask).visibility = View.GONE
            }
            1 -> {
                findViewById<View>(R.id.removalMask).visibility = View.VISIBLE
                findViewById<View>(R.id.bottomMask).visibility = View.VISIBLE
                findViewById<View>(R.id.barMask).visibility = View.VISIBLE
            }
            2 -> {
                findViewById<View>(R.id.overlayMask).visibility = View.VISIBLE
                findViewById<View>(R.id.bottomMask).visibility = View.VISIBLE
                findViewById<View>(R.id.barMask).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Adds a chip for a picked tag to the area named by type, which is the current mode. In mode 0
     * no branch matches, so a pick outside edit mode is dropped. Null results, blank tag names and
     * tags already in the target map are also ignored.
     */
    private fun addTagView(type: Int, result: TagResult?) {
        result ?: return
        if (result.tag.isNullOrBlank()) return
        when (type) {
            1 -> {
                if (overlayData.containsKey(result)) return
                val layout = layoutInflater.inflate(
                        R.layout.finocontacts_item_adv_filter_tag_preview,
                        findViewById(R.id.flowLayoutOverlay),
                        false
                )
                val tagIcon = layout.findViewById<ImageView>(R.id.tagIcon)
                tagIcon.setImageDrawable(iconRemove)
                tagIcon.visibility = if (type == 0) View.GONE else View.VISIBLE
                layout.findViewById<TextView>(R.id.tagText).apply {
                    text = getString(
                            R.string.finocontacts_adv_filter_preview_tag,
                            result.tag ?: "",
                            result.result?.size ?: 0)
                    // Tags of type 1 or 2 get the custom text colour and background; others keep
                    // the layout defaults.
                    if (result.type == 1 || result.type == 2) {
                        setTextColor(tagTextColor)
                        background = androidx.core.content.ContextCompat.getDrawable(this@AdvancedFilterActivity, R.drawable.finocontacts_shape_tags_cust)
                    }
                }
                // In normal mode a tap opens the preview of the tag's users. In overlay edit mode
                // it deletes the chip, drops the tag and refreshes the count. In removal edit mode
                // the tap does nothing.
                layout.setOnClickListener {
                    when (mode) {
                        0 -> TagsUsersPreviewActivity.start(this, result.result ?: arrayListOf(), result.tag)
                        1 -> {
                            findViewById<FlowLayout>(R.id.flowLayoutOverlay).removeView(layout)
                            overlayData.remove(result)
                            RxBus.post(AdvancedModeNotify())
                            refreshSelectedCount()
                        }
                    }
                }
                overlayData[result] = layout
                refreshSelectedCount()
                // Inserted at childCount - 1 so the mode button added by createModeButtons stays
                // last in the flow layout; this relies on that button being added first.
                findViewById<FlowLayout>(R.id.flowLayoutOverlay).addView(
                        layout,
                        findViewById<FlowLayout>(R.id.flowLayoutOverlay).childCount - 1)
                // Delayed so the scroll runs after the new chip has been laid out; scrolling at
                // once would stop short of it.
                findViewById<ScrollView>(R.id.scrollOverlay).postDelayed({
                    findViewById<ScrollView>(R.id.scrollOverlay).fullScroll(ScrollView.FOCUS_DOWN)
                }, 50)
            }
            2 -> {
                if (removalData.containsKey(result)) return
                val layout = layoutInflater.inflate(
                        R.layout.finocontacts_item_adv_filter_tag_preview,
                        findViewById(R.id.flowLayoutRemoval),
                        false
                )
                val tagIcon = layout.findViewById<ImageView>(R.id.tagIcon)
                tagIcon.setImageDrawable(iconRemove)
                tagIcon.visibility = if (type == 0) View.GONE else View.VISIBLE
                layout.findViewById<TextView>(R.id.tagText).apply {
                    text = getString(
                            R.string.finocontacts_adv_filter_preview_tag,
                            result.tag ?: "",
                            result.result?.size ?: 0)
                    if (result.type == 1 || result.type == 2) {
                        setTextColor(tagTextColor)
                        background = androidx.core.content.ContextCompat.getDrawable(this@AdvancedFilterActivity, R.drawable.finocontacts_shape_tags_cust)
                    }
                }
                // Mirrors the overlay chip: in normal mode it previews, in removal edit mode it
                // removes the chip, and in overlay edit mode it does nothing.
                layout.setOnClickListener {
                    when (mode) {
                        0 -> {
                            TagsUsersPreviewActivity.start(this, result.result ?: arrayListOf(), result.tag)
                        }
                        2 -> {
                            findViewById<FlowLayout>(R.id.flowLayoutRemoval).removeView(layout)
                            removalData.remove(result)
                            RxBus.post(AdvancedModeNotify())
                            refreshSelectedCount()
                        }
                    }
                }
                removalData[result] = layout
                refreshSelectedCount()
                findViewById<FlowLayout>(R.id.flowLayoutRemoval).addView(
                        layout,
                        findViewById<FlowLayout>(R.id.flowLayoutRemoval).childCount - 1)
                findViewById<ScrollView>(R.id.scrollRemoval).postDelayed({
                    findViewById<ScrollView>(R.id.scrollRemoval).fullScroll(ScrollView.FOCUS_DOWN)
                }, 50)
            }
        }
    }

    /**
     * Assigning through the setter refreshes the counter and confirm button as well.
     */
    private fun refreshSelectedCount() {
        count = getSelectedUsers().size
    }

    /**
     * Also rewrites the overlay and removal summary labels as a side effect, so every count
     * refresh keeps them in step. Sets compare users by TagUser equals/hashCode. Example: overlay
     * tags {u1,u2,u3} and {u2,u3,u4} with removal tag {u3}. Checked intersection gives {u2,u3},
     * then {u2}; unchecked union gives {u1,u2,u3,u4}, then {u1,u2,u4}.
     */
    private fun getSelectedUsers(): ArrayList<TagUser> {
        val result = hashSetOf<TagUser>()
        val removalSet = hashSetOf<TagUser>()

        if (findViewById<CheckBox>(R.id.overlayCheckBox).isChecked) {
            var index = 0
            overlayData.entries.forEach {
                val list = it.key.result
                // The first entry seeds the set and later entries narrow it. A null list is
                // skipped but still advances index, so if it comes first the set stays empty.
                if (index == 0) {
                    list?.let { l -> result.addAll(l) }
                } else {
                    list?.let { l -> result.retainAll(l) }
                }
                index++
            }
            findViewById<TextView>(R.id.overlayText).text = getString(
                    R.string.finocontacts_adv_filter_overlay_count,
                    result.size)
        } else {
            overlayData.entries.forEach { entry ->
                val list = entry.key.result
                list?.let { result.addAll(it) }
            }
            findViewById<TextView>(R.id.overlayText).text = getString(
                    R.string.finocontacts_adv_filter_overlay_count,
                    result.size)
        }

        if (findViewById<CheckBox>(R.id.removalCheckBox).isChecked) {
            var index = 0
            removalData.entries.forEach {
                val list = it.key.result
                if (index == 0) {
                    list?.let { l -> removalSet.addAll(l) }
                } else {
                    list?.let { l -> removalSet.retainAll(l) }
                }
                index++
            }
            findViewById<TextView>(R.id.removalText).text = getString(
                    R.string.finocontacts_adv_filter_removal_count,
                    removalSet.size)
        } else {
            removalData.entries.forEach { entry ->
                val list = entry.key.result
                list?.let { removalSet.addAll(it) }
            }
            findViewById<TextView>(R.id.removalText).text = getString(
                    R.string.finocontacts_adv_filter_removal_count,
                    removalSet.size)
        }
        // Removal is applied after both areas are combined, so a user in any removal tag is
        // excluded even if an overlay tag also holds them.
        result.removeAll(removalSet)
        return ArrayList(result)
    }

    /**
     * Tapping a hint label flips its checkbox in code. Setting isChecked does not fire the
     * checkbox's click listener, so the count is refreshed explicitly.
     */
    private fun bindCheckBoxListeners() {
        findViewById<CheckBox>(R.id.removalCheckBox).setOnClickListener { refreshSelectedCount() }
        findViewById<TextView>(R.id.removalTextHint).setOnClickListener {
            findViewById<CheckBox>(R.id.removalCheckBox).isChecked = !findViewById<CheckBox>(R.id.removalCheckBox).isChecked
            refreshSelectedCount()
        }
        findViewById<CheckBox>(R.id.overlayCheckBox).setOnClickListener { refreshSelectedCount() }
        findViewById<TextView>(R.id.overlayTextHint).setOnClickListener {
            findViewById<CheckBox>(R.id.overlayCheckBox).isChecked = !findViewById<CheckBox>(R.id.overlayCheckBox).isChecked
            refreshSelectedCount()
        }
    }

    private fun bindConfirmButton() {
        findViewById<Button>(R.id.confirm).setOnClickListener {
            // For start type 1 confirm acts only in mode 0; for type 2 it returns the users at
            // once. Outside mode 0 the bottom mask also covers this button.
            when (mType) {
                1 -> {
                    if (mode == 0) {
                        val list = getSelectedUsers()
                        val userIds = ArrayList<String>(list.size)
                        // Users without an id are left out, so the member list can be shorter than
                        // the selected count.
                        list.forEach { user ->
                            user.toFcid?.let { userIds.add(it) }
                        }
                        val route = com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/finoroom/createRoomSettingActivity")
                        route.withString("userId", ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId)
                        route.withBoolean("FINISH_WHEN_ADD_REMOVE", true)
                        route.withStringArrayList("members", userIds)
                        // Request code 1 comes back through onActivityResult, which closes this
                        // screen with RESULT_OK once the room screen reports success.
                        route.navigation(this, 1)
                    }
                }
                2 -> {
                    val list = getSelectedUsers()
                    val intent = Intent()
                        .putParcelableArrayListExtra("EXTRA_TAGS_FOR_RESULT", list)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            }
        }
    }

    /**
     * Creates the edit toggles that sit last in each flow layout. It must run before any tag is
     * added, because addTagView inserts in front of the last child.
     */
    private fun createModeButtons() {
        val layout1 = layoutInflater.inflate(
                R.layout.finocontacts_button_adv_filter_control,
                findViewById(R.id.flowLayoutOverlay),
                false)
        mOverlayButton = layout1 as TextView
        // Toggles between modes 0 and 1 and does nothing in mode 2. The removal button's enabled
        // state is recomputed here from whether any overlay tag exists. mRemovalButton is assigned
        // later in this method, but before any click can arrive.
        mOverlayButton.setOnClickListener {
            val textView = it as TextView

            when (mode) {
                0 -> {
                    mode = 1
                    textView.setText(R.string.fc_finish)
                    textView.setTextColor(colorWhite)
                    RxBus.post(AdvancedModeNotify())
                    updateMasks()
                    mRemovalButton.isEnabled = overlayData.size > 0
                    // Shows the remove icon on every overlay chip while editing; the 1 branch
                    // hides them again.
                    overlayData.values.forEach { tagLayout ->
                        tagLayout.findViewById<ImageView>(R.id.tagIcon).visibility = View.VISIBLE
                    }
                }
                1 -> {
                    mode = 0
                    textView.setText(R.string.edit)
                    textView.setTextColor(colorWhite)
                    RxBus.post(AdvancedModeNotify())
                    updateMasks()
                    mRemovalButton.isEnabled = overlayData.size > 0
                    overlayData.values.forEach { tagLayout ->
                        tagLayout.findViewById<ImageView>(R.id.tagIcon).visibility = View.GONE
                    }
                }
            }
        }
        findViewById<FlowLayout>(R.id.flowLayoutOverlay).addView(mOverlayButton)
        val layout2 = layoutInflater.inflate(
                R.layout.finocontacts_button_adv_filter_control,
                findViewById(R.id.flowLayoutRemoval),
                false)
        mRemovalButton = layout2 as TextView
        // Starts disabled because no overlay tag exists yet.
        mRemovalButton.isEnabled = false
        mRemovalButton.setOnClickListener {
            // Entering removal edit needs at least one overlay tag, but leaving mode 2 is always
            // allowed so the user cannot get stuck there.
            if (overlayData.size == 0 && mode != 2) return@setOnClickListener
            val textView = it as TextView

            when (mode) {
                0 -> {
                    mode = 2
                    textView.setText(R.string.fc_finish)
                    textView.setTextColor(colorWhite)
                    RxBus.post(AdvancedModeNotify())
                    updateMasks()
                    removalData.values.forEach { tagLayout ->
                        tagLayout.findViewById<ImageView>(R.id.tagIcon).visibility = View.VISIBLE
                    }
                }
                2 -> {
                    mode = 0
                    textView.setText(R.string.edit)
                    textView.setTextColor(colorWhite)
                    RxBus.post(AdvancedModeNotify())
                    updateMasks()
                    removalData.values.forEach { tagLayout ->
                        tagLayout.findViewById<ImageView>(R.id.tagIcon).visibility = View.GONE
                    }
                }
            }
        }
        findViewById<FlowLayout>(R.id.flowLayoutRemoval).addView(mRemovalButton)
    }

    /**
     * Opens the result list of the current selection, only for start type 1.
     */
    private fun bindNumberClick() {
        findViewById<TextView>(R.id.number).setOnClickListener {
            when (mType) {
                1 -> TagsResultActivity.Companion.start(this, getSelectedUsers(), 1)
            }
        }
    }

    /**
     * Returning true consumes every touch, so views under a visible mask receive nothing while the
     * other area is being edited.
     */
    private fun setMaskTouchListeners() {
        findViewById<View>(R.id.removalMask)
            .setOnTouchListener { _, _ -> true }
        findViewById<View>(R.id.overlayMask)
            .setOnTouchListener { _, _ -> true }
        findViewById<View>(R.id.bottomMask)
            .setOnTouchListener { _, _ -> true }
        findViewById<View>(R.id.barMask)
            .setOnTouchListener { _, _ -> true }
    }

    /**
     * Leaves whichever edit mode is active, as the toolbar home action does. It picks the removal
     * button for any mode other than 1, so it is only called when mode is not 0.
     */
    private fun resetMode() {
        val v = if (mode == 1) mOverlayButton else mRemovalButton

        v.setText(R.string.edit)
        v.setTextColor(colorWhite)
        if (mode == 1) {
            mRemovalButton.isEnabled = overlayData.size > 0
            overlayData.values.forEach {
                it.findViewById<ImageView>(R.id.tagIcon).visibility = View.GONE
            }
        } else {
            removalData.values.forEach {
                it.findViewById<ImageView>(R.id.tagIcon).visibility = View.GONE
            }
        }
        mode = 0
        updateMasks()
        RxBus.post(AdvancedModeNotify())
    }

    /**
     * Shows a fixed help dialog explaining the overlay, removal and intersection options, with a
     * single dismiss button.
     */
    private fun bindTitleIcon() {
        findViewById<ImageView>(R.id.titleIcon).setOnClickListener {
            alert(
                    Appcompat,
                    "叠加：将标签中的成员添加到已选择列表\n\n去除：将标签中的成员从已选择列表去除\n\n交集：筛选出当前区域（叠加或去除）所有已选择标签中都存在的成员，并对其进行叠加或去除操作",
                    "高级筛选") {
                negativeButton("确定") {}
            }.show()
        }
    }

    /**
     * Listens on RxBus for limit updates while this activity's lifecycle is active;
     * bindToLifecycle ends the subscription when the activity is destroyed. Non-positive limits
     * are dropped. Results are handled on the main thread because they touch views.
     */
    private fun observeLimitRefresh() {
        val observable = RxBus.asObservable()
                .filter { it is AdvancedFilterLimitRefresh }
                .cast(AdvancedFilterLimitRefresh::class.java)
        observable.bindToLifecycle(this)
                .filter { it.limit > 0 }
                .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe {
                    limit = it.limit
                    // Rewrites the confirm label with the current count; the new limit itself is
                    // only stored.
                    findViewById<Button>(R.id.confirm).text =
                            getString(R.string.confirm_with_count, count)
                }
    }

    /**
     * Any non-OK result is ignored. For either listed request code the screen closes with
     * RESULT_OK so the caller learns the flow finished.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) return
        // 1: room created from the selected members
        if (requestCode == 1 || requestCode == 273) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    /**
     * The back key asks for confirmation only when the computed count is above zero. The toolbar
     * home action instead checks whether any tag is held, so tags whose users are all removed give
     * count 0 and back leaves at once.
     */
    override fun onBackPressed() {
        if (count > 0) {
            alert(Appcompat,
                    "离开当前页面，已选择标签将会清空，是否确定？",
                    "离开页面") {
                positiveButton(R.string.confirm) { finish() }
                negativeButton(R.string.cancel) {}
            }.show()
        } else {
            finish()
        }
    }

    /**
     * setContentView must come first because every helper below looks up views. createModeButtons
     * must run before any tag can arrive from the pager pages.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.finocontacts_activity_advanced_filter)
        initToolBar(findViewById<Toolbar>(R.id.toolbar), null)
        bindTitleIcon()
        createModeButtons()
        bindConfirmButton()
        bindCheckBoxListeners()
        setMaskTouchListeners()
        bindNumberClick()
        observeLimitRefresh()

        findViewById<ViewPager>(R.id.viewPager).apply {
            adapter = mAdapter
        }
        // Keeps up to two pages on each side alive, so pages are not recreated while the user
        // switches tabs.
        findViewById<ViewPager>(R.id.viewPager).offscreenPageLimit = 2
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // Home first leaves an active edit mode. Otherwise it closes directly when both areas
            // are empty, or asks before discarding the chosen tags.
            android.R.id.home -> {
                if (mode != 0) {
                    resetMode()
                } else {
                    if (overlayData.isEmpty() && removalData.isEmpty()) {
                        finish()
                    } else {
                        alert(Appcompat,
                                "离开当前页面，已选择标签将会清空，是否确定？",
                                "离开页面") {
                            positiveButton(R.string.confirm) { finish() }
                            negativeButton(R.string.cancel) {}
                        }.show()
                    }
                }
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Routes a pick by the current mode: 1 to overlay, 2 to removal, and 0 drops it.
     */
    override fun onSelected(result: TagResult?) {
        addTagView(mode, result)
    }

    override fun toPreview(list: ArrayList<TagUser>, tag: String?) {
        TagsUsersPreviewActivity.start(this, list, tag)
    }

    companion object {
        /**
         * requestCode has no default and sits between defaulted parameters, so callers that keep
         * the defaults must pass it by name.
         */
        fun start(activity: BaseActivity, startType: Int = 1, requestCode: Int, strangerSelectable: Boolean = true) {
            activity.startActivityForResult(
                    Intent(activity, AdvancedFilterActivity::class.java)
                            .putExtra("START_TYPE", startType)
                            .putExtra("EXTRA_STRANGER_SELECTABLE", strangerSelectable),
                    requestCode
            )
        }
    }
}
