/*
 * Shared checked-change listener that does nothing, for places that need a listener but must not
 * react.
 */
package com.syvonix.finowork.task;

import android.widget.CompoundButton;

final class NoopCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
   public static final NoopCheckedChangeListener instance = new NoopCheckedChangeListener();

   @Override
   public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
   }
}
