package com.syvonix.finochat.services;

import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.syvonix.finochat.sdk.SimpleCallBack;

public interface IThirdPartyPusher extends IProvider {
    /**
     * addPusher needs a push type. removePusher identifies the pusher by key alone.
     */
    void addPusher(Context context, String pushKey, String pushType, SimpleCallBack<Void> callback);
    void removePusher(Context context, String pushKey, SimpleCallBack<Void> callback);

}
