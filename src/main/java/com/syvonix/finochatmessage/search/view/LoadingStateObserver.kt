/*
 * Shows or hides the search fragment's loading spinner from the isLoading value and refreshes the
 * empty panel to match.
 */
package com.syvonix.finochatmessage.search.view

import androidx.core.view.isGone
import androidx.core.view.isVisible
import com.syvonix.finochatmessage.search.model.SearchPageUIController
import kotlinx.android.synthetic.main.fc_fragment_room_detail_search.*

internal class LoadingStateObserver(
    private val controller: SearchPageUIController,
    private val fragment: SearchFragment
) : (Boolean) -> Unit {
    override fun invoke(p1: Boolean) {
        fragment.loadingView.isVisible = p1
        // This mirrors the rule in EmptyStateObserver, so the empty panel shows only when isEmpty
        // is true and loading is false.
        fragment.rl_empty.isGone =
            controller.isEmpty.value != true || p1 != false
    }
}
