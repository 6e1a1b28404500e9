/*
 * Declares an ARouter-provided hook that receives a BaseResp response from the imported open SDK.
 */
package com.syvonix.finochat.sdk;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public interface IThirdPartySdkManager extends IProvider {

    void onWXResp(BaseResp baseResp);

}
