package com.facebook.react.views.webview.b;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public class c extends com.facebook.react.uimanager.events.b<c> {

  private WritableMap f;

  @Override
  public boolean a() {
    return false;
  }

  @Override
  public String d() {
    return "topLoadingStart";
  }

  public c(int viewTag, WritableMap payload) {
    super(viewTag);
    // The map is kept by reference and sent to JS as given, so its keys come from the caller.
    f = payload;
  }

  @Override
  public void a(RCTEventEmitter rctEventEmitter) {
    rctEventEmitter.receiveEvent(g(), d(), f);
  }

  @Override
  public short c() {
    return 0;
  }
}
