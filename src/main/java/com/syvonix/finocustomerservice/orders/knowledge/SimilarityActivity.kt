/*
 * Lists the similarities passed in the intent. Tapping one opens MergeActivity with that
 * similarity and the intent's work order. The adapter uses the shared ViewHolderFactory and
 * SimilarityBinder and is filled once in onCreate.
 */
package com.syvonix.finocustomerservice.orders.knowledge

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.syvonix.finochat.components.recyclerview.BaseAdapter
import com.syvonix.finochat.components.recyclerview.dividerItemDecoration
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finocustomerservice.R
import com.syvonix.finocustomerservice.model.Similarity
import com.syvonix.finocustomerservice.model.WorkOrder
import kotlinx.android.synthetic.main.activity_similarity.*
import org.jetbrains.anko.startActivity

class SimilarityActivity : BaseActivity() {
  private val similaritiesLazy = lazy {
    // Null when the extra is absent, and then handed directly to setData.
    intent.getParcelableArrayListExtra<Similarity>("similarities")
  }
  private val similarities by similaritiesLazy

  private val orderLazy = lazy {
    intent.getParcelableExtra<WorkOrder>("order")
  }
  private val order by orderLazy

  private lateinit var similarityAdapter: BaseAdapter<Similarity>

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_similarity)
    setSupportActionBar(tb_similarity)
    supportActionBar?.setDisplayHomeAsUpEnabled(true)

    rv_similarity.apply {
      layoutManager = LinearLayoutManager(context)
      addItemDecoration(dividerItemDecoration(context))

      val adapter = BaseAdapter<Similarity>()
      // The order extra is read lazily, so it is resolved on the first tap rather than in
      // onCreate.
      adapter.item(R.layout.item_similarity, ViewHolderFactory, SimilarityBinder, onClick = { _, similarity, _ ->
        startActivity<MergeActivity>("similarity" to similarity, "order" to order)
      })
      this.adapter = adapter
      // Kept in a field so setData below can reach the adapter outside the apply block.
      similarityAdapter = adapter
    }

    similarityAdapter.setData(similarities)
  }
}
