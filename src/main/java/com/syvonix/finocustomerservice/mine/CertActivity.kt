/*
 * Shows a list of certificates under sticky section headers per certificate type and, in editable
 * mode, lets the user tick which ones are selected. The certificates passed in the launching
 * intent form the selected list. The full list is fetched from the poster API and sorted by type.
 * In editable mode every fetched certificate is shown with a checkbox that adds it to or removes
 * it from that list; otherwise only the passed-in ones are shown. In editable mode, pressing back
 * sends the selected ids to the server, then returns them as the activity result.
 */
package com.syvonix.finocustomerservice.mine

import com.syvonix.finochat.components.recyclerview.item
import com.syvonix.finocustomerservice.api.CustomerServiceApi
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderAdapter
import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderDecoration
import com.syvonix.finocustomerservice.R
import com.syvonix.finochat.components.recyclerview.BaseAdapter
import com.syvonix.finochat.components.utils.asyncIO
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.repository.statistics.StatisticsManager
import com.syvonix.finochat.utils.Log
import com.syvonix.finocustomerservice.api.providePosterApi
import com.syvonix.finocustomerservice.model.UpdateSmartCardReq
import com.syvonix.finocustomerservice.model.Cert
import kotlinx.android.synthetic.main.item_cert.view.*
import kotlinx.android.synthetic.main.item_cert_header.view.*

class CertActivity : BaseActivity() {

    // Mutable selected list shared by the checkbox listeners, the header adapter (in read-only
    // mode) and onBackPressed, which sends it and returns it to the caller.
    private val certs by lazy {
        intent.getParcelableArrayListExtra<Cert>(EXTRA_CERTS)
    }

    private val editable: Boolean by lazy {
        intent.getBooleanExtra(EXTRA_EDITABLE, false)
    }

    // Stays empty until the fetch succeeds; in editable mode the header adapter reads it, so it
    // must hold the same order as the rows.
    private var allCerts: List<Cert> = listOf()

    enum class CertType(val value: String) {
        BANK("bank"),
        INSURANCE("insurance"),
        STOCK("stock")
    }

    inner class CertHeaderAdapter : StickyHeaderAdapter<BaseAdapter.ViewHolder> {

        /**
         * Must rebuild exactly the list given to the row adapter, or headers would label the wrong
         * rows; the read-only branch re-sorts the selected list on every call.
         */
        fun certAt(position: Int): Cert {
            return if (editable) allCerts[position] else certs.sortedBy { it.type }[position]
        }

        /**
         * Types sort alphabetically, so bank, insurance and stock fall in id order 0, 1, 2; an
         * unknown type such as "fund" sorts between bank and insurance yet gets id 3.
         */
        override fun getHeaderId(position: Int): Long {
            val type = certAt(position).type

            return when (type) {
                CertType.BANK.value -> 0
                CertType.INSURANCE.value -> 1
                CertType.STOCK.value -> 2
                else -> 3
            }
        }

        override fun onCreateHeaderViewHolder(parent: ViewGroup): BaseAdapter.ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_cert_header, parent, false)
            return BaseAdapter.ViewHolder(view)
        }

        /**
         * Chinese labels for bank, insurance and securities, with an "unknown" label for anything
         * else.
         */
        override fun onBindHeaderViewHolder(viewholder: BaseAdapter.ViewHolder, position: Int) {
            val cert = certAt(position)
            val title = when (cert.type) {
                CertType.BANK.value -> "银行"
                CertType.INSURANCE.value -> "保险"
                CertType.STOCK.value -> "证券"
                else -> "未知"
            }

            viewholder.itemView.tv_title.text = title
        }

    }

    inner class CertViewHolder(itemVIew: View) : RecyclerView.ViewHolder(itemVIew) {
        init {
            // Each row keeps its own view, so a checkbox listener bound for one certificate is not
            // carried over to another row.
            setIsRecyclable(false)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_cert)

        initToolBar(findViewById(R.id.tb_cert) as Toolbar)

        val rv_cert = findViewById<RecyclerView>(R.id.rv_cert)
        rv_cert.layoutManager = LinearLayoutManager(this)
        val headerItemDecoration = StickyHeaderDecoration(CertHeaderAdapter())
        rv_cert.addItemDecoration(headerItemDecoration)

        val adapter = BaseAdapter<Cert>()
        adapter.item(R.layout.item_cert,
                { CertViewHolder(it) },
                { data: Cert, _: Int ->
                    itemView.tv_name.text = data.name
                    // The checkbox is hidden and disabled unless editable, so the selection can
                    // only change in edit mode.
                    itemView.cb_cert.visibility = if (editable) View.VISIBLE else View.GONE
                    itemView.cb_cert.isEnabled = editable
                    itemView.cb_cert.isChecked = certs.contains(data)
                    // The listener is attached after the checked state is set, so restoring the
                    // state during binding does not add or remove anything.
                    itemView.cb_cert.setOnCheckedChangeListener { _, isChecked ->
                        if (isChecked) {
                            certs.add(data)
                        } else {
                            certs.remove(data)
                        }
                    }
                },
                { data: Cert, _: Int ->
                    if (editable) {
                        // Toggling the checkbox fires its change listener, which updates the
                        // selected list.
                        itemView.cb_cert.isChecked = !certs.contains(data)
                    }
                })

        rv_cert.adapter = adapter

        // On failure the error is only logged and the list stays empty.
        onDestroyDisposer.add(providePosterApi()
                .listCertificates()
                .asyncIO()
                .subscribe(
                        {
                            // allCerts is set before the rows are added, so the header adapter's
                            // positions match the new rows.
                            allCerts = it.sortedBy { it.type }
                            val sortedCerts = if (editable) allCerts else certs.sortedBy { it.type }
                            adapter.add(sortedCerts)
                        },
                        {
                            Log.e("CertActivity", it.localizedMessage)
                        }
                )
        )
    }

    override fun onBackPressed() {
        if (editable) {
            // The result is set and the activity finishes only after this call completes; on
            // failure it finishes without setting a result.
            onDestroyDisposer.add(CustomerServiceApi.OrderApi.updateSmartCard(providePosterApi(), null, UpdateSmartCardReq(certIds = certs.map { it.certId }), 1, null)
                    .asyncIO()
                    .subscribe(
                            {
                                val data = Intent()
                                data.putExtra(EXTRA_CERTS, ArrayList(certs.toList()))
                                setResult(Activity.RESULT_OK, data)
                                // For a bank certificate named A and a stock certificate named B
                                // this gives "bank_A,stock_B"; an empty selection gives an empty
                                // string with status N.
                                val certList = certs.map { "${it.type}_${it.name}" }.joinToString(",")
                                if (certs.isEmpty()) {
                                    StatisticsManager.onEvent("field", "me_studio_vc_certificate", "certificate" to certList, "status" to "N")
                                } else {
                                    StatisticsManager.onEvent("field", "me_studio_vc_certificate", "certificate" to certList, "status" to "Y")
                                }
                                finish()
                            },
                            {
                                Log.e("CertActivity", it.localizedMessage)
                                finish()
                            }
                    )
            )
        } else {
            super.onBackPressed()
        }
    }

    companion object {
        /**
         * The same key is used to read the initial selection and to return the edited one.
         */
        const val EXTRA_CERTS = "EXTRA_CERTS"
        const val EXTRA_EDITABLE = "editable"
    }

}
