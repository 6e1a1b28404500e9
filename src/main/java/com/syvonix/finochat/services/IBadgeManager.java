package com.syvonix.finochat.services;

import androidx.lifecycle.MutableLiveData;

import com.alibaba.android.arouter.facade.template.IProvider;

import org.jetbrains.annotations.NotNull;

import kotlin.Unit;

/**
 * Provider of unread counts per dimension. Registered listeners are told when counts change.
 */
public interface IBadgeManager extends IProvider {

    void clearBadgeCountUpdateListener();

    /**
     * To update ui, add your badge count update listerner.
     */
    void addBadgeCountUpdateListener(@NotNull OnBadgeCountUpdateListener listener);

    /**
     * remove listener.
     */
    void removeBadgeCountUpdateListener(@NotNull OnBadgeCountUpdateListener listener);

    void resetBadgeCountListener();

    /**
     * add lister to session.
     */
    void setListenersToSession();

    void loadMessageCount();

    //get badge count per dimension

    int getUnReadTaskCount();

    int getUnReadMessageCount();

    int getUnReadNoticeCount();

    int getAllNoticeCount();

    int getWorkBadgeCount();

    int getInviteRoomCount();

    int getUnhandledOrderCount();

    void setUnhandledOrderCount(int count);

    int getMessageAndInviteCount();

    int getUnReadSalesCount();


    /**
     * set unread count
     *
     * @param count unread count
     */
    void setUnReadTaskCount(int count);

    /**
     * set unread count
     *
     * @param count unread count
     */
    void setUnReadNoticeCount(int count);

    @NotNull
    MutableLiveData<Unit> getNotificationChange();

    /**
     * 设置导购 未读数
     */
    void setUnReadSalesCount(int count);

    interface OnBadgeCountUpdateListener {
        /**
         * Receives the manager itself, so a listener can read whichever counts it needs.
         */
        void onBadgeCountUpdate(@NotNull IBadgeManager badgeManager);
    }
}
