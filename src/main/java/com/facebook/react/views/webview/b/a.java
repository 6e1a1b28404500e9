package com.facebook.react.views.webview.b;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public class a extends com.facebook.react.uimanager.events.b<a> {

  private WritableMap f;

  @Override
  public boolean a() {
    return false;
  }

  @Override
  public String d() {
    return "topLoadingError";
  }

  public a(int viewTag, WritableMap payload) {
    super(viewTag);
    // The map is kept by reference and sent to JS as given, so the caller decides its keys.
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
