/*
 * Screen that shows WorkFragment in its "more" mode under a toolbar, passing the flag as a
 * fragment argument.
 */
package com.syvonix.finocustomerservice.work

import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finocustomerservice.R

class MoreActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_more)

        val toolbar = findViewById<Toolbar>(R.id.tb_more)
        initToolBar(toolbar)
        val moreFr = WorkFragment().apply {
            arguments = Bundle().apply {
                putBoolean("more", true)
            }
        }
        // The fragment is added only on a fresh start. After recreation the fragment manager
        // restores the existing one, and adding again would put a second copy in the container.
        if (savedInstanceState == null) supportFragmentManager.beginTransaction()
            .add(R.id.fr_container, moreFr)
            .commit()

    }


}
