package com.facebook.react.views.webview.b;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public class b extends com.facebook.react.uimanager.events.b<b> {

  private WritableMap f;

  @Override
  public boolean a() {
    return false;
  }

  @Override
  public String d() {
    return "topLoadingFinish";
  }

  public b(int viewTag, WritableMap payload) {
    super(viewTag);
    // The map is kept by reference and sent to JS as given; the caller fills in its contents.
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
