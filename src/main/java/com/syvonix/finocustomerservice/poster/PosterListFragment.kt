/*
 * Shows the poster templates for one poster type in a two-column grid of fixed-aspect images and
 * opens MakePosterActivity when one is tapped. The type id and type name come from the fragment
 * arguments; the id goes to PosterViewModel through setPage the first time the view model is used.
 * onViewCreated builds the grid, starts the template load and then observes the view model's
 * templates, which fill the adapter, and its loading flag, which drives a loading dialog.
 */
package com.syvonix.finocustomerservice.poster

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.syvonix.finochat.components.recyclerview.EvenItemDecoration
import com.syvonix.finochat.modules.base.BaseFragment
import com.syvonix.finochat.modules.custom.loadingDialog
import com.syvonix.finochat.modules.custom.toggleVisibility
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finocustomerservice.R
import com.syvonix.finocustomerservice.model.Template
import com.syvonix.finocustomerservice.poster.viewmodel.PosterViewModel
import com.syvonix.finocustomerservice.widget.ClickableImageView
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity

class PosterListFragment : BaseFragment() {
    companion object {
    }

    private val viewModel: PosterViewModel by lazy {
        ViewModelProviders.of(this).get(PosterViewModel::class.java).apply {
            // The type id is handed over once, when the lazy view model is first touched in
            // onViewCreated; -1 is sent when the argument is missing.
            setPage(arguments?.getInt("EXTRA_POSTER_TYPE_ID") ?: -1)
        }
    }

    private val posterTypeName: String by lazy {
        // Read lazily and passed on unchanged to MakePosterActivity with every click.
        arguments?.getString("EXTRA_POSTER_TYPE_NAME") ?: ""
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_poster, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val adapter: PosterAdapter = PosterAdapter()
        view.findViewById<RecyclerView>(R.id.rv_poster).apply {
            layoutManager = GridLayoutManager(context, 2, RecyclerView.VERTICAL, false)
            addItemDecoration(EvenItemDecoration(context.dip(15), 2))
            this.adapter = adapter
        }

        // The load is started before the observers are registered, so the observers see the
        // current values and any later ones.
        viewModel.loadTemplates()

        observe(viewModel.templates) {
            // Assigning through the adapter's setter also calls notifyDataSetChanged, so the grid
            // redraws with the new list.
            adapter.templates = it.content
        }

        // One dialog is created per view; it is null when the fragment has no context, and then
        // loading changes are ignored.
        val dialog = context?.loadingDialog()
        observe(viewModel.loading) {
            dialog?.toggleVisibility(it)
        }
    }

    inner class PosterAdapter : RecyclerView.Adapter<PosterAdapter.PosterViewHolder>() {
        var templates: List<Template> = emptyList()
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        override fun onBindViewHolder(holder: PosterViewHolder, position: Int) {
            val template = templates[position]
            // The media URL is cut at the first "?jwt", so that part and everything after it is
            // dropped; with no such marker the whole URL is kept, and with no media cache Glide
            // gets null.
            Glide.with(holder.view.context)
                    .load(ServiceFactory.getInstance().sessionManager.mediaCache?.downloadableUrl(template.background, -1, -1)?.substringBefore("?jwt"))
                    .into(holder.view.findViewById<ClickableImageView>(R.id.iv_poster))

            // The tapped template, its grid position and the type name are passed as extras.
            holder.view.findViewById<ClickableImageView>(R.id.iv_poster).setOnClickListener {
                it.context.startActivity<MakePosterActivity>(
                        "EXTRA_TEMPLATE" to template,
                        "EXTRA_POSTER_INDEX" to position,
                        "EXTRA_POSTER_TYPE_NAME" to posterTypeName
                )
            }

            // Templates flagged top show the iv_new badge.
            holder.view.findViewById<ImageView>(R.id.iv_new).visibility = if (template.top) View.VISIBLE else View.GONE
        }

        override fun getItemCount(): Int {
            return templates.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PosterViewHolder {
            return PosterViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_poster, parent, false)).apply {
                // Each cell is half of the screen width minus three 15dp gaps. For example, 1080px
                // at density 3 gives (1080 - 135) / 2 = 472px wide, and 472 * 38 / 27 = 664px tall
                // after integer division.
                val margin = (parent.context.resources.displayMetrics.widthPixels - parent.context.dip(15) * 3) / 2
                itemView.apply {
                    findViewById<ClickableImageView>(R.id.iv_poster).apply {
                        layoutParams.width = margin
                        layoutParams.height = margin * 38 / 27
                    }
                    // The item view is 4dp larger than the image in both directions.
                    layoutParams.width = margin + parent.context.dip(4)
                    layoutParams.height = margin * 38 / 27 + parent.context.dip(4)
                }
            }
        }

        inner class PosterViewHolder(val view: View) : RecyclerView.ViewHolder(view)
    }
}
