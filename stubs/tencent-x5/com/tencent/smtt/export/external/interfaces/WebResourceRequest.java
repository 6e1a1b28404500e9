// Stand-in for the Tencent X5 web view engine (com.tencent.smtt). Central serves its loader
// (tbssdk), but that fetches the engine from the maker's server at start and has no document
// reader, so none of it can be had here:
// a request the page makes.
package com.tencent.smtt.export.external.interfaces;

import android.net.Uri;

public interface WebResourceRequest {
    Uri getUrl();

    boolean isForMainFrame();
}
