/*
 * Event sent to JavaScript as topSelect carrying the selected item's position under the key
 * position. canCoalesce returns false, so each such event is delivered on its own instead of being
 * merged with a later one for the same view.
 */
package com.facebook.react.views.toolbar.c;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.facebook.react.uimanager.events.Event;

/** Event emitted with the position of the selected item. */
public class a extends Event<a> {

  private final int f;

  public a(int viewId, int position) {
    super(viewId);
    this.f = position;
  }

  public int j() {
    return this.f;
  }

  @Override
  public String getEventName() {
    return "topSelect";
  }

  @Override
  public boolean canCoalesce() {
    return false;
  }

  @Override
  public void dispatch(RCTEventEmitter rctEventEmitter) {
    WritableMap data = new WritableNativeMap();
    data.putInt("position", j());
    rctEventEmitter.receiveEvent(getViewTag(), getEventName(), data);
  }
}
