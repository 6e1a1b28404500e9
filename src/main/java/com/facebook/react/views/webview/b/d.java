package com.facebook.react.views.webview.b;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;

/** Event emitted when a message is received from the webview. */
public class d extends com.facebook.react.uimanager.events.Event<d> {

  private final String f;

  public d(int viewTag, String message) {
    super(viewTag);
    this.f = message;
  }

  @Override
  public String getEventName() {
    return "topMessage";
  }

  @Override
  public boolean canCoalesce() {
    return false;
  }

  @Override
  public short getCoalescingKey() {
    return 0;
  }

  @Override
  public void dispatch(RCTEventEmitter rctEventEmitter) {
    WritableMap data = Arguments.createMap();
    // The message string goes out under the key "data".
    data.putString("data", f);
    // The name is written as a literal here rather than taken from getEventName(); keep the two equal when
    // renaming.
    rctEventEmitter.receiveEvent(getViewTag(), "topMessage", data);
  }
}
