/*
 * Lets callers open web pages and keeps the callbacks that web pages use. All start and
 * startForResult overloads pass their defaults along, a null title and configFlags 0, until they
 * reach WebViewActivity. The result and new-intent handlers are single slots, so a later
 * registration replaces the earlier one. The WebViewHandler list can hold several entries, and
 * getHandlers returns that same list rather than a copy. JS calls are passed straight to
 * WebViewActivity's static methods.
 */
package com.syvonix.finchat

import com.alibaba.android.arouter.facade.annotation.Route
import com.syvonix.finochat.router.RouterMap
import android.app.Activity
import android.content.Context
import androidx.fragment.app.Fragment
import com.syvonix.finochat.modules.common.WebViewActivity
import com.syvonix.finochat.sdk.IWebViewManager
import com.github.lzyzsd.jsbridge.CallBackFunction

@Route(path = RouterMap.FINCHAT_WEBVIEW_MANAGER)
class WebViewManagerImpl : IWebViewManager {

    /**
     * Holds one handler at a time. Calling registerResultHandler again overwrites it, and
     * unregisterResultHandler clears it whichever handler is stored.
     */
    private var resultHandler: IWebViewManager.ResultHandler? = null
    private var newIntentHandler: IWebViewManager.NewIntentHandler? = null
    /**
     * The list may hold the same handler twice, because registerHandler does not check for
     * duplicates.
     */
    private val handlers = ArrayList<IWebViewManager.WebViewHandler>()

    override fun init(context: Context?) {

    }

    override fun startWebView(context: Context, url: String) {
        startWebView(context, url, null)
    }

    override fun startWebView(context: Context, url: String, title: String?) {
        startWebView(context, url, title, 0)
    }

    /**
     * Every startWebView overload ends here. For example, startWebView(ctx, url) becomes
     * start(ctx, url, null, 0).
     */
    override fun startWebView(context: Context, url: String, title: String?, configFlags: Int) {
        WebViewActivity.start(context, url, title, configFlags)
    }

    /**
     * The result goes back to the given activity's onActivityResult with this requestCode.
     */
    override fun startWebViewForResult(activity: Activity, url: String, requestCode: Int) {
        startWebViewForResult(activity, url, requestCode, null)
    }

    override fun startWebViewForResult(activity: Activity, url: String, requestCode: Int, title: String?) {
        startWebViewForResult(activity, url, requestCode, title, 0)
    }

    override fun startWebViewForResult(activity: Activity, url: String, requestCode: Int, title: String?, configFlags: Int) {
        WebViewActivity.startForResult(activity, url, requestCode, title, configFlags)
    }

    /**
     * The fragment versions return the result to the fragment's own onActivityResult instead of
     * its activity's.
     */
    override fun startWebViewForResult(fragment: Fragment, url: String, requestCode: Int) {
        startWebViewForResult(fragment, url, requestCode, null)
    }

    override fun startWebViewForResult(fragment: Fragment, url: String, requestCode: Int, title: String?) {
        startWebViewForResult(fragment, url, requestCode, title, 0)
    }

    override fun startWebViewForResult(fragment: Fragment, url: String, requestCode: Int, title: String?, configFlags: Int) {
        WebViewActivity.startForResult(fragment, url, requestCode, title, configFlags)
    }

    override fun registerResultHandler(handler: IWebViewManager.ResultHandler) {
        resultHandler = handler
    }

    override fun unregisterResultHandler() {
        resultHandler = null
    }

    override fun getResultHandler(): IWebViewManager.ResultHandler? {
        return resultHandler
    }

    override fun registerNewIntentHandler(handler: IWebViewManager.NewIntentHandler) {
        newIntentHandler = handler
    }

    override fun unregisterNewIntentHandler() {
        newIntentHandler = null
    }

    override fun getOnNewIntentHandler(): IWebViewManager.NewIntentHandler? {
        return newIntentHandler
    }

    override fun registerHandler(handler: IWebViewManager.WebViewHandler) {
        handlers.add(handler)
    }

    override fun unregisterHandler(handler: IWebViewManager.WebViewHandler) {
        // Removes only the first matching entry, so a handler added twice stays registered once.
        handlers.remove(handler)
    }

    override fun registerHandlers(handlers: List<IWebViewManager.WebViewHandler>) {
        this.handlers.addAll(handlers)
    }

    override fun unregisterHandlers(handlers: List<IWebViewManager.WebViewHandler>) {
        // removeAll drops every occurrence of each handler given, unlike unregisterHandler.
        this.handlers.removeAll(handlers)
    }

    override fun clearHandlers() {
        handlers.clear()
    }

    /**
     * Returns the live list, so anything the caller adds or removes changes the registrations
     * directly.
     */
    override fun getHandlers(): ArrayList<IWebViewManager.WebViewHandler> {
        return handlers
    }

    override fun callJs(functionInJs: String, jsonString: String?, callBack: CallBackFunction?) {
        WebViewActivity.callJs(functionInJs, jsonString, callBack)
    }

    override fun callJsByRaw(functionInJs: String, callBack: IWebViewManager.RawCallBack) {
        WebViewActivity.callJsByRaw(functionInJs, callBack)
    }

}
