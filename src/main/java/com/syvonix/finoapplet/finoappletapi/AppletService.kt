/*
 * Contract for an applet service that lists, searches, installs and bookmarks applets, and hosts
 * their drawer view.
 */
package com.syvonix.finoapplet.finoappletapi

import android.app.Application
import android.view.ViewGroup

import com.alibaba.android.arouter.facade.template.IProvider

import androidx.drawerlayout.widget.DrawerLayout

import io.reactivex.Completable
import io.reactivex.Single

/**
 * Because it extends the ARouter IProvider interface, an implementation can be looked up through
 * ARouter as a provider rather than constructed directly.
 */
interface AppletService : IProvider {
    fun getAllApplets(): Single<List<Applet>>
    fun getMyApplets(): Single<List<Applet>>
    /**
     * Returns its list directly, unlike the list and search calls, which return Rx Single values
     * that produce results only when subscribed.
     */
    fun getUsedApplets(): List<Applet>
    fun clearApplets()
    fun removeUsedApplet(appId: String)
    fun inflateAppletDrawerView(drawerView: DrawerLayout, container: ViewGroup)
    fun finishAllRunningApplets()
    /**
     * Both flags default to false, so a caller passing only the application gets no core
     * preloading and no test mode.
     */
    fun initFinApplet(application: Application, preloadCore: Boolean = false, isTest: Boolean = false)
    fun searchApplet(keyword: String): Single<List<Applet>>
    fun addToMyApplets(appId: String): Completable
    fun cancelAddToMyApplet(appId: String): Completable
    fun isMyApplet(appId: String): Single<Boolean>
    fun installApp(appId: String): Completable
    fun uninstallApp(appId: String): Completable
}
