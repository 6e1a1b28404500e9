package com.facebook.react.views.drawer.b;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.uimanager.events.RCTEventEmitter;

/** This event is emitted back to JS when the drawer has fully closed. */
public class a extends com.facebook.react.uimanager.events.Event<a> {

  public a(int viewId) {
    super(viewId);
  }

  @Override
  public String getEventName() {
    return "topDrawerClosed";
  }

  @Override
  public short getCoalescingKey() {
    return 0;
  }

  @Override
  public void dispatch(RCTEventEmitter rctEventEmitter) {
    // The payload is an empty map; the event name alone tells JS the drawer closed.
    rctEventEmitter.receiveEvent(getViewTag(), getEventName(), Arguments.createMap());
  }
}
