/*
 * Holds one badge count as an ObservableProperty. After each write, it tells its BadgeManagerImpl
 * to notify listeners, but only when the integer value really changed: writing 3 over 3 notifies
 * nobody, while writing 0 over 3 does.
 */
package com.syvonix.finchat;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;
import kotlin.properties.ObservableProperty;
import kotlin.reflect.KProperty;

public final class ChangeNotifyingDelegate extends ObservableProperty {

   final BadgeManagerImpl badgeManager;

   @Override
   protected void afterChange(@NotNull KProperty property, Object oldValue, Object newValue) {
      Intrinsics.checkParameterIsNotNull(property, "property");
      int newCount = ((Number)newValue).intValue();
      if (((Number)oldValue).intValue() != newCount) {
         BadgeManagerImpl.notifyBadgeUpdate(this.badgeManager);
      }

   }

   /**
    * The first argument is not stored; only initialValue seeds the property.
    */
   public ChangeNotifyingDelegate(Object capturedInitialValue, Object initialValue, BadgeManagerImpl badgeManager) {
      super(initialValue);
      this.badgeManager = badgeManager;
   }
}
