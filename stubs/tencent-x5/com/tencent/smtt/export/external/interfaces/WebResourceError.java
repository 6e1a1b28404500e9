// Stand-in for the Tencent X5 web view engine (com.tencent.smtt). Central serves its loader
// (tbssdk), but that fetches the engine from the maker's server at start and has no document
// reader, so none of it can be had here:
// why a request failed.
package com.tencent.smtt.export.external.interfaces;

public abstract class WebResourceError {
    public abstract int getErrorCode();

    public abstract CharSequence getDescription();
}
