/*
 * Lists pending room invitations, lets the user accept or reject them through the adapter's action
 * callbacks, and opens a room when the view model emits its id. Setup in onActivityCreated
 * subscribes the view model or finishes the activity, then creates the adapter, registers
 * observers and creates the event listener. The view model's event listener and refresh-pending
 * flag follow the lifecycle: the flag is cleared and the listener added on resume, the flag set on
 * pause, and the listener removed when the view is destroyed. The router annotation registers the
 * class under a path so it can be obtained by that path.
 */
package com.syvonix.finochat.conversation.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProviders;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.syvonix.finochat.conversation.R;
import com.syvonix.finochat.conversation.adapter.BaseConversationAdapter;
import com.syvonix.finochat.conversation.adapter.ConversationListAdapter;
import com.syvonix.finochat.conversation.viewmodel.InvitedConversationsViewModel;
import com.syvonix.finochat.modules.base.BaseFragment;

import java.util.HashMap;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.data.Room;
import org.gallarel.androidsdk.data.RoomSummary;

import kotlin.Unit;

@Route(path = "/finoconversation/invitedConversationsFragment")
public final class InvitedConversationsFragment extends BaseFragment implements BaseConversationAdapter.ConversationActionListener {

    private InvitedConversationsViewModel viewModel;
    private ConversationListAdapter adapter;
    private HashMap<Integer, View> findViewCache;

    public InvitedConversationsFragment() {
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // If the subscription fails the host activity finishes and no adapter, observers or
        // listener are set up.
        if (!initViewModel()) {
            Activity activity = getActivity();
            if (null != activity) {
                activity.finish();
            }
            return;
        }

        // The adapter must exist before observeViewModel, whose conversation observer writes items
        // into it.
        setupRecyclerView();
        observeViewModel();
        initData();
    }

    @Nullable
    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fc_fragment_invited_conversations, container, false);
    }

    private void initData() {
        // The listener is only created here; onResume, which runs after this, adds it, and
        // onDestroyView removes it.
        viewModel.createEventListener();
        viewModel.reportNetworkError();
    }

    private boolean initViewModel() {
        viewModel = obtainViewModel();
        return viewModel.subscribeToBackPaginate();
    }

    private void setupRecyclerView() {
        adapter = new ConversationListAdapter(Objects.requireNonNull(getContext()));
        // The fragment registers itself so row actions reach onRejectInvitation and
        // onAcceptInvitation below.
        adapter.setCallback(this);
        ((ConversationRecyclerView) _$_findCachedViewById(R.id.rv)).setAdapter(adapter);
    }

    private void observeViewModel() {
        observe(viewModel.getConversations(), it -> {
            adapter.setItems(it);
            TextView tvEmpty = (TextView) _$_findCachedViewById(R.id.tvEmpty);
            // The empty-state text shows only when the delivered list is empty and is hidden again
            // as soon as the list has items.
            tvEmpty.setVisibility(it.isEmpty() ? View.VISIBLE : View.GONE);
            return Unit.INSTANCE;
        });

        observe(viewModel.getErrorMessage(), it -> {
            Toast toast = Toast.makeText(requireActivity(), it, Toast.LENGTH_SHORT);
            toast.show();
            return Unit.INSTANCE;
        });

        observe(viewModel.getRoomIdEvent(), it -> {
            // Opens the room screen for the emitted id with no call id; FLAG_ACTIVITY_CLEAR_TOP
            // brings an existing instance of that activity to the top, closing activities above
            // it, instead of stacking a new one.
            Postcard postcard = ARouter.getInstance().build("/finoroom/roomActivity");
            postcard.withString("roomId", it);
            postcard.withString("callId", (String) null);
            postcard.withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            postcard.navigation(getActivity());
            return Unit.INSTANCE;
        });

    }

    private InvitedConversationsViewModel obtainViewModel() {
        return ViewModelProviders.of(this).get(InvitedConversationsViewModel.class);
    }

    public void _$_clearFindViewByIdCache() {
        if (findViewCache != null) {
            findViewCache.clear();
        }
    }

    public View _$_findCachedViewById(int id) {
        if (findViewCache == null) {
            findViewCache = new HashMap<>();
        }
        View view = findViewCache.get(id);
        if (view == null) {
            View root = getView();
            if (root == null) {
                return null;
            }
            view = root.findViewById(id);
            findViewCache.put(id, view);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The listener added on each resume is removed only here, so it stays registered while the
        // fragment is paused, with refresh pending set to true.
        viewModel.removeEventListener();
        _$_clearFindViewByIdCache();
    }


    @Override
    public void onResume() {
        super.onResume();
        // The flag set in onPause is cleared on return, then the listener is added and the error
        // report requested again.
        viewModel.setRefreshPending(false);
        viewModel.addEventListener();
        viewModel.reportNetworkError();
    }

    @Override
    public void onPause() {
        super.onPause();
        // While paused the view model is told a refresh is pending; onResume clears this flag
        // again.
        viewModel.setRefreshPending(true);
    }

    @Override
    public void displayPopupMenu(@NotNull Room room, @NotNull RoomSummary roomSummary, @NotNull View anchorView, boolean isFavourite) {

    }

    @Override
    public void onRejectInvitation(@NotNull MXSession session, @Nullable String roomId, @Nullable String senderId, @Nullable Boolean isDirect) {
        // Only the room id, sender id and direct flag are forwarded; the session argument is not
        // passed on.
        viewModel.rejectInvitation(roomId, senderId, isDirect);
    }

    @Override
    public void onAcceptInvitation(@NotNull MXSession session, @Nullable String roomId, @Nullable String senderId, @Nullable Boolean isDirect) {
        // Forwards the same three values as rejection, to the view model's accept call.
        viewModel.acceptInvitation(roomId, senderId, isDirect);
    }
}
