/*
 * Shows the empty-result panel of the search fragment when the controller's isEmpty value changes.
 */
package com.syvonix.finochatmessage.search.view

import androidx.core.view.isVisible
import com.syvonix.finochatmessage.search.model.SearchPageUIController
import kotlinx.android.synthetic.main.fc_fragment_room_detail_search.*

internal class EmptyStateObserver(
    private val controller: SearchPageUIController,
    private val fragment: SearchFragment
) : (Boolean?) -> Unit {
    override fun invoke(p1: Boolean?) {
        // A null flag or a null isLoading value keeps the panel hidden, so it appears only when
        // loading is known to be false.
        fragment.rl_empty.isVisible = p1 == true && controller.isLoading.value == false
    }
}
