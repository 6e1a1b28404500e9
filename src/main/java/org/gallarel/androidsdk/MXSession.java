package org.gallarel.androidsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;


import org.gallarel.androidsdk.call.MXCallsManager;
import org.gallarel.androidsdk.crypto.MXCrypto;
import org.gallarel.androidsdk.data.MyUser;
import org.gallarel.androidsdk.data.Room;
import org.gallarel.androidsdk.db.MXLatestChatMessageCache;
import org.gallarel.androidsdk.db.MXMediasCache;
import org.gallarel.androidsdk.network.NetworkConnectivityReceiver;
import org.gallarel.androidsdk.rest.callback.ApiCallback;
import org.gallarel.androidsdk.rest.callback.SimpleApiCallback;
import org.gallarel.androidsdk.rest.client.AccountDataRestClient;
import org.gallarel.androidsdk.rest.client.CryptoRestClient;
import org.gallarel.androidsdk.rest.client.EventsRestClient;
import org.gallarel.androidsdk.rest.client.LoginRestClient;
import org.gallarel.androidsdk.rest.client.ProfileRestClient;
import org.gallarel.androidsdk.rest.client.PushersRestClient;
import org.gallarel.androidsdk.rest.client.RoomsRestClient;
import org.gallarel.androidsdk.rest.model.MatrixError;
import org.gallarel.androidsdk.rest.model.User;
import org.gallarel.androidsdk.rest.model.login.Credentials;
import org.gallarel.androidsdk.rest.model.search.AdvanceSearchResponse;
import org.gallarel.androidsdk.rest.model.search.ContextMoreSearchResponse;
import org.gallarel.androidsdk.rest.model.sync.DevicesListResponse;
import org.gallarel.androidsdk.rest.model.sync.SyncResponse;
import org.gallarel.androidsdk.util.ContentManager;
import org.gallarel.androidsdk.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A logged-in session: its REST clients, its data handler (store and listeners), its media cache,
 * and the sync loop that keeps the store up to date.
 */
public class MXSession {
    private static final String LOG_TAG = "MXSession";
    private static final int RETRY_DELAY_MS = 5000;

    private final HomeServerConnectionConfig mHsConfig;
    private final MXDataHandler mDataHandler;
    private final Context mContext;
    private final EventsRestClient mEventsRestClient;
    private final RoomsRestClient mRoomsRestClient;
    private final ProfileRestClient mProfileRestClient;
    private final AccountDataRestClient mAccountDataRestClient;
    private final PushersRestClient mPushersRestClient;
    private final CryptoRestClient mCryptoRestClient;
    private final ContentManager mContentManager;
    private final MXMediasCache mMediasCache;
    private final MXLatestChatMessageCache mLatestChatMessageCache;
    private final NetworkConnectivityReceiver mNetworkConnectivityReceiver = new NetworkConnectivityReceiver();
    private final MXCrypto mCrypto;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    public final MXCallsManager mCallsManager = new MXCallsManager();

    private boolean mIsSyncing;
    private int mSyncTimeoutMs = 30000;
    private int mSyncGeneration;

    public MXSession(HomeServerConnectionConfig hsConfig, MXDataHandler dataHandler, Context context) {
        mHsConfig = hsConfig;
        mDataHandler = dataHandler;
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mEventsRestClient = new EventsRestClient(hsConfig);
        mRoomsRestClient = new RoomsRestClient(hsConfig);
        mProfileRestClient = new ProfileRestClient(hsConfig);
        mAccountDataRestClient = new AccountDataRestClient(hsConfig);
        mPushersRestClient = new PushersRestClient(hsConfig);
        mCryptoRestClient = new CryptoRestClient(hsConfig);
        mContentManager = new ContentManager(hsConfig);
        mMediasCache = new MXMediasCache(mContentManager, hsConfig, getMyUserId(), mContext);
        mLatestChatMessageCache = new MXLatestChatMessageCache(getMyUserId());
        mCrypto = new MXCrypto(getMyUserId(), getCredentials().deviceId);
        dataHandler.getDataRetriever().setRoomsRestClient(mRoomsRestClient);
        dataHandler.setProfileRestClient(mProfileRestClient);
        dataHandler.setAccountDataRestClient(mAccountDataRestClient);
        dataHandler.setMediasCache(mMediasCache);
    }

    public Context getContext() { return mContext; }
    public HomeServerConnectionConfig getHomeServerConfig() { return mHsConfig; }
    public Credentials getCredentials() { return mHsConfig.getCredentials(); }
    public String getMyUserId() { return getCredentials() != null ? getCredentials().userId : null; }
    public MXDataHandler getDataHandler() { return mDataHandler; }
    public MyUser getMyUser() { return mDataHandler.getMyUser(); }
    public MXMediasCache getMediasCache() { return mMediasCache; }
    public MXLatestChatMessageCache getLatestChatMessageCache() { return mLatestChatMessageCache; }
    public ContentManager getContentManager() { return mContentManager; }
    public NetworkConnectivityReceiver getNetworkConnectivityReceiver() { return mNetworkConnectivityReceiver; }
    public EventsRestClient getEventsApiClient() { return mEventsRestClient; }
    public RoomsRestClient getRoomsApiClient() { return mRoomsRestClient; }
    public ProfileRestClient getProfileApiClient() { return mProfileRestClient; }
    public PushersRestClient getPushersRestClient() { return mPushersRestClient; }
    public CryptoRestClient getCryptoRestClient() { return mCryptoRestClient; }
    public MXCrypto getCrypto() { return mCrypto; }
    public boolean isCryptoEnabled() { return mCrypto != null; }

    /** Server event ids start with '$'; local echoes don't. */
    public static boolean isMessageId(String id) {
        return id != null && id.startsWith("$");
    }

    // ---- sync

    /** How long (ms) each incremental sync waits at the server for news. */
    public void setSyncTimeout(int timeoutMs) {
        mSyncTimeoutMs = timeoutMs;
    }

    public boolean isAlive() {
        return mIsSyncing;
    }

    /**
     * Starts the sync loop from the token (the store's when null; none: an initial sync), and asks
     * the user's own profile (name and avatar) from the homeserver. Each
     * answer goes to the data handler, then the next sync is asked from its next_batch; a failed
     * sync is tried again a little later.
     */
    public void startEventStream(String initialToken) {
        if (mIsSyncing) {
            return;
        }
        mIsSyncing = true;
        mProfileRestClient.profile(getMyUserId(), new SimpleApiCallback<User>() {
            @Override
            public void onSuccess(User user) {
                mDataHandler.setMyProfile(user.displayname, user.avatar_url);
            }
        });
        final int generation = ++mSyncGeneration;
        sync(initialToken != null ? initialToken : mDataHandler.getStore().getEventStreamToken(), generation);
    }

    public void stopEventStream() {
        mIsSyncing = false;
        mSyncGeneration++;
    }

    private void sync(final String token, final int generation) {
        int serverTimeout = token == null ? 0 : mSyncTimeoutMs;
        final String accessToken = getCredentials().accessToken;
        mEventsRestClient.syncFromToken(token, serverTimeout, mSyncTimeoutMs + 10000, null, null, new ApiCallback<SyncResponse>() {
            @Override
            public void onSuccess(SyncResponse response) {
                if (generation != mSyncGeneration) {
                    return;
                }
                mDataHandler.onSyncResponse(response, token);
                sync(response.nextBatch, generation);
            }

            private void retry(String reason) {
                Log.e(LOG_TAG, "sync failed: " + reason);
                mHandler.postDelayed(() -> {
                    if (generation == mSyncGeneration) sync(token, generation);
                }, RETRY_DELAY_MS);
            }

            @Override
            public void onNetworkError(Exception e) {
                retry(String.valueOf(e));
            }

            @Override
            public void onMatrixError(MatrixError e) {
                if (MatrixError.UNKNOWN_TOKEN.equals(e.errcode) && accessToken != null && !accessToken.equals(getCredentials().accessToken)) {
                    // the token was refreshed while this sync ran
                    sync(token, generation);
                } else if (MatrixError.UNKNOWN_TOKEN.equals(e.errcode)) {
                    Log.e(LOG_TAG, "sync: the access token is no longer valid");
                    stopEventStream();
                } else {
                    retry(String.valueOf(e));
                }
            }

            @Override
            public void onUnexpectedError(Exception e) {
                retry(String.valueOf(e));
            }
        });
    }

    // ---- rooms

    /** Creates a private room with the name and topic; the callback gets its id. */
    public void createRoom(String name, String topic, final ApiCallback<String> callback) {
        Map<String, Object> params = new HashMap<>();
        if (name != null) params.put("name", name);
        if (topic != null) params.put("topic", topic);
        params.put("preset", "private_chat");
        params.put("visibility", "private");
        createRoom(params, callback);
    }

    public void createRoom(Map<String, Object> params, final ApiCallback<String> callback) {
        mRoomsRestClient.createRoom(params, new SimpleApiCallback<String>(callback) {
            @Override
            public void onSuccess(String roomId) {
                mDataHandler.getRoom(roomId);
                callback.onSuccess(roomId);
            }
        });
    }

    public void joinRoom(String roomIdOrAlias, final ApiCallback<String> callback) {
        mRoomsRestClient.joinRoom(roomIdOrAlias, new SimpleApiCallback<String>(callback) {
            @Override
            public void onSuccess(String roomId) {
                mDataHandler.getRoom(roomId);
                mDataHandler.onJoinRoom(roomId);
                callback.onSuccess(roomId);
            }
        });
    }

    /** The rooms of the user's direct chats (m.direct). */
    public List<String> getDirectChatRoomIdsList() {
        List<String> roomIds = new ArrayList<>();
        for (List<String> ids : mDataHandler.getDirectChats().values()) {
            for (String id : ids) {
                if (!roomIds.contains(id)) roomIds.add(id);
            }
        }
        return roomIds;
    }

    /** Makes the room a direct chat with the user, or stops it being one. */
    public void toggleDirectChatRoom(String roomId, String userId, ApiCallback<Void> callback) {
        Map<String, List<String>> direct = new HashMap<>();
        boolean removed = false;
        for (Map.Entry<String, List<String>> entry : mDataHandler.getDirectChats().entrySet()) {
            List<String> ids = new ArrayList<>(entry.getValue());
            removed |= ids.remove(roomId);
            if (!ids.isEmpty()) direct.put(entry.getKey(), ids);
        }
        if (!removed && userId != null) {
            List<String> ids = direct.containsKey(userId) ? direct.get(userId) : new ArrayList<>();
            ids.add(roomId);
            direct.put(userId, ids);
        }
        mDataHandler.getDirectChats().clear();
        mDataHandler.getDirectChats().putAll(direct);
        mAccountDataRestClient.setAccountData(getMyUserId(), AccountDataRestClient.ACCOUNT_DATA_TYPE_DIRECT_MESSAGES,
                new HashMap<>(direct), callback != null ? callback : new SimpleApiCallback<>());
    }

    /**
     * The order that puts a room at the index among the rooms carrying the tag: halfway between
     * its neighbours' orders (0..1).
     */
    public Double tagOrderToBeAtIndex(int index, int originIndex, String tag) {
        List<Double> orders = new ArrayList<>();
        for (Room room : mDataHandler.getStore().getRooms()) {
            Double order = room.getAccountData().getKeys().contains(tag) ? room.getAccountData().getTagOrder(tag) : null;
            if (order != null) orders.add(order);
        }
        java.util.Collections.sort(orders);
        if (originIndex >= 0 && originIndex < index && originIndex < orders.size()) {
            orders.remove(originIndex);
        }
        if (orders.isEmpty()) {
            return 0.5;
        }
        if (index <= 0) {
            return orders.get(0) / 2;
        }
        if (index >= orders.size()) {
            return (orders.get(orders.size() - 1) + 1) / 2;
        }
        return (orders.get(index - 1) + orders.get(index)) / 2;
    }

    // ---- searches, devices

    public void advanceSearchMedias(String searchTerm, String rooms, String sender, String types, String nextBatch, int limit,
                                    ApiCallback<AdvanceSearchResponse> callback) {
        mEventsRestClient.advanceSearchMedias(searchTerm, rooms, sender, types, nextBatch, limit, callback);
    }

    /** A search of the room's events of the types, 20 a page. */
    public void advanceSearchMedias(String searchTerm, String rooms, String types, String nextBatch,
                                    ApiCallback<AdvanceSearchResponse> callback) {
        mEventsRestClient.advanceSearchMedias(searchTerm, rooms, null, types, nextBatch, 20, callback);
    }

    public void contextMoreSearch(String roomId, String eventTypes, String eventId, String direction, int pageSize,
                                  ApiCallback<ContextMoreSearchResponse> callback) {
        mEventsRestClient.contextMoreSearch(roomId, eventTypes, eventId, direction, pageSize, callback);
    }

    /** Drops the answer of a running text search. */
    public void cancelSearchMessagesByText() {
        mEventsRestClient.cancelSearchMessagesByText();
    }

    public void getDevicesList(ApiCallback<DevicesListResponse> callback) {
        mCryptoRestClient.getDevices(callback);
    }

    // ---- end

    /** Stops syncing and forgets the session's cached data. */
    public void clear(Context context) {
        stopEventStream();
        mMediasCache.clear();
        mLatestChatMessageCache.clearCache(context);
    }

    public void logout(final Context context, final ApiCallback<Void> callback) {
        stopEventStream();
        new LoginRestClient(mHsConfig).logout(new SimpleApiCallback<Void>(callback) {
            @Override
            public void onSuccess(Void info) {
                clear(context);
                if (callback != null) callback.onSuccess(null);
            }
        });
    }
}
