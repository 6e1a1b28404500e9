/*
 * Shows a list of channel conversations in a recycler view, fed by a view model scoped to this
 * fragment. Once the activity exists, onActivityCreated subscribes the view model and finishes the
 * host activity if that fails. Otherwise it wires the adapter, observes the conversation and error
 * streams, and calls the view model's reportNetworkError, which onResume repeats. Views are looked
 * up through a per-fragment id cache that is emptied when the view is destroyed.
 */
package com.syvonix.finochat.conversation.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProviders;

import com.syvonix.finochat.conversation.R;
import com.syvonix.finochat.conversation.adapter.ConversationAdapter;
import com.syvonix.finochat.conversation.viewmodel.ChannelConversationsViewModel;
import com.syvonix.finochat.modules.base.BaseFragment;
import com.syvonix.finochat.services.ServiceFactory;

import java.util.HashMap;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.Unit;

public final class ChannelListFragment extends BaseFragment {

    private ChannelConversationsViewModel viewModel;
    private ConversationAdapter conversationAdapter;
    private HashMap<Integer, View> findViewCache;

    public ChannelListFragment() {
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A false result from the subscription finishes the host activity and skips all setup
        // below, so no adapter or observers exist afterwards.
        if (!initViewModel()) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
            return;
        }

        // The adapter is created before the observers are registered because the conversation
        // observer writes straight into it; onCreateView has already run, so the recycler view can
        // be found.
        setupRecyclerView();
        observeViewModel();
        loadConversations();
    }

    @Nullable
    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fc_fragment_channel_list, container, false);
    }

    private void loadConversations() {
        viewModel.reportNetworkError();
    }

    private boolean initViewModel() {
        viewModel = obtainViewModel();
        // The view model field is assigned even when this returns false, so later lifecycle calls
        // such as onResume still have a view model to call.
        return viewModel.subscribeToBackPaginate();
    }

    private void setupRecyclerView() {
        // Both the context and the session manager's current session must be non-null, or
        // requireNonNull throws a NullPointerException here.
        conversationAdapter = new ConversationAdapter(Objects.requireNonNull(getContext()),
                Objects.requireNonNull(ServiceFactory.getInstance().getSessionManager().getCurrentSession()));
        ((ConversationRecyclerView) _$_findCachedViewById(R.id.rvChannelList)).setAdapter(conversationAdapter);
    }

    private void observeViewModel() {
        observe(viewModel.getConversations(), it -> {
            conversationAdapter.setModels(it);
            return Unit.INSTANCE;
        });

        observe(viewModel.getErrorMessage(), it -> {
            Toast toast = Toast.makeText(requireActivity(), it, Toast.LENGTH_SHORT);
            toast.show();
            return Unit.INSTANCE;
        });
    }

    private ChannelConversationsViewModel obtainViewModel() {
        return ViewModelProviders.of(this).get(ChannelConversationsViewModel.class);
    }

    public void _$_clearFindViewByIdCache() {
        if (findViewCache != null) {
            findViewCache.clear();
        }
    }

    /**
     * Returns null while the fragment has no view; a null lookup result is stored but looked up
     * again on the next call, because get yields null for it.
     */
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
        // Clearing the cache here keeps views of the destroyed hierarchy from being handed out
        // after the view is recreated.
        _$_clearFindViewByIdCache();
    }


    @Override
    public void onResume() {
        super.onResume();
        viewModel.reportNetworkError();
    }
}
