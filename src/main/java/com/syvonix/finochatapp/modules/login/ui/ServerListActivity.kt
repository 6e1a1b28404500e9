/*
 * Lists a fixed set of server addresses and hands the tapped one back. Tapping a row sets
 * RESULT_OK with the address in the "server" extra and closes the screen. A caller gets the
 * address only if it starts this screen for a result.
 */
package com.syvonix.finochatapp.modules.login.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.syvonix.finochat.components.recyclerview.BaseAdapter
import com.syvonix.finochat.components.recyclerview.dividerItemDecoration
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochatapp.R

class ServerListActivity : BaseActivity() {

    /**
     * Shown in this order; each address is returned exactly as written, including any path such as
     * /app/portal.
     */
    private val servers = listOf(
        "https://server1.example",
        "https://server2.example",
        "https://server3.example/app",
        "https://server4.example",
        "https://server5.example",
        "https://server6.example",
        "https://server7.example",
        "https://server8.example",
        "https://server9.example",
        "https://server10.example",
        "https://server11.example/app/portal",
        "https://server12.example/app/portal"
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_server_list)
        setSupportActionBar(findViewById(R.id.tb_servers))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        findViewById<RecyclerView>(R.id.rv_servers).apply {
            layoutManager = LinearLayoutManager(this.context)
            addItemDecoration(dividerItemDecoration(this.context))

            val adapter = BaseAdapter<String>().apply {
                // The third lambda writes each address into tv_server; the last receives the
                // tapped row's address and returns it as the result.
                item<BaseAdapter.ViewHolder>(R.layout.item_server,{BaseAdapter.ViewHolder(it)},{
                    holder, data, _ -> holder.itemView.findViewById<TextView>(R.id.tv_server).text = data
                },null,{
                    _, data, _ -> setResult(Activity.RESULT_OK, Intent().putExtra("server", data))
                    finish()
                })
            }

            setAdapter(adapter)
            adapter.setData(servers)
        }
    }
}
