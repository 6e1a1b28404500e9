package com.syvonix.finochat.services;

import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.syvonix.finochat.repository.login.interfaces.ILoginStorage;
import com.syvonix.finochat.sdk.FinoCallBack;

import java.util.ArrayList;

import org.gallarel.androidsdk.HomeServerConnectionConfig;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.db.MXLatestChatMessageCache;
import org.gallarel.androidsdk.db.MXMediasCache;

/**
 * Provider owning the Matrix sessions, the current session, login storage and initialisation
 * state.
 */
public interface ISessionManager extends IProvider {

    /**
     * 初始化服务
     */
    void initFinoChatSession(Context application, FinoCallBack callBack);

    /**
     * Overload without a Context. The other variant is handed the application context explicitly.
     */
    void initFinoChatSession(FinoCallBack callBack);

    void startSession(final FinoCallBack callBack);

    /**
     * 检查登录状态
     *
     * @return true 登录成功。否则， 返回 false
     */
    boolean isSessionInitSuccess();

    /**
     * 检查授权结果
     *
     * @return 已授权返回 true，其他返回 false
     */
    boolean isLicensed();

    /**
     * Selects the current session by user id. getCurrentSession returns the one selected.
     */
    void setCurrentSession(String userId);

    MXSession getCurrentSession();

    MXSession createSession(HomeServerConnectionConfig hsConfig);

    void addSession(MXSession session);

    ArrayList<MXSession> getSessions();

    MXSession getSession(String id);

    void reloadSessions();

    /**
     * Each clear variant takes clearCredentials to choose whether stored credentials are removed
     * too. The FinoCallBack overloads also report completion.
     */
    void clearSessions(Context appContext, boolean clearCredentials);

    void clearSessions(Context appContext, FinoCallBack callBack, boolean clearCredentials);

    void clearSession(Context appContext, final MXSession account, boolean clearCredentials);

    void clearSession(Context appContext, MXSession account, FinoCallBack callBack, boolean clearCredentials);

    /**
     * 添加初始化状态观察者
     *
     * @param observer 观察者
     */
    void addInitStatusObserver(FinoCallBack<Void> observer);

    /**
     * 删除初始化状态观察者
     *
     * @param observer 观察者
     * @return 是否有该观察者
     */
    boolean removeInitStatusObserver(FinoCallBack<Void> observer);

    void startEventStreamService();

    ILoginStorage getLoginStorage();

    boolean isConnected();

    MXLatestChatMessageCache getDefaultLatestChatMessageCache();

    MXMediasCache getMediaCache();

    Context getContext();

    Context getApplicationContext();

    void refreshPushRules();

    /**
     * Separate from isSessionInitSuccess and isLicensed, so a caller may need to check more than
     * one.
     */
    boolean hasValidSession();

}
