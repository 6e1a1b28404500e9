/*
 * Event named topLoadingFinish that hands the map given to its constructor to receiveEvent as is.
 * Coalescing is turned off so every finish event is delivered, and the coalescing key is fixed at
 * 0.
 */
package com.facebook.react.views.webview.b;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public class b extends com.facebook.react.uimanager.events.Event<b> {

  private WritableMap f;

  @Override
  public boolean canCoalesce() {
    return false;
  }

  @Override
  public String getEventName() {
    return "topLoadingFinish";
  }

  public b(int viewTag, WritableMap payload) {
    super(viewTag);
    f = payload;
  }

  @Override
  public void dispatch(RCTEventEmitter rctEventEmitter) {
    rctEventEmitter.receiveEvent(getViewTag(), getEventName(), f);
  }

  @Override
  public short getCoalescingKey() {
    return 0;
  }
}
