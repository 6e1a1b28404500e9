/*
 * Lists a chat room's members in an alphabetical, sectioned list and lets the user pick members,
 * transfer room ownership or remove members, with the rules set by an integer page type. onCreate
 * reads the room and page type from the launching Intent, builds the views, then loads the members
 * in the background into allMembers and visibleMembers. refreshList sorts visibleMembers, hands it
 * to the adapter and rebuilds the letter side bar. Debounced search text filters allMembers back
 * into visibleMembers, and the sticky section header follows scrolling. Chosen members are either
 * returned to the caller through RESULT_ID_LIST and RESULT_NAME_LIST, or removed from the room one
 * by one.
 */
package com.syvonix.finochatmessage.detail.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvonix.finochat.components.text.StringExtKt;
import com.syvonix.finochat.modules.base.BaseActivity;
import com.syvonix.finochat.modules.room.detail.adapter.RoomDetailAvatarsAdapter;
import com.syvonix.finochat.modules.room.detail.model.RoomMemberWrapper;
import com.syvonix.finochat.modules.room.detail.tools.PinyinComparator;
import com.syvonix.finochat.modules.room.detail.tools.PromptDialogFragment;
import com.syvonix.finochat.modules.room.detail.tools.SideBar;
import com.syvonix.finochat.repository.eventbus.RoomManagementFinishEvent;
import com.syvonix.finochat.repository.eventbus.RxBus;
import com.syvonix.finochat.repository.matrix.ChannelKt;
import com.syvonix.finochat.repository.matrix.RoomExtKt;
import com.syvonix.finochat.services.ICallsManager;
import com.syvonix.finochat.services.IFriendInfoManager;
import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.finochat.utils.Log;
import com.syvonix.finochatmessage.R;
import com.syvonix.finochatmessage.adapter.RoomMemberAdapter;
import com.syvonix.utility.views.ClearableEditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import com.alibaba.android.arouter.launcher.ARouter;
import com.jakewharton.rxbinding2.support.v7.widget.RecyclerViewScrollEvent;
import com.jakewharton.rxbinding2.support.v7.widget.RxRecyclerView;
import com.jakewharton.rxbinding2.view.RxView;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import org.jetbrains.anko.ToastsKt;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.data.Room;
import org.gallarel.androidsdk.rest.callback.ApiCallback;
import org.gallarel.androidsdk.rest.model.MatrixError;
import org.gallarel.androidsdk.rest.model.PowerLevels;
import org.gallarel.androidsdk.rest.model.RoomMember;

import kotlin.collections.SetsKt;

public class RoomMembersActivity extends BaseActivity implements RoomMemberAdapter.MemberActionListener {
    private static final String EXTRA_ROOM_ID = "EXTRA_ROOM_ID";
    private static final String EXTRA_PAGE_TYPE = "EXTRA_PAGE_TYPE";
    private static final String EXTRA_ALLOWED_MEMBER_SHIPS = "EXTRA_ALLOWED_MEMBER_SHIPS";
    private static final String EXTRA_TITLE = "EXTRA_TITLE";
    private static final String TAG = "RoomMembersActivity";
    private TextView catalogView, noMatchView;
    private MXSession session;
    private RecyclerView memberList;
    /**
     * Every member that passed isSelectable, kept for searches and for building results;
     * visibleMembers is the list shown for the current search.
     */
    private List<RoomMemberWrapper> allMembers = new ArrayList<>();
    private List<RoomMemberWrapper> visibleMembers;
    private SideBar sideBar;
    private ClearableEditText searchEdit;
    private Button confirmButton;
    private RoomDetailAvatarsAdapter avatarsAdapter;
    private RoomMemberAdapter memberAdapter;
    /**
     * Default membership states handed to the adapter; a non-empty list from the launching Intent
     * replaces them in initData.
     */
    private Set<String> allowedMemberships = SetsKt.setOf(new String[]{"invite", "join"});
    private Room room;
    /**
     * Adapter position the sticky header text was last set for, so the text is only updated when
     * the first visible row changes.
     */
    private int firstVisiblePosition;
    private int pageType;
    private boolean multiSelect;
    private PublishSubject<String> searchSubject = PublishSubject.create();

    /**
     * Launches the page so that the chosen members come back in onActivityResult, under the
     * RESULT_ID_LIST and RESULT_NAME_LIST extras.
     */
    public static void startForResult(Activity activity, String title, String roomId, int pageType, ArrayList<String> allowedMembers, int requestCode) {
        Intent intent = new Intent(activity, RoomMembersActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_ROOM_ID, roomId);
        intent.putExtra(EXTRA_PAGE_TYPE, pageType);
        intent.putExtra(EXTRA_ALLOWED_MEMBER_SHIPS, allowedMembers);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Launches without a title, so initViews keeps its default toolbar title.
     */
    public static void start(Context ctx, String roomId, int pageType) {
        startWithTitle(ctx, roomId, null, pageType);
    }

    public static void startWithTitle(Context ctx, String roomId, String title, int pageType) {
        ctx.startActivity(new Intent(ctx, RoomMembersActivity.class)
                .putExtra(EXTRA_ROOM_ID, roomId).putExtra(EXTRA_TITLE, title).putExtra(EXTRA_PAGE_TYPE, pageType));
    }


    @Override
    @SuppressLint("CheckResult")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_room_members);

        // initData calls finish() when any input is missing, and the isFinishing check then stops
        // the view setup, which needs room and session to be non-null.
        initData();
        if (isFinishing()) {
            return;
        }
        initViews();
        loadMembers();

        // debounce runs on RxJava's computation scheduler, so the filter is posted back to the UI
        // thread; typing several characters within 400 ms causes one filter, for the last text.
        searchSubject.debounce(400, TimeUnit.MILLISECONDS)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(searchWord -> runOnUiThread(() -> onSearchChanged(searchWord)));
    }

    @SuppressLint("CheckResult")
    private void bindEvents() {
        // The side bar jumps to a letter's section, scroll events reposition the sticky header,
        // and every text change is pushed into searchSubject.
        sideBar.setOnTouchingLetterChangedListener(this::scrollToLetter);
        RxRecyclerView.scrollEvents(memberList).compose(bindUntilEvent(ActivityEvent.DESTROY)).subscribe(this::onScrollEvent);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                searchSubject.onNext(s.toString());
            }
        });
    }

    private void onScrollEvent(RecyclerViewScrollEvent event) throws Exception {
        updateStickyHeader(event.view());
    }

    /**
     * With one row or none there is no second section to push the header, so nothing is done.
     */
    private void updateStickyHeader(RecyclerView recyclerView) {
        if (visibleMembers.size() <= 1) {
            return;
        }
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        if (firstVisibleItem < 0) {
            return;
        }
        // The header shows the first letter of the member at the start of the first visible row's
        // section, looked up through the adapter's section position.
        int catalog = memberAdapter.getSectionLetter(firstVisibleItem);
        int nextItem = firstVisibleItem + 1;
        int nextCatalog = memberAdapter.getSectionLetter(nextItem);
        int nextCatalogPosition = memberAdapter.getSectionPosition(nextCatalog);

        // The top margin is reset before the text changes, so a header pushed up by the old
        // section does not stay offset for the new one.
        if (firstVisibleItem != firstVisiblePosition) {
            firstVisiblePosition = firstVisibleItem;
            final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) catalogView.getLayoutParams();
            params.topMargin = 0;
            catalogView.setLayoutParams(params);
            if (memberAdapter.members.size() > 0) {

                catalogView.setText(memberAdapter.members.get(memberAdapter.getSectionPosition(catalog)).getFirstLetter());
            }
        }
        // the next section starts right below: push the floating header up
        if (nextCatalogPosition == nextItem) {
            View childView = recyclerView.getChildAt(0);
            if (childView != null) {
                float titleHeight = catalogView.getHeight();
                float bottom = childView.getBottom();
                final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) catalogView.getLayoutParams();
                // When the last row of a section is scrolled partly out, the header is moved up by
                // the overlap: a 60 px header over a row whose bottom is at 20 px gets topMargin
                // -40, so its bottom lines up with that row's bottom.
                if (bottom < titleHeight) {
                    float pushedDistance = bottom - titleHeight;
                    params.topMargin = (int) pushedDistance;
                    catalogView.setLayoutParams(params);
                } else if (params.topMargin != 0) {
                    params.topMargin = 0;
                    catalogView.setLayoutParams(params);
                }
            }
        }
    }

    @SuppressLint("CheckResult")
    private void loadMembers() {
        // Takes the room's active members, keeps those allowed for this page type and wraps each
        // with its power level, off the main thread; each wrapper is added on the main thread, and
        // refreshList runs once at completion. Errors are dropped without refreshing.
        Observable.just(room.getActiveMembers()).compose(bindToLifecycle())
                .flatMap(Observable::fromIterable)
                .filter(this::isSelectable)
                .map(this::wrapMember)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::addMember,
                        Throwable::getMessage,
                        this::refreshList);
    }

    /**
     * The wrapper keeps the member's power level from the room's current power-levels state.
     */
    private RoomMemberWrapper wrapMember(RoomMember member) {
        PowerLevels powerLevels = room.getState().getPowerLevels();
        return new RoomMemberWrapper(room, member, powerLevels.getUserPowerLevel(member.getUserId()), false, "");
    }

    private void addMember(RoomMemberWrapper wrapper) throws Exception {
        visibleMembers.add(wrapper);
        allMembers.add(wrapper);
    }

    /**
     * Returns early on an empty list, so the side bar, header text and confirm button keep their
     * previous state until a search matches again.
     */
    private void refreshList() {
        if (visibleMembers == null || visibleMembers.isEmpty()) {
            // A search that matches no one empties the list.
            memberAdapter.setMembers(Collections.emptyList());
            return;
        }

        updateConfirmButton();
        updateSideBarLetters(visibleMembers);
        // The side-bar pass comes first because it rewrites non-letter first letters to "#", and
        // the sort then sees the rewritten letters. When the search is empty, visibleMembers is
        // allMembers itself, so this sort also reorders allMembers.
        Collections.sort(visibleMembers, new PinyinComparator());
        memberAdapter.setMembers(visibleMembers);
        catalogView.setText(visibleMembers.get(0).getFirstLetter());

        bindEvents();
    }

    private void updateSideBarLetters(List<RoomMemberWrapper> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        sideBar.clear();
        for (RoomMemberWrapper member : list) {
            // Only a single uppercase ASCII letter counts as its own section; anything else, for
            // example a digit, is stored on the wrapper as "#".
            if (member.getFirstLetter().matches("[A-Z]")) {
                sideBar.add(member.getFirstLetter());
            } else {
                member.setFirstLetter("#");
                sideBar.add("#");
            }
        }
        sideBar.invalidate();
    }

    /**
     * avatarsAdapter is only created when shouldShowBottomBar holds, which this check repeats.
     * With three members chosen, the button is enabled and shows the confirm_with_count text with
     * 3.
     */
    private void updateConfirmButton() {
        if (shouldShowBottomBar()) {
            int memberCount = avatarsAdapter.getItemCount();
            if (memberCount > 0) {
                confirmButton.setEnabled(true);
            } else {
                confirmButton.setEnabled(false);
            }
            confirmButton.setText(getString(R.string.confirm_with_count, memberCount));
        }
    }

    private void onSearchChanged(String searchText) {
        filterMembers(searchText);
    }

    /**
     * An empty search shows every loaded member and hides the no-match text. Otherwise each
     * member's display name, or its user id when the name is empty, is tested with isMatched, and
     * the no-match text appears only when none match.
     */
    private void filterMembers(String searchText) {
        List<RoomMemberWrapper> list = new ArrayList<>();
        if (TextUtils.isEmpty(searchText)) {
            list = allMembers;
            noMatchView.setVisibility(View.GONE);
        } else {
            list.clear();
            for (RoomMemberWrapper member : allMembers) {
                String name = member.getRoomMember().getName(room.getDataHandler());
                if (TextUtils.isEmpty(name)) {
                    name = member.getRoomMember().getUserId();
                }
                if (StringExtKt.isMatched(name, searchText)) {
                    list.add(member);
                }
            }
            noMatchView.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
        }
        visibleMembers = list;
        refreshList();
    }

    @Override
    public void onSelectRemind(String userId, String displayName) {
        selectMembers(Collections.singletonList(userId));
    }

    /**
     * The dialog's callback passes whether the user confirmed; transferOwner does nothing on a
     * cancel.
     */
    @Override
    public void onTransferRoomOwner(String userId, String displayName) {
        PromptDialogFragment promptDialogFragment = new PromptDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("ARG_KEY_TITLE", ChannelKt.getAdminName(room) + "转让");
        bundle.putString("ARG_KEY_MESSAGE", "将" + ChannelKt.getAdminName(room) + "转让给:" + displayName);
        promptDialogFragment.setArguments(bundle);
        promptDialogFragment.setEventCallback((isRight -> transferOwner(userId, isRight)));
        promptDialogFragment.show(getSupportFragmentManager(), "PromptDialogFragment");
    }

    private void transferOwner(String userId, boolean isRight) {
        if (isRight) {
            // A deep copy is changed so the room's local state stays untouched until the server
            // accepts the change. The current user drops to power level 0 and the chosen member
            // rises to 100.
            PowerLevels removedPowerLevels = room.getState().getPowerLevels().deepCopy();
            removedPowerLevels.setUserPowerLevel(session.getMyUserId(), 0);
            removedPowerLevels.setUserPowerLevel(userId, 100);
            // On success, RoomManagementFinishEvent is posted on RxBus, and the page returns
            // RESULT_OK and closes. All three failure paths only log and show a toast, and the
            // page stays open.
            session.getDataHandler().getDataRetriever().getRoomsRestClient().updatePowerLevels(room.getRoomId(), removedPowerLevels, new ApiCallback<Void>() {
                @Override
                public void onSuccess(Void info) {
                    RxBus.INSTANCE.post(new RoomManagementFinishEvent());
                    ToastsKt.toast(RoomMembersActivity.this, ChannelKt.getAdminName(room) + "转让" + "成功");
                    RoomMembersActivity.this.setResult(RESULT_OK);
                    RoomMembersActivity.this.finish();
                }

                private void showError(String errorMessage) {
                    Log.e(TAG, getString(R.string.transfer_room_owner_failed) + " error message: " + errorMessage);
                    ToastsKt.toast(RoomMembersActivity.this, ChannelKt.getAdminName(room) + "转让" + "失败");
                }

                @Override
                public void onNetworkError(Exception e) {
                    showError(e.getLocalizedMessage());
                }

                @Override
                public void onMatrixError(MatrixError e) {
                    showError(e.getLocalizedMessage());
                }

                @Override
                public void onUnexpectedError(Exception e) {
                    showError(e.getLocalizedMessage());
                }
            });
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.clear();
        // The multi-select item appears only on page type 3 before multi-select starts. After
        // enterMultiSelect, supportInvalidateOptionsMenu calls this again, and the cleared menu no
        // longer has the item.
        if (pageType == 3 && !multiSelect) {
            getMenuInflater().inflate(R.menu.menu_room_member_multi_select, menu);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.multi_select) {
            enterMultiSelect();
            supportInvalidateOptionsMenu();
        }
        return true;
    }

    private void enterMultiSelect() {
        multiSelect = true;
        setupBottomBar();

        findViewById(R.id.ll_at_all).setVisibility(View.GONE);
        memberAdapter.setCheckable(true);
    }

    @Override
    public void onItemCheckedChanged(String userId, boolean isChecked) {
        if (isChecked) {
            avatarsAdapter.itemInserted(userId);
        } else {
            avatarsAdapter.itemRemove(userId);
        }
        updateConfirmButton();
    }

    @Override
    public void onGotoPersonInfoPage(String userId, String displayName) {
        ARouter.getInstance().navigation(IFriendInfoManager.class).toActivity(this, userId, displayName);
    }

    // the bar of chosen avatars is used by the multi-select page types
    private boolean shouldShowBottomBar() {
        return pageType == 3 && multiSelect
                || pageType == 4
                || pageType == 5;
    }

    @SuppressLint("CheckResult")
    private void setupBottomBar() {
        // Each call builds a new avatar adapter, so earlier picks in the bar are not carried over.
        // Confirm clicks are throttled to one per second, so a double tap does not confirm twice.
        if (shouldShowBottomBar()) {
            findViewById(R.id.ll_bottom).setVisibility(View.VISIBLE);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            avatarsAdapter = new RoomDetailAvatarsAdapter(this);
            avatarsAdapter.onItemClickListener = (userId, position) -> removeSelectedMember(userId, position);
            RecyclerView bottomAvatarsList = findViewById(R.id.rv_chose_members);
            bottomAvatarsList.setLayoutManager(layoutManager);
            bottomAvatarsList.setAdapter(avatarsAdapter);

            confirmButton = findViewById(R.id.btn_confirm);
            updateConfirmButton();
            RxView.clicks(confirmButton).compose(bindToLifecycle())
                    .throttleFirst(1, TimeUnit.SECONDS)
                    .subscribe(this::onConfirmClicked, RoomMembersActivity::logClickError);
        } else {
            findViewById(R.id.ll_bottom).setVisibility(View.GONE);
        }
    }

    private static void logClickError(Throwable throwable) throws Exception {
        Log.e(TAG, "Click confirm button : " + throwable.getLocalizedMessage());
    }

    private void onConfirmClicked(Object event) throws Exception {
        // Page types 3 and 5 return the chosen ids to the caller; any other type that shows the
        // bar, which by shouldShowBottomBar is 4, removes each chosen member from the room.
        if (pageType != 3 && pageType != 5) {
            List<String> userIds = avatarsAdapter.getMembers();
            selectEach(userIds);
        } else {
            List<String> userIds = avatarsAdapter.getMembers();
            selectMembers(userIds);
        }
    }

    @SuppressLint("CheckResult")
    private void selectMembers(List<String> userIds) {
        ArrayList<String> userIdList = new ArrayList<>();
        ArrayList<String> displayNameList = new ArrayList<>();
        // The result follows the order of allMembers, so members a search hides still count. Ids
        // absent from allMembers add nothing, apart from "@all", which finishWithResult appends.
        // No scheduler is set, so this finishes before the method returns.
        Observable.fromIterable(allMembers).filter((RoomMemberWrapper roomMemberWrapper) -> containsMember(userIds, roomMemberWrapper))
                .subscribe((RoomMemberWrapper wrapper) -> collectMember(userIdList, displayNameList, wrapper),
                        e -> ignoreError(e),
                        () -> finishWithResult(userIds, userIdList, displayNameList));
    }

    /**
     * Matches by exact user id through List.contains.
     */
    private static boolean containsMember(List list, RoomMemberWrapper wrapper) throws Exception {
        return list.contains(wrapper.getRoomMember().getUserId());
    }

    private static void ignoreError(Throwable t) throws Exception {
    }

    private void collectMember(ArrayList<String> userIdList, ArrayList<String> displayNameList, RoomMemberWrapper roomMemberWrapper) throws Exception {
        userIdList.add(roomMemberWrapper.getRoomMember().getUserId());
        displayNameList.add(roomMemberWrapper.getRoomMember().getName(room.getDataHandler()));
    }

    private void finishWithResult(List<String> userIds, ArrayList<String> userIdList, ArrayList<String> displayNameList) throws Exception {
        // "@all" is always appended after the real members. For example, the ids ["@c", "@all",
        // "@a"] with allMembers ordered a, b, c give RESULT_ID_LIST ["@a", "@c", "@all"], with the
        // at_all string as the last name.
        if (userIds.contains("@all")) {
            userIdList.add("@all");
            displayNameList.add(getString(R.string.at_all));
        }
        Intent data = new Intent();
        data.putStringArrayListExtra("RESULT_ID_LIST", userIdList);
        data.putStringArrayListExtra("RESULT_NAME_LIST", displayNameList);

        setResult(RESULT_OK, data);
        finish();
    }

    @SuppressLint("CheckResult")
    private void selectEach(List<String> userIds) {
        // An empty or null selection emits nothing. Otherwise each id goes to kickMember in list
        // order, without a scheduler, so every request is started before this returns.
        Observable.just(userIds).compose(bindToLifecycle())
                .filter(RoomMembersActivity::hasItems)
                .flatMap(Observable::fromIterable)
                .subscribe(this::kickMember);
    }

    private static boolean hasItems(List list) throws Exception {
        return list != null && !list.isEmpty();
    }

    private void kickMember(String userId) {
        // Permission is checked per member, so a selection can be partly removed: members the user
        // may not remove get a toast and are skipped.
        if (!RoomExtKt.canKickMember(room, session.getMyUserId(), userId)) {
            ToastsKt.toast(this, R.string.you_have_no_permission_do_this_operation);
            return;
        }

        // The calls manager is told before the removal request is sent, whatever its outcome.
        ICallsManager callsManager = ServiceFactory.getInstance().getCallsManager();
        if (callsManager != null) {
            callsManager.onRoomOwnerKickMember(room.getRoomId(), userId);
        }

        room.kick(userId, new ApiCallback<Void>() {

            private void showError(String errorMessage) {
                Log.e(TAG, errorMessage);
            }

            @Override
            public void onSuccess(Void info) {
                // A success removes the member from the bar and from the list. The page closes
                // with RESULT_OK only when the bar is empty, so a failed or skipped member, which
                // stays in the bar, keeps the page open.
                avatarsAdapter.itemRemove(userId);
                memberAdapter.removeMember(userId);

                if (avatarsAdapter.getItemCount() == 0) {
                    RoomMembersActivity.this.setResult(RESULT_OK);
                    RoomMembersActivity.this.finish();
                }
            }

            @Override
            public void onNetworkError(Exception e) {
                showError(e.getLocalizedMessage());
            }

            @Override
            public void onMatrixError(MatrixError e) {
                showError(e.getLocalizedMessage());
            }

            @Override
            public void onUnexpectedError(Exception e) {
                showError(e.getLocalizedMessage());
            }

        });
    }

    private void onAtAllClicked(Object event) throws Exception {
        // Only "@all" is requested, so unless a member has that id, the result carries the single
        // "@all" entry.
        selectMembers(Collections.singletonList("@all"));
    }

    /**
     * Tapping an avatar in the bottom bar removes it there and clears the selected flag on the
     * first selected wrapper with that id; the list is then redrawn so its check box clears.
     */
    private void removeSelectedMember(String userId, int position) {
        avatarsAdapter.itemRemove(userId);
        for (RoomMemberWrapper wrapper : allMembers) {
            if (wrapper.isSelected() && wrapper.getRoomMember().getUserId().equals(userId)) {
                wrapper.setSelected(false);
                memberAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    private void scrollToLetter(String letter) {
        // The side bar's letter is used as a section key; -1 means no member is in that section,
        // and the list then does not move. An offset of 0 puts the section's first row at the top.
        int position = memberAdapter.getSectionPosition(letter.charAt(0));
        if (position > -1) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) memberList.getLayoutManager();
            layoutManager.scrollToPositionWithOffset(position, 0);
        }
    }

    /**
     * Each missing input (Intent, room id, session or room) closes the page; visibleMembers is
     * only created once all of them are present.
     */
    private void initData() {
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        String roomId = intent.getStringExtra(RoomMembersActivity.EXTRA_ROOM_ID);
        if (TextUtils.isEmpty(roomId)) {
            finish();
            return;
        }
        session = ServiceFactory.getInstance().getSessionManager().getCurrentSession();
        if (session == null) {
            finish();
            return;
        }

        room = session.getDataHandler().getRoom(roomId);
        if (room == null) {
            finish();
            return;
        }

        // Without the extra, the page type defaults to 1.
        pageType = intent.getIntExtra(EXTRA_PAGE_TYPE, 1);
        ArrayList<String> memberShips = intent.getStringArrayListExtra(EXTRA_ALLOWED_MEMBER_SHIPS);
        if (memberShips != null && !memberShips.isEmpty()) {
            allowedMemberships.clear();
            allowedMemberships.addAll(memberShips);
        }
        visibleMembers = new ArrayList<>();
    }

    @SuppressLint("CheckResult")
    private void initViews() {
        final Toolbar toolbar = findViewById(R.id.toolbar_room_members);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("成员");
            String title = getIntent().getStringExtra(EXTRA_TITLE);
            if (!TextUtils.isEmpty(title)) {
                actionBar.setTitle(title);
            }
        }
        memberAdapter = new RoomMemberAdapter(this, pageType, allowedMemberships, room);
        memberAdapter.setListener(this);
        memberList = findViewById(R.id.rv_room_members);
        memberList.setLayoutManager(new LinearLayoutManager(this));
        memberList.setAdapter(memberAdapter);

        catalogView = findViewById(R.id.tv_catalog);
        noMatchView = findViewById(R.id.tv_no_matched_contacts);
        sideBar = findViewById(R.id.sidebar);
        TextView dialog = findViewById(R.id.tv_dialog);
        sideBar.setTextView(dialog);
        searchEdit = findViewById(R.id.edt_search);

        setupBottomBar();

        int myPowerLevel = room.getState().getPowerLevels().getUserPowerLevel(session.getMyUserId());
        // The "@all" row is offered only on page type 3, and only to a user with power level 100
        // or more.
        if (pageType == 3 && myPowerLevel >= 100) {
            final View atAllLayout = findViewById(R.id.ll_at_all);
            atAllLayout.setVisibility(View.VISIBLE);
            RxView.clicks(atAllLayout).throttleFirst(2, TimeUnit.SECONDS)
                    .subscribe(this::onAtAllClicked);
        }

        // Page type 5 has no menu item for multi-select, so its rows are checkable from the start.
        if (pageType == 5) {
            memberAdapter.setCheckable(true);
        }
    }

    /**
     * The current user is listed only on page types 1 and 6. Other members: type 1 needs join or
     * invite; type 2 needs join, a non-empty id and no "-bot" in the lower-cased id; types 3 and 6
     * need join; types 4 and 5 need join or invite; any other page type lists no one.
     */
    private boolean isSelectable(RoomMember member) {
        String userId = member.getUserId();
        //当前登录用户
        if (TextUtils.equals(session.getMyUserId(), userId)) {
            return pageType == 1
                    || pageType == 6;
        }
        if (pageType == 1) {
            return TextUtils.equals(member.membership, "join")
                    || TextUtils.equals(member.membership, "invite");
        }
        // For example, a joined member whose id contains "-Bot" is left out here, because the id
        // is lower-cased before the check.
        if (pageType == 2) {
            //只选普通用户
            return TextUtils.equals(member.membership, "join")
                    && !TextUtils.isEmpty(userId)
                    && !userId.toLowerCase().contains("-bot");
        }
        if (pageType == 3 || pageType == 6) {
            return TextUtils.equals(member.membership, "join");
        }

        if (pageType == 4
                || pageType == 5) {
            return TextUtils.equals(member.membership, "join") ||
                    TextUtils.equals(member.membership, "invite");
        }
        return false;
    }

}
