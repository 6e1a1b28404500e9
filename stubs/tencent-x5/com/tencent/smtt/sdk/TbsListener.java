// Stand-in for the Tencent X5 web view engine (com.tencent.smtt). Central serves its loader
// (tbssdk), but that fetches the engine from the maker's server at start and has no document
// reader, so none of it can be had here:
// told how an engine download goes; no download happens here.
package com.tencent.smtt.sdk;

public interface TbsListener {
    void onDownloadFinish(int stateCode);

    void onInstallFinish(int stateCode);

    void onDownloadProgress(int progress);
}
