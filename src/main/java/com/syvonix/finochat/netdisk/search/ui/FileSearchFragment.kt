/*
 * Drives a file search screen for the private netdisk space, with a three-column grid of file type
 * filters, a list of results and a flow of history tags, all fed from a view model that the host
 * activity creates. Setup runs in onActivityCreated: adapters are built first, then tags, then
 * LiveData observers on the view model's controller, then a capacity request. The controller is
 * the shared state, so clicks on filters and tags go to the view model, which updates controller
 * values that the observers then push back into the views. onResume either clears a one-shot
 * search flag or rebuilds the history tags.
 */
package com.syvonix.finochat.netdisk.search.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.launcher.ARouter
import com.syvonix.finochat.components.text.formatFileSize
import com.syvonix.finochat.components.utils.asyncIO
import com.syvonix.finochat.components.utils.bindToLifecycleSafely
import com.syvonix.finochat.model.space.SpaceFile
import com.syvonix.finochat.model.space.SpaceType
import com.syvonix.finochat.modules.base.BaseFragment
import com.syvonix.finochat.netdisk.FileSpaceFragment
import com.syvonix.finochat.netdisk.R
import com.syvonix.finochat.netdisk.adapter.SpaceFileAdapter
import com.syvonix.finochat.netdisk.api2.NetdiskServices
import com.syvonix.finochat.netdisk.detail.SpaceDetailActivity
import com.syvonix.finochat.netdisk.search.adapter.FilterAdapter
import com.syvonix.finochat.netdisk.search.model.FileSearchState
import com.syvonix.finochat.netdisk.search.model.FileTypeFilter
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.fc_fragment_file_search.*
import org.gallarel.androidsdk.rest.model.message.LocationMessage
import org.gallarel.androidsdk.util.Log
import java.net.SocketTimeoutException

class FileSearchFragment : BaseFragment(), FilterAdapter.OnFilterClickListener {

    companion object {
        /**
         * Text colours that FilterTagAdapter applies to a tag view when it is selected or
         * unselected.
         */
        private val selectedColor = Color.parseColor("#4285FC")
        private val unselectedColor = Color.parseColor("#3D3D3D")

        fun newInstance(): FileSearchFragment {
            return FileSearchFragment()
        }
    }

    /**
     * The activity cast happens on first use, after the fragment is attached; any host other than
     * FileSearchActivity throws ClassCastException here.
     */
    private val viewModel by lazy {
        (activity as FileSearchActivity).createViewModel()
    }

    /**
     * Both adapters are assigned in onActivityCreated before observeViewModel runs, because the
     * observers call into them.
     */
    private lateinit var filtersAdapter: FilterAdapter
    private lateinit var searchAdapter: SpaceFileAdapter

    private fun setupFilters(context: Context) {
        filtersAdapter = FilterAdapter(context)
        filtersAdapter.setListener(this)
        rvFilters.layoutManager = GridLayoutManager(context, 3, GridLayoutManager.VERTICAL, false)
        rvFilters.adapter = filtersAdapter
    }

    private fun setupSearchResults(context: Context) {
        searchAdapter = SpaceFileAdapter()
        searchAdapter.setEnabled(false)
        searchAdapter.setOnFileClick(SearchItemClickHandler(context))
        // The file menu always treats a search hit as private space content, whatever its origin,
        // and receives this adapter.
        searchAdapter.setOnFileAction { data, _ ->
            FileSpaceFragment.showFileMenu(
                activity!!,
                data,
                SpaceType.Private,
                searchAdapter,
                null,
                null,
                true,
                true
            )
        }
        rvSearchResult.layoutManager = LinearLayoutManager(context)
        rvSearchResult.adapter = searchAdapter
    }

    @SuppressLint("CheckResult")
    private fun loadCapacity() {
        val capicity = NetdiskServices.createNetdiskApi().getCapacity()
        // The subscription is tied to the fragment lifecycle, and the formatted used and total
        // sizes go into controller.capacity rather than straight into tvCapacity, so the capacity
        // observer does the display.
        capicity.asyncIO().bindToLifecycleSafely(this).subscribe(
            {
                val text = getString(R.string.netdisk_capacity, formatFileSize(it.used), formatFileSize(it.total))
                viewModel.controller.capacity.value = text
            },
            CapacityErrorHandler.INSTANCE
        )
    }

    /**
     * A stateless singleton error handler: a timeout is logged as a message only, and any other
     * error is logged with its stack trace.
     */
    class CapacityErrorHandler : Consumer<Throwable> {
        companion object {
            val INSTANCE = CapacityErrorHandler()
        }

        override fun accept(t: Throwable) {
            if (t is SocketTimeoutException) {
                Log.e("FileSearchFragment", "fetchCapacity：SocketTimeoutException")
            } else {
                Log.e("FileSearchFragment", "fetchCapacity", t)
            }
        }

    }

    private fun setupTags() {
        // History is read afresh on every call, which is why onResume calls setupTags again to
        // refresh the tags.
        val tags = viewModel.getHistory()
        val adapter = FilterTagAdapter(tags, tags, this)
        tagFlowLayout.setOnTagClickListener(TagClickListener(tags, this))
        tagFlowLayout.adapter = adapter
        // This must follow the adapter assignment, because applyTagSelection reads
        // tagFlowLayout.adapter.
        applyTagSelection()
    }

    private fun observeViewModel() {
        val controller = viewModel.controller
        observe(controller.spaceFiles) {
            // A null emission is ignored, so the previous results stay on screen.
            if (it != null) {
                searchAdapter.replaceFiles(it)
            }
        }
        observe(controller.isInSearchHome) {
            if (it) {
                rlFilters.visibility = View.VISIBLE
            } else {
                rlFilters.visibility = View.GONE
            }
        }
        // The empty panel depends on both isEmpty and isLoading, so the check is done in
        // EmptyStateObserver.
        observe(controller.isEmpty, EmptyStateObserver(controller, this))
        observe(controller.emptyHint) {
            tvEmpty.text = it
        }
        observe(controller.isLoading) {
            // A null loading value counts as not loading and hides the spinner.
            if (it == true) {
                loadingView.visibility = View.VISIBLE
            } else {
                loadingView.visibility = View.GONE
            }
        }
        observe(controller.fileTypeFilters) {
            filtersAdapter.setFilters(it)
        }
        observe(controller.selectedTags) {
            // The emitted value is not used; the selection is recomputed from
            // viewModel.getTagKeys().
            applyTagSelection()
        }
        observe(controller.capacity) {
            tvCapacity.text = it
        }
    }

    private fun applyTagSelection() {
        tagFlowLayout.adapter.setSelectedList(viewModel.getTagKeys())
    }

    override fun onFilterClick(filterType: FileTypeFilter) {
        viewModel.selectFileType(filterType)
    }

    class FilterTagAdapter(
        list: List<CharSequence>,
        list1: List<CharSequence>,
        private val fragment: FileSearchFragment
    ) : TagAdapter<CharSequence>(list1) {
        /**
         * The text colour changes first, then the base class handles its own selection
         * bookkeeping; unSelected mirrors this.
         */
        override fun onSelected(position: Int, view: View?) {
            val tv = view as TextView
            tv.setTextColor(selectedColor)
            super.onSelected(position, view)
        }

        override fun getView(parent: FlowLayout, position: Int, s: CharSequence): View {
            // The view is inflated against tagFlowLayout for layout params but not attached, since
            // the flow layout adds it itself.
            val layout = fragment.layoutInflater.inflate(
                R.layout.fc_item_file_tag_text,
                fragment.tagFlowLayout,
                false
            ) as TextView
            layout.text = s
            return layout
        }

        override fun unSelected(position: Int, view: View?) {
            val tv = view as TextView
            tv.setTextColor(unselectedColor)
            super.unSelected(position, view)
        }

    }


    class TagClickListener(private val tags: List<String>, private val fragment: FileSearchFragment) :
        TagFlowLayout.OnTagClickListener {
        override fun onTagClick(view: View?, position: Int, parent: FlowLayout?): Boolean {
            // The position indexes the same history list the adapter shows, because setupTags
            // passes one list to both.
            fragment.viewModel.addTag(position, tags[position])
            return false
        }

    }

    class SearchItemClickHandler(private val context: Context) : Function2<SpaceFile, Int, Unit> {

        override fun invoke(data: SpaceFile, position: Int) {
            openItem(data, position)
        }

        private fun openItem(data: SpaceFile, position: Int) {
            // Location entries open the location screen through ARouter with name, address and
            // coordinates widened to Double. A null message or null info ends the click with
            // nothing opened.
            if (data.type == "m.location") {
                val source = (data.message as LocationMessage?)?.info ?: return
                ARouter.getInstance().build("/finoroom/locationActivity")
                    .withString("name", source.name)
                    .withString("address", source.address)
                    .withDouble("latitude", source.latitude.toDouble())
                    .withDouble("longitude", source.longitude.toDouble())
                    .navigation(context)
            } else {
                // Every other file type opens the detail activity.
                SpaceDetailActivity.start(context, data, null, false)
            }

        }
    }


    class EmptyStateObserver(
        private val controller: FileSearchState,
        private val fragment: FileSearchFragment
    ) : Function1<Boolean?, Unit> {
        override fun invoke(p1: Boolean?) {
            onEmptyStateChanged(p1)
        }

        private fun onEmptyStateChanged(visible: Boolean?) {
            // For example, isEmpty true with isLoading false shows the panel, but isEmpty true
            // with isLoading true or null hides it.
            if (visible == true && controller.isLoading.value == false) {
                fragment.rlEmpty.visibility = View.VISIBLE
            } else {
                fragment.rlEmpty.visibility = View.GONE
            }
        }


    }

    /**
     * The order matters, because observers and applyTagSelection need the adapters and the tag
     * adapter to exist already.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setupFilters(activity!!)
        setupSearchResults(activity!!)
        setupTags()
        observeViewModel()
        loadCapacity()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fc_fragment_file_search, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // When the search flag is set, it is consumed and reset and the tags stay as they are;
        // otherwise the history tags are rebuilt from the view model.
        if (viewModel.getSearchEnabled()) {
            viewModel.setSearchEnabled(false)
        } else {
            setupTags()
        }
    }


}
