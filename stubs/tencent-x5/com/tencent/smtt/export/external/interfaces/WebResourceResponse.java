// Stand-in for the Tencent X5 web view engine (com.tencent.smtt). Central serves its loader
// (tbssdk), but that fetches the engine from the maker's server at start and has no document
// reader, so none of it can be had here:
// an answer that the app gives in place of the network.
package com.tencent.smtt.export.external.interfaces;

import java.io.InputStream;

public class WebResourceResponse extends android.webkit.WebResourceResponse {
    public WebResourceResponse(String mimeType, String encoding, InputStream data) {
        super(mimeType, encoding, data);
    }
}
