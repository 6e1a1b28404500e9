package com.syvonix.finochatapp.modules.home

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.syvonix.finochatapp.R
import com.syvonix.finochatapp.modules.login.ui.SplashActivity

/**
 * The introduction SplashActivity shows a staff user on first use; its button goes back through
 * SplashActivity, which has marked the first use done.
 */
class IntroActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_intro)
        findViewById<Button>(R.id.bt_start).setOnClickListener {
            startActivity(Intent(this, SplashActivity::class.java))
            finish()
        }
    }
}
