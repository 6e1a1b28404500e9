/*
 * Event sent to JavaScript as topSelect with the chosen position. The event stores only the int;
 * the payload map, holding it under the key position, is built fresh in j() at each dispatch.
 */
package com.facebook.react.views.picker.b;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.facebook.react.uimanager.events.Event;

/** Event emitted when the user picks a value. */
public class a extends Event<a> {

  private final int f;

  public a(int viewId, int position) {
    super(viewId);
    this.f = position;
  }

  @Override
  public String getEventName() {
    return "topSelect";
  }

  private WritableMap j() {
    WritableMap event = Arguments.createMap();
    event.putInt("position", f);
    return event;
  }

  @Override
  public void dispatch(RCTEventEmitter rctEventEmitter) {
    rctEventEmitter.receiveEvent(getViewTag(), getEventName(), j());
  }
}
