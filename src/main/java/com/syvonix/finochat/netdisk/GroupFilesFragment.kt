/*
 * Shows the rooms returned by RoomListViewModel as a list of avatar-and-name rows, and opens a
 * room's file space when a row is tapped. onViewCreated sets things up in order: it gets the view
 * model, wraps the list in a status layout, registers the row type with a holder factory, binder
 * and click handler, and then subscribes to loadRooms. The subscription decides between the empty
 * layout and the filled list. The binder uses the current session to find each room's avatar, and
 * the click handler launches FileSpaceFragment through FragmentContainerActivity.
 */
package com.syvonix.finochat.netdisk

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syvonix.finochat.components.recyclerview.BaseAdapter
import com.syvonix.finochat.components.utils.asyncIO
import com.syvonix.finochat.components.utils.bindToLifecycleSafely
import com.syvonix.finochat.model.space.SpaceType
import com.syvonix.finochat.modules.base.BaseFragment
import com.syvonix.finochat.modules.common.FragmentContainerActivity
import com.syvonix.finochat.netdisk.rooms.RoomListViewModel
import com.syvonix.finochat.netdisk.rooms.RoomListViewModel.DataModel as RoomItem
import com.syvonix.finochat.repository.image.loader.ImageLoaders
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.widget.SpaceItemDecoration
import kotlinx.android.synthetic.main.fc_fragment_group_files.*
import io.reactivex.functions.Consumer
import me.bakumon.statuslayoutmanager.library.StatusLayoutManager
import org.jetbrains.anko.dip

class GroupFilesFragment : BaseFragment() {

    /**
     * Obtained with ViewModelProviders.of(this), so it is scoped to this fragment.
     */
    lateinit var viewModel: RoomListViewModel

    /**
     * Wraps rvGroups so that the empty layout can be swapped in place of the list.
     */
    private lateinit var statusLayoutManager: StatusLayoutManager

    /**
     * Assigned inside the rvGroups setup so that the loadRooms callback can push data into it
     * later.
     */
    private lateinit var groupAdapter: BaseAdapter<RoomItem>

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fc_fragment_group_files, container, false)

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel = ViewModelProviders.of(this).get(RoomListViewModel::class.java)

        // Built before the subscription, because the callback uses it on its first emission.
        statusLayoutManager = StatusLayoutManager.Builder(rvGroups).apply {
            setEmptyLayout(R.layout.fc_layout_empty)
        }.build()

        rvGroups.apply {
            layoutManager = LinearLayoutManager(context)
            // dip(6) turns 6 dp into pixels for the spacing between rows.
            addItemDecoration(SpaceItemDecoration(context.dip(6)))
            val roomsAdapter = BaseAdapter<RoomItem>()
            // Each row inflates fc_item_group_file, is wrapped by GroupFileHolderFactory, filled
            // by GroupFileBinder.bind and handled on tap by openRoomFiles.
            roomsAdapter.item(
                R.layout.fc_item_group_file,
                GroupFileHolderFactory,
                GroupFileBinder::bind,
                onClick = GroupFileClickHandler(this@apply)::openRoomFiles
            )
            adapter = roomsAdapter
            groupAdapter = roomsAdapter
        }
        viewModel.loadRooms().asyncIO().bindToLifecycleSafely(this).subscribe(Consumer {
            // An empty list shows the empty layout and leaves the adapter's data as it was; a
            // non-empty list shows the list and replaces the adapter data.
            if (it.isEmpty()) {
                statusLayoutManager.showEmptyLayout()
            } else {
                statusLayoutManager.showSuccessLayout()
                groupAdapter.setData(it)
            }
        })
    }

    class GroupFileClickHandler(private val recyclerView: RecyclerView) {
        fun openRoomFiles(holder: GroupFileViewHolder, data: RoomItem, position: Int) {
            // Uses the list's context to start the container, titled with the room's display name
            // and given arguments that select the Room space for this roomId.
            recyclerView.context?.also {
                FragmentContainerActivity.start(
                    it,
                    FileSpaceFragment::class.java.name,
                    data.displayName,
                    FileSpaceFragment.args(SpaceType.Room, data.roomId)
                )
            }
        }
    }

    /**
     * An object implementing Function1 can be passed wherever a (View) -> GroupFileViewHolder
     * factory is expected.
     */
    object GroupFileHolderFactory : Function1<View, GroupFileViewHolder> {
        override fun invoke(itemView: View) = GroupFileViewHolder(itemView)
    }

    class GroupFileViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The !! throws if the row layout lacks ivImage or tvTitle.
         */
        val icon: ImageView = itemView.findViewById<ImageView>(R.id.ivImage)!!
        val title: TextView = itemView.findViewById<TextView>(R.id.tvTitle)!!
    }

    object GroupFileBinder {
        fun bind(holder: GroupFileViewHolder, data: RoomItem, position: Int) {
            val view = holder.icon
            val roomId = data.roomId

            // The avatar is loaded only when there is a current session and its data handler knows
            // the room; otherwise no image load is started.
            ServiceFactory.getInstance().sessionManager.currentSession?.dataHandler?.getRoom(roomId)
                ?.also {
                    ImageLoaders.roomAvatarLoader().load(
                        view.context,
                        ServiceFactory.getInstance().sessionManager.currentSession!!,
                        it,
                        view
                    )
                }

            // The title is set whether or not the room was found.
            holder.title.text = data.displayName
        }
    }

}
