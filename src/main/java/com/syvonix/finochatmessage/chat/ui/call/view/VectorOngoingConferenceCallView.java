/*
 * Shows a banner for an ongoing group call in one room and keeps it in step with the room's latest
 * active Jitsi widget. Once bindSession supplies the session and room, addWidgetListener refreshes
 * once and subscribes to widget updates; removeWidgetListener unsubscribes. Each refresh reads the
 * widget's data map to decide whether the banner shows, which joined members' avatars and count it
 * lists, and whether the hang-up area (owner only) or the divider appears. Tapping the banner
 * fades in a join prompt, whose join and cancel buttons fade it out again; join and hang-up go to
 * the calls manager.
 */
package com.syvonix.finochatmessage.chat.ui.call.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvonix.finochat.modules.room.detail.adapter.RoomDetailAvatarsAdapter;
import com.syvonix.finochat.repository.matrix.RoomExtKt;
import com.syvonix.finochat.repository.widgets.Widget;
import com.syvonix.finochat.repository.widgets.WidgetsManager;
import com.syvonix.finochat.sdkcommon.R;
import com.syvonix.finochat.services.ICallsManager;
import com.syvonix.finochat.services.ServiceFactory;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import com.jakewharton.rxbinding2.view.RxView;

import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.data.Room;
import org.gallarel.androidsdk.util.Log;

public class VectorOngoingConferenceCallView extends RelativeLayout {

    private static final String TAG = VectorOngoingConferenceCallView.class.getSimpleName();

    private RelativeLayout conferenceInfoLayout;
    private RelativeLayout joinTipLayout;
    private View joinDivider;
    private RelativeLayout hangUpLayout;
    private TextView conferenceInfoText;
    private RecyclerView avatarsRecycler;
    private RoomDetailAvatarsAdapter avatarsAdapter;

    /**
     * Measured only at the end of fade animations and written to the log; hideView resets both to
     * 0.
     */
    private int minHeight;
    private int maxHeight;

    /**
     * Null until bindSession. refreshWidgetState returns early while either is null, but the
     * hang-up handler reads them directly, so bindSession must run first.
     */
    private MXSession session;
    private Room room;

    /**
     * The last widget returned by the widgets manager; it is compared by reference, so only a
     * different instance counts as a change.
     */
    private Widget activeWidget;
    private CallClickListener callClickListener;

    public VectorOngoingConferenceCallView(Context context) {
        super(context);
        initViews();
    }

    public VectorOngoingConferenceCallView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public VectorOngoingConferenceCallView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Each clickable area ignores taps within two seconds of the last accepted tap; an error in a
     * click stream is only logged, after which that stream stops.
     */
    @SuppressLint("CheckResult")
    private void initViews() {
        inflate(getContext(), R.layout.fc_ongoing_conference_call, this);

        conferenceInfoLayout = findViewById(R.id.rlConferenceInfo);
        joinTipLayout = findViewById(R.id.rlWhetherJoinTip);

        RxView.clicks(conferenceInfoLayout)
                .throttleFirst(2, TimeUnit.SECONDS)
                .subscribe(this::onConferenceInfoClicked, VectorOngoingConferenceCallView::onConferenceInfoError);
        RxView.clicks((TextView) findViewById(R.id.tvCancel))
                .throttleFirst(2, TimeUnit.SECONDS)
                .subscribe(this::onCancelTipClicked, VectorOngoingConferenceCallView::onCancelTipError);

        joinDivider = findViewById(R.id.dividerJoin);
        RxView.clicks((RelativeLayout) findViewById(R.id.rlJoin))
                .throttleFirst(2, TimeUnit.SECONDS)
                .subscribe(this::onJoinClicked, VectorOngoingConferenceCallView::onJoinError);

        hangUpLayout = findViewById(R.id.rlHangUp);
        RxView.clicks(hangUpLayout)
                .throttleFirst(2, TimeUnit.SECONDS)
                .subscribe(this::onHangUpClicked, VectorOngoingConferenceCallView::onHangUpError);

        conferenceInfoText = findViewById(R.id.tvConferenceInfo);

        avatarsRecycler = findViewById(R.id.rvAvatars);
        RecyclerView.LayoutManager layout = new LinearLayoutManager(getContext());
        ((LinearLayoutManager) layout).setOrientation(LinearLayoutManager.HORIZONTAL);
        avatarsRecycler.setLayoutManager(layout);
        // The view's context must be an Activity, or this cast throws ClassCastException.
        avatarsAdapter = new RoomDetailAvatarsAdapter((Activity) getContext(), 20);
        avatarsRecycler.setAdapter(avatarsAdapter);
    }

    /**
     * Shows the join prompt only when the room can be entered and no floating call window is
     * showing; the prompt's height is recorded when its fade-in ends.
     */
    private void onConferenceInfoClicked(Object o) throws Exception {
        if (!RoomExtKt.canEnter(room)) {
            return;
        }

        final ICallsManager callsManager = ServiceFactory.getInstance().getCallsManager();
        if (callsManager != null && callsManager.isFloatingWindowShowing()) {
            return;
        }

        joinTipLayout.setVisibility(VISIBLE);
        joinTipLayout.animate()
                .alpha(1.0f)
                .withEndAction(this::recordMaxHeight);
    }

    private static void onConferenceInfoError(Throwable e) throws Exception {
        Log.e(TAG, "Click ConferenceInfo : " + e.getLocalizedMessage());
    }

    private void onCancelTipClicked(Object o) throws Exception {
        joinTipLayout.animate()
                .alpha(0.0f)
                .withEndAction(this::hideJoinTip);
    }

    private static void onCancelTipError(Throwable e) throws Exception {
        Log.e(TAG, "Click tvCancel : " + e.getLocalizedMessage());
    }

    /**
     * The fade-out starts before the checks, so the prompt closes even when canEnter or a showing
     * floating window stops the join.
     */
    private void onJoinClicked(Object o) throws Exception {
        joinTipLayout.animate()
                .alpha(0.0f)
                .withEndAction(this::hideJoinTipOnJoin);

        if (!RoomExtKt.canEnter(room)) {
            return;
        }

        final ICallsManager callsManager = ServiceFactory.getInstance().getCallsManager();
        if (callsManager != null && callsManager.isFloatingWindowShowing()) {
            return;
        }

        joinCall();
    }

    private static void onJoinError(Throwable e) throws Exception {
        Log.e(TAG, "Click rlJoin : " + e.getLocalizedMessage());
    }

    /**
     * Passes the room id and the signed-in user's id with no null checks, which relies on
     * bindSession having run.
     */
    private void onHangUpClicked(Object o) throws Exception {
        ICallsManager callsManager = ServiceFactory.getInstance().getCallsManager();
        if (callsManager != null) {
            callsManager.hangUpJitSiCall(room.getRoomId(), session.getMyUserId());
        }
    }

    private static void onHangUpError(Throwable e) throws Exception {
        Log.e(TAG, "Click rlHangUp : " + e.getLocalizedMessage());
    }

    private void joinCall() {
        final ICallsManager callsManager = ServiceFactory.getInstance().getCallsManager();
        if (callsManager != null) {
            // activeWidget is passed as it stands, including null when no active widget was found.
            callsManager.joinJitsiCall(activeWidget);
        }
    }

    private void recordMaxHeight() {
        maxHeight = joinTipLayout.getHeight();
        Log.d(TAG, "minHeight : " + minHeight + ", maxHeight : " + maxHeight);
    }

    private void hideJoinTip() {
        joinTipLayout.setVisibility(GONE);
    }

    private void hideJoinTipOnJoin() {
        joinTipLayout.setVisibility(GONE);
    }

    private void recordMinHeight() {
        minHeight = conferenceInfoLayout.getHeight();
        Log.d(TAG, "minHeight : " + minHeight + ", maxHeight : " + maxHeight);
    }

    /**
     * Runs after the fade-out, so the banner leaves the layout only once fully transparent;
     * zeroing the heights makes the next show measure them again.
     */
    private void hideView() {
        setVisibility(GONE);
        minHeight = 0;
        maxHeight = 0;
    }

    /**
     * Kept in a field so that removeWidgetListener passes the very instance that addWidgetListener
     * registered.
     */
    private final WidgetsManager.onWidgetUpdateListener widgetUpdateListener =
            widget -> onWidgetUpdated(widget);

    /**
     * The widget argument is ignored; refreshWidgetState looks up the latest widget itself.
     */
    private void onWidgetUpdated(Widget widget) {
        refreshWidgetState();
    }

    public void removeWidgetListener() {
        WidgetsManager.removeListener(widgetUpdateListener);
    }

    public void bindSession(MXSession session, Room room) {
        this.session = session;
        this.room = room;
    }

    /**
     * Refreshing before subscribing makes the banner reflect the current state without waiting for
     * the first update.
     */
    public void addWidgetListener() {
        refreshWidgetState();
        WidgetsManager.addListener(widgetUpdateListener);
    }

    public void refreshWidgetState() {
        if (room == null || session == null) {
            return;
        }

        final Widget latestWidget = WidgetsManager.getSharedInstance().getLatestActiveJitsiWidget(session, room);
        // A change is reported to the click listener, and any exception it throws is logged so the
        // refresh still finishes.
        if (activeWidget != latestWidget) {
            activeWidget = latestWidget;

            if (callClickListener != null) {
                try {
                    callClickListener.onCallClicked();
                } catch (Exception e) {
                    Log.e(TAG, "## refresh() : onActiveWidgetUpdate failed " + e.getMessage());
                }
            }
        }

        // The banner shows only with an owner, a non-empty members list and a non-empty
        // joinedMembers list. For example, an owner, two members and three joined gives a count of
        // 3 and three avatars; an empty joinedMembers list hides the banner.
        boolean showOngoingConferenceCallView = false;
        if (activeWidget != null) {
            final Map<String, Object> mapData = activeWidget.getWidgetContent().data;

            if (mapData != null) {
                final String owner = (String) mapData.get("owner");
                final List members = (List) mapData.get("members");
                final List joinedMembers = (List) mapData.get("joinedMembers");

                if (!(owner == null || members == null || members.isEmpty() || joinedMembers == null || joinedMembers.isEmpty())) {
                    showOngoingConferenceCallView = true;

                    conferenceInfoText.setText(getContext().getString(R.string.fc_ongoing_group_conference_people_number, joinedMembers.size()));
                    avatarsAdapter.setAll(joinedMembers);
                }

                // Runs whenever the data map exists, even when the banner stays hidden, so the
                // owner's hang-up area and other users' divider are already set for the next show.
                if (TextUtils.equals(session.getMyUserId(), owner)) {
                    hangUpLayout.setVisibility(VISIBLE);
                    joinDivider.setVisibility(GONE);
                } else {
                    hangUpLayout.setVisibility(GONE);
                    joinDivider.setVisibility(VISIBLE);
                }
            }
        }

        // The fade-in records minHeight when it ends; the other branch fades out and then hides,
        // even if the banner is already hidden.
        if (showOngoingConferenceCallView) {
            setVisibility(VISIBLE);
            animate()
                    .alpha(1.0f)
                    .withEndAction(this::recordMinHeight);
        } else {
            animate()
                    .alpha(0.0f)
                    .withEndAction(this::hideView);
        }

        // Keeps the banner above its siblings in the parent after each refresh.
        bringToFront();
    }

    public Widget getActiveWidget() {
        return activeWidget;
    }

    public void setCallClickListener(CallClickListener callClickListener) {
        this.callClickListener = callClickListener;
    }

    public interface CallClickListener {
        void onCallClicked();
    }
}
