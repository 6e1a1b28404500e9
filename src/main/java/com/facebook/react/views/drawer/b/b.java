package com.facebook.react.views.drawer.b;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.uimanager.events.RCTEventEmitter;

/** This event is emitted back to JS when the drawer has entirely opened. */
public class b extends com.facebook.react.uimanager.events.Event<b> {

  public b(int viewId) {
    super(viewId);
  }

  @Override
  public String getEventName() {
    return "topDrawerOpened";
  }

  @Override
  public short getCoalescingKey() {
    return 0;
  }

  @Override
  public void dispatch(RCTEventEmitter rctEventEmitter) {
    // The payload is an empty map; the event name alone tells JS the drawer opened.
    rctEventEmitter.receiveEvent(getViewTag(), getEventName(), Arguments.createMap());
  }
}
