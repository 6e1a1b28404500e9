/*
 * Android ViewModel that accepts and rejects friend invitations through a REST API, updates room
 * tags, opens a room once the store can enter it and publishes its id, and reacts to session
 * events. The listener built by createEventListener has to be registered with addEventListener
 * (updateRoomTag does this too) and later removed with removeEventListener, because onCleared does
 * not remove it. The listener's callbacks and the public methods share three flags:
 * summariesDirty, tagUpdating and refreshPending. Several callbacks end in reportNetworkError,
 * which posts to errorMessage only when the device reports no network connection. Results reach
 * the UI through the roomIdEvent and errorMessage LiveData.
 */
package com.syvonix.finochat.conversation.viewmodel;

import android.annotation.SuppressLint;
import android.app.Application;
import android.text.TextUtils;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.syvonix.finochat.components.text.StringExtKt;
import com.syvonix.finochat.components.utils.ReactiveXKt;
import com.syvonix.finochat.conversation.R;
import com.syvonix.finochat.conversation.api2.ConversationApi;
import com.syvonix.finochat.conversation.model.BaseModel;
import com.syvonix.finochat.sdkcore.client.FinoChatSDKCoreClient;
import com.syvonix.finochat.sdkcore.client.IFinoLicenseService;
import com.syvonix.finochat.sdkcore.model.FinoFeature;
import com.syvonix.finochat.model.contact.AcceptInvitation;
import com.syvonix.finochat.model.contact.RejectInvitation;
import com.syvonix.finochat.model.contact.RoomId;
import com.syvonix.finochat.repository.eventbus.BackPaginateEvent;
import com.syvonix.finochat.repository.eventbus.RxBus;
import com.syvonix.finochat.repository.matrix.CustRoomProperty;
import com.syvonix.finochat.repository.matrix.RoomSummaryUtils;
import com.syvonix.finochat.repository.matrix.RoomTopic;
import com.syvonix.finochat.repository.matrix.RoomTopicKt;
import com.syvonix.finochat.repository.matrix.RoomUtils;
import com.syvonix.finochat.rest.RetrofitUtil;
import com.syvonix.finochat.sdk.FinoChatOption;
import com.syvonix.finochat.sdk.INetworkManager;
import com.syvonix.finochat.services.AppType;
import com.syvonix.finochat.services.EventStreamService;
import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceFactory;
import com.google.gson.JsonObject;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.MXDataHandler;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.data.DataRetriever;
import org.gallarel.androidsdk.data.Room;
import org.gallarel.androidsdk.data.RoomState;
import org.gallarel.androidsdk.data.RoomSummary;
import org.gallarel.androidsdk.data.store.IMXStore;
import org.gallarel.androidsdk.listeners.MXEventListener;
import org.gallarel.androidsdk.rest.callback.ApiCallback;
import org.gallarel.androidsdk.rest.callback.SimpleApiCallback;
import org.gallarel.androidsdk.rest.client.RoomsRestClient;
import org.gallarel.androidsdk.rest.model.Event;
import org.gallarel.androidsdk.rest.model.EventContent;
import org.gallarel.androidsdk.rest.model.MatrixError;
import org.gallarel.androidsdk.rest.model.RoomMember;
import org.gallarel.androidsdk.rest.model.User;
import org.gallarel.androidsdk.util.JsonUtils;
import org.gallarel.androidsdk.util.Log;

import kotlin.jvm.internal.Ref.ObjectRef;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import retrofit2.HttpException;

public class ConversationsViewModel extends AndroidViewModel {

    /**
     * Null until createEventListener runs; addEventListener and removeEventListener pass whatever
     * this holds at the time of the call to the session's data handler.
     */
    private MXEventListener eventListener;
    /**
     * Set from outside through setRefreshPending; while it is true, onLiveEventsChunkProcessed
     * skips its reportNetworkError call.
     */
    private boolean refreshPending;
    /**
     * Set by the presence, receipt, tag, direct-chat and live-event callbacks, and read and then
     * cleared at the end of every onLiveEventsChunkProcessed.
     */
    private boolean summariesDirty;
    /**
     * True from the start of updateRoomTag until onRoomTagEvent arrives or the update fails;
     * meanwhile it blocks the refresh in onLiveEventsChunkProcessed.
     */
    private boolean tagUpdating;

    /**
     * Disposed in onCleared, together with roomPollSubscriptions.
     */
    private Disposable backPaginateSubscription;

    /**
     * Room polls started by openRoom that are still running. Disposed in onCleared.
     */
    private final CompositeDisposable roomPollSubscriptions = new CompositeDisposable();

    @NotNull
    private MutableLiveData<List<BaseModel>> conversations = new MutableLiveData<>();
    /**
     * Carries user-facing error text from invitation, tag and network checks; postValue is used
     * because the callbacks may run off the main thread.
     */
    @NotNull
    private MutableLiveData<String> errorMessage = new MutableLiveData<>();
    /**
     * Receives the id of a room once openRoom's poll finds it enterable; it is posted once per
     * successful poll.
     */
    @NotNull
    private MutableLiveData<String> roomIdEvent = new MutableLiveData<>();

    static {
        new Companion(null);
    }

    public ConversationsViewModel(@NotNull Application application) {
        super(application);

    }


    /**
     * Resolves string resource rid with s as its single format argument through the application
     * context, so no Activity is held.
     */
    private String formatString(int rid,String s){
        return getApplication().getString(rid,s);
    }

    /**
     * Sends a read receipt, then polls every 100 ms until RoomEnterableFilter accepts the stored
     * room, posts its id once and stops the poll. It also asks the store for the room summary and,
     * for a direct-chat invitation, hands the room to processDirectMessageRoom2. A null room is
     * ignored.
     */
    private void openRoom(Room room){
        if(room == null){
            return;
        }

        room.sendReadReceipt();
        // The Disposable is kept in a mutable holder because both consumers are created before
        // subscribe returns and must reach the subscription later.
        final ObjectRef subscriptionRef = new ObjectRef();
        subscriptionRef.element = null;
        // Poll until the room can be entered, then publish its id once.
        Observable roomStoreExistObservable =
                Observable
                        .interval(100, TimeUnit.MILLISECONDS)
                        .filter(new RoomEnterableFilter(room));
        Intrinsics.checkExpressionValueIsNotNull(roomStoreExistObservable, "Observable.interval(100,\u2026room.roomId).canEnter() }");

        subscriptionRef.element = ReactiveXKt.asyncIO(roomStoreExistObservable)
                .subscribe(new Consumer<Long>() {
                    @Override
                    public final void accept(Long tick) {
                        // Disposing on the first accepted tick makes the id post only once;
                        // without this the interval would keep passing ticks and reposting the id
                        // every 100 ms.
                        Disposable it = (Disposable) subscriptionRef.element;
                        if (it != null) {
                            it.dispose();
                            // delete takes it out of the composite without disposing it a second
                            // time.
                            roomPollSubscriptions.delete(it);
                        }

                        ConversationsViewModel.this.getRoomIdEvent().postValue(room.getRoomId());
                    }
                }, new DisposeOnErrorConsumer(subscriptionRef));
        // Tracked so that onCleared stops polls for rooms that never became enterable.
        roomPollSubscriptions.add((Disposable) subscriptionRef.element);

        MXDataHandler dataHandler = room.getDataHandler();
        if (dataHandler != null) {
            IMXStore store = dataHandler.getStore();
            if (store != null)
                store.getSummary(room.getRoomId());
        }
        // This runs straight after the poll is started, not after the room becomes enterable.
        processDirectMessageRoom2(room);
    }




    /**
     * A null or empty room id is ignored, and with no current session a NullPointerException is
     * thrown; the server result is ignored through SimpleApiCallback.
     */
    private void toggleDirectChat(String roomId, String userId) {
        if (TextUtils.isEmpty(roomId)) return;
        ISessionManager sessionManager = ServiceFactory.getInstance().getSessionManager();
        MXSession currentSession = sessionManager.getCurrentSession();
        if (currentSession == null) {
            Intrinsics.throwNpe();
        }
        currentSession.toggleDirectChatRoom(roomId, userId, new SimpleApiCallback<Void>());
    }

    /**
     * This acts only on direct-chat invitations that have exactly two members and that the session
     * does not already list as direct. The first member whose user id differs from the current
     * user's id goes to toggleDirectChat. Rooms that are already listed are only logged.
     */
    private void processDirectMessageRoom2(Room room) {
        if (!room.isDirectChatInvitation()) return;
        final ISessionManager sessionManager = ServiceFactory.getInstance().getSessionManager();
        MXSession currentSession = sessionManager.getCurrentSession();
        if (currentSession == null) {
            Intrinsics.throwNpe();
        }
        String myUserId = currentSession.getMyUserId();
        Collection<RoomMember> members = room.getMembers();
        if (members != null && members.size() == 2) {
            ISessionManager mgr = ServiceFactory.getInstance().getSessionManager();
            MXSession session = mgr.getCurrentSession();
            if (session == null) {
                Intrinsics.throwNpe();
            }
            if (session.getDirectChatRoomIdsList().indexOf(room.getRoomId()) < 0) {
                // The break after the first other member ensures that at most one toggle is sent
                // per room.
                for (RoomMember m : members) {
                    // A null entry fails this check with an exception instead of being skipped.
                    if (m == null) {
                        Intrinsics.checkExpressionValueIsNotNull(m, "m");
                    }
                    if (!Intrinsics.areEqual(m.getUserId(), myUserId)) {
                        String roomId = room.getRoomId();
                        Intrinsics.checkExpressionValueIsNotNull(roomId, "room.roomId");
                        String userId = m.getUserId();
                        Intrinsics.checkExpressionValueIsNotNull(userId, "m.userId");
                        this.toggleDirectChat(roomId, userId);
                        break;
                    }
                }
            } else {
                Log.d("ConversationsVM", "## processDirectMessageRoom(): attempt to add an already direct message room");
            }
        }

    }
    /**
     * Registers eventListener with the current session's data handler and does nothing when there
     * is no session or handler; createEventListener has to run first.
     */
    public final void addEventListener() {
         ISessionManager sessionManager = ServiceFactory.getInstance().getSessionManager();
         MXSession session = sessionManager.getCurrentSession();
        if (session != null) {
            MXDataHandler dataHandler = session.getDataHandler();
            if (dataHandler != null) {
                dataHandler.addListener(this.eventListener);
            }
        }

    }

    /**
     * Collects the current user id, access token and room display name and sends them with roomId,
     * friendId and isChecked to acceptFriendship. On success it opens the room; on failure it
     * posts accept_invitation_failed, formatted with the error text, and logs it.
     */
    @SuppressLint("CheckResult")
    public final void acceptInvitation(@Nullable String roomId,@Nullable String friendId,@Nullable Boolean isChecked) {
        ISessionManager sessionManager = ServiceFactory.getInstance().getSessionManager();
        MXSession currentSession = sessionManager.getCurrentSession();
        if (currentSession == null) {
            Intrinsics.throwNpe();
        }
        // For an unknown roomId this is null, and openRoom then returns without doing anything
        // after a successful accept.
        Room room =  currentSession.getDataHandler().getRoom(roomId);
        String userId = ServiceFactory.getInstance().getSessionManager().getCurrentSession().getMyUserId();
        String token = ServiceFactory.getInstance().getSessionManager().getCurrentSession().getCredentials().accessToken;
        String displayName = RoomUtils.getRoomDisplayName(getApplication(),
                ServiceFactory.getInstance().getSessionManager().getCurrentSession(), room);
               AcceptInvitation acceptInvitation = new AcceptInvitation(userId, friendId, token, roomId,displayName,isChecked);
        ConversationApi conversationService = RetrofitUtil.retrofit().create(ConversationApi.class);
        Observable responseObservable = conversationService.acceptFriendship(acceptInvitation);

         ReactiveXKt.asyncIO(responseObservable).subscribe(new Consumer<RoomId>() {
            @Override
            public final void accept(RoomId it) {
                ConversationsViewModel.this.openRoom(room);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable t) {
                errorMessage.postValue(formatString(R.string.accept_invitation_failed, t.getLocalizedMessage()));
                Log.e("ConversationsVM", "onAcceptInvitation : " + t.getLocalizedMessage());
            }
        });
    }



    /**
     * Marks a tag update in progress, makes sure the listener is registered, then asks RoomUtils
     * to set tag on the room. Success does nothing here because onRoomTagEvent clears tagUpdating.
     * An unknown room id changes nothing, so tagUpdating stays as it was.
     */
    public final void updateRoomTag(@NotNull final MXSession session, @NotNull String roomId, @Nullable final String tag) {
        Room room = session.getDataHandler().getRoom(roomId);
        if (room != null) {
            tagUpdating = true;
            addEventListener();
            RoomUtils.updateRoomTag(session , room, tag, new ApiCallback<Void>() {
                @Override
                public void onSuccess(@Nullable Void info) {

                }

                @Override
                public void onNetworkError(@NotNull Exception e) {
                    Intrinsics.checkParameterIsNotNull(e, "e");
                    String errorMsg = e.getLocalizedMessage() != null ? e.getLocalizedMessage() : "";
                    // A null localized message is treated as empty.
                    Intrinsics.checkExpressionValueIsNotNull(errorMsg, "e.localizedMessage");
                    handleError(errorMsg);
                }

                @Override
                public void onMatrixError(@NotNull MatrixError e) {
                    Intrinsics.checkParameterIsNotNull(e, "e");
                    String errorMsg = e.getLocalizedMessage() != null ? e.getLocalizedMessage() : "";
                    Intrinsics.checkExpressionValueIsNotNull(errorMsg, "e.localizedMessage");
                    handleError(errorMsg);
                }

                @Override
                public void onUnexpectedError(@NotNull Exception e) {
                    Intrinsics.checkParameterIsNotNull(e, "e");
                    String errorMsg = e.getLocalizedMessage() != null ? e.getLocalizedMessage() : "";
                    Intrinsics.checkExpressionValueIsNotNull(errorMsg, "e.localizedMessage");
                    handleError(errorMsg);
                }

                // Shared by all three failure callbacks. It clears tagUpdating so
                // onLiveEventsChunkProcessed can refresh again, and it posts the message only if
                // it is not blank, so a null message, turned into an empty one, is never shown.
                private void handleError(String errorMsg){
                    tagUpdating = false;
                    if(!StringExtKt.isBlank(errorMsg)){
                        errorMessage.postValue(errorMsg);
                    }
                }
            });
        }

    }

   public final void setRefreshPending(boolean pending){
        this.refreshPending = pending;
   }


    /**
     * Sends the current user's id, userId, roomId, the access token and forceLeave (null becomes
     * false) to rejectFriendship. Success is ignored through NoOpRoomIdConsumer. Failures post
     * reject_invitation_failed, formatted with the reason, and log it.
     */
    @SuppressLint("CheckResult")
    public final void rejectInvitation(@Nullable String roomId,@Nullable String userId, @Nullable Boolean forceLeave){
        String deviceId = ServiceFactory.getInstance().getSessionManager().getCurrentSession().getMyUserId();
        String token = ServiceFactory.getInstance().getSessionManager().getCurrentSession().getCredentials().accessToken;
        RejectInvitation invitation = new RejectInvitation(deviceId, userId, roomId, token, forceLeave != null?forceLeave:false);
        ConversationApi conversationApi = RetrofitUtil.retrofit().create(ConversationApi.class);
        Observable responseObservable = conversationApi.rejectFriendship(invitation);


         ReactiveXKt.asyncIO(responseObservable).subscribe( NoOpRoomIdConsumer.INSTANCE,new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable error) {
                String contactRejectInvitationFailed;
                // HTTP 429 (Too Many Requests) gets a fixed text instead of the server's message;
                // any other error, HttpException or not, uses getMessage, which can be null.
                if(error instanceof HttpException && ((HttpException)error).code() == 429){
                    contactRejectInvitationFailed = "请求过于频繁";
                }else{
                    contactRejectInvitationFailed = error.getMessage();
                }
                String regetTip = formatString(R.string.reject_invitation_failed,contactRejectInvitationFailed);
                errorMessage.postValue(regetTip);
                Log.e("ConversationsVM","rejectFriend :"+error.getMessage());
            }
        });
    }

    /**
     * Builds the session listener and stores it in eventListener without registering it. Calling
     * this again replaces the field, so a listener already added would no longer be the one that
     * removeEventListener takes off.
     */
    public final void createEventListener() {
        this.eventListener = (new MXEventListener() {

            // Per-listener flag set by onInitialSyncComplete; a newly created listener starts
            // false even if the session has already synced.
            private boolean initialSyncDone;

            // Before initial sync this does nothing, so onStoreReady has effect only after
            // onInitialSyncComplete on this same listener.
            private void refreshIfPending(){
                if(initialSyncDone){
                    reportNetworkError();
                }
            }
            @Override
            public void onStoreReady() {
                this.refreshIfPending();
            }

            @Override
            public void onLiveEventsChunkProcessed(@Nullable String s, @Nullable String s1) {
                // Refreshes only when something marked the summaries dirty, no caller set
                // refreshPending and no tag update is in flight. For example, dirty=true,
                // pending=false and tagUpdating=true skips the call.
                if (!ConversationsViewModel.this.isRefreshPending() && ConversationsViewModel.this.summariesDirty && !ConversationsViewModel.this.tagUpdating) {
                    Log.d("ConversationsVM", "onLiveEventsChunkProcessed refresh summaries");
                    reportNetworkError();
                }

                // Cleared whether or not the refresh ran, so changes seen while the refresh was
                // blocked are dropped, not carried to the next chunk.
                ConversationsViewModel.this.summariesDirty = false;
            }

            @Override
            public void onPresenceUpdate(@NotNull Event event, @NotNull User user) {
                Intrinsics.checkParameterIsNotNull(event, "event");
                Intrinsics.checkParameterIsNotNull(user, "user");
                super.onPresenceUpdate(event, user);
                ISessionManager sessionManager = ServiceFactory.getInstance().getSessionManager();
                MXSession currentSession = sessionManager.getCurrentSession();
                if (currentSession != null) {
                    MXDataHandler dataHandler = currentSession.getDataHandler();
                    // Presence updates that come before initial sync are ignored; with no session
                    // or handler the method carries on.
                    if (dataHandler != null && !dataHandler.isInitialSyncComplete()) {
                        return;
                    }
                }

                // Summaries become dirty when the parsed content has a non-empty display name, or,
                // if the name is empty, a non-empty avatar URL; content with neither leaves the
                // flag unchanged.
                User user2 = JsonUtils.toUser(event.getContent());
                CharSequence displayName = user2.displayname;
                if (displayName == null || displayName.length() == 0) {
                    CharSequence avatarUrl = user2.avatar_url;
                    if (avatarUrl != null && avatarUrl.length() != 0) {
                        ConversationsViewModel.this.summariesDirty = true;
                    }
                } else {
                    ConversationsViewModel.this.summariesDirty = true;
                }

                IFinoLicenseService licenseService = FinoChatSDKCoreClient.getInstance().finoLicenseService();
                Intrinsics.checkExpressionValueIsNotNull(licenseService, "FinoChatSDKCoreClient.ge\u2026ce().finoLicenseService()");
                FinoFeature feature  = licenseService.getFeature();
                Intrinsics.checkExpressionValueIsNotNull(feature, "FinoChatSDKCoreClient.ge\u2026oLicenseService().feature");
                // With the isSwan feature set, a retail app type together with a presence whose
                // ext_status_msg is non-null calls reportNetworkError directly. The check reads
                // the callback's user, not the parsed user2.
                if(feature.isSwan()){
                    FinoChatOption finoChatOption =
                            ServiceFactory.getInstance().getOptions();
                    Intrinsics.checkExpressionValueIsNotNull(
                            finoChatOption,
                            "ServiceFactory.getInstance().options"
                    );
                    String appType = finoChatOption.getAppType();
                    boolean isRetailApp = Intrinsics.areEqual(appType, AppType.RETAIL.getValue());
                    boolean isPresenceCustService = user.ext_status_msg != null;
                    if(isRetailApp && isPresenceCustService){
                        reportNetworkError();
                    }
                }
            }

            @Override
            @SuppressLint("CheckResult")
            public void onInitialSyncComplete(@Nullable String fromToken) {
                // Reports at once and again after a 3 s timer; the timer's error path reports as
                // well, so the second call happens either way.
                initialSyncDone = true;
                reportNetworkError();
                Single<Long> singleDelayed3S = Single.timer(3000, TimeUnit.MILLISECONDS);
                Intrinsics.checkExpressionValueIsNotNull(singleDelayed3S, "Single.timer(3000, TimeUnit.MILLISECONDS)");
                ReactiveXKt.asyncIO(singleDelayed3S).subscribe(new Consumer<Long>() {
                    @Override
                    public final void accept(Long tick) {
                        reportNetworkError();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public final void accept(Throwable errors) {
                        reportNetworkError();
                        Log.e("ConversationsVM"," "+errors.getLocalizedMessage());
                    }
                });

            }

            @Override
            public void onReceiptEvent(@Nullable String roomId, @Nullable List<String> senderIds) {
                // Acts only when the summaries are not already dirty; then dirty becomes true
                // exactly when the current user's id is among the senders. For example, senders
                // [a, me] give index 1 and dirty=true, and null senders keep index -1 and
                // dirty=false.
                if (!ConversationsViewModel.this.summariesDirty) {
                    boolean ownReceipt = true;
                    int index = -1;
                    if (senderIds != null) {
                        ISessionManager sessionManager = ServiceFactory.getInstance().getSessionManager();
                        MXSession currentSession = sessionManager.getCurrentSession();
                        if (currentSession == null) {
                            Intrinsics.throwNpe();
                        }
                        index = senderIds.indexOf(currentSession.getCredentials().userId);
                    }
                    if (index < 0) {
                        ownReceipt = false;
                    }
                    ConversationsViewModel.this.summariesDirty = ownReceipt;
                }

            }

            @Override
            public void onRoomTagEvent(@Nullable String roomId) {
                // The tag change has arrived, so the update started by updateRoomTag is over and
                // the summaries need a refresh.
                tagUpdating = false;
                ConversationsViewModel.this.summariesDirty = true;
            }

            @Override
            public void onDirectMessageChatRoomsListUpdate() {
                ConversationsViewModel.this.summariesDirty = true;
            }


            @Override
            public void onEventDecrypted(@Nullable Event event) {
                // Calls reportNetworkError only when the decrypted event is the latest received
                // event in its room's summary, matched by event id; with no session a
                // NullPointerException is thrown.
                if (event == null) return;
                ISessionManager sessionManager = ServiceFactory.getInstance().getSessionManager();
                MXSession currentSession = sessionManager.getCurrentSession();
                if (currentSession == null) {
                    Intrinsics.throwNpe();
                }
                MXDataHandler dataHandler = currentSession.getDataHandler();
                Intrinsics.checkExpressionValueIsNotNull(dataHandler, "currentSession!!.dataHandler");
                IMXStore store = dataHandler.getStore();
                RoomSummary summary = store.getSummary(event.roomId);
                if (summary != null) {
                    Event latestReceivedEvent = summary.getLatestReceivedEvent();
                    if (latestReceivedEvent != null && TextUtils.equals(latestReceivedEvent.eventId, event.eventId)) {
                        reportNetworkError();
                    }
                }

            }

            @Override
            public void onLiveEvent(@Nullable Event event, @Nullable RoomState state) {
                // Events with a null or blank type are ignored, as are all events before initial
                // sync.
                if (event == null) return;
                String type = event.getType();
                if ((type == null || StringsKt.isBlank(type))) {
                    return;
                }

                ISessionManager sessionManager = ServiceFactory.getInstance().getSessionManager();
                MXSession currentSession = sessionManager.getCurrentSession();
                if (currentSession != null) {
                    MXDataHandler dataHandler = currentSession.getDataHandler();
                    if (dataHandler != null && !dataHandler.isInitialSyncComplete()) {
                        return;
                    }
                }

                SupportedEventCheck evt = new SupportedEventCheck(event,type);
                // The OR keeps an earlier dirty mark, so an unsupported event never clears it.
                ConversationsViewModel.this.summariesDirty = ConversationsViewModel.this.summariesDirty|| evt.isSupported();
                ISessionManager sessionManager2 = ServiceFactory.getInstance().getSessionManager();
                MXSession currentSession2 = sessionManager2.getCurrentSession();
                MXDataHandler handler;
                if (currentSession2 != null) {
                    handler = currentSession2.getDataHandler();
                } else {
                    handler = null;
                }
                // A null room state throws a NullPointerException here, before the direct-room
                // check.
                if (state == null) {
                    Intrinsics.throwNpe();
                }
                // Outside direct chats only dispatch customer-service rooms are handled.
                if (!RoomSummaryUtils.isDirectRoom(handler, state.roomId)) {
                    IFinoLicenseService licenseService = FinoChatSDKCoreClient.getInstance().finoLicenseService();
                    Intrinsics.checkExpressionValueIsNotNull (licenseService,"FinoChatSDKCoreClient.ge\u2026ce().finoLicenseService()");
                    FinoFeature feature = licenseService.getFeature();
                    Intrinsics.checkExpressionValueIsNotNull(feature,"FinoChatSDKCoreClient.ge\u2026oLicenseService().feature");
                    if (!feature.isSwan()) {
                        return;
                    }
                    ISessionManager sessionManager3 = ServiceFactory.getInstance().getSessionManager();
                    MXSession currentSession3 = sessionManager3.getCurrentSession();
                    // A missing session, handler, room, topic or cust-service property leaves this
                    // null, which fails the dispatch comparison and returns.
                    String custServiceType = null;
                    if (currentSession3 != null) {
                        MXDataHandler dataHandler = currentSession3.getDataHandler();
                        if (dataHandler != null) {
                            Room room = dataHandler.getRoom(state.roomId);
                            if (room != null) {
                                RoomTopic roomTopicProperty = RoomTopicKt.getRoomTopicProperty(room);
                                if (roomTopicProperty != null) {
                                    CustRoomProperty custProperty = roomTopicProperty.getCustService();
                                    if (custProperty != null) {
                                        custServiceType = custProperty.getType();
                                    }
                                }
                            }
                        }
                    }
                    if (!Intrinsics.areEqual(custServiceType, "dispatch")) {
                        return;
                    }
                }

                // Only a membership of join or leave counts here, and the work below is done for
                // join alone.
                boolean inviteChange = Intrinsics.areEqual("join", event.getEventContent().membership) || Intrinsics.areEqual("leave", event.getEventContent().membership) ? true : false;
                if (Intrinsics.areEqual("m.room.member", type) && inviteChange) {
                    JsonObject returnjsObj = event.getContentAsJsonObject();
                    // Member events with null or empty JSON content are dropped before the
                    // membership is read again.
                    if ((returnjsObj == null || returnjsObj.entrySet().size() == 0)) {
                        return;
                    }
                    EventContent eventContent = event.getEventContent();
                    if(eventContent!=null) {
                        if ( Intrinsics.areEqual("join", eventContent.membership)) {
                            ISessionManager sessionManager4 = ServiceFactory.getInstance().getSessionManager();
                            MXSession session = sessionManager4.getCurrentSession();
                            String name = null;
                            if(session!=null) {
                               name = session.getMyUserId();
                            }
                            // For the current user's own join, sendReadMarker gets the join event
                            // id for both event-id arguments, with no action on the result.
                            if (Intrinsics.areEqual(name, event.getSender()) ) {
                                ISessionManager sessionManager5 = ServiceFactory.getInstance().getSessionManager();
                                MXSession session2 = sessionManager5.getCurrentSession();
                                if(session2!=null) {
                                    MXDataHandler dataHandler = session2.getDataHandler();
                                    if(dataHandler!=null) {
                                        DataRetriever dataRetriever = dataHandler.getDataRetriever();
                                        if (dataRetriever != null) {
                                            RoomsRestClient roomsApiClient = dataRetriever.getRoomsRestClient();
                                            if(roomsApiClient!=null){
                                                String roomId = state.roomId;
                                                String eventId = event.eventId;
                                                roomsApiClient.sendReadMarker(roomId, eventId, eventId, new SimpleApiCallback<Void>());
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        }
                    }
            }

            @Override
            public void onNewRoom(@Nullable String roomId) {
            }

            @Override
            public void onJoinRoom(@Nullable String roomId) {
            }

            @Override
            public void onLeaveRoom(@Nullable String roomId) {
                // Clears notifications for the room that was left, keyed by the current user's id;
                // with no session a NullPointerException is thrown.
                ISessionManager sessionManager = ServiceFactory.getInstance().getSessionManager();
                MXSession currentSession = sessionManager.getCurrentSession();
                if (currentSession == null) {
                    Intrinsics.throwNpe();
                }
                EventStreamService.cancelNotificationsForRoomId(currentSession.getMyUserId(), roomId);
            }
        });
    }

    /**
     * Removes whatever listener eventListener holds now; it does nothing without a session or data
     * handler.
     */
    public final void removeEventListener() {
        ISessionManager sessionManager = ServiceFactory.getInstance().getSessionManager();
        MXSession currentSession = sessionManager.getCurrentSession();
        if (currentSession != null) {
            MXDataHandler dataHandler = currentSession.getDataHandler();
            if (dataHandler != null) {
                dataHandler.removeListener(this.eventListener);
            }
        }


    }

    @NotNull
    public final MutableLiveData<String> getRoomIdEvent() {
        return this.roomIdEvent;

    }

    @NotNull
    public final MutableLiveData<List<BaseModel>> getConversations() {
        return this.conversations;

    }

    public final boolean isRefreshPending() {
        return this.refreshPending;
    }

    @NotNull
    public final MutableLiveData<String> getErrorMessage() {
        return this.errorMessage;

    }

    /**
     * Subscribes to RxBus for BackPaginateEvent. Each successful event calls reportNetworkError,
     * and stream errors are logged by ErrorLogConsumer. It always returns true. Calling it twice
     * overwrites backPaginateSubscription, so only the latest subscription is disposed in
     * onCleared.
     */
    @SuppressLint({"CheckResult"})
    public final boolean subscribeToBackPaginate() {
        Observable backPaginateEventObservable =
                RxBus.INSTANCE
                        .asObservable()
                        .filter(BackPaginateEventFilter.INSTANCE)
                        .cast(BackPaginateEvent.class);
        Intrinsics.checkExpressionValueIsNotNull(backPaginateEventObservable, "asObservable().filter { \u2026s T }.cast(T::class.java)");

        this.backPaginateSubscription = backPaginateEventObservable.subscribe(new Consumer<BackPaginateEvent>() {
                    @Override
                    public final void accept(BackPaginateEvent it) {
                        if(it.getSuccess()){
                            reportNetworkError();
                        }
                    }
                }, ErrorLogConsumer.INSTANCE);
        return true;
    }

    /**
     * Posts network_error_tip to errorMessage only while the network manager reports no
     * connection; when connected it posts nothing.
     */
    public void reportNetworkError(){
        INetworkManager networkManager = ServiceFactory.getInstance().getNetworkManager();
        if(!networkManager.isNetworkConnected()){
            errorMessage.postValue(ServiceFactory.getInstance().getSessionManager().getApplicationContext().getString(R.string.network_error_tip));
        }

    }


    /**
     * The back-paginate subscription and room polls are disposed here. The event listener has to be removed
     * through removeEventListener.
     */
    @Override
    protected void onCleared() {
        super.onCleared();
        Disposable subscription = this.backPaginateSubscription;
        if (subscription != null) {
            subscription.dispose();
        }
        // Once the composite is disposed, any later add disposes the new item at once, so an
        // openRoom call after this leaves no poll running.
        roomPollSubscriptions.dispose();


    }

    /**
     * Empty holder with a private constructor and a public one that takes a
     * DefaultConstructorMarker and only delegates; the static block creates one instance that is
     * not kept.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }

}
