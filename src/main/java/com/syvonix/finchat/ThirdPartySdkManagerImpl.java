/*
 * Routes WeChat SDK responses to the share module. On each response it asks ARouter for the
 * WechatShareApi service and forwards the response if one is found, and init does nothing.
 */
package com.syvonix.finchat;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.syvonix.finochat.router.RouterMap;
import android.content.Context;

import com.syvonix.finochat.sdk.IThirdPartySdkManager;
import com.syvonix.finochat.share.api.WechatShareApi;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.jetbrains.annotations.Nullable;

import com.alibaba.android.arouter.launcher.ARouter;

/**
 * 第三方 sdk 管理者接口的实现类
 */

@Route(path = RouterMap.FINCHAT_THIRD_PRATY_SDK_MANAGER)
public final class ThirdPartySdkManagerImpl implements IThirdPartySdkManager {

    @Override
    public void init(@Nullable Context context) {
    }

    @Override
    public void onWXResp(@Nullable BaseResp resp) {
        // The service is looked up on every call rather than cached, and when the lookup yields
        // null the response is dropped without notice.
        WechatShareApi iApi = (WechatShareApi) ARouter.getInstance().navigation(WechatShareApi.class);

        if (iApi != null) {
            iApi.onWeChatResp(resp);
        }
    }
}
