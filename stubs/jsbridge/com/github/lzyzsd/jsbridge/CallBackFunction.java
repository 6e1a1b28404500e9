// Stand-in for lzyzsd's JsBridge (com.github.lzyzsd.jsbridge), which no registry serves:
// carries one reply across the bridge.
package com.github.lzyzsd.jsbridge;

public interface CallBackFunction {
    void onCallBack(String data);
}
