/*
 * A base activity for screens that adds slide-back handling, theming, lifecycle-bound disposers
 * and page enter and leave statistics. onCreate builds the SlideManager, and later lifecycle
 * callbacks pass events on to it. Because of that, subclasses must call setContentView only after
 * super.onCreate. onCreate also records a page session id and the enter time, and onDestroy reuses
 * them to report how long the page was open. The back key and the toolbar home button both go
 * through onBackPressed, which lets visible BaseFragments consume the event first.
 */
package com.syvonix.finochat.modules.base

import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.content.res.TypedArray
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.syvonix.finochat.repository.ThemeKit
import com.syvonix.finochat.repository.statistics.StatisticsManager
import com.syvonix.finochat.sdkcommon.R
import com.syvonix.utility.utils.hideSoftInput
import com.phantomvk.slideback.SlideManager
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import io.sellmair.disposer.Disposer
import io.sellmair.disposer.onDestroy
import io.sellmair.disposer.onStop
import java.util.UUID

open class BaseActivity : RxAppCompatActivity(), SlideManager.Conductor {

    companion object {
        /**
         * Runs once, when the class is loaded, so vector drawables from resources are enabled
         * before any activity instance exists.
         */
        init {
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        }
    }

    private lateinit var slideManager: SlideManager
    /**
     * Both disposers are assigned in onCreate, and reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var onDestroyDisposer: Disposer
    lateinit var onStopDisposer: Disposer

    private var enterTime = 0L
    private lateinit var pageSessionId: String

    fun initToolBar(toolbar: Toolbar, title: String? = null) {
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        if (title != null) {
            supportActionBar?.title = title
        }
    }

    /**
     * Observes with this activity as the lifecycle owner; block gets a non-null value, so a null
     * emission throws NullPointerException at the !! operator.
     */
    fun <T> LiveData<T>.observe(block: (T) -> Unit) {
        this.observe(this@BaseActivity, Observer<T> {
            block(it!!)
        })
    }

    /** The callers' form of observe: observe(data) { ... }. */
    @JvmName("observeData")
    fun <T> observe(data: LiveData<T>, block: (T) -> Unit) = data.observe(block)

    /**
     * Unlike observe, this passes the value as it is, so a nullable T can reach block as null.
     */
    fun <T> LiveData<T>.observeOpt(block: (T) -> Unit) {
        this.observe(this@BaseActivity, Observer<T> {
            block(it)
        })
    }

    override fun onBackPressed() {
        // any stops at the first visible BaseFragment whose onBackPressed returns true, so
        // fragments later in the list are not asked.
        var intercepted = supportFragmentManager.fragments.filter {
            it.isVisible && it is BaseFragment
        }.any {
            (it as BaseFragment).onBackPressed()
        }

        // The keyboard is hidden whether or not a fragment intercepted the event.
        hideSoftInput()

        if (!intercepted) {
            super.onBackPressed()
        }
    }

    override fun setRequestedOrientation(requestedOrientation: Int) {
        // On API 26 only, a translucent or floating window skips the request, so the portrait lock
        // set in onCreate has no effect there.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O &&
                isTranslucentOrFloating()) {
            return
        }
        super.setRequestedOrientation(requestedOrientation)
    }

    @SuppressLint("PrivateApi")
    private fun isTranslucentOrFloating(): Boolean {
        // This reads a hidden internal styleable and a hidden ActivityInfo method by reflection;
        // if any lookup or call fails, the exception is swallowed and false is returned, so the
        // orientation request goes ahead.
        var isTranslucentOrFloating = false
        try {
            val styleableRes = Class.forName("com.android.internal.R\$styleable")
                    .getField("Window").get(null) as IntArray
            val ta = obtainStyledAttributes(styleableRes)
            val m = ActivityInfo::class.java.getMethod("isTranslucentOrFloating", TypedArray::class.java)
            m.isAccessible = true
            isTranslucentOrFloating = m.invoke(null, ta) as Boolean
            m.isAccessible = false
        } catch (e: Exception) {
        }
        return isTranslucentOrFloating
    }

    override fun onContentChanged() {
        super.onContentChanged()
        // setContentView triggers this callback, which uses the lateinit slideManager; it fails if
        // content is set before super.onCreate.
        slideManager.onContentChanged()
    }

    /**
     * Subclasses return true to turn off the slide animations in onCreate and finish.
     */
    override fun slideBackDisable(): Boolean = false

    override fun finish() {
        super.finish()
        if (!slideBackDisable()) {
            overridePendingTransition(0, R.anim.slide_out_right)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        //fix bug android 8.0 fullscreen android:screenOrientation="portrait"
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        super.onCreate(savedInstanceState)
        slideManager = SlideManager(this)

        if (!slideBackDisable()) {
            overridePendingTransition(R.anim.slide_in_right, 0)
        }
        onStopDisposer = onStop
        onDestroyDisposer = onDestroy
        ThemeKit.INSTANCE.apply(this)

        // A new id for each instance ties this enter event to the matching leave event; a
        // recreated activity gets a new id.
        pageSessionId = UUID.randomUUID().toString()
        enterTime = System.currentTimeMillis()
        StatisticsManager.onEvent("enter",
            "enter_page",
            "path" to javaClass.simpleName,
            "title" to title,
            *StatisticsManager.appParams,
            "page_session_id" to pageSessionId
        )
    }

    override fun onDestroy() {
        // Milliseconds from onCreate to onDestroy; created at 1000 and destroyed at 6000 gives
        // 5000.
        val time = System.currentTimeMillis() - enterTime
        StatisticsManager.onEvent("leave",
            "leave_page",
            "path" to javaClass.simpleName,
            "duration" to time,
            "title" to title,
            *StatisticsManager.appParams,
            "page_session_id" to pageSessionId
        )
        super.onDestroy()
    }

    override fun onEnterAnimationComplete() {
        super.onEnterAnimationComplete()
        slideManager.onEnterAnimationComplete()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // Routing the up arrow through onBackPressed lets fragments intercept it just like the
            // back key.
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        slideManager.onPause()
    }

    override fun onResume() {
        super.onResume()
        slideManager.onResume()
    }
}
