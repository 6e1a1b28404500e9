/*
 * Lets the user pick dispatch mode A or B and toggle a SaaS flag. Each choice is saved to the
 * "ext" shared preferences and copied into the shared service options so it applies at once. The
 * screen also opens the server settings screen and shows the app version.
 */
package com.syvonix.finochatapp.modules.login.ui

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.graphics.drawable.DrawableCompat

import com.syvonix.finochat.components.content.getAppVersion
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochatapp.R
import com.syvonix.utility.utils.attrColor
import com.kyleduo.switchbutton.SwitchButton

import org.jetbrains.anko.startActivity

class LoginSettingsActivity : BaseActivity() {

    /**
     * Marks the chosen row with a tinted end drawable and clears the other; for "A" only tv_mode_a
     * gets it, and a value other than "A" or "B" leaves both rows unmarked.
     */
    private fun changeMode(dispatchMode: String) {
        val tint = tint(resources.getDrawable(R.drawable.turkey_mine_select_app), attrColor(this, R.attr.TP_color_normal))
        getSharedPreferences("ext", Context.MODE_PRIVATE).edit()
            .putString("dispatchMode", dispatchMode)
            .apply()
        ServiceFactory.getInstance().options.swan.dispatchMode = dispatchMode
        findViewById<TextView>(R.id.tv_mode_a).setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, if (dispatchMode == "A") tint else null, null)
        findViewById<TextView>(R.id.tv_mode_b).setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, if (dispatchMode == "B") tint else null, null)
    }

    private fun getAppCode(): String {
        return getAppVersion(this)
    }

    private fun tint(drawable: Drawable, color: Int): Drawable {
        DrawableCompat.setTint(drawable, color)
        return drawable
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_settings)
        initToolBar(findViewById(R.id.tb_login_settings))

        val sp = getSharedPreferences("ext", Context.MODE_PRIVATE)
        // With nothing stored the mode is "B", and it still goes through changeMode, so the
        // preference and options are written even on first open.
        val dispatchMode = sp.getString("dispatchMode", "B")!!
        changeMode(dispatchMode)
        findViewById<SwitchButton>(R.id.sb_saas).setOnCheckedChangeListener { buttonView, isChecked ->
            sp.edit().putBoolean("isSaas", isChecked).apply()
            ServiceFactory.getInstance().options.settings.isSaas = isChecked
        }
        // The switch starts from the in-memory options value, not from the saved preference.
        findViewById<SwitchButton>(R.id.sb_saas).isChecked = ServiceFactory.getInstance().options.settings.isSaas

        findViewById<TextView>(R.id.tv_mode_a).setOnClickListener {
            changeMode("A")
        }
        findViewById<TextView>(R.id.tv_mode_b).setOnClickListener {
            changeMode("B")
        }
        findViewById<RelativeLayout>(R.id.rl_server).setOnClickListener {
            startActivity<ServerSettingActivity>()
        }
        findViewById<TextView>(R.id.tv_version).run {
            text = "v${getAppCode()}"
        }
    }
}
