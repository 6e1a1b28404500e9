package com.facebook.react.views.drawer.b;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.uimanager.events.RCTEventEmitter;

/** This event is emitted back to JS when the drawer has entirely opened. */
public class b extends com.facebook.react.uimanager.events.b<b> {

  public b(int viewId) {
    super(viewId);
  }

  @Override
  public String d() {
    return "topDrawerOpened";
  }

  @Override
  public short c() {
    return 0;
  }

  @Override
  public void a(RCTEventEmitter rctEventEmitter) {
    // The payload is an empty map; the event name alone tells JS the drawer opened.
    rctEventEmitter.receiveEvent(g(), d(), Arguments.createMap());
  }
}
