package com.syvonix.finochat.conversation.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.syvonix.finochat.conversation.R;
import com.syvonix.finochat.conversation.adapter.BaseConversationAdapter;
import com.syvonix.finochat.conversation.adapter.ConversationAdapter;
import com.syvonix.finochat.conversation.viewmodel.NormalConversationsViewModel;
import com.syvonix.finochat.modules.base.BaseFragment;
import com.syvonix.finochat.services.ServiceFactory;

import java.util.Objects;

import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.data.Room;
import org.gallarel.androidsdk.data.RoomSummary;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.Unit;

/**
 * The chat list (the home screen's first tab, reached through ConversationService): invitations,
 * favourites and the other rooms from NormalConversationsViewModel, a network error row while
 * offline, and each room's popup menu (favourite, unfavourite, delete as room tags).
 */
@Route(path = "/finoconversation/conversationFragment")
public final class ConversationFragment extends BaseFragment
        implements BaseConversationAdapter.ConversationActionListener, ConversationPopupMenu.ConversationMenuListener {

    private NormalConversationsViewModel viewModel;
    private ConversationAdapter adapter;
    private ConversationPopupMenu popupMenu;
    private ConversationRecyclerView recyclerView;

    @Nullable
    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fc_fragment_conversation, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewModel = ViewModelProviders.of(this).get(NormalConversationsViewModel.class);
        if (!viewModel.subscribeToBackPaginate()) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
            return;
        }
        MXSession session = Objects.requireNonNull(ServiceFactory.getInstance().getSessionManager().getCurrentSession());
        adapter = new ConversationAdapter(requireContext(), session);
        adapter.setCallback(this);
        recyclerView = requireView().findViewById(R.id.rvConversation);
        recyclerView.setAdapter(adapter);
        popupMenu = new ConversationPopupMenu(requireContext(), session, this);

        observe(viewModel.getConversations(), it -> {
            adapter.setModels(it);
            return Unit.INSTANCE;
        });
        observe(viewModel.getNetworkStatus(), connected -> {
            if (connected) {
                adapter.removeNetworkModel();
            } else {
                adapter.addNetworkModel();
            }
            return Unit.INSTANCE;
        });
        observe(viewModel.getErrorMessage(), it -> {
            Toast.makeText(requireActivity(), it, Toast.LENGTH_SHORT).show();
            return Unit.INSTANCE;
        });
        observe(viewModel.getRoomIdEvent(), it -> {
            ARouter.getInstance().build("/finoroom/roomActivity").withString("roomId", it).navigation(getActivity());
            return Unit.INSTANCE;
        });

        viewModel.createEventListener();
        viewModel.registerNetworkListener();
        viewModel.refreshNetworkStatus();
    }

    @Override
    public void onResume() {
        super.onResume();
        viewModel.setRefreshPending(false);
        viewModel.addEventListener();
        viewModel.reportNetworkError();
    }

    @Override
    public void onPause() {
        super.onPause();
        viewModel.setRefreshPending(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewModel.removeEventListener();
        viewModel.unregisterNetworkListener();
    }

    /** Reloads the list (ConversationService.notifyConversationDataChanged). */
    public void refresh() {
        viewModel.reportNetworkError();
    }

    /** Scrolls to the next room row below the first visible one that has unread messages, wrapping round. */
    public void locateToNextConversationWithUnreadMessages() {
        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int position = adapter.nextUnreadPosition(manager.findFirstVisibleItemPosition());
        if (position >= 0) {
            manager.scrollToPositionWithOffset(position, 0);
        }
    }

    @Override
    public void onAcceptInvitation(@NotNull MXSession session, @Nullable String roomId, @Nullable String roomName, @Nullable Boolean isDirect) {
        viewModel.acceptInvitation(roomId, roomName, isDirect);
    }

    @Override
    public void onRejectInvitation(@NotNull MXSession session, @Nullable String roomId, @Nullable String roomName, @Nullable Boolean isDirect) {
        viewModel.rejectInvitation(roomId, roomName, isDirect);
    }

    @Override
    public void displayPopupMenu(@NotNull Room room, @NotNull RoomSummary roomSummary, @NotNull View view, boolean isFavourite) {
        popupMenu.show(room, view, isFavourite);
    }

    @Override
    public void onDeleteChat(MXSession session, String roomId) {
        viewModel.updateRoomTag(session, roomId, "delete");
    }

    @Override
    public void onAddFavourite(MXSession session, String roomId) {
        viewModel.updateRoomTag(session, roomId, "m.favourite");
    }

    @Override
    public void onRemoveFavourite(MXSession session, String roomId) {
        viewModel.updateRoomTag(session, roomId, null);
    }

    @Override
    public void onDismiss() {
    }
}
