/*
 * Logs three TBS core events (download progress, download finish and install finish) through
 * FinAppTrace under the TbsInitializer tag. TbsInitializer installs it with QbSdk.setTbsListener
 * before initX5Environment.
 */
package com.syvonix.lib.applet.tbs;

import com.syvonix.lib.applet.client.FinAppTrace;
import com.tencent.smtt.sdk.TbsListener;

/**
 * 内核下载监听
 */
public final class TbsLogListener implements TbsListener {
    TbsLogListener() {
    }

    @Override
    public void onInstallFinish(int stateCode) {
        FinAppTrace.d("TbsInitializer", "Tbs onInstallFinish : " + stateCode);
    }

    @Override
    public void onDownloadProgress(int progress) {
        FinAppTrace.d("TbsInitializer", "Tbs onDownloadProgress : " + progress);
    }

    @Override
    public void onDownloadFinish(int stateCode) {
        FinAppTrace.d("TbsInitializer", "Tbs onDownloadFinish : " + stateCode);
    }
}
