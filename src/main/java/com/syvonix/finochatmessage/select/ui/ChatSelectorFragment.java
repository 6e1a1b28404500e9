/*
 * Shows a picker of chat rooms taken from the current session's room summaries. It keeps a list
 * adapter for the rooms and a horizontal avatar strip for the current picks, and returns the
 * picked ids to the host activity. The config arrives as a parcelable in the fragment arguments,
 * and the config, the session and both adapters are built lazily on first use, so nothing may
 * touch them before the fragment is attached. onActivityCreated wires the views and onResume
 * reloads the rooms and reconciles default selections against the strip. Selection callbacks from
 * the list adapter then keep the strip, the select-all box and the confirm button in step, and the
 * strip's ids are what is finally returned, either by the confirm button or by a finished search.
 */
package com.syvonix.finochatmessage.select.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvonix.finochat.modules.base.BaseFragment;
import com.syvonix.finochat.modules.room.select.chatselector.ChatSelectorConfig;
import com.syvonix.finochat.repository.matrix.RoomSummaries;
import com.syvonix.finochat.repository.matrix.RoomSummaryUtils;
import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.finochatmessage.R;
import com.syvonix.finochatmessage.roomdetail.avatar.RoomAvatarAdapter;
import com.syvonix.finochatmessage.roomdetail.avatar.RoomSelectAdapter;
import com.syvonix.finochatmessage.room.wrapper.RoomSummaryWrapper;
import com.syvonix.utility.utils.ActivityKt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.MXDataHandler;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.data.RoomSummary;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.StringCompanionObject;
import kotlin.reflect.KProperty;
import kotlin.collections.CollectionsKt;

/**
 *
 * 选择会话 fragment
 *
 */
@SuppressLint("CheckResult")
public final class ChatSelectorFragment extends BaseFragment implements RoomSelectAdapter.RoomSelectionListener {

    /**
     * Slots: 0 config, 1 session, 2 selectedRoomAvatarAdapter, 3 chatSelectorAdapter. The getters
     * below read these indices and the static block fills them, so all three must stay in step.
     */
    static final KProperty[] $$delegatedProperties;

    /**
     * Single shared factory created in the static block; newInstance is how a fragment gets the
     * config that every lazy getter depends on.
     */
    public static final ChatSelectorFragmentFactory factory;

    /**
     * Each lazy value is computed on its first getter call and reused for the fragment's life. The
     * adapter providers throw when the fragment has no activity or there is no current session, so
     * the first access must come after attachment.
     */
    private final Lazy config$delegate = LazyKt.lazy(new ConfigProvider());
    private final Lazy session$delegate = LazyKt.lazy(new SessionProvider());
    private final Lazy selectedRoomAvatarAdapter$delegate =
            LazyKt.lazy(new AvatarAdapterProvider());
    private final Lazy chatSelectorAdapter$delegate =
            LazyKt.lazy(new SelectAdapterProvider());
    /**
     * Number of rooms in the last loaded list, 0 for a null list; refreshSelectAll compares the
     * strip count against it.
     */
    private int totalCount;
    /**
     * Optional listener for single-room picks; it stays null until setCallback is called, and
     * while it is null onRoomSelected does nothing.
     */
    private RoomPickCallback callback;

    /**
     * Maps a view id to its looked-up view for _$_findCachedViewById; created on the first lookup
     * and emptied in onDestroyView.
     */
    private HashMap viewCache;


    private RoomSelectAdapter getRoomSelectAdapter() {
        Lazy lazy = this.chatSelectorAdapter$delegate;
        KProperty property = $$delegatedProperties[3];
        return (RoomSelectAdapter) lazy.getValue();
    }


    private ChatSelectorConfig<Parcelable> getConfig() {
        Lazy lazy = this.config$delegate;
        KProperty property = $$delegatedProperties[0];
        return (ChatSelectorConfig) lazy.getValue();
    }

    private RoomAvatarAdapter getSelectedRoomAvatarAdapter() {
        Lazy lazy = this.selectedRoomAvatarAdapter$delegate;
        KProperty property = $$delegatedProperties[2];
        return (RoomAvatarAdapter) lazy.getValue();
    }

    private MXSession getSession() {
        Lazy lazy = this.session$delegate;
        KProperty property = $$delegatedProperties[1];
        return (MXSession) lazy.getValue();
    }

    /**
     * Reloads the room list. It fetches the summaries, wraps them with their starting selection,
     * drops direct rooms if the config asks for that, then hands the result to the list adapter
     * and refreshes the select-all row, its checkbox and the confirm button. bindToLifecycle ties
     * the subscription to the fragment lifecycle. Any error in the chain only goes to ErrorLogger,
     * so the adapter keeps its previous rooms.
     */
    private void loadRooms() {
        Observable.fromCallable(RoomSummariesLoader.instance)
                .compose(this.bindToLifecycle())
                .map(
                        new Function<RoomSummaries, List<RoomSummaryWrapper>>() {
                            @Override
                            public final List<RoomSummaryWrapper> apply(@NotNull RoomSummaries it) {
                                Intrinsics.checkParameterIsNotNull(it, "it");
                                // A null from buildChatItems, meaning no summaries or no summary
                                // list, becomes an empty list so the later steps never see null.
                                List<RoomSummaryWrapper> items = buildChatItems(it);
                                return items != null ? items : new ArrayList<RoomSummaryWrapper>();
                            }
                        })
                .map(
                        new Function<List<RoomSummaryWrapper>, List<RoomSummaryWrapper>>() {
                            @Override
                            @NotNull
                            public final List<RoomSummaryWrapper> apply(
                                    @NotNull List<RoomSummaryWrapper> it
                            ) {
                                Intrinsics.checkParameterIsNotNull(it, "it");
                                List<RoomSummaryWrapper> result = it;
                                // With onlyGroupChats set, only rooms that RoomSummaryUtils does
                                // not treat as direct rooms are kept; otherwise the list passes
                                // through unchanged.
                                if (getConfig().getOnlyGroupChats()) {
                                    Collection<RoomSummaryWrapper> groupChats = new ArrayList<>();
                                    Iterator<RoomSummaryWrapper> iterator = it.iterator();

                                    while (iterator.hasNext()) {
                                        RoomSummaryWrapper wrapper = iterator.next();
                                        // The current session is looked up again for each room. A
                                        // missing session throws here, which ends the chain in
                                        // ErrorLogger.
                                        ISessionManager sessionManager = ServiceFactory.getInstance().getSessionManager();
                                        Intrinsics.checkExpressionValueIsNotNull(sessionManager, "ServiceFactory.getInstance().sessionManager");
                                        MXSession session = sessionManager.getCurrentSession();
                                        if (session == null) {
                                            Intrinsics.throwNpe();
                                            throw null;
                                        }
                                        MXDataHandler dataHandler = session.getDataHandler();
                                        String roomId = wrapper.getSummary().getRoomId();
                                        if (!RoomSummaryUtils.isDirectRoom(dataHandler, roomId)) {
                                            groupChats.add(wrapper);
                                        }
                                    }

                                    result = (List<RoomSummaryWrapper>) groupChats;
                                }

                                return result;
                            }
                        })
                .subscribe(
                        new Consumer<List<RoomSummaryWrapper>>() {
                            @Override
                            public final void accept(List<RoomSummaryWrapper> roomSummaryWrappers) {
                                getRoomSelectAdapter().setRooms(roomSummaryWrappers);

                                // totalCount must be set before refreshSelectAll, which compares
                                // the strip size with it; for example, 4 listed rooms with 4 ids
                                // in the strip checks the box.
                                totalCount = roomSummaryWrappers != null ? roomSummaryWrappers.size() : 0;
                                updateSelectAllVisibility(totalCount);
                                refreshSelectAll();
                                refreshConfirmButton();

                            }
                        }, ErrorLogger.instance);
    }

    /**
     * Wraps each summary and decides its starting checked state. A room already in the avatar
     * strip stays selected. A room in the config's default list but not yet in the strip goes
     * through isRoomSelected, which adds it to the strip only while the maximum allows. For
     * example, with max 2, defaults A, B, C and an empty strip, A and B are added, and C gets the
     * limit toast and stays unselected. Returns null when there are no summaries or no list.
     */
    @Nullable
    private List buildChatItems(RoomSummaries summaries) {
        if (summaries != null) {
            List summaryList = summaries.getFavouriteAndCommonSummariesNoneArchived();
            if (summaryList != null) {
                Iterable iterable =
                        (Iterable) summaryList;
                Collection items =
                        (Collection) (new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable, 10)));
                Iterator iterator = iterable.iterator();

                while (iterator.hasNext()) {
                    RoomSummary it = (RoomSummary) iterator.next();
                    RoomSummaryWrapper item = new RoomSummaryWrapper(it);
                    // A null config or a null default list leaves the room unselected at this
                    // step.
                    boolean selected =
                            getConfig() != null
                                    && getConfig().getDefaultSelectedChats() != null
                                    && getConfig().getDefaultSelectedChats().contains(it.getRoomId());
                    item.setSelected(selected);
                    // Rooms already in the strip, from earlier loads, taps or search results,
                    // count as selected whatever the defaults say.
                    boolean inStrip = getSelectedRoomAvatarAdapter().getRoomIds().contains(
                            item.getSummary().getRoomId());
                    item.setSelected(item.isSelected() || inStrip);
                    // The strip keeps its ids across reloads, so a default room added on an
                    // earlier resume is found in the strip here and is not added a second time.
                    if (item.isSelected() && !inStrip) {
                        String roomId = it.getRoomId();
                        Intrinsics.checkExpressionValueIsNotNull(roomId, "it.roomId");
                        item.setSelected(isRoomSelected(roomId));
                    }

                    items.add(item);
                }

                return CollectionsKt.toMutableList((Collection) (items));
            }
        }

        return (List) null;
    }

    /**
     * Flips between selecting every listed room and clearing everything, based on the checkbox
     * state before the click. If the box was checked, both the list and the strip are cleared; if
     * it was unchecked, the list selects all and its ids are pushed into the strip. The box is
     * then inverted here, because the toggle is driven by the row's click stream in bindClicks.
     * The row is only visible when the maximum covers every room, which keeps select-all within
     * the limit.
     */
    private void toggleSelectAll() {
        RoomSelectAdapter adapter = getRoomSelectAdapter();
        CheckBox cbSelectAll = (CheckBox) _$_findCachedViewById(R.id.cbSelectAll);
        Intrinsics.checkExpressionValueIsNotNull(cbSelectAll, "cbSelectAll");
        if (cbSelectAll.isChecked()) {
            adapter.deselectAll();
            getSelectedRoomAvatarAdapter().clearRooms();
        } else {
            adapter.selectAll();
            List<String> roomIds = adapter.getRoomIds();
            if (roomIds != null) {
                getSelectedRoomAvatarAdapter().updateRooms(roomIds, true);
            }
        }

        cbSelectAll = (CheckBox) _$_findCachedViewById(R.id.cbSelectAll);
        Intrinsics.checkExpressionValueIsNotNull(cbSelectAll, "cbSelectAll");
        CheckBox checkBox = (CheckBox) _$_findCachedViewById(R.id.cbSelectAll);
        Intrinsics.checkExpressionValueIsNotNull(checkBox, "cbSelectAll");
        cbSelectAll.setChecked(!checkBox.isChecked());
        refreshConfirmButton();
    }


    /**
     * Shows the select-all row only when all conversationCount rooms could be picked at once: with
     * max 9, 5 rooms shows it and 12 rooms hide it.
     */
    private void updateSelectAllVisibility(int conversationCount) {
        RelativeLayout rlSelectAll = (RelativeLayout) _$_findCachedViewById(R.id.rlSelectAll);
        Intrinsics.checkExpressionValueIsNotNull(rlSelectAll, "rlSelectAll");
        if (getConfig().getMaxSelectableCount() >= conversationCount) {
            rlSelectAll.setVisibility(View.VISIBLE);
        } else {
            rlSelectAll.setVisibility(View.GONE);
        }
    }

    /**
     * Sets up the horizontal strip of current picks. Tapping an avatar removes that room from the
     * strip through onRoomDeselected and also unchecks it in the room list, so both views agree.
     */
    private void setupSelectedList(Activity activity) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        // The avatar strip scrolls sideways.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        RecyclerView rvSelectedChats = (RecyclerView) _$_findCachedViewById(R.id.rvSelectedChats);
        Intrinsics.checkExpressionValueIsNotNull(rvSelectedChats, "rvSelectedChats");
        rvSelectedChats.setLayoutManager(layoutManager);
        rvSelectedChats = (RecyclerView) _$_findCachedViewById(R.id.rvSelectedChats);
        Intrinsics.checkExpressionValueIsNotNull(rvSelectedChats, "rvSelectedChats");
        rvSelectedChats.setAdapter(getSelectedRoomAvatarAdapter());
        getSelectedRoomAvatarAdapter()
                .setListener(
                        new RoomAvatarAdapter.OnRoomClickListener() {
                            @Override
                            public void onRoomClick(@NotNull String roomId) {
                                Intrinsics.checkParameterIsNotNull(roomId, "roomId");
                                ChatSelectorFragment.this.onRoomDeselected(roomId);
                                ChatSelectorFragment.this.getRoomSelectAdapter().deselectRoom(roomId);
                            }
                        });
    }

    /**
     * Binds the room list, with the fragment acting as the adapter's listener for picks, unpicks
     * and limit checks. Stable ids are turned on before setAdapter because RecyclerView rejects
     * that change once observers are registered.
     */
    private void setupRoomList(Activity activity) {
        RoomSelectAdapter adapter = getRoomSelectAdapter();
        adapter.setHasStableIds(true);
        adapter.setListener(this);
        RecyclerView rvRoomSelect = (RecyclerView) _$_findCachedViewById(R.id.rvRoomSelect);
        Intrinsics.checkExpressionValueIsNotNull(rvRoomSelect, "rvRoomSelect");
        rvRoomSelect.setLayoutManager(new LinearLayoutManager(activity));
        rvRoomSelect = (RecyclerView) _$_findCachedViewById(R.id.rvRoomSelect);
        Intrinsics.checkExpressionValueIsNotNull(rvRoomSelect, "rvRoomSelect");
        rvRoomSelect.setAdapter(adapter);
    }

    /**
     * Returns the strip's room ids to the host activity under EXTRA_RESULT_LIST with RESULT_OK and
     * finishes the activity; when the fragment is detached, nothing happens.
     */
    private void confirmSelection() {
        ArrayList<String> list = getSelectedRoomAvatarAdapter().getRoomIds();
        Intent intent = (new Intent())
                .putStringArrayListExtra("EXTRA_RESULT_LIST", list);
        Intrinsics.checkExpressionValueIsNotNull(intent, "Intent().putStringArrayL\u2026or.EXTRA_RESULT_LIST, it)");
        Activity activity = this.getActivity();
        if (activity != null) {
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }

    /**
     * Enables confirm only when at least one room is in the strip and writes the count into the
     * confirm_with_count string, so 3 picks formats the template with 3. With zero picks the
     * button is disabled but still shows 0.
     */
    private void refreshConfirmButton() {
        Button btnConfirm = (Button) _$_findCachedViewById(R.id.btnConfirm);
        int selectedCount = getSelectedRoomAvatarAdapter().getItemCount();
        btnConfirm.setEnabled(selectedCount > 0);
        String template =
                this.getString(R.string.confirm_with_count);
        StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
        Object[] formatArgs = new Object[1];
        formatArgs[0] = selectedCount;

        template = String.format(template, Arrays.copyOf(formatArgs, formatArgs.length));
        Intrinsics.checkExpressionValueIsNotNull(template, "java.lang.String.format(format, *args)");
        btnConfirm.setText((CharSequence) template);
    }

    /**
     * Binds the confirm button and the select-all row, and both streams end with the fragment
     * lifecycle. Confirm clicks pass through throttleFirst, so only the first click in any
     * 6-second window calls confirmSelection, and a quick double tap sets the result once.
     */
    private void bindClicks() {
        RxView.clicks((Button) _$_findCachedViewById(R.id.btnConfirm))
                .compose(bindToLifecycle())
                .throttleFirst(6L,
                        TimeUnit.SECONDS)
                .subscribe(
                        new Consumer<Object>() {
                            @Override
                            public final void accept(Object it) {
                                confirmSelection();
                            }
                        });
        RxView.clicks((RelativeLayout) _$_findCachedViewById(R.id.rlSelectAll))
                .compose(bindToLifecycle())
                .subscribe(
                        new Consumer<Object>() {
                            @Override
                            public final void accept(Object it) {
                                toggleSelectAll();
                            }
                        });
    }


    /**
     * Shows the search bar only when the config allows search. A tap opens
     * ChatSelectorSearchActivity with the strip's current ids: action 3 uses request code 257, and
     * any other action uses 256. The answer comes back in onActivityResult, which branches on
     * those same codes.
     */
    private void setupSearch() {
        if (getConfig().getAllowSearch()) {
            ((TextView)_$_findCachedViewById(R.id.searcher)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getConfig().getAction() != 3) {
                        ChatSelectorSearchActivity.Companion companion =
                                ChatSelectorSearchActivity.Companion;
                        ChatSelectorSearchActivity.Companion.startForResult$default(companion, ChatSelectorFragment.this, 256,
                                getSelectedRoomAvatarAdapter().getRoomIds(), true, false, 16, null);
                    } else {
                        ChatSelectorSearchActivity.Companion
                                .startForResult(
                                        ChatSelectorFragment.this,
                                        257,
                                        getSelectedRoomAvatarAdapter().getRoomIds(),
                                        false,
                                        true);
                    }
                }
            });
            FrameLayout llSearch = (FrameLayout) _$_findCachedViewById(R.id.llSearch);
            Intrinsics.checkExpressionValueIsNotNull(llSearch, "llSearch");
            llSearch.setVisibility(View.VISIBLE);
        } else {
            FrameLayout llSearch = (FrameLayout) _$_findCachedViewById(R.id.llSearch);
            Intrinsics.checkExpressionValueIsNotNull(llSearch, "llSearch");
            llSearch.setVisibility(View.GONE);
        }
    }

    /**
     * Checks the select-all box when the strip holds exactly totalCount rooms. With an empty list
     * and an empty strip, 0 equals 0, so the box is checked.
     */
    private void refreshSelectAll() {
        CheckBox checkBox = (CheckBox) this._$_findCachedViewById(R.id.cbSelectAll);
        Intrinsics.checkExpressionValueIsNotNull(checkBox, "cbSelectAll");
        int roomCount = getSelectedRoomAvatarAdapter().getRoomCount();
        checkBox.setChecked(roomCount == totalCount);
    }

    /**
     * The strip is shown only when more than one room may be picked; with a max of 1 it stays
     * hidden.
     */
    private void updateSelectedListVisibility() {
        RelativeLayout rlSelectedChats = (RelativeLayout) _$_findCachedViewById(R.id.rlSelectedChats);
        Intrinsics.checkExpressionValueIsNotNull(rlSelectedChats, "rlSelectedChats");
        rlSelectedChats.setVisibility(
                getConfig().getMaxSelectableCount() > 1 ? View.VISIBLE : View.GONE);
    }

    public void _$_clearFindViewByIdCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }
    }

    /**
     * Finds a view under the fragment's root once and caches it by id. Returns null without
     * caching while there is no root view. A null found by findViewById is stored, but it reads as
     * a cache miss, so the view is searched for again next time.
     */
    @Nullable
    public View _$_findCachedViewById(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View cached = (View) this.viewCache.get(Integer.valueOf(id));
        View view = cached;
        if (cached == null) {
            View root = this.getView();
            if (root == null) {
                return null;
            }

            view = root.findViewById(id);
            this.viewCache.put(Integer.valueOf(id), view);
        }

        return view;
    }

    /**
     * Adds this fragment to the given container of the activity and returns it for chaining.
     */
    @NotNull
    public final ChatSelectorFragment showIn(@NotNull AppCompatActivity activity, int containerId) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        ActivityKt.addFragment(activity, containerId, this);
        return this;
    }

    /**
     * Stores the listener for single-room picks and returns this for chaining.
     */
    @NotNull
    public final ChatSelectorFragment setCallback(@NotNull RoomPickCallback callback) {
        Intrinsics.checkParameterIsNotNull(callback, "callback");
        this.callback = callback;
        return this;
    }


    /**
     * Called for a single pick, both as the list adapter's listener and from a 257 search result.
     * It only forwards the id to the callback, if one is set, and does not change the strip.
     */
    @Override
    public void onRoomSelected(@NotNull String roomId) {
        Intrinsics.checkParameterIsNotNull(roomId, "roomId");

        if (this.callback != null) {
            callback.onRoomPicked(roomId);
        }
    }

    /**
     * Acts as a request to add a room, from the list adapter or from buildChatItems. If the strip
     * holds fewer rooms than the configured maximum, the id is added, the button and box are
     * refreshed, and true is returned. Otherwise a toast names the limit, and false leaves the
     * room unselected. For example, with max 3 a fourth pick returns false.
     */
    @Override
    public boolean isRoomSelected(@NotNull String roomId) {
        Intrinsics.checkParameterIsNotNull(roomId, "roomId");
        int maxSelectableCount = getConfig().getMaxSelectableCount();
        if (maxSelectableCount > getSelectedRoomAvatarAdapter().getItemCount()) {
            getSelectedRoomAvatarAdapter().addRoom(roomId);
            refreshConfirmButton();
            refreshSelectAll();
            return true;
        } else {
            String message = "最多只能选择 " + maxSelectableCount + " 个";
            Toast toast = Toast.makeText(this.requireActivity(), (CharSequence) message, Toast.LENGTH_SHORT);
            toast.show();
            Intrinsics.checkExpressionValueIsNotNull(toast, "Toast\n        .makeText(\u2026         show()\n        }");
            return false;

        }
    }

    /**
     * Removes the room from the strip and refreshes the confirm button and select-all box; called
     * by the list adapter and by avatar taps in the strip.
     */
    @Override
    public void onRoomDeselected(@NotNull String roomId) {
        Intrinsics.checkParameterIsNotNull(roomId, "roomId");
        getSelectedRoomAvatarAdapter().removeRoom(roomId);
        refreshConfirmButton();
        refreshSelectAll();
    }

    /**
     * Receives the id of a room picked singly, through onRoomSelected.
     */
    public interface RoomPickCallback {
        void onRoomPicked(@NotNull String roomId);
    }

    /**
     * Reads the config that newInstance stored under ARG_CONFIG. It is null when there are no
     * arguments or no config in them, which makes onActivityCreated finish the activity.
     */
    private final class ConfigProvider extends Lambda<ChatSelectorConfig<Parcelable>>
            implements Function0<ChatSelectorConfig<Parcelable>> {
        ConfigProvider() {
            super(0);
        }

        @Override
        @Nullable
        public final ChatSelectorConfig<Parcelable> invoke() {
            Bundle arguments = getArguments();
            return arguments != null ? (ChatSelectorConfig) arguments.getParcelable("ARG_CONFIG") : null;
        }
    }

    /**
     * Resolves the session for the config's user id, or for a null id when there is no config; a
     * null session makes onActivityCreated finish the activity.
     */
    private final class SessionProvider extends Lambda<MXSession> implements Function0<MXSession> {
        @Override
        public final MXSession invoke() {
            ISessionManager sessionManager = ServiceFactory.getInstance().getSessionManager();
            Intrinsics.checkExpressionValueIsNotNull(sessionManager, "ServiceFactory.getInstance()");
            ChatSelectorConfig<Parcelable> config = getConfig();
            return sessionManager.getSession(config != null ? config.getUserId() : null);
        }

        SessionProvider() {
            super(0);
        }
    }

    /**
     * Builds the strip adapter from the activity and the current session, and throws if either one
     * is missing.
     */
    private final class AvatarAdapterProvider extends Lambda<RoomAvatarAdapter>
            implements Function0<RoomAvatarAdapter> {
        @Override
        @NotNull
        public final RoomAvatarAdapter invoke() {
            FragmentActivity currentActivity = getActivity();
            if (currentActivity != null) {
                FragmentActivity activity = currentActivity;
                ISessionManager sessionManager = ServiceFactory.getInstance().getSessionManager();
                Intrinsics.checkExpressionValueIsNotNull(sessionManager, "ServiceFactory.getInstance().sessionManager");
                MXSession session = sessionManager.getCurrentSession();
                if (session != null) {
                    return new RoomAvatarAdapter(activity, session);
                }

                Intrinsics.throwNpe();
                throw null;
            } else {
                Intrinsics.throwNpe();
                throw null;
            }
        }

        AvatarAdapterProvider() {
            super(0);
        }
    }

    /**
     * Builds the room list adapter. Multi-selection is fixed here from max > 1, so later config
     * changes do not affect an adapter that already exists.
     */
    private final class SelectAdapterProvider extends Lambda<RoomSelectAdapter>
            implements Function0<RoomSelectAdapter> {
        @Override
        @NotNull
        public final RoomSelectAdapter invoke() {
            FragmentActivity currentActivity = getActivity();
            if (currentActivity != null) {
                FragmentActivity activity = currentActivity;
                ISessionManager sessionManager = ServiceFactory.getInstance().getSessionManager();
                Intrinsics.checkExpressionValueIsNotNull(sessionManager, "ServiceFactory.getInstance().sessionManager");
                MXSession session = sessionManager.getCurrentSession();
                if (session != null) {
                    boolean multiSelectable = getConfig().getMaxSelectableCount() > 1;
                    return new RoomSelectAdapter(activity, session, multiSelectable);
                } else {
                    Intrinsics.throwNpe();
                    throw null;
                }
            } else {
                Intrinsics.throwNpe();
                throw null;
            }
        }

        SelectAdapterProvider() {
            super(0);
        }
    }

    static {
        KProperty[] properties = new KProperty[4];
        PropertyReference1Impl configProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ChatSelectorFragment.class), "config", "getConfig()Lcom/syvonix/finochat/modules/room/select/chatselector/ChatSelectorConfig;");
        Reflection.property1(configProperty);
        properties[0] = configProperty;
        PropertyReference1Impl sessionProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ChatSelectorFragment.class), "session", "getSession()Lorg/gallarel/androidsdk/MXSession;");
        Reflection.property1(sessionProperty);
        properties[1] = sessionProperty;
        PropertyReference1Impl avatarsAdapterProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ChatSelectorFragment.class), "selectedRoomAvatarAdapter", "getSelectedRoomAvatarAdapter()Lcom/syvonix/finochatmessage/roomdetail/avatar/RoomAvatarAdapter;");
        Reflection.property1(avatarsAdapterProperty);
        properties[2] = avatarsAdapterProperty;
        PropertyReference1Impl selectorAdapterProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ChatSelectorFragment.class), "chatSelectorAdapter", "getRoomSelectAdapter()Lcom/syvonix/finochatmessage/roomdetail/avatar/RoomSelectAdapter;");
        Reflection.property1(selectorAdapterProperty);
        properties[3] = selectorAdapterProperty;
        $$delegatedProperties = properties;
        factory = new ChatSelectorFragmentFactory();
    }

    /**
     * Creates fragments that carry their config; the private constructor leaves the static factory
     * field as the only instance.
     */
    public static final class ChatSelectorFragmentFactory {

        private ChatSelectorFragmentFactory() {
        }

        /**
         * Puts the config into a new fragment's arguments under ARG_CONFIG, where ConfigProvider
         * reads it. Because it lives in the arguments, a fragment recreated by the framework gets
         * the same config back.
         */
        @NotNull
        public final ChatSelectorFragment newInstance(
                @NotNull ChatSelectorConfig<Parcelable> config
        ) {
            Intrinsics.checkParameterIsNotNull(config, "config");
            ChatSelectorFragment fragment = new ChatSelectorFragment();
            Bundle arguments = new Bundle();
            arguments.putParcelable("ARG_CONFIG", config);
            fragment.setArguments(arguments);
            return fragment;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fc_fragment_chat_selector, container,false);
    }

    /**
     * Runs once the host activity exists, which the lazy adapters need. Without a config or a
     * session, the host activity is finished instead of showing an empty picker. Both lists are
     * bound here, before onResume's loadRooms fills the room list.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        FragmentActivity activity = this.getActivity();
        if (activity != null) {
            if (this.getConfig() != null && this.getSession() != null) {
                FragmentActivity it = activity;
                this.setupRoomList(it);
                this.setupSelectedList(it);
                // Integer.MAX_VALUE keeps the select-all row hidden until loadRooms supplies the
                // real room count, unless the maximum is itself Integer.MAX_VALUE.
                this.updateSelectAllVisibility(Integer.MAX_VALUE);
                this.updateSelectedListVisibility();
                this.refreshConfirmButton();
                this.setupSearch();
                this.bindClicks();
            } else {
                activity.finish();
            }
        }

    }

    /**
     * Handles the search screen's answer. A null data intent is ignored whatever the request code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }

        switch (requestCode) {
            // Multi-search: the returned ids are merged into the strip. Without the done flag the
            // picker stays open and its button and box are refreshed; with it, the strip, now
            // including the search picks, is returned at once through confirmSelection.
            case 256:
                ArrayList<String> username = data.getStringArrayListExtra("FORWARD_MULTI_SEARCH_RESULT_USERNAME");
                boolean done = data.getBooleanExtra("FORWARD_MULTI_SEARCH_RESULT_USERNAME_DONE", false);
                this.getSelectedRoomAvatarAdapter().updateRooms(username, true);
                if (!done) {
                    refreshConfirmButton();
                    refreshSelectAll();
                } else {
                    this.confirmSelection();
                    FragmentActivity activity = this.getActivity();
                    if (activity != null) {
                        activity.finish();
                    }
                }
                break;
            // Single-search: only the first returned id is used, and it is reported through
            // onRoomSelected; an empty or missing list does nothing.
            case 257:
                ArrayList<String> results = data.getStringArrayListExtra("FORWARD_MULTI_SEARCH_RESULT_USERNAME");
                if (results != null) {
                    String roomId = CollectionsKt.firstOrNull(results);
                    if (roomId != null) {
                        this.onRoomSelected(roomId);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Drops the cached views along with the view hierarchy, so a recreated view is not served old
     * references.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        _$_clearFindViewByIdCache();
    }

    /**
     * Reloading on each resume picks up room changes and selections made while another screen,
     * such as search, was in front.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadRooms();
    }
}
