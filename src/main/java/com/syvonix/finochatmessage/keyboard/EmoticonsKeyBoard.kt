/*
 * The chat input bar: a layout that inflates its own keyboard view, wires the text field, voice
 * toggle, emoticon, multimedia, knowledge search and navigation controls, and shows one of several
 * panels held in a FuncLayout under negative integer keys. Clicks reach onClick, which makes the
 * input row visible and then toggles a panel key in funcLayout. FuncLayout and the soft-keyboard
 * callbacks inherited from AutoHeightLayout report back through onFuncChange, which redraws the
 * face, voice and keyboard icons and then forwards the key to onFuncChangeListener. The
 * constructor must inflate, bind and then register the panels in that order. Search controls act
 * only while the shared isSearchEnabled flag is set.
 */
package com.syvonix.finochatmessage.keyboard

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.PopupMenu
import com.syvonix.finochat.rest.RetrofitUtil
import com.syvonix.finochat.router.FinoRouter
import com.syvonix.finochatmessage.R
import com.syvonix.finochatmessage.api.FundSearchService
import com.syvonix.finochatmessage.keyboard.search.AnswerListener
import com.syvonix.finochatmessage.keyboard.search.KnowledgeWebView
import com.syvonix.finochatmessage.keyboard.search.SearcherAdapter
import com.syvonix.finochatmessage.keyboard.search.SearcherView
import com.syvonix.finochatmessage.model.convo.NavItem
import com.syvonix.finochatmessage.chat.listener.ChatRoomListener
import com.syvonix.finochatmessage.model.convo.NavigationRsp
import com.syvonix.finochatmessage.model.knowledge.Answer
import com.syvonix.finochatmessage.model.knowledge.KnowledgeWithGroupModels
import com.syvonix.utility.utils.attrDrawable
import sj.keyboard.adpater.PageSetAdapter
import sj.keyboard.data.PageSetEntity
import sj.keyboard.widget.EmoticonsEditText
import sj.keyboard.widget.EmoticonsFuncView
import sj.keyboard.widget.EmoticonsIndicatorView
import sj.keyboard.widget.EmoticonsToolBarView
import sj.keyboard.widget.FuncLayout
import sj.keyboard.widget.AutoHeightLayout

class EmoticonsKeyBoard(context: Context, attrs: AttributeSet) : AutoHeightLayout(context, attrs),
    View.OnClickListener, EmoticonsFuncView.OnEmoticonsPageViewListener, EmoticonsEditText.OnBackKeyClickListener, EmoticonsToolBarView.OnToolBarItemClickListener, FuncLayout.OnFuncChangeListener {

    lateinit var voiceSwitchButton: ImageView
    lateinit var buttonVoice: Button
    lateinit var editText: EmoticonsEditText
    lateinit var mBtnFace: ImageView

    lateinit var mRlInput: RelativeLayout
    lateinit var btnMultimedia: ImageView
    /**
     * Its icon is chosen in onFuncChange from the current key, the soft-keyboard state and
     * funcLayout's visibility.
     */
    protected lateinit var mBtnConvKeyboard: ImageView
    lateinit var buttonSend: Button

    /**
     * Container for every panel registered through addFuncView under its key; showing, toggling
     * and height changes all go through it.
     */
    lateinit var funcLayout: FuncLayout

    /**
     * Shown only while the trimmed text is non-empty and search is enabled; a tap searches with
     * the current text.
     */
    private var btnSearcher: ImageView? = null

    private var searchPanel: SearcherView? = null

    /**
     * The search panel's adapter, kept so addEmoticon can hand it an AnswerListener.
     */
    private var emoticonProvider: SearcherAdapter? = null

    /**
     * KnowledgeWebView registered under navFuncKey; it shows an answer picked in the search panel.
     */
    private var emoticonPanel: KnowledgeWebView? = null
    private lateinit var emoticonFuncView: EmoticonsFuncView
    private lateinit var emoticonIndicatorView: EmoticonsIndicatorView

    private lateinit var emoticonToolBarView: EmoticonsToolBarView
    /**
     * Outside observer, called last in onFuncChange after this view has refreshed its own icons.
     */
    var onFuncChangeListener: FuncLayout.OnFuncChangeListener? = null
    /**
     * Declared before the init block so that it is already set when inflateKeyboardLayout runs
     * during construction.
     */
    var mInflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    /**
     * Set when the edit text's own back handler has already closed the panels, so dispatchKeyEvent
     * swallows the next BACK event once instead of acting on it again.
     */
    private var backKeyPending = false

    /**
     * bindViews needs the inflated hierarchy, and initComponents needs funcLayout, editText and
     * the buttons that bindViews assigns.
     */
    init {
        inflateKeyboardLayout()
        bindViews()
        initComponents()
    }

    /**
     * Runs the request on the IO scheduler and delivers on the main thread. Only the group list is
     * used, to fill the search panel's tabs; a failure is just logged.
     */
    private fun searchKnowledge(keyword: String) {
        RetrofitUtil.retrofit().create(FundSearchService::class.java)
            .searchKnowledge("全部", keyword, 10, 1)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe({ result: KnowledgeWithGroupModels ->
                val knowledgeList = result.component1()
                val groupList = result.component2()
                // orEmpty turns a null group list into no tabs. searchPanel is non-null here
                // because initSearchPanel runs during construction.
                searchPanel!!.setTabs(groupList.orEmpty())
            }, { e: Throwable ->
                Log.e("emotionsKeyboard", "searchKnowledge failed", e)
            })
    }

    /**
     * Shows the keyboard icon while the voice button is visible and the voice icon otherwise.
     */
    protected fun updateVoiceSwitchIcon() {
        val imageRes =
            if (buttonVoice.isShown) R.drawable.selector_voice_keyboard else R.drawable.selector_voice_voice
        voiceSwitchButton.setImageResource(imageRes)
    }

    /**
     * showInputLayout resets the panel height to the default keyboard height, so the requested
     * height is applied after it and wins. Search uses panelHeight (252dp) and a chosen answer
     * uses 450dp.
     */
    fun showFuncLayout(funcKey: Int, keyboardHeight: Int) {
        showInputLayout()
        onSoftKeyboardHeightChanged(keyboardHeight)
        funcLayout.toggleFuncView(funcKey, isSoftKeyboardPopped, editText)
    }

    /**
     * Registers the view under the key without showing it.
     */
    fun showFuncView(funcKey: Int, view: View) {
        funcLayout.addFuncView(funcKey, view)
    }

    fun showMultimediaView(view: View) {
        showFuncView(multimediaFuncKey, view)
    }

    /**
     * Does nothing while search is disabled or the listener is null; otherwise the search adapter
     * and the answer web view share the same listener.
     */
    fun addEmoticon(listener: AnswerListener?) {
        if (!isSearchEnabled || listener == null) return
        emoticonProvider!!.setCallback(listener)
        emoticonPanel!!.setListener(listener)
    }

    /**
     * Returns with nothing changed when items is null. Otherwise it reveals the navigation icon
     * and divider and appends one button per item.
     */
    fun showNavigation(navigationRsp: NavigationRsp) {
        val navList = navigationRsp.items ?: return
        findViewById<ImageView>(R.id.ic_navigation).visibility = View.VISIBLE
        findViewById<View>(R.id.navigation_divider).visibility = View.VISIBLE
        // Each tap flips the visibility of the menu row and of rl_bar. The icon is then picked
        // from the menu's new state.
        findViewById<ImageView>(R.id.ic_navigation).setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                findViewById<LinearLayout>(R.id.navigation_menu).visibility =
                    if (findViewById<LinearLayout>(R.id.navigation_menu).visibility == View.VISIBLE) View.GONE else View.VISIBLE
                findViewById<RelativeLayout>(R.id.rl_bar).visibility =
                    if (findViewById<RelativeLayout>(R.id.rl_bar).visibility == View.VISIBLE) View.GONE else View.VISIBLE
                findViewById<ImageView>(R.id.ic_navigation).setImageResource(
                    if (findViewById<LinearLayout>(R.id.navigation_menu).visibility == View.VISIBLE) R.drawable.selector_voice_keyboard else R.drawable.navmenu_n
                )

            }
        })
        // A single handler serves every top-level button and every submenu level.
        val handler = NavItemHandler(this)
        // Buttons are appended to navigation_menu rather than replacing it, so a repeated call
        // adds another set. Each button has width 0, weight 1 and height MATCH_PARENT (-1), so all
        // items share the row equally.
        for (ni in navList) {
            val layout = findViewById<LinearLayout>(R.id.navigation_menu)
            val button = TextView(context)
            val params = LinearLayout.LayoutParams(0, -1)
            params.weight = 1f
            button.layoutParams = params
            button.gravity = Gravity.CENTER
            button.setTextSize(16.0f)
            button.text = ni.title
            button.background = button.context.attrDrawable(R.attr.selectableItemBackground)
            button.setOnClickListener(NavItemClickListener(button, ni, this, handler))
            layout.addView(button)
        }
    }

    /**
     * Acts on a navigation item according to its type string: it opens a popup for submenus and
     * routes URLs.
     */
    private class NavItemHandler(private val board: EmoticonsKeyBoard) {

        private class SubmenuItemClickListener(
            private val handler: NavItemHandler,
            private val anchor: View,
            private val navItem: NavItem
        ) : PopupMenu.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem): Boolean {
                // Menu item ids were set to the entry's index in handleNavItem, so itemId indexes
                // straight into navItem.items. A nested submenu recurses with the same anchor.
                val subItem = navItem.items!![item.itemId]
                handler.handleNavItem(anchor, subItem)
                return true
            }
        }

        fun handleNavItem(anchor: View, navItem: NavItem) {
            // Types other than these three are ignored. applet and href need a non-null url.
            when (navItem.type) {
                "submenu" -> {
                    val popupMenu = PopupMenu(board.context, anchor, Gravity.TOP)
                    navItem.items?.forEachIndexed { index, subItem ->
                        popupMenu.menu.add(0, index, 0, subItem.title)
                    }
                    popupMenu.setOnMenuItemClickListener(SubmenuItemClickListener(this, anchor, navItem))
                    popupMenu.show()
                }
                "applet", "href" ->
                    FinoRouter.navigate(board.context, navItem.url!!)
            }
        }
    }

    private class NavItemClickListener(
        private val textView: TextView,
        private val navItem: NavItem,
        board: EmoticonsKeyBoard,
        private val handler: NavItemHandler
    ) : OnClickListener {
        /**
         * The button itself is the popup anchor for submenus.
         */
        override fun onClick(v: View) {
            handler.handleNavItem(textView, navItem)
        }
    }

    /**
     * Acts only when the input row is hidden (voice mode): it brings the input row back and resets
     * the icon to voice.
     */
    fun restoreVoiceMode() {
        if (!mRlInput.isShown) {
            showInputLayout()
            voiceSwitchButton.setImageResource(R.drawable.selector_voice_voice)
        }
    }

    /**
     * Calls FuncLayout.showFuncView directly, without making the input row visible or changing the
     * height as showFuncLayout does.
     */
    public fun switchFunc(type: Int) {
        funcLayout.showFuncView(type)
    }

    fun createEmoticonView(): View {
        return mInflater.inflate(R.layout.view_func_emoticon, null)
    }

    /**
     * Same as showFuncLayout except that the height stays at the default keyboard height set by
     * showInputLayout.
     */
    fun showFuncLayoutWithKey(funcKey: Int) {
        showInputLayout()
        funcLayout.toggleFuncView(funcKey, isSoftKeyboardPopped, editText)
    }

    fun inflateKeyboardLayout() {
        mInflater.inflate(R.layout.view_keyboard, this)
    }

    /**
     * Only BACK is intercepted, and the event's action is not checked, so the down and up events
     * of one press both arrive here. A pending flag is cleared and consumes one event. Otherwise a
     * visible panel is closed and the event consumed; everything else falls through.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {

        when (event.keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                if (backKeyPending) {
                    backKeyPending = false
                    return true
                } else {
                    // 隐藏表情布局
                    if (funcLayout.isShown) {
                        resetFuncLayout()
                        return true// 拦截不向下传递
                    }
                }
            }
        }

        return super.dispatchKeyEvent(event)
    }

    @SuppressLint("ClickableViewAccessibility")
    protected fun initListeners() {
        // Restores focusability on touch and sets the panel height to the default keyboard height.
        // Returning false lets the EditText handle the touch as usual.
        editText.setOnTouchListener(object : OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                if (!editText.isFocused) {
                    editText.setFocusable(true)
                    editText.setFocusableInTouchMode(true)
                }
                onSoftKeyboardHeightChanged(sj.keyboard.utils.EmoticonsKeyboardUtils.getDefKeyboardHeight(context))
                return false
            }
        })

        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            // Text is trimmed first, so whitespace-only input counts as empty: "  " hides Send and
            // shows the multimedia button. The search button is hidden on empty text whether or
            // not search is enabled.
            override fun afterTextChanged(s: Editable) {
                val input = s.toString().trim()
                if (!TextUtils.isEmpty(input)) {
                    buttonSend.visibility = View.VISIBLE
                    btnMultimedia.visibility = View.GONE
                    if (isSearchEnabled) {
                        btnSearcher!!.visibility = View.VISIBLE
                    }
                } else {
                    btnMultimedia.visibility = View.VISIBLE
                    buttonSend.visibility = View.GONE
                    btnSearcher!!.visibility = View.GONE
                }
            }
        })
    }

    /**
     * Keeps the toolbar selection in step when paging moves into another emoticon set.
     */
    override fun emoticonSetChanged(pageSetEntity: PageSetEntity<*>) {
        emoticonToolBarView.setToolBtnSelect(pageSetEntity.uuid)
    }

    protected fun initFuncViews() {
        val emoticonView = createEmoticonView()
        funcLayout.addFuncView(emoticonFuncKey, emoticonView)
        // These ids are searched in this view's own hierarchy, not in emoticonView, so the lookups
        // must come after emoticonView is passed to funcLayout.addFuncView.
        emoticonFuncView = findViewById<View>(R.id.view_epv) as EmoticonsFuncView
        emoticonIndicatorView = findViewById<View>(R.id.view_eiv) as EmoticonsIndicatorView
        emoticonToolBarView = findViewById<View>(R.id.view_etv) as EmoticonsToolBarView
        emoticonFuncView.setOnIndicatorListener(this)
        emoticonToolBarView.setOnToolBarItemClickListener(this)
        funcLayout.setOnFuncChangeListener(this)
        // Both closing and popping a panel refresh the icons with whatever key funcLayout now
        // reports.
        funcLayout.addOnKeyBoardListener(object : FuncLayout.OnFuncKeyBoardListener {
            override fun OnFuncClose() {
                onFuncChange(funcLayout.currentFuncKey)
            }

            override fun OnFuncPop(height: Int) {
                onFuncChange(funcLayout.currentFuncKey)
            }
        })
    }


    /**
     * initFuncViews must run first because it looks up the emoticon views and attaches
     * funcLayout's listeners. The search panel's answer callback reads emoticonPanel only when it
     * fires, so creating the web view afterwards is enough.
     */
    protected fun initComponents() {
        initFuncViews()
        initSearchPanel()
        initEmoticonPanel()
        initListeners()
    }

    protected fun initSearchPanel() {
        // mContext comes from AutoHeightLayout. Choosing an answer loads its URL into the web view
        // and switches to the navFuncKey panel at 450dp.
        searchPanel = SearcherView(mContext, mInflater, object : SearcherAdapter.AnswerClickListener {
            override fun onAnswerClick(answer: Answer) {
                emoticonPanel!!.loadAnswer(answer.url, answer)
                showFuncLayout(navFuncKey, sj.keyboard.utils.EmoticonsKeyboardUtils.dip2px(context, 450f))
            }
        })
        // Cancel clicks arrive at onClick as R.id.searcher_cancel.
        searchPanel!!.setCancelListener(this)
        emoticonProvider = searchPanel!!.adapter
        funcLayout.addFuncView(searchFuncKey, searchPanel!!.view)
    }

    @SuppressLint("SetJavaScriptEnabled")
    protected fun initEmoticonPanel() {
        emoticonPanel = KnowledgeWebView(mInflater)
        // Closing the answer view goes back to the search panel at panelHeight.
        emoticonPanel!!.setCloseListener(View.OnClickListener {
            showFuncLayout(searchFuncKey, panelHeight)
        })
        funcLayout.addFuncView(navFuncKey, emoticonPanel!!.view)
    }

    /**
     * All ids are looked up in the hierarchy inflated by inflateKeyboardLayout. The send and
     * keyboard buttons get no click listener here.
     */
    fun bindViews() {
        voiceSwitchButton = findViewById(R.id.btn_voice_or_text)
        buttonVoice = findViewById(R.id.btn_voice)
        editText = findViewById(R.id.et_chat)
        mBtnFace = findViewById(R.id.btn_face)
        btnSearcher = findViewById(R.id.btn_searcher)

        mRlInput = findViewById(R.id.rl_input)
        btnMultimedia = findViewById(R.id.btn_multimedia)
        mBtnConvKeyboard = findViewById(R.id.btn_keyboard)
        buttonSend = findViewById(R.id.btn_send)

        funcLayout = findViewById(R.id.functions_view)

        voiceSwitchButton.setOnClickListener(this)
        mBtnFace.setOnClickListener(this)
        btnMultimedia.setOnClickListener(this)
        btnSearcher!!.setOnClickListener(this)
        editText.setOnBackKeyClickListener(this)
    }

    /**
     * Closes the soft keyboard, hides every panel and puts the face button back to its emoji icon.
     */
    fun resetFuncLayout() {
        sj.keyboard.utils.EmoticonsKeyboardUtils.closeSoftKeyboard(this)
        funcLayout.hideAllFuncView()
        mBtnFace.setImageResource(R.drawable.selector_emoji)
    }

    /**
     * Also resets funcLayout to the default keyboard height, which callers that need another
     * height override afterwards.
     */
    fun showInputLayout() {
        onSoftKeyboardHeightChanged(sj.keyboard.utils.EmoticonsKeyboardUtils.getDefKeyboardHeight(context))
        mRlInput.visibility = View.VISIBLE
        buttonVoice.visibility = View.GONE
    }

    /**
     * Voice mode: hides the input row, shows the hold-to-talk button and closes the keyboard and
     * panels.
     */
    protected fun showVoiceButton() {
        mRlInput.visibility = View.GONE
        buttonVoice.visibility = View.VISIBLE
        resetFuncLayout()
    }

    /**
     * Reached when the edit text reports BACK. Only while a panel is shown does it close the
     * panels and arm backKeyPending.
     */
    override fun onBackKeyClick() {
        if (funcLayout.isShown) {
            backKeyPending = true
            resetFuncLayout()
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Toggles between text and voice mode; in text mode the soft keyboard is opened for
            // editText.
            R.id.btn_voice_or_text -> if (mRlInput.isShown) {
                voiceSwitchButton.setImageResource(R.drawable.selector_voice_keyboard)
                showVoiceButton()
            } else {
                showInputLayout()
                voiceSwitchButton.setImageResource(R.drawable.selector_voice_voice)
                sj.keyboard.utils.EmoticonsKeyboardUtils.openSoftKeyboard(editText)
            }
            // Any other current key opens the emoticon panel. With emoticons already current, a
            // popped soft keyboard still leads to the emoticon panel; otherwise the soft keyboard
            // is reopened.
            R.id.btn_face -> if (funcLayout.currentFuncKey != emoticonFuncKey) {
                mBtnFace.setImageResource(R.drawable.selector_voice_keyboard)
                showFuncLayoutWithKey(emoticonFuncKey)
            } else {
                if (isSoftKeyboardPopped) {
                    mBtnFace.setImageResource(R.drawable.selector_voice_keyboard)
                    showFuncLayoutWithKey(emoticonFuncKey)
                } else {
                    showInputLayout()
                    mBtnFace.setImageResource(R.drawable.selector_emoji)
                    sj.keyboard.utils.EmoticonsKeyboardUtils.openSoftKeyboard(editText)
                }
            }
            R.id.btn_multimedia ->
                showFuncLayoutWithKey(multimediaFuncKey)
            // Empty or whitespace-only text is ignored. The panel is shown and given the keyword
            // before the request starts, and the tabs fill in when the result arrives.
            R.id.btn_searcher -> {
                val keyword = editText.text.toString().trim()
                if (!TextUtils.isEmpty(keyword)) {
                    showFuncLayout(searchFuncKey, panelHeight)
                    searchPanel!!.setKeyword(keyword)
                    searchKnowledge(keyword)
                }
            }
            // Toggles the search key at the default keyboard height.
            R.id.searcher_cancel ->
                showFuncLayoutWithKey(searchFuncKey)
        }
    }

    /**
     * Toolbar items are appended once per page set. A null adapter adds no items but is still
     * passed to emoticonFuncView.
     */
    fun setAdapter(adapter: PageSetAdapter?) {
        if (adapter != null) {
            val toolList = adapter.pageSetEntityList
            if (toolList != null) {
                for (pageSetEntity in toolList) {
                    emoticonToolBarView.addToolItemView(pageSetEntity)
                }
            }
        }
        emoticonFuncView.setAdapter(adapter)
    }

    /**
     * The key argument is only forwarded. The icons are chosen from funcLayout.currentFuncKey and
     * the soft-keyboard state.
     */
    override fun onFuncChange(key: Int) {
        updateVoiceSwitchIcon()
        var imageRes = R.drawable.selector_emoji
        // 当前功能未表情时，显示“键盘”图标，否则显示“表情”图标
        if (funcLayout.currentFuncKey == emoticonFuncKey) {
            imageRes =
                if (isSoftKeyboardPopped) R.drawable.selector_emoji else R.drawable.selector_voice_keyboard
        }
        mBtnFace.setImageResource(imageRes)
        // The input-keyboard icon appears only when inputFuncKey is current, the soft keyboard is
        // down and funcLayout is visible; every other case shows the conv-keyboard icon.
        imageRes = R.drawable.selector_conv_keyboard
        if (funcLayout.currentFuncKey == inputFuncKey && !isSoftKeyboardPopped) {
            imageRes =
                if (funcLayout.getVisibility() == View.VISIBLE) R.drawable.selector_input_keyboard else R.drawable.selector_conv_keyboard
        }
        mBtnConvKeyboard.setImageResource(imageRes)
        if (onFuncChangeListener != null) {
            onFuncChangeListener!!.onFuncChange(key)
        }
    }

    override fun onSoftKeyboardHeightChanged(height: Int) {
        funcLayout.updateHeight(height)
    }

    /**
     * Integer.MIN_VALUE is passed to the listener as the key. The context is cast with as?, so a
     * host that is not a ChatRoomListener gets no onKeyboardShown call.
     */
    override fun onSoftKeyboardPopped(height: Int) {
        super.onSoftKeyboardPopped(height)
        onFuncChange(Integer.MIN_VALUE)
        funcLayout.updateHeight(height)
        funcLayout.setVisibility(true)
        (context as? ChatRoomListener)?.onKeyboardShown()
    }

    /**
     * If only the soft keyboard was showing, everything is reset. Otherwise a panel stays and the
     * icons are refreshed for it.
     */
    override fun onSoftKeyboardClosed() {
        super.onSoftKeyboardClosed()
        if (funcLayout.isOnlyShowSoftKeyboard) {
            resetFuncLayout()
        } else {
            onFuncChange(funcLayout.currentFuncKey)
        }
    }

    override fun onToolBarItemClick(pageSetEntity: PageSetEntity<*>) {
        emoticonFuncView.setCurrentPageSet(pageSetEntity)
    }

    /**
     * The maximum height is the screen minus the status bar and the nav bar; for example, 2000 -
     * 60 - 120 gives 1820 px.
     */
    override fun onVirtualNavBarPopped(height: Int) {
        super.onVirtualNavBarPopped(height)
        val statusBarHeight = getStatusBarHeight()
        Log.i("emotionsKeyboard", "onVirtualNavBarPopped mStatusBarHeight : $statusBarHeight")
        updateMaxParentHeight(mScreenHeight - statusBarHeight - getVirtualNavBarHeight())
        requestLayout()
    }

    /**
     * With no nav bar, only the status bar is subtracted: 2000 - 60 gives 1940 px.
     */
    override fun onVirtualNavBarClosed() {
        super.onVirtualNavBarClosed()
        val statusBarHeight = getStatusBarHeight()
        Log.i("emotionsKeyboard", "onVirtualNavBarClosed mStatusBarHeight : $statusBarHeight")
        updateMaxParentHeight(mScreenHeight - statusBarHeight)
        requestLayout()
    }

    /**
     * Forwards paging progress to the indicator dots.
     */
    override fun playBy(oldPosition: Int, newPosition: Int, setEntity: PageSetEntity<*>) {
        emoticonIndicatorView.playBy(oldPosition, newPosition, setEntity)
    }

    override fun playTo(position: Int, setEntity: PageSetEntity<*>) {
        emoticonIndicatorView.playTo(position, setEntity)
    }

    override fun requestChildFocus(child: View, focused: View) {
        // Focus is refused whenever EmoticonsKeyboardUtils.isFullScreen returns true for the host. The context must be an
        // Activity, or the cast throws.
        if (sj.keyboard.utils.EmoticonsKeyboardUtils.isFullScreen(context as Activity))
            return
        super.requestChildFocus(child, focused)
    }

    override fun requestFocus(direction: Int, previouslyFocusedRect: Rect?): Boolean {
        // Same full-screen check as requestChildFocus: focus is refused by returning false.
        return if (sj.keyboard.utils.EmoticonsKeyboardUtils.isFullScreen(context as Activity)) false else super.requestFocus(
            direction,
            previouslyFocusedRect
        )
    }

    /**
     * Shared by every instance. The keys are negative, and their private setters leave them fixed
     * outside this class.
     */
    companion object {
        private var emoticonFuncKey: Int = -1
        var multimediaFuncKey: Int = -2
            private set

        var searchFuncKey: Int = -4
            private set
        var navFuncKey: Int = -5
            private set
        var inputFuncKey: Int = -6
            private set
        var otherFuncKey: Int = -7
            private set
        /**
         * Read when events happen (text changes, addEmoticon), not at construction, so the search
         * panel is built either way.
         */
        private var isSearchEnabled: Boolean = false

        /**
         * Changes the flag for every keyboard at once.
         */
        fun setSearchEnabled(enabled: Boolean) {
            isSearchEnabled = enabled
        }
    }

    /**
     * Kotlin runs initializers in declaration order, so this is still 0 during the init block. It
     * is read only from click handlers, which run after construction.
     */
    private val panelHeight: Int = sj.keyboard.utils.EmoticonsKeyboardUtils.dip2px(context, 252.0f)
}
