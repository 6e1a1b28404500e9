package com.syvonix.finochat.mine.settings

import android.content.Context
import androidx.lifecycle.ViewModel
import com.syvonix.finochat.components.text.formatFileSize
import com.syvonix.finochat.services.ServiceFactory
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File

/**
 * The settings screen's state: the push switch (the account manager's notification setting) and
 * the app's cache (its cache folders, the image cache among them).
 */
class SettingViewModel : ViewModel() {

    /** The stored switch, read once per subscription. */
    val notificationEnabled: Observable<Boolean> =
        Observable.fromCallable { ServiceFactory.getInstance().accountManager.isNotificationEnabled }

    /** Stores the switch and gives back the value now stored. */
    fun setNotificationEnabled(enabled: Boolean): Observable<Boolean> = Observable.fromCallable {
        val accountManager = ServiceFactory.getInstance().accountManager
        accountManager.setNotificationEnabled(enabled)
        accountManager.isNotificationEnabled
    }

    /** The bytes under the cache folders, formatted. */
    fun cacheSize(context: Context): Observable<String> =
        Observable.fromCallable { cacheDirs(context).sumOf { size(it) }.formatFileSize() }

    /** Deletes what the cache folders hold (on io; the result on the main thread): true when all went. */
    fun clearCache(context: Context): Observable<Boolean> = Observable.fromCallable {
        cacheDirs(context).flatMap { it.listFiles()?.toList() ?: emptyList() }
            .map { it.deleteRecursively() }.all { it }
    }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

    private fun cacheDirs(context: Context): List<File> = listOfNotNull(context.cacheDir, context.externalCacheDir)

    private fun size(file: File): Long = file.walkBottomUp().filter { it.isFile }.sumOf { it.length() }
}
