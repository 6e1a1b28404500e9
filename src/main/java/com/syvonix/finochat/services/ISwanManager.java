package com.syvonix.finochat.services;

import android.app.Activity;
import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.syvonix.finochat.sdk.FinoCallBack;

import okhttp3.ResponseBody;

/**
 * Provider for order, notice, feed and user calls. Results come back through ApiCallback: mostly
 * ResponseBody, a Boolean for updateOrderNotice, and a String for qrCode.
 */
public interface ISwanManager extends IProvider {

    void injectDrawApi(Activity activity);

    void fetchOrderNotice(ApiCallback<ResponseBody> callback);

    void updateOrderNotice(boolean notice, boolean sound, ApiCallback<Boolean> callback);

    /**
     * Paged: page and pageSize select the slice, and keyword filters it.
     */
    void fetchRushOrders(String keyword, int page, int pageSize, ApiCallback<ResponseBody> callback);

    void fetchDispatchOrders(String keyword, int page, int pageSize, ApiCallback<ResponseBody> callback);

    void fetchFeeds(int page, int pageSize, ApiCallback<ResponseBody> callback);

    void fetchUserInfo(String userId, ApiCallback<ResponseBody> callback);

    void fetchUserDetail(String userId, ApiCallback<ResponseBody> callback);

    void fetchMarketingClues(ApiCallback<ResponseBody> callback);

    void forwardArticle(String articleId, ApiCallback<ResponseBody> callback);

    /**
     * Takes orderId with pageSize but no page number.
     */
    void orderRecord(String userId, int orderId, int pageSize, ApiCallback<ResponseBody> callback);

    void unreadSummary(ApiCallback<ResponseBody> callback);

    void qrCode(String groupId, ApiCallback<String> callback);

    /**
     * The methods from here on open screens from a Context instead of returning data.
     */
    void orderActivity(Context context, int currentIndex);

    void noticeActivity(Context context);

    void personalActivity(Context context);

    void shareDiskActivity(Context context, Boolean needIm);

    void netDiskActivity(Context context);

    void orderRecordActivity(Context context);

    void posterActivity(Context context);

    void openOperateTerminal(Context context, String appId, String path, String inner, String type, FinoCallBack callback);


}
