/*
 * Menu helpers that list a menu's items, turn item clicks into a throttled stream, and force icons
 * to show in a PopupMenu through reflection.
 */
package com.syvonix.finochat.components.view

import android.annotation.SuppressLint
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.widget.PopupMenu
import java.util.concurrent.TimeUnit
import com.jakewharton.rxbinding2.view.RxMenuItem
import io.reactivex.Observable
import org.gallarel.androidsdk.util.Log

val Menu.items: List<MenuItem>
    get() {
        val count = size()
        // The list is a snapshot, so later changes to the menu are not reflected in it.
        val list = ArrayList<MenuItem>(count)
        for (i in 0 until count) {
            list.add(getItem(i))
        }
        return list
    }

fun MenuItem.noMoreClick(interval: Long = 1000L): Observable<Any> {
    // throttleFirst emits the first click and then drops clicks for interval ms. With the default,
    // clicks at 0, 400 and 1200 ms emit at 0 and 1200.
    return RxMenuItem.clicks(this).throttleFirst(interval, TimeUnit.MILLISECONDS)!!
}

@SuppressLint("PrivateApi")
fun PopupMenu.setForceShowIcon() {
    try {
        val popupField = this.javaClass.getDeclaredField("mPopup")
        popupField.isAccessible = true
        val menuPopupHelper = popupField.get(this)

        val clazz = Class.forName("androidx.appcompat.view.menu.m")
        val setForceIcons =
            clazz.getDeclaredMethod("setForceShowIcon", Boolean::class.javaPrimitiveType)
        setForceIcons.isAccessible = true
        setForceIcons.invoke(menuPopupHelper, true)
    } catch (e: Exception) {
        // Any reflection failure is logged, and the popup then keeps its default look.
        Log.e("PopMenu", "forceShowIcon", e)
    }
}
