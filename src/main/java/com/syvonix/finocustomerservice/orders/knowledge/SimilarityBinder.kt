/*
 * Binds a similarity row by showing its standard question in tv_name. The position argument is not
 * used.
 */
package com.syvonix.finocustomerservice.orders.knowledge

import com.syvonix.finochat.components.recyclerview.BaseAdapter
import com.syvonix.finocustomerservice.model.Similarity
import kotlinx.android.synthetic.main.item_similarity.view.*

internal object SimilarityBinder : (BaseAdapter.ViewHolder, Similarity, Int) -> Unit {
  override fun invoke(holder: BaseAdapter.ViewHolder, data: Similarity, position: Int) {
    with(holder.itemView) {
      tv_name.text = data.standardQuestion
    }
  }
}
