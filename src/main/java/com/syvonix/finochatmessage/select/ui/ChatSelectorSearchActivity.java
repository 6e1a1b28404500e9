/*
 * Lets the user search non-direct rooms (and direct rooms when allowed) by name and pick one or
 * several, returning the chosen room ids to the calling fragment as an activity result. Typed text
 * is debounced, then searchRooms runs a fresh reactive query over the session's room summaries,
 * filtering by name and room kind and marking rooms already held by the selected-avatars adapter.
 * In multi-select mode the room list adapter calls back through the RoomSelectionListener methods,
 * which add or remove ids in the selected adapter and refresh the confirm button's count. In
 * single-select mode a pick ends the activity at once. The current session must exist both when
 * the activity is constructed and in onCreate, since both read it.
 */
package com.syvonix.finochatmessage.select.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvonix.finochat.components.text.StringExtKt;
import com.syvonix.finochat.components.utils.ReactiveXKt;
import com.syvonix.finochat.modules.base.BaseActivity;
import com.syvonix.finochat.modules.custom.LoadingView;
import com.syvonix.finochat.repository.matrix.RoomSummaryUtils;
import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.finochatmessage.R;
import com.syvonix.finochatmessage.roomdetail.avatar.RoomAvatarAdapter;
import com.syvonix.finochatmessage.roomdetail.avatar.RoomSelectAdapter;
import com.syvonix.finochatmessage.room.wrapper.RoomSummaryWrapper;
import com.syvonix.utility.utils.ActivityKt;
import com.syvonix.utility.views.ClearableEditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import androidx.core.content.ContextCompat;

import com.jakewharton.rxbinding2.view.RxView;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.trello.rxlifecycle2.kotlin.RxlifecycleKt;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.MXDataHandler;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.data.Room;
import org.gallarel.androidsdk.data.RoomSummary;
import org.gallarel.androidsdk.data.store.IMXStore;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.StringCompanionObject;
import kotlin.reflect.KProperty;
import kotlin.collections.CollectionsKt;

import me.bakumon.statuslayoutmanager.library.StatusLayoutManager;

@SuppressLint("CheckResult")
public final class ChatSelectorSearchActivity extends BaseActivity implements RoomSelectAdapter.RoomSelectionListener
{
    /**
     * Intent extra keys; the lazy flags and loadSourceSelected read the same keys through literal
     * strings, so a change here must be mirrored there.
     */
    private static final String EXTRA_SOURCE_SELECTED = "FORWARD_MULTI_SEARCH_SOURCE_SELECTED";

    private static final String EXTRA_MULTI_SELECTABLE = "FORWARD_MULTI_SEARCH_MULTI_SELECTABLE";

    private static final String EXTRA_ALLOW_DIRECT_ROOM = "FORWARD_MULTI_SEARCH_ALLOW_DIRECT_ROOM";

    /**
     * Property references built in the static block, one per lazy getter in index order 0 to 7;
     * the getters read their entry but take their value only from the Lazy.
     */
    static final KProperty[] properties;

    public static final Companion Companion;

    /**
     * Entry point for callers: builds the intent with the three extras and starts it for a result
     * from a fragment.
     */
    public static final class Companion
    {
        public final void startForResult(final @Nullable Fragment fragment, final int requestCode, final @Nullable ArrayList<String> selectedRooms, final boolean multiSelectable, final boolean allowDirectRoom)
        {
            // A null fragment is ignored, so nothing starts and no result ever arrives.
            if (fragment != null)
            {
                fragment.startActivityForResult(
                        new Intent(fragment.getContext(), ChatSelectorSearchActivity.class)
                                .putStringArrayListExtra(EXTRA_SOURCE_SELECTED, selectedRooms)
                                .putExtra(EXTRA_MULTI_SELECTABLE, multiSelectable)
                                .putExtra(EXTRA_ALLOW_DIRECT_ROOM, allowDirectRoom),
                        requestCode
                );
            }
        }

        /**
         * Fills in defaults chosen by mask bits: bit 8 makes multiSelectable true and bit 16 makes
         * allowDirectRoom false, matching the defaults the activity uses when the extras are
         * absent; for example mask 24 applies both.
         */
        public static void startForResult$default(Companion companion, Fragment fragment, int requestCode, ArrayList selectedRooms, boolean multiSelectable, boolean allowDirectRoom, int mask, Object marker)
        {
            if ((mask & 8) != 0)
            {
                multiSelectable = true;
            }

            if ((mask & 16) != 0)
            {
                allowDirectRoom = false;
            }

            companion.startForResult(fragment, requestCode, (ArrayList<String>) selectedRooms, multiSelectable, allowDirectRoom);
        }

        private Companion()
        {
        }

        public Companion(DefaultConstructorMarker marker)
        {
            this();
        }
    }

    /**
     * Session store used for summary and room lookups; taken once in the constructor from the
     * current session.
     */
    private final IMXStore dataStore;

    /**
     * Each Lazy defers its work until first read, so intent extras, views and resources are
     * reached only after the activity has its intent and layout.
     */
    private final Lazy multiSelectableLazy;

    private final Lazy allowDirectRoomLazy;

    private final Lazy selectedAdapterLazy;

    private final Lazy roomsListAdapterLazy;

    private final Lazy statusManagerLazy;

    // cached

    private final Lazy colorBlueLazy;

    private final Lazy colorSpanLazy;

    private final Lazy buttonStringResLazy;

    /**
     * Number of non-direct rooms among the favourite and common summaries, counted in onCreate and
     * shown as the total in the confirm button label.
     */
    private int favouriteRoomCount;

    /**
     * Subscription of the running search; searchRooms disposes it before starting another so an
     * older, slower query cannot overwrite newer results.
     */
    private Disposable searchDisposable;

    private final boolean getMultiSelectable()
    {
        Lazy lazy = this.multiSelectableLazy;
        KProperty property = ChatSelectorSearchActivity.properties[0];
        return ((Boolean)lazy.getValue()).booleanValue();
    }

    private final boolean getAllowDirectRoom()
    {
        Lazy lazy = this.allowDirectRoomLazy;
        KProperty property = ChatSelectorSearchActivity.properties[1];
        return ((Boolean)lazy.getValue()).booleanValue();
    }

    private final RoomAvatarAdapter getSelectedAdapter()
    {
        Lazy lazy = this.selectedAdapterLazy;
        KProperty property = ChatSelectorSearchActivity.properties[2];
        return (RoomAvatarAdapter)lazy.getValue();
    }

    private final RoomSelectAdapter getRoomsListAdapter()
    {
        Lazy lazy = this.roomsListAdapterLazy;
        KProperty property = ChatSelectorSearchActivity.properties[3];
        return (RoomSelectAdapter)lazy.getValue();
    }

    private final StatusLayoutManager getStatusManager()
    {
        Lazy lazy = this.statusManagerLazy;
        KProperty property = ChatSelectorSearchActivity.properties[4];
        return (StatusLayoutManager)lazy.getValue();
    }

    private final int getColorBlue()
    {
        Lazy lazy = this.colorBlueLazy;
        KProperty property = ChatSelectorSearchActivity.properties[5];
        return ((Number)lazy.getValue()).intValue();
    }

    private final ForegroundColorSpan getColorSpan()
    {
        Lazy lazy = this.colorSpanLazy;
        KProperty property = ChatSelectorSearchActivity.properties[6];
        return (ForegroundColorSpan)lazy.getValue();
    }

    private final String getButtonStringRes()
    {
        Lazy lazy = this.buttonStringResLazy;
        KProperty property = ChatSelectorSearchActivity.properties[7];
        return (String)lazy.getValue();
    }

    /**
     * Sends the search field's text to searchRooms once typing pauses for 400 ms, on the main
     * thread, until the activity is destroyed; textChanges also emits the current text on
     * subscription, so an initial empty search clears the list.
     */
    private final void observeSearchInput()
    {
        // switchMap with TextToObservable only re-wraps each text in a single-item Observable, so
        // values pass through unchanged.
        Observable textChanges = RxTextView.textChanges((ClearableEditText)this._$_findCachedViewById(R.id.et_search)).debounce(400L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()).switchMap(TextToObservable.INSTANCE);
        Intrinsics.checkExpressionValueIsNotNull(textChanges, "RxTextView.textChanges(e\u2026p { Observable.just(it) }");
        RxlifecycleKt.bindUntilEvent(textChanges, this, ActivityEvent.DESTROY).subscribe(new Consumer<CharSequence>()
        {
            @Override
            public final void accept(CharSequence it)
            {
                ChatSelectorSearchActivity.this.searchRooms(it);
            }
        });
    }

    /**
     * Wires both confirm controls; each returns the selected adapter's room ids under
     * FORWARD_MULTI_SEARCH_RESULT_USERNAME, hides the keyboard and finishes.
     */
    private final void setupConfirmActions()
    {
        TextView finishView = (TextView)this._$_findCachedViewById(R.id.finish);
        Intrinsics.checkExpressionValueIsNotNull(finishView, "finish");
        finishView.setVisibility(View.VISIBLE);
        // throttleFirst passes the first click and drops further clicks for 6 seconds, so a double
        // tap cannot set the result twice.
        RxView.clicks((TextView)this._$_findCachedViewById(R.id.finish)).compose(this.bindToLifecycle()).throttleFirst(6L, TimeUnit.SECONDS).subscribe(new Consumer<Object>()
        {
            @Override
            public final void accept(Object it)
            {
                ActivityKt.hideSoftInput(ChatSelectorSearchActivity.this);
                // The finish view returns the ids without the DONE flag, letting the caller tell
                // it apart from btnConfirm.
                Intent intent = (new Intent()).putStringArrayListExtra("FORWARD_MULTI_SEARCH_RESULT_USERNAME", ChatSelectorSearchActivity.this.getSelectedAdapter().getRoomIds());
                ChatSelectorSearchActivity.this.setResult(RESULT_OK, intent);
                ChatSelectorSearchActivity.this.finish();
            }
        });
        RxView.clicks((Button)this._$_findCachedViewById(R.id.btnConfirm)).compose(this.bindToLifecycle()).throttleFirst(6L, TimeUnit.SECONDS).subscribe(new Consumer<Object>()
        {
            @Override
            public final void accept(Object it)
            {
                ActivityKt.hideSoftInput(ChatSelectorSearchActivity.this);
                // btnConfirm adds FORWARD_MULTI_SEARCH_RESULT_USERNAME_DONE set to true alongside
                // the same id list.
                Intent intent = (new Intent()).putStringArrayListExtra("FORWARD_MULTI_SEARCH_RESULT_USERNAME", ChatSelectorSearchActivity.this.getSelectedAdapter().getRoomIds()).putExtra("FORWARD_MULTI_SEARCH_RESULT_USERNAME_DONE", true);
                ChatSelectorSearchActivity.this.setResult(RESULT_OK, intent);
                ChatSelectorSearchActivity.this.finish();
            }
        });
    }

    /**
     * Shows the horizontal strip of selected room avatars; tapping one removes it here and clears
     * its check in the room list, keeping both adapters in step.
     */
    private final void setupSelectedChats()
    {
        RecyclerView selectedChats = (RecyclerView)this._$_findCachedViewById(R.id.rvSelectedChats);
        Intrinsics.checkExpressionValueIsNotNull(selectedChats, "rvSelectedChats");
        selectedChats.setVisibility(View.VISIBLE);
        RecyclerView selectedChatsList = (RecyclerView)this._$_findCachedViewById(R.id.rvSelectedChats);
        Intrinsics.checkExpressionValueIsNotNull(selectedChatsList, "rvSelectedChats");
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        selectedChatsList.setLayoutManager(layoutManager);
        RecyclerView selectedChatsView = (RecyclerView)this._$_findCachedViewById(R.id.rvSelectedChats);
        Intrinsics.checkExpressionValueIsNotNull(selectedChatsView, "rvSelectedChats");
        selectedChatsView.setAdapter(this.getSelectedAdapter());
        this.getSelectedAdapter().setListener(new RoomAvatarAdapter.OnRoomClickListener()
        {
            @Override
            public void onRoomClick(@NotNull String roomId)
            {
                Intrinsics.checkParameterIsNotNull(roomId, "roomId");
                ChatSelectorSearchActivity.this.onRoomDeselected(roomId);
                ChatSelectorSearchActivity.this.getRoomsListAdapter().deselectRoom(roomId);
            }
        });
    }

    /**
     * Attaches the vertical room list and registers this activity as its selection listener, which
     * routes picks to onRoomSelected, isRoomSelected and onRoomDeselected.
     */
    private final void setupRoomList()
    {
        RecyclerView roomList = (RecyclerView)this._$_findCachedViewById(R.id.rvRoomSelect);
        Intrinsics.checkExpressionValueIsNotNull(roomList, "rvRoomSelect");
        roomList.setLayoutManager(new LinearLayoutManager(this));
        roomList = (RecyclerView)this._$_findCachedViewById(R.id.rvRoomSelect);
        Intrinsics.checkExpressionValueIsNotNull(roomList, "rvRoomSelect");
        roomList.setAdapter(this.getRoomsListAdapter());
        this.getRoomsListAdapter().setListener(this);
    }

    /**
     * Preloads rooms passed in by the caller: ids with no summary in the store are dropped and the
     * rest go into the selected adapter in order.
     */
    private final void loadSourceSelected()
    {
        Iterable selectedIds = this.getIntent().getStringArrayListExtra("FORWARD_MULTI_SEARCH_SOURCE_SELECTED");
        if (selectedIds != null)
        {
            ArrayList<RoomSummary> summaries = new ArrayList<>();
            Iterator idIterator = selectedIds.iterator();

            while (idIterator.hasNext())
            {
                RoomSummary summary = this.dataStore.getSummary((String)idIterator.next());
                if (summary != null)
                {
                    summaries.add(summary);
                }
            }

            Iterator<RoomSummary> summaryIterator = summaries.iterator();

            while (summaryIterator.hasNext())
            {
                RoomSummary summary = summaryIterator.next();
                RoomAvatarAdapter selectedAdapter = this.getSelectedAdapter();
                String roomId = summary.getRoomId();
                Intrinsics.checkExpressionValueIsNotNull(roomId, "summary.roomId");
                selectedAdapter.addRoom(roomId);
                ((RecyclerView)ChatSelectorSearchActivity.this._$_findCachedViewById(R.id.rvSelectedChats)).smoothScrollToPosition(ChatSelectorSearchActivity.this.getSelectedAdapter().getRoomCount());
            }
        }

        // Runs even when the extra is missing, so the label shows 0 against the total and the
        // button starts disabled.
        this.updateConfirmButton(this.getSelectedAdapter().getRoomCount(), this.favouriteRoomCount);
    }

    /**
     * Builds the screen; without a current session a NullPointerException ends creation, and the
     * room total is counted before any button update needs it.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.fc_activity_chat_selector_search);
        ISessionManager sessionManager = ServiceFactory.getInstance().getSessionManager();
        Intrinsics.checkExpressionValueIsNotNull(sessionManager, "ServiceFactory.getInstance().sessionManager");
        MXSession currentSession = sessionManager.getCurrentSession();

        if (currentSession == null)
        {
            Intrinsics.throwNpe();
            throw null;
        }
        else
        {
            Iterable favouriteAndCommonSummaries = RoomSummaryUtils.loadRoomSummaries(currentSession).getFavouriteAndCommonSummaries();
            ArrayList<Object> groupRooms = new ArrayList<>();
            Iterator summaryIterator = favouriteAndCommonSummaries.iterator();

            while (summaryIterator.hasNext())
            {
                Object element = summaryIterator.next();
                RoomSummary summary = (RoomSummary)element;
                Room room = this.dataStore.getRoom(summary.getRoomId());
                boolean directRoom = RoomSummaryUtils.isDirectRoom(room, summary);
                // A summary counts only if its room is in the store and is not direct; for example
                // 10 summaries with 3 direct rooms and 1 missing room give favouriteRoomCount 6.
                if (room != null && !directRoom)
                {
                    groupRooms.add(element);
                }
            }

            this.favouriteRoomCount = groupRooms.size();
            // Order matters: the list and search are wired first, and in multi-select mode
            // loadSourceSelected runs last because it fills the strip setupSelectedChats has just
            // attached and updates btnConfirm.
            this.setupRoomList();
            this.observeSearchInput();
            if (this.getMultiSelectable())
            {
                this.setupSelectedChats();
                this.setupConfirmActions();
                this.loadSourceSelected();
            }
            else
            {
                // Single-select mode hides the finish control and the selected strip; a pick then
                // goes through onRoomSelected.
                TextView finishView = (TextView)this._$_findCachedViewById(R.id.finish);
                Intrinsics.checkExpressionValueIsNotNull(finishView, "finish");
                finishView.setVisibility(View.GONE);
                RelativeLayout selectedChatsLayout = (RelativeLayout)this._$_findCachedViewById(R.id.rlSelectedChats);
                Intrinsics.checkExpressionValueIsNotNull(selectedChatsLayout, "rlSelectedChats");
                selectedChatsLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Single-select result: returns a one-element id list, with no DONE flag, and finishes.
     */
    @Override
    public void onRoomSelected(@NotNull String roomId)
    {
        Intrinsics.checkParameterIsNotNull(roomId, "roomId");
        ActivityKt.hideSoftInput(this);
        Intent intent = (new Intent()).putStringArrayListExtra("FORWARD_MULTI_SEARCH_RESULT_USERNAME", CollectionsKt.arrayListOf(new String[]{roomId}));
        this.setResult(RESULT_OK, intent);
        this.finish();
    }

    /**
     * Called by the list adapter when a room is checked: adds the id to the selected adapter,
     * refreshes the count and always returns true.
     */
    @Override
    public boolean isRoomSelected(@NotNull String roomId)
    {
        Intrinsics.checkParameterIsNotNull(roomId, "roomId");
        this.getSelectedAdapter().addRoom(roomId);
        this.updateConfirmButton(this.getSelectedAdapter().getRoomCount(), this.favouriteRoomCount);
        return true;
    }

    /**
     * Removes the id from the selected strip and refreshes the count; the button disables again
     * when the count reaches 0.
     */
    @Override
    public void onRoomDeselected(@NotNull String roomId)
    {
        Intrinsics.checkParameterIsNotNull(roomId, "roomId");
        this.getSelectedAdapter().removeRoom(roomId);
        this.updateConfirmButton(this.getSelectedAdapter().getRoomCount(), this.favouriteRoomCount);
    }

    /**
     * Fills the empty layout with the no-results message for the typed text and shows it; text
     * over 10 characters is cut to its first 10 plus the ellipsis string, so 12 typed characters
     * keep 10.
     */
    private final void showNoResults(CharSequence text)
    {
        CharSequence trimmed = text;
        if (text.length() > 10)
        {
            StringBuilder builder = new StringBuilder();
            int start = 0;
            String head = text.subSequence(start, start + 10).toString();
            trimmed = builder.append(head).append(this.getString(R.string.ellipses)).toString();
        }

        String message = this.getString(R.string.find_no_relative_results, new Object[]{trimmed});
        Intrinsics.checkExpressionValueIsNotNull(message, "getString(R.string.find_\u2026elative_results, trimStr)");
        CharSequence messageText = (CharSequence)message;
        SpannableStringBuilder spannable = new SpannableStringBuilder(messageText);
        // Colours the range from index 5 to the trimmed length plus 7; for trimmed text of 3
        // characters that is indices 5 to 10 of the formatted message.
        spannable.setSpan(this.getColorSpan(), 5, trimmed.length() + 7, 33);
        StatusLayoutManager statusManager = this.getStatusManager();
        Intrinsics.checkExpressionValueIsNotNull(statusManager, "mStatusManager");
        View textView = statusManager.getEmptyLayout().findViewById(R.id.text);
        Intrinsics.checkExpressionValueIsNotNull(textView, "mStatusManager.emptyLayo\u2026ById<TextView>(R.id.text)");
        ((TextView)textView).setText((CharSequence)spannable);
        this.getStatusManager().showEmptyLayout();
    }

    /**
     * Fills the confirm_with_count format with the selected count then the total, for example (2,
     * 6), and enables the button only when at least one room is selected.
     */
    private final void updateConfirmButton(int selected, int total)
    {
        Button button = (Button)this._$_findCachedViewById(R.id.btnConfirm);
        Intrinsics.checkExpressionValueIsNotNull(button, "btnConfirm");
        StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
        String format = this.getButtonStringRes();
        Intrinsics.checkExpressionValueIsNotNull(format, "mButtonStringRes");
        Object[] args = new Object[]{selected, total};
        String formatted = String.format(format, Arrays.copyOf(args, args.length));
        Intrinsics.checkExpressionValueIsNotNull(formatted, "java.lang.String.format(format, *args)");
        String label = formatted;
        button.setText((CharSequence)label);
        button = (Button)this._$_findCachedViewById(R.id.btnConfirm);
        Intrinsics.checkExpressionValueIsNotNull(button, "btnConfirm");
        button.setEnabled(selected > 0);
    }

    /**
     * Runs one search; blank or null text shows the list layout with no rooms. Otherwise it loads
     * the summaries, keeps those whose name matches, drops direct rooms unless allowed, and wraps
     * each with its selected state before collecting them into one list.
     */
    private final void searchRooms(final CharSequence text)
    {
        if (this.searchDisposable != null)
        {
            this.searchDisposable.dispose();
        }

        if (text != null && !StringExtKt.isBlank(text))
        {
            // bindToLifecycle ties the query to this activity's lifecycle, and flatMap turns the
            // loaded list into one item per summary so the filters run per room.
            Single rooms = RxlifecycleKt.bindToLifecycle(Observable.fromCallable(SummaryLoader.INSTANCE), this).flatMap(SummaryListFlattener.INSTANCE).filter(new RoomNameFilter(text)).filter(new Predicate<RoomSummary>()
            {
                @Override
                public final boolean test(@NotNull RoomSummary it)
                {
                    Intrinsics.checkParameterIsNotNull(it, "it");
                    // getAllowDirectRoom short-circuits, so the direct-room lookup runs only when
                    // direct rooms are excluded.
                    return ChatSelectorSearchActivity.this.getAllowDirectRoom() || !RoomSummaryUtils.isDirectRoom(ChatSelectorSearchActivity.this.dataStore.getRoom(it.getRoomId()), it);
                }
            }).map(new Function<RoomSummary, RoomSummaryWrapper>() {

                @Override
                @NotNull
                public final RoomSummaryWrapper apply(@NotNull RoomSummary it)
                {
                    Intrinsics.checkParameterIsNotNull(it, "it");
                    RoomSummaryWrapper wrapper = new RoomSummaryWrapper(it);
                    // Marks a result as selected when its id is already in the selected adapter,
                    // so checks survive a new search.
                    wrapper.setSelected(ChatSelectorSearchActivity.this.getSelectedAdapter().getRoomIds().contains(it.getRoomId()));
                    return wrapper;
                }

            }).toList();
            // The onLoading callback shows the loading view while loading is reported and hides it
            // otherwise; the disposable is kept so the next search can cancel this one.
            this.searchDisposable = ReactiveXKt.onLoading(ReactiveXKt.asyncIO(rooms), new Function1<Boolean, Unit>()
            {
                public final void setLoading(boolean loading)
                {
                    LoadingView loadingView = (LoadingView)ChatSelectorSearchActivity.this._$_findCachedViewById(R.id.loadingView);
                    Intrinsics.checkExpressionValueIsNotNull(loadingView, "loadingView");
                    loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
                }

                @Override
                public Unit invoke(Boolean loading)
                {
                    this.setLoading(loading);
                    return Unit.INSTANCE;
                }
            }).subscribe(new Consumer<List<RoomSummaryWrapper>>()
            {
                @Override
                public final void accept(List<RoomSummaryWrapper> result)
                {
                    // An empty list shows the no-results message and leaves the list adapter's
                    // rooms unchanged.
                    if (result.isEmpty())
                    {
                        ChatSelectorSearchActivity.this.showNoResults(text);
                    }
                    else
                    {
                        ChatSelectorSearchActivity.this.getStatusManager().showSuccessLayout();
                        ChatSelectorSearchActivity.this.getRoomsListAdapter().setRooms(result);
                    }
                }
            }, ErrorPrinter.INSTANCE);
        }
        else
        {
            // Clearing the text restores the list layout with an empty list, so nothing is shown
            // until the user types.
            this.getStatusManager().showSuccessLayout();
            this.getRoomsListAdapter().setRooms((List)CollectionsKt.emptyList());
        }
    }

    /**
     * Empties the view cache so later lookups call findViewById again.
     */
    @Override
    public void _$_clearFindViewByIdCache()
    {
        if (this.viewCache != null)
        {
            this.viewCache.clear();
        }
    }

    /**
     * Maps view ids to the views found by _$_findCachedViewById; created on the first lookup.
     */
    private HashMap viewCache;

    @Override
    public View _$_findCachedViewById(int id)
    {
        if (this.viewCache == null)
        {
            this.viewCache = new HashMap();
        }

        // A null entry, stored for an id not found before, is looked up again on each call.
        View view = (View)this.viewCache.get(id);
        if (view == null)
        {
            View found = this.findViewById(id);
            this.viewCache.put(id, found);
            view = found;
        }

        return view;
    }

    /**
     * Builds the eight property references in the index order the getters read, then the
     * Companion.
     */
    static
    {
        KProperty[] delegatedProperties = new KProperty[8];
        PropertyReference1Impl reference = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ChatSelectorSearchActivity.class), "multiSelectable", "getMultiSelectable()Z");
        Reflection.property1(reference);
        delegatedProperties[0] = reference;
        reference = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ChatSelectorSearchActivity.class), "allowDirectRoom", "getAllowDirectRoom()Z");
        Reflection.property1(reference);
        delegatedProperties[1] = reference;
        reference = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ChatSelectorSearchActivity.class), "mSelectedAdapter", "getMSelectedAdapter()Lcom/syvonix/finochatmessage/select/adapter/ChatAvatarsAdapter;");
        Reflection.property1(reference);
        delegatedProperties[2] = reference;
        reference = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ChatSelectorSearchActivity.class), "mRoomsListAdapter", "getMRoomsListAdapter()Lcom/syvonix/finochatmessage/select/adapter/ChatSelectorAdapter;");
        Reflection.property1(reference);
        delegatedProperties[3] = reference;
        reference = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ChatSelectorSearchActivity.class), "mStatusManager", "getMStatusManager()Lme/bakumon/statuslayoutmanager/library/StatusLayoutManager;");
        Reflection.property1(reference);
        delegatedProperties[4] = reference;
        reference = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ChatSelectorSearchActivity.class), "colorBlue", "getColorBlue()I");
        Reflection.property1(reference);
        delegatedProperties[5] = reference;
        reference = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ChatSelectorSearchActivity.class), "colorSpan", "getColorSpan()Landroid/text/style/ForegroundColorSpan;");
        Reflection.property1(reference);
        delegatedProperties[6] = reference;
        reference = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ChatSelectorSearchActivity.class), "mButtonStringRes", "getMButtonStringRes()Ljava/lang/String;");
        Reflection.property1(reference);
        delegatedProperties[7] = reference;
        properties = delegatedProperties;
        Companion = new Companion((DefaultConstructorMarker)null);
    }


    /**
     * Only the dataStore lookup runs eagerly here, so the current session must already exist when
     * the activity is constructed; everything else waits in a Lazy.
     */
    public ChatSelectorSearchActivity()
    {
        Lazy initializer = LazyKt.lazy(new Function0<Boolean>()
        {
            @Override
            public Boolean invoke()
            {
                // Defaults to true when the extra is absent, matching the Companion's default.
                return ChatSelectorSearchActivity.this.getIntent().getBooleanExtra("FORWARD_MULTI_SEARCH_MULTI_SELECTABLE", true);
            }


        });
        this.multiSelectableLazy = initializer;
        initializer = LazyKt.lazy(new Function0<Boolean>()
        {
            @Override
            public Boolean invoke()
            {
                // Defaults to false, so direct rooms are left out of results unless the caller
                // asks for them.
                return ChatSelectorSearchActivity.this.getIntent().getBooleanExtra("FORWARD_MULTI_SEARCH_ALLOW_DIRECT_ROOM", false);
            }


        });
        this.allowDirectRoomLazy = initializer;
        initializer = LazyKt.lazy(new Function0<RoomAvatarAdapter>() {
            @Override
            @NotNull
            public final RoomAvatarAdapter invoke()
            {
                ChatSelectorSearchActivity activity = ChatSelectorSearchActivity.this;
                MXSession session = ServiceFactory.getInstance().getSessionManager().getCurrentSession();
                if (session == null)
                {
                    Intrinsics.throwNpe();
                    throw null;
                }
                else
                {
                    return new RoomAvatarAdapter(activity, session);
                }
            }


        });
        this.selectedAdapterLazy = initializer;
        initializer = LazyKt.lazy(new Function0<RoomSelectAdapter>() {
            @Override
            @NotNull
            public final RoomSelectAdapter invoke()
            {
                ChatSelectorSearchActivity activity = ChatSelectorSearchActivity.this;
                MXSession session = ServiceFactory.getInstance().getSessionManager().getCurrentSession();
                if (session == null)
                {
                    Intrinsics.throwNpe();
                    throw null;
                }
                else
                {
                    // Reading getMultiSelectable here forces that Lazy as well, so the list
                    // adapter can only be built once the intent is available.
                    return new RoomSelectAdapter(activity, session, ChatSelectorSearchActivity.this.getMultiSelectable());
                }
            }


        });

        this.roomsListAdapterLazy = initializer;
        initializer = LazyKt.lazy(new Function0<StatusLayoutManager>() {
            @Override
            @NotNull
            public final StatusLayoutManager invoke()
            {
                // Wraps rvRoomSelect, so the first read must come after setContentView; the empty
                // layout is the no-results view whose R.id.text showNoResults fills.
                StatusLayoutManager.Builder builder = new StatusLayoutManager.Builder((RecyclerView) ChatSelectorSearchActivity.this._$_findCachedViewById(R.id.rvRoomSelect));
                builder.setEmptyLayout(R.layout.finochatmessage_layout_users_preview_searcher_no_result);
                return builder.build();
            }

        });
        this.statusManagerLazy = initializer;
        MXSession currentSession = ServiceFactory.getInstance().getSessionManager().getCurrentSession();
        if (currentSession == null)
        {
            Intrinsics.throwNpe();
            throw null;
        }
        else
        {
            MXDataHandler dataHandler = currentSession.getDataHandler();
            Intrinsics.checkExpressionValueIsNotNull(dataHandler, "currentSession!!.dataHandler");
            this.dataStore = dataHandler.getStore();
            initializer = LazyKt.lazy(new Function0<Integer>() {
                @Override
                public final Integer invoke()
                {
                    return ContextCompat.getColor(ChatSelectorSearchActivity.this, R.color.color_4285f4);
                }

            });
            this.colorBlueLazy = initializer;
            initializer = LazyKt.lazy(new Function0<ForegroundColorSpan>() {
                @Override
                @NotNull
                public final ForegroundColorSpan invoke()
                {
                    return new ForegroundColorSpan(ChatSelectorSearchActivity.this.getColorBlue());
                }

            });
            this.colorSpanLazy = initializer;
            initializer = LazyKt.lazy(new Function0<String>() {
                @Override
                @NotNull
                public final String invoke()
                {
                    // Format string that updateConfirmButton fills with the selected and total
                    // counts.
                    return ChatSelectorSearchActivity.this.getString(R.string.confirm_with_count);
                }

            });
            this.buttonStringResLazy = initializer;
        }
    }

}
