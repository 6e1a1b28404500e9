/*
 * Android screen for picking contacts, whose behaviour is chosen by the status code each static
 * starter puts in the intent. The status sets selectType and maxSelectable, and decides whether a
 * candidate bar backed by avatarsAdapter is built. Fragments are stacked in R.id.container, with
 * the ContactsFragment at the bottom. Contact taps and search results reach onClicked and fill the
 * candidate bar. On confirm, submitSelection does one of three things: it returns the chosen id
 * and name lists, invites them into the room, or opens room creation, whose result returns through
 * onActivityResult.
 */
package com.syvonix.finochat.finocontacts.contact.contacts.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.syvonix.finochat.finocontacts.R;
import com.syvonix.finochat.finocontacts.contact.contacts.model.ContactsCallback;
import com.syvonix.finochat.finocontacts.contact.contacts.model.FragmentCallback;
import com.syvonix.finochat.finocontacts.contact.customed.SelectorContainerView;
import com.syvonix.finochat.model.db.Friend;
import com.syvonix.finochat.model.db.FriendDao;
import com.syvonix.finochat.modules.base.BaseActivity;
import com.syvonix.finochat.modules.room.detail.adapter.RoomDetailAvatarsAdapter;
import com.syvonix.finochat.repository.DbService;
import com.syvonix.finochat.repository.matrix.RoomExtKt;
import com.syvonix.finochat.repository.matrix.RoomUtils;
import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.finochat.utils.Log;
import com.syvonix.utility.utils.ActivityKt;
import com.syvonix.utility.views.LoadingDialog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.jetbrains.anko.ToastsKt;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.data.Room;
import org.gallarel.androidsdk.data.RoomState;
import org.gallarel.androidsdk.rest.callback.ApiCallback;
import org.gallarel.androidsdk.rest.model.MatrixError;
import org.gallarel.androidsdk.rest.model.RoomMember;

import com.alibaba.android.arouter.launcher.ARouter;

import kotlin.Unit;

@SuppressLint("CheckResult")
public class SelectorActivity extends BaseActivity implements ContactsCallback {

    private static final String EXTRA_TITLE = "EXTRA_TITLE";
    private static final String EXTRA_USERS_ID = "EXTRA_USERS_ID";
    private static final String EXTRA_NAMES_ID = "EXTRA_NAMES_ID";
    private static final String EXTRA_ROOM_ID = "EXTRA_ROOM_ID";
    private static final String EXTRA_STRANGER_SELECTABLE = "EXTRA_STRANGER_SELECTABLE";
    private static final String EXTRA_ME_SELECTABLE = "EXTRA_ME_SELECTABLE";
    private static final String EXTRA_ROOM_FROM_ROOM_CREATE_NEW = "EXTRA_ROOM_FROM_ROOM_CREATE_NEW";


    /**
     * Both flags default to true and are overwritten from intent extras in initIntent, where an
     * absent extra keeps true.
     */
    private boolean strangerSelectable = true;
    private boolean meSelectable = true;
    private static final String EXTRA_STATUS = "EXTRA_STATUS";
    /**
     * ADD_MEMBERS | 0x0001 (0x301) is sent by startInviteMembersFromRoom and is handled exactly
     * like ADD_MEMBERS.
     */
    private static final int ADD_MEMBERS = 0x300; // 添加成员
    private static final int SINGLE_SELECT = 0x200; // 单选
    private static final int NEW_FORWARD = 0x600; // 多选并返回结果
    private static final int NEW_RECOMMEND = 0x201; // 发送名片
    private static final int NEW_STRANGER = 0x400;   // 新建陌生人房间
    private static final int NEW_ADD_MEMBER = 0x500; // 创建房间时添加成员
    private static final String TAG = "SelectorActivity";

    private static final int REQUEST_CODE_CREATE_ROOM = 1;
    private static final int FORWARD_MULTI_CODE_SEARCH_SELECTOR = 4097;
    private static final String FORWARD_MULTI_SEARCH_RESULT_IDS = "FORWARD_MULTI_SEARCH_RESULT_IDS";
    private static final String FORWARD_MULTI_SEARCH_RESULT_USERNAME = "FORWARD_MULTI_SEARCH_RESULT_USERNAME";
    private static final String FORWARD_MULTI_FINISHED_SELECTING = "FORWARD_MULTI_FINISHED_SELECTING";

    /**
     * Zero, or any unlisted code, takes the default branch: selectType 0, no candidate bar, only
     * the contacts list.
     */
    private int status = 0;

    private static final String EXTRA_RESULT_LIST = "EXTRA_RESULT_LIST";
    private static final String EXTRA_RESULT_LIST_NAME = "EXTRA_RESULT_LIST_NAME";

    /**
     * Last element is the visible fragment; index 0 is the ContactsFragment added by
     * showContactsFragment and is never popped.
     */
    private List<Fragment> fragmentStack = new ArrayList<>(4);

    private MXSession session;
    /**
     * Ids already in the room, or the own user id for NEW_STRANGER; handed to the searcher and
     * returned by membersJoined.
     */
    private ArrayList<String> joinedMembers = new ArrayList<>();

    private RoomDetailAvatarsAdapter avatarsAdapter;
    private SelectorContainerView candidateContainer;
    private Room room;
    /**
     * 0 means no candidate bar, 1 keeps at most one candidate, and 2 allows many;
     * initCandidateView derives maxSelectable from it.
     */
    private int selectType;
    private int maxSelectable;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.finocontacts_activity_contacts_selector);
        loadingDialog = new LoadingDialog(this, "加载中");
        // Status must be read before initIntent, because its switch picks the mode from it.
        status = getIntent().getIntExtra(EXTRA_STATUS, 0);
        initIntent();
    }

    private void showContactsFragment() {
        Fragment fragment = new ContactsFragment();
        fragmentStack.add(fragment);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.container, fragment);
        transaction.commit();
    }

    private void initIntent() {
        // Session is fetched first because NEW_STRANGER and the room lookup below both read it.
        session = ServiceFactory.getInstance().getSessionManager().getCurrentSession();
        // Example: NEW_RECOMMEND (0x201) gives selectType 1 and builds views; status 0 only adds
        // the fragment, so avatarsAdapter and candidateContainer stay null.
        switch (status) {
            case SINGLE_SELECT:
            case NEW_RECOMMEND:
                selectType = 1;
                initViews();
                break;
            case ADD_MEMBERS:
            case ADD_MEMBERS | 0x0001:
                selectType = 2;
                initViews();
                break;
            case NEW_STRANGER:
                selectType = 2;
                joinedMembers.add(session.getMyUserId());
                initViews();
                break;
            case NEW_ADD_MEMBER:
            case NEW_FORWARD:
                selectType = 2;
                initViews();
                break;
            default:
                selectType = 0;
                showContactsFragment();
        }
        strangerSelectable = getIntent().getBooleanExtra(EXTRA_STRANGER_SELECTABLE, true);
        meSelectable = getIntent().getBooleanExtra(EXTRA_ME_SELECTABLE, true);
        //EXTRA_USERS_ID exist when need initCandidateView;
        if (getIntent().hasExtra(EXTRA_USERS_ID)) {
            ArrayList<String> users = getIntent().getStringArrayListExtra(EXTRA_USERS_ID);
            // Ids are added first; names are then paired to them by index from the second list.
            avatarsAdapter.addAll(users);
            candidateContainer.updateConfirmButton(avatarsAdapter.getItemCount(), maxSelectable);
            try {
                if (getIntent().hasExtra(EXTRA_NAMES_ID)) {
                    ArrayList<String> usersName = getIntent().getStringArrayListExtra(EXTRA_NAMES_ID);
                    // The loop runs over the names list, so a names list longer than the ids
                    // throws IndexOutOfBoundsException, which the catch below only logs.
                    int count = usersName.size();
                    for (int i = 0; i < count; i++) {
                        String fcId = users.get(i);
                        String name = usersName.get(i);
                        avatarsAdapter.addMembersWithName(fcId, name);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "initIntent", e);
            }
            return;
        }
        if (getIntent().hasExtra(EXTRA_ROOM_ID)) {
            String roomId = getIntent().getStringExtra(EXTRA_ROOM_ID);
            room = session.getDataHandler().getRoom(roomId);
            // No scheduler is set, so the member ids are collected synchronously before initIntent
            // returns. On completion, restoreMembers copies them into the candidate bar.
            Observable.fromIterable(room.getActiveMembers())
                    .map(member -> member.getUserId())
                    .subscribe(joinedMembers::add,
                            SelectorActivity::logInitError,
                            this::restoreMembers);
        }
    }

    /**
     * Error handler for the room-member stream; it only logs.
     */
    private static void logInitError(Throwable throwable) throws Exception {
        Log.e(TAG, throwable, "initIntent");
    }

    /**
     * The candidate view must exist before anything uses avatarsAdapter; the contacts fragment is
     * added last.
     */
    private void initViews() {
        initCandidateView();
        initSearcher();
        initToolBar((Toolbar) findViewById(R.id.toolbar), getIntent().getStringExtra(EXTRA_TITLE));
        showContactsFragment();
    }

    private void initSearcher() {
        // throttleFirst drops further taps for one second so the searcher is not opened twice;
        // bindToLifecycle ties the stream to this activity.
        com.jakewharton.rxbinding2.view.RxView.clicks((TextView) findViewById(R.id.searcher))
                .compose(bindToLifecycle())
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(this::openSearcher);
    }

    /**
     * Current candidates are passed as two lists filled from the same map entries, so index i in
     * both lists refers to one person. The search result comes back under
     * FORWARD_MULTI_CODE_SEARCH_SELECTOR.
     */
    private void openSearcher(Object click) throws Exception {
        ArrayList<String> members = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();

        if (this.avatarsAdapter != null) {
            for (final Map.Entry entry : this.avatarsAdapter.getMembersWithNameMap().entrySet()) {
                members.add((String) entry.getKey());
                names.add((String) entry.getValue());
            }
        }
        ContactsSearcherActivity
                .start(this,
                        FORWARD_MULTI_CODE_SEARCH_SELECTOR,
                        this.joinedMembers,
                        members,
                        names,
                        strangerSelectable,
                        status);
    }

    private void initCandidateView() {
        // Example: selectType 2 gives maxSelectable 999, which updateConfirmButton receives
        // together with the current count.
        switch (selectType) {
            case 0:
                maxSelectable = 0;
                break;
            case 1:
                maxSelectable = 1;
                break;
            case 2:
                maxSelectable = 999;
                break;
        }
        candidateContainer = findViewById(R.id.contracts_candidate_container);
        // CandidateView  Recommend 发送名片时不显示
        if (selectType != 0 && status != NEW_RECOMMEND) {
            candidateContainer.updateConfirmButton(0, maxSelectable);
            // A six-second throttle ignores repeated confirm taps while a submission, invite or
            // navigation is in progress.
            com.jakewharton.rxbinding2.view.RxView.clicks(candidateContainer.getConfirmBtn())
                    .compose(bindToLifecycle())
                    .throttleFirst(6, TimeUnit.SECONDS)
                    .subscribe(this::onConfirmClicked);
            LinearLayoutManager llm = new LinearLayoutManager(this);
            llm.setOrientation(LinearLayoutManager.HORIZONTAL);
            avatarsAdapter = new RoomDetailAvatarsAdapter(this);
            candidateContainer.setAdapter(avatarsAdapter);
            // Tapping an avatar in the bar removes that candidate and refreshes the top fragment.
            avatarsAdapter.onItemClickListener = this::removeItem;
            findViewById(R.id.contracts_candidate_container).setVisibility(View.VISIBLE);
        } else {
            candidateContainer.setVisibility(View.GONE);
        }
    }

    private void onConfirmClicked(Object o) throws Exception {
        submitSelection();
    }

    /**
     * Completion action of the room-member stream: shows every joined member as a candidate and
     * updates the confirm count.
     */
    private void restoreMembers() throws Exception {
        avatarsAdapter.addAll(joinedMembers);
        candidateContainer.updateConfirmButton(avatarsAdapter.getItemCount(), maxSelectable);
    }

    @Override
    public List<String> membersJoined() {
        return joinedMembers;
    }

    @Override
    public void onClicked(String fcId, String name) {
        // With strangers disallowed, the id must exist as a Friend row, looked up by primary key;
        // otherwise a toast is shown and nothing is added.
        if (!strangerSelectable) {
            Friend friend = DbService.INSTANCE.getDaoSession().getFriendDao().load(fcId);
            if (friend == null) {
                ToastsKt.toast(this, "请先添加对方为好友");
                return;
            }
        }
        // Recommend mode sends a card instead of collecting candidates. The remark lookup runs on
        // the io thread and the confirmation dialog on the main thread.
        if (status == NEW_RECOMMEND) {
            Observable.fromCallable(() -> queryFriendRemark(fcId, name))
                    .compose(bindToLifecycle())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            remark -> showSendCardDialog(name, fcId, remark),
                            SelectorActivity::logNameError
                    );
            return;
        }
        // Single select toggles: tapping the current pick clears the bar; tapping another clears
        // it first, so at most one stays.
        if (selectType == 1) {
            if (avatarsAdapter.getMembers().contains(fcId)) {
                //删除已添加的FCID
                avatarsAdapter.clearAllNotify();
                return;
            } else {
                //一次只能添加一个FCID
                avatarsAdapter.clearAllNotify();
            }
        }
        // The bar scrolls to the new entry and the confirm button reflects the new member list.
        avatarsAdapter.addMembersWithName(fcId, name);
        candidateContainer.scrollToLast(avatarsAdapter.getMembers());
        candidateContainer.updateConfirmButtonWithList(avatarsAdapter.getMembers(), maxSelectable);
    }

    /**
     * Error handler for the remark lookup; no dialog is shown when it fails.
     */
    private static void logNameError(Throwable throwable) throws Exception {
        Log.e(TAG, "Convert userId to name failed in BusinessCard.");
    }

    /**
     * The dialog shows the given name, but on confirm the remark (or its fallback) is what gets
     * returned as the name.
     */
    private void showSendCardDialog(String name, String uuid, String remark) throws Exception {
        new AlertDialog.Builder(this)
                .setMessage("确认发送“" + name + "”的个人名片？")
                .setPositiveButton("确定", (dialog, which) -> onSendCardConfirmed(uuid, remark, dialog, which))
                .setNegativeButton("取消", null)
                .create()
                .show();
    }

    /**
     * Receives the contact id and the remark from showSendCardDialog; the dialog arguments are
     * ignored.
     */
    private void onSendCardConfirmed(String roomId, String name, DialogInterface dialogInterface, int which) {
        returnResult(roomId, name);
    }

    /**
     * Finds the single Friend whose ToFcid equals fcId. It returns that friend's remark, or the
     * passed name when there is no friend or no remark, for example name "Li" with a null remark
     * returns "Li".
     */
    private static String queryFriendRemark(String fcId, String name) throws Exception {
        Friend friend = DbService.INSTANCE
                .getDaoSession()
                .getFriendDao()
                .queryBuilder()
                .where(FriendDao.Properties.ToFcid.eq(fcId))
                .unique();
        return friend != null && friend.remark != null ? friend.remark : name;
    }

    /**
     * Builds one-element id and name lists in the same result keys that submitSelection uses, then
     * closes the screen.
     */
    private void returnResult(String fcId, String invitationSentInit) {
        ArrayList<String> fcidList = new ArrayList<>();
        fcidList.add(fcId);
        ArrayList<String> friendNameList = new ArrayList<>();
        friendNameList.add(invitationSentInit);

        Intent resIntent = new Intent()
                .putStringArrayListExtra(EXTRA_RESULT_LIST, fcidList)//fcid 列表
                .putStringArrayListExtra(EXTRA_RESULT_LIST_NAME, friendNameList);//好友名列表
        loadingDialog.dismiss();
        setResult(RESULT_OK, resIntent);
        finish();
    }

    @Override
    public void onRemoved(String fcId) {
        //已加入的成员不可移除
        if (status == NEW_ADD_MEMBER && joinedMembers.contains(fcId)) {
            return;
        }
        avatarsAdapter.itemRemove(fcId);
        candidateContainer.updateConfirmButton(avatarsAdapter.getItemCount(), maxSelectable);
    }

    @Override
    public void pushFragment(Fragment frag) {
        addFragment(frag);
    }

    /**
     * Needs at least one fragment already in the stack, because it hides the one below the newly
     * added fragment.
     */
    private void addFragment(Fragment frag) {
        fragmentStack.add(frag);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.hide(fragmentStack.get(fragmentStack.size() - 2));
        transaction.add(R.id.container, frag);
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        // Back pops pushed fragments first; only when the root fragment is showing does it close
        // the activity.
        if (fragmentStack.size() > 1) {
            popFragment();
        } else {
            finish();
        }
    }

    /**
     * Hides the keyboard, shows the fragment below, removes the top one, then drops it from the
     * list so the list matches the transaction.
     */
    private void popFragment() {
        ActivityKt.hideSoftInput(this);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.show(fragmentStack.get(fragmentStack.size() - 2));
        transaction.remove(fragmentStack.get(fragmentStack.size() - 1));
        transaction.commit();
        fragmentStack.remove(fragmentStack.size() - 1);
    }

    @Override
    public List<String> candidatesList() {
        // Returns a fresh empty list in the modes where avatarsAdapter is never created, so
        // fragments never touch a null adapter.
        if (selectType == 0 || status == NEW_RECOMMEND) {
            return new ArrayList<>();
        } else {
            return avatarsAdapter.getMembers();
        }
    }

    @Override
    public int selectStatus() {
        return selectType;
    }

    private void removeItem(String userId, int position) {
        refreshAfterRemove(userId);
    }

    /**
     * Removal goes through onRemoved, so the joined-member rule applies; the top fragment is then
     * refreshed to update its selection marks.
     */
    private void refreshAfterRemove(String fcId) {
        onRemoved(fcId);
        //点击删除之后，刷新当前列表
        Fragment fragment = fragmentStack.get(fragmentStack.size() - 1);
        if (fragment instanceof FragmentCallback) {
            ((FragmentCallback) fragment).onRefresh();
        }
    }

    /**
     * The loading dialog is shown first; every branch either dismisses it, hands it to the invite
     * callback or dismisses it in createRoom.
     */
    private void submitSelection() {
        loadingDialog.show();
        HashMap<String, String> userName = avatarsAdapter.getMembersWithNameMap();
        ArrayList<String> userId = new ArrayList<>(userName.keySet());
        // Forward and single select return the selection directly: ids and names come from the
        // same HashMap, so their order matches entry by entry.
        if (status == NEW_FORWARD || status == SINGLE_SELECT) {
            ArrayList<String> names = new ArrayList<>(userName.values());
            Intent resIntent = new Intent()
                    .putStringArrayListExtra(EXTRA_RESULT_LIST, userId)//fcid 列表
                    .putStringArrayListExtra(EXTRA_RESULT_LIST_NAME, names);//好友名列表
            loadingDialog.dismiss();
            setResult(RESULT_OK, resIntent);
            finish();
            return;
        }
        // Without a room (NEW_STRANGER, or room modes without a room id), a new room is created
        // from the candidates alone.
        if (room == null) {
            createRoom(null);
            return;
        }
        RoomState state = room.getState();
        // For a direct chat, the other participant's id is added so the new room contains them
        // plus the picked candidates.
        if (state != null && state.is_direct) {
            ArrayList<String> idList = new ArrayList<>();
            idList.add(RoomUtils.getDirectChatUserId(state, session.getMyUserId()));
            createRoom(idList);
        } else if (state != null) {
            // Starting a new room from an existing one copies all non-null active members of that
            // room into the new member list.
            if (getIntent().getBooleanExtra(EXTRA_ROOM_FROM_ROOM_CREATE_NEW, false)) {
                Collection<RoomMember> roomMembers = session.getDataHandler().getRoom(state.roomId).getActiveMembers();
                ArrayList<String> userIds = new ArrayList<>();
                for (RoomMember roomMember : roomMembers) {
                    if (roomMember != null) {
                        userIds.add(roomMember.getUserId());
                    }
                }
                createRoom(userIds);
            } else {
                // 自由加入群直接添加 不需要验证
                if (room.getState().getPowerLevels().join_group_verify) {
                    Toast.makeText(this, R.string.invitation_sent, Toast.LENGTH_SHORT).show();
                }
                room.invite(userId, roomInviteCallback());
            }
        }
    }

    /**
     * Success closes the screen with RESULT_OK. Each failure is logged, then posted to the UI
     * thread to dismiss the loading dialog and show a toast, leaving the selection in place.
     */
    private ApiCallback<Void> roomInviteCallback() {
        return new ApiCallback<Void>() {
            @Override
            public void onSuccess(Void info) {
                setResult(RESULT_OK);
                loadingDialog.dismiss();
                finish();
            }

            @Override
            public void onNetworkError(Exception e) {
                Log.e(TAG, "roomAddingCallback, onNetworkError", e);
                runOnUiThread(this::onInviteNetworkError);
            }

            @Override
            public void onMatrixError(MatrixError e) {
                Log.e(TAG, "roomAddingCallback, onMatrixError: " + e.mReason);
                runOnUiThread(this::onInviteFailed);
            }

            @Override
            public void onUnexpectedError(Exception e) {
                Log.e(TAG, "roomAddingCallback, onUnexpectedError", e);
                runOnUiThread(this::onInviteUnknownError);
            }

            private void onInviteNetworkError() {
                loadingDialog.dismiss();
                ToastsKt.toast(SelectorActivity.this, "网络异常，邀请好友进入房间");
            }

            private void onInviteFailed() {
                loadingDialog.dismiss();
                ToastsKt.toast(SelectorActivity.this, "无法邀请好友进入房间");
            }

            private void onInviteUnknownError() {
                loadingDialog.dismiss();
                ToastsKt.toast(SelectorActivity.this, "邀请好友进入房间：未知原因");
            }
        };
    }

    /**
     * Same as startWithUsers with the own user selectable.
     */
    public static void startForResult(Activity activity, ArrayList<String> usersId, ArrayList<String> usersName, boolean addFinoFriendOnly, int requestCode) {
        startWithUsers(activity, usersId, usersName, addFinoFriendOnly, true, requestCode);
    }

    /**
     * Opens multi-select forward mode with the given users and names preselected. The
     * addFinoFriendOnly argument is stored as the stranger-selectable flag.
     */
    public static void startWithUsers(Activity activity, ArrayList<String> usersId, ArrayList<String> usersName, boolean addFinoFriendOnly, boolean meSelectable, int requestCode) {
        Intent intent = new Intent(activity, SelectorActivity.class)
                .putExtra(EXTRA_TITLE, "选择联系人")
                .putExtra(EXTRA_STATUS, NEW_FORWARD)
                .putStringArrayListExtra(EXTRA_USERS_ID, usersId)
                .putExtra(EXTRA_STRANGER_SELECTABLE, addFinoFriendOnly)
                .putExtra(EXTRA_ME_SELECTABLE, meSelectable)
                .putStringArrayListExtra(EXTRA_NAMES_ID, usersName);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Adds members while creating a room from roomId; with a null requestCode it is started
     * without expecting a result.
     */
    public static void startForRoom(Activity activity, String roomId, boolean fromRoomCreateNew, Integer requestCode) {
        Intent intent = new Intent(activity, SelectorActivity.class)
                .putExtra(EXTRA_ROOM_ID, roomId)
                .putExtra(EXTRA_TITLE, "选择联系人")
                .putExtra(EXTRA_ROOM_FROM_ROOM_CREATE_NEW, fromRoomCreateNew)
                .putExtra(EXTRA_STATUS, NEW_ADD_MEMBER);
        if (requestCode == null) {
            activity.startActivity(intent);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    public static void startInviteMembers(Context context, String roomId) {
        context.startActivity(new Intent(context, SelectorActivity.class)
                .putExtra(EXTRA_ROOM_ID, roomId)
                .putExtra(EXTRA_TITLE, "添加成员")
                .putExtra(EXTRA_STATUS, ADD_MEMBERS));
    }

    /**
     * Uses status 0x301, which behaves like ADD_MEMBERS.
     */
    public static void startInviteMembersFromRoom(Context context, String roomId) {
        context.startActivity(new Intent(context, SelectorActivity.class)
                .putExtra(EXTRA_ROOM_ID, roomId)
                .putExtra(EXTRA_TITLE, "添加成员")
                .putExtra(EXTRA_STATUS, ADD_MEMBERS | 0x0001));
    }

    /**
     * Starts multi-select with strangers allowed; initIntent adds the own user id to joinedMembers
     * for this mode.
     */
    public static void startForStrangers(Context context) {
        context.startActivity(new Intent(context, SelectorActivity.class)
                .putExtra(EXTRA_TITLE, "选择联系人")
                .putExtra(EXTRA_STRANGER_SELECTABLE, true)
                .putExtra(EXTRA_STATUS, NEW_STRANGER));
    }

    @Override
    public boolean isStrangerSelectable() {
        return strangerSelectable;
    }

    @Override
    public boolean isMeSelectable() {
        return meSelectable;
    }

    /**
     * Opens the room with CLEAR_TOP and closes this screen. It returns null as the Kotlin Unit the
     * waitReady callback expects.
     */
    private Unit openRoom(String roomId, Room room) {
        ARouter.getInstance().build("/finoroom/roomActivity")
                .withString("roomId", roomId)
                .withString("callId", (String) null)
                .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .navigation(this);
        finish();
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, leaving the current selection as it was.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_CREATE_ROOM:
                // When the creator reports an existing direct room was reused, that room is opened
                // once ready. Otherwise the creator's data is passed back to this screen's caller.
                if (data != null && data.getBooleanExtra("reuseDirectRoom", false)) {
                    String roomId = data.getStringExtra("roomId");
                    Room room = session.getDataHandler().getStore().getRoom(roomId);
                    if (room != null) {
                        RoomExtKt.waitReady(room, room1 -> this.openRoom(roomId, room1));
                    }
                } else {
                    setResult(RESULT_OK, data);
                    finish();
                }
                break;
            case FORWARD_MULTI_CODE_SEARCH_SELECTOR:
                // Recommend mode returns the first search result at once, without the confirmation
                // dialog.
                if (status == NEW_RECOMMEND) {
                    List<String> contactImIds = data
                            .getStringArrayListExtra(FORWARD_MULTI_SEARCH_RESULT_IDS);
                    List<String> contactNameStr = data
                            .getStringArrayListExtra(FORWARD_MULTI_SEARCH_RESULT_USERNAME);
                    returnResult(contactImIds.get(0), contactNameStr.get(0));
                } else {
                    // 清空已选列表
                    avatarsAdapter.clearAllNotify();
                    candidateContainer.updateConfirmButton(0, maxSelectable);
                    List<String> contactImIds = data
                            .getStringArrayListExtra(FORWARD_MULTI_SEARCH_RESULT_IDS);
                    List<String> contactNameStr = data
                            .getStringArrayListExtra(FORWARD_MULTI_SEARCH_RESULT_USERNAME);
                    int i = 0;
                    for (String name : contactNameStr) {
                        onClicked(contactImIds.get(i), name);
                        i++;
                    }
                    refreshCurrentFragment();
                    boolean selected = data
                            .getBooleanExtra(FORWARD_MULTI_FINISHED_SELECTING, false);
                    // 直接点击确定，则提交
                    if (selected) {
                        submitSelection();
                    }
                }
                break;
            default:
                break;
        }
    }

    private void refreshCurrentFragment() {
        // Guards against an empty stack before reading the top fragment.
        if (fragmentStack == null || fragmentStack.size() == 0)
            return;
        Fragment fragment = fragmentStack.get(fragmentStack.size() - 1);
        if (fragment instanceof FragmentCallback) {
            ((FragmentCallback) fragment).onRefresh();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Toolbar up arrow follows the same pop-or-finish rule as the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    private void createRoom(ArrayList<String> idList) {
        // The loading dialog is closed because control passes to the room-creation screen, whose
        // result arrives as REQUEST_CODE_CREATE_ROOM.
        loadingDialog.dismiss();
        // The set removes duplicates, for example candidates [a, b] plus idList [b, c] give {a, b,
        // c}, without keeping any order.
        HashSet<String> members = new HashSet<>(avatarsAdapter.getMembers());
        if (idList != null) {
            members.addAll(idList);
        }
        ArrayList<String> list = new ArrayList<>(members);
        // A null room id means a brand-new room; otherwise the current room's id goes along with
        // the member list.
        String roomId = room == null ? null : room.getRoomId();
        ARouter.getInstance().build("/finoroom/createRoomSettingActivity")
                .withString("EXTRA_ROOM_ID", roomId)
                .withString("userId", session.getMyUserId())
                .withStringArrayList("members", list)
                .navigation(this, REQUEST_CODE_CREATE_ROOM);
    }
}
