/*
 * Shows a paged list of products for an optional type read from the fragment arguments, fetching
 * pages through PosterViewModel. The first page is requested as soon as the view exists, and
 * further pages are requested by a scroll listener that passes its page number to the same
 * loadProducts call. Each result arrives through ProductsObserver: a result whose number is 0
 * replaces the list or shows the empty layout, and any other result is appended. A blocking
 * loading dialog follows the view model's loading flag only when no type was given.
 */
package com.syvonix.finocustomerservice.poster

import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.syvonix.finochat.components.recyclerview.dividerItemDecoration
import com.syvonix.finochat.modules.base.BaseFragment
import com.syvonix.finochat.modules.custom.loadingDialog
import com.syvonix.finochat.modules.custom.toggleVisibility
import com.syvonix.finochat.widget.EndlessRecyclerViewScrollListener
import com.syvonix.finocustomerservice.R
import com.syvonix.finocustomerservice.model.Products
import com.syvonix.finocustomerservice.poster.viewmodel.PosterViewModel
import kotlinx.android.synthetic.main.fragment_product.*
import me.bakumon.statuslayoutmanager.library.StatusLayoutManager
import org.jetbrains.anko.dip

class ProductFragment : BaseFragment() {

    private val viewModel by lazy { ViewModelProviders.of(this).get(PosterViewModel::class.java) }

    /**
     * The !! throws if the fragment was created without arguments, but the type itself may be
     * null, which is the case checked below.
     */
    private val type: String? by lazy { arguments!!.getString("EXTRA_PRODUCT_TYPE") }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_product, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val adapter = ProductAdapter(activity!!)
        rv_product.apply {
            layoutManager = LinearLayoutManager(context)
            setAdapter(adapter)
            val dividerSize = requireActivity().dip(10)
            addItemDecoration(
                    dividerItemDecoration(activity!!, dividerSize, Color.parseColor("#efeff4"))
            )
        }

        // Only the page number from the listener's callback is used; the other two values are
        // ignored.
        val endless = EndlessRecyclerViewScrollListener(rv_product.layoutManager!!, { page, _, _ -> viewModel.loadProducts(type, page) })
                .also { rv_product.addOnScrollListener(it) }
        val statusLayout = StatusLayoutManager.Builder(rv_product)
                .setEmptyLayout(R.layout.empty_product)
                .setDefaultLayoutsBackgroundColor(Color.parseColor("#efeff4"))
                .build()

        // This first request passes no page, and every later page is requested by the scroll
        // listener above.
        viewModel.loadProducts(type)

        observe(viewModel.products, ProductsObserver(statusLayout, adapter, endless))

        if (type == null) {
            observe(viewModel.loading, LoadingObserver(context!!.loadingDialog()))
        }
    }

    companion object

    /**
     * Implemented as a plain function type, so it can be passed straight to observe. It shares the
     * adapter and scroll listener with the fragment that created it.
     */
    private class ProductsObserver(
            private val statusLayout: StatusLayoutManager,
            private val adapter: ProductAdapter,
            private val endless: EndlessRecyclerViewScrollListener
    ) : (Products) -> Unit {

        override fun invoke(products: Products) = handleProducts(products)

        private fun handleProducts(products: Products) {
            // A number of 0 marks a fresh first page. For example, page 0 with three items
            // replaces the list and resets the listener, while page 2 with no items appends
            // nothing and passes false to setHasMoreData.
            if (products.number == 0) {
                if (products.content.isEmpty()) {
                    statusLayout.showEmptyLayout()
                } else {
                    // The content is copied into a new ArrayList before the adapter receives it.
                    adapter.setProducts(ArrayList(products.content))
                    endless.resetState()
                }
            } else {
                adapter.addProducts(products.content)
                endless.setHasMoreData(products.content.isNotEmpty())
            }
        }
    }

    private class LoadingObserver(
            private val dialog: Dialog
    ) : (Boolean) -> Unit {
        override fun invoke(loading: Boolean) = setLoadingVisible(loading)

        private fun setLoadingVisible(visible: Boolean) {
            dialog.toggleVisibility(visible)
        }
    }
}
