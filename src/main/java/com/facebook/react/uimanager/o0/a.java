/*
 * FrameLayout that forwards each size change to an optional listener after the base class has
 * handled it. With no listener set, size changes are handled normally and nothing else happens.
 */
package com.facebook.react.uimanager.o0;

import android.content.Context;
import android.widget.FrameLayout;

/** FrameLayout that reports size changes to a listener. */
public class a extends FrameLayout {

  private a_2 a;

  public a(Context context) {
    super(context);
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    if (a != null) {
      a.a(w, h, oldw, oldh);
    }
  }

  public void setOnSizeChangedListener(a_2 listener) {
    this.a = listener;
  }

  public interface a_2 {
    void a(int w, int h, int oldw, int oldh);
  }
}
