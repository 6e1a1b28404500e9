/*
 * Lists every theme key from ThemeKit as a row, with a tinted check mark on the current theme.
 * Choosing a row moves the check mark, saves the key through Preferences and recreates the
 * activity. About 500 ms later it sends a local "THEME_CHANGED" broadcast. Rows are TextViews
 * built in code and bound through ThemeViewHolder.
 */
package com.syvonix.finochat.mine.view

import com.alibaba.android.arouter.facade.annotation.Route
import com.syvonix.finochat.router.RouterMap
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.syvonix.finochat.components.graphics.tint
import com.syvonix.finochat.components.recyclerview.BaseAdapter
import com.syvonix.finochat.components.recyclerview.item
import com.syvonix.finochat.components.recyclerview.dividerItemDecoration
import com.syvonix.finochat.components.view.setPadding
import com.syvonix.finochat.mine.R
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.repository.Preferences
import com.syvonix.finochat.repository.ThemeKit
import com.syvonix.utility.utils.attrColor
import kotlinx.android.synthetic.main.fc_theme_setting.*
import org.jetbrains.anko.dip

@Route(path = RouterMap.MINE_THEME_SETTING_ACTIVITY)
class ThemeSettingActivity : BaseActivity() {

    override fun slideBackDisable(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fc_theme_setting)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        rvThemes.layoutManager = LinearLayoutManager(rvThemes.context)
        rvThemes.addItemDecoration(rvThemes.context.dividerItemDecoration())
        // This is a var because the click listener reassigns it. The binder compares each row's
        // key against it, so only the matching row gets the check mark.
        var currentTheme = ThemeKit.INSTANCE.getCurrentTheme()
        val adapter = BaseAdapter<String>().apply {
            // The view factory must return a TextView, because ThemeViewHolder casts its item view
            // to TextView.
            item(viewFactory = {
                TextView(it.context).apply {
                    layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    // The forced non-null assertions on getDrawable throw if the drawable resource
                    // cannot be loaded.
                    background = ContextCompat.getDrawable(this@ThemeSettingActivity, R.drawable.selector_bg_white)!!
                    setPadding(dip(16))
                    setTextColor(ContextCompat.getColor(this@ThemeSettingActivity, android.R.color.black))
                    textSize = 17f
                }
            }, holderFactory = ThemeViewHolderFactory, binder = { str, _ ->
                textView.text = str
                textView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    null, null,
                    if (str == currentTheme) ContextCompat.getDrawable(this@ThemeSettingActivity, R.drawable.map_select)!!.tint(
                        attrColor(R.attr.TP_color_normal)
                    ) else null, null
                )
            }, itemClickListener = { str, _ ->
                currentTheme = str
                notifyDataSetChanged()
                Preferences.setCurrentThemeKey(str)
                recreate()
                rvThemes.postDelayed({
                  // The broadcast is posted on rvThemes with a 500 ms delay, so it is sent after
                  // recreate() has been requested rather than inside the click.
                  LocalBroadcastManager.getInstance(this@ThemeSettingActivity)
                    .sendBroadcast(Intent("THEME_CHANGED"))
                    }, 500)
            })
        }
        rvThemes.adapter = adapter
        // Row order follows the key iteration order of ThemeKit.INSTANCE.themeMap. An empty map shows an
        // empty list.
        adapter.setData(ThemeKit.INSTANCE.themeMap.keys.toList())
    }
}
