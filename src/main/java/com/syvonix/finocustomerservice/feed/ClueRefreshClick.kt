/*
 * Click listener that refills the clue adapter with the first intentions from a shared list and
 * logs a refresh click; both values are read through Ref holders at click time.
 */
package com.syvonix.finocustomerservice.feed

import android.view.View
import com.syvonix.finochat.components.recyclerview.BaseAdapter
import com.syvonix.finochat.repository.statistics.StatisticsManager
import com.syvonix.finocustomerservice.model.Intention
import kotlin.jvm.internal.Ref

internal class ClueRefreshClick(
    private val clueAdapter: Ref.ObjectRef<BaseAdapter<Intention>?>,
    private val intentNotices: Ref.ObjectRef<List<Intention>>
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // If the shared adapter holder was never filled, the click throws
        // UninitializedPropertyAccessException.
        val adapter = clueAdapter.element
            ?: throw UninitializedPropertyAccessException("lateinit property clueAdapter has not been initialized")
        // take(3) keeps at most three intentions; a shorter list is passed whole.
        adapter.setData(intentNotices.element.toList().take(3))
        StatisticsManager.onEvent("click", "discover_clue_refresh")
    }
}
