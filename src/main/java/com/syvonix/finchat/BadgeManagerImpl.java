/*
 * Holds six badge counts, tells registered listeners and a LiveData whenever any of them changes,
 * and refreshes the message and invitation counts from the current session. Each count lives in a
 * ChangeNotifyingDelegate that starts at 0. Writing a different value calls notifyBadgeUpdate,
 * which runs dispatchBadgeUpdate on the setter's thread. setListenersToSession hooks the session
 * so that every processed chunk of live events calls loadMessageCount. That method fetches both
 * counts together and writes them through the setters, so a refresh notifies only when a value
 * actually moved.
 */
package com.syvonix.finchat;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.syvonix.finochat.router.RouterMap;
import android.annotation.SuppressLint;
import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import com.syvonix.finochat.components.utils.ReactiveXKt;
import com.syvonix.finochat.repository.matrix.RoomSummaryUtils;
import com.syvonix.finochat.services.IBadgeManager;
import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceFactory;

import java.util.ArrayList;
import java.util.Iterator;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.MXDataHandler;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.listeners.MXEventListener;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.Delegates;
import kotlin.properties.ReadWriteProperty;
import kotlin.reflect.KProperty;

/**
 * The route annotation registers this class under a router path so it can be found by path lookup.
 */
@Route(path = RouterMap.FINCHAT_BADGE_MANAGER)
public final class BadgeManagerImpl implements IBadgeManager {

   /**
    * Property references passed to every delegate call. The index of each count is fixed by the
    * static initializer: 0 invite, 1 message, 2 order, 3 notice, 4 task, 5 sales.
    */
   static final KProperty[] delegatedProperties;

   /**
    * Receives Unit on every dispatched change. Because postValue is used, observers see it later
    * on the main thread, and several posts before delivery reach them as one.
    */
   private final MutableLiveData<Unit> notificationChange;
   private final ReadWriteProperty inviteRoomCountDelegate;
   private final ReadWriteProperty unReadMessageCountDelegate;
   private final ReadWriteProperty unhandledOrderCountDelegate;
   private final ReadWriteProperty unReadNoticeCountDelegate;
   private final ReadWriteProperty unReadTaskCountDelegate;
   private final ReadWriteProperty unReadSalesCountDelegate;
   /**
    * Listeners in registration order; addBadgeCountUpdateListener keeps the list free of
    * duplicates.
    */
   private final ArrayList<IBadgeManager.OnBadgeCountUpdateListener> listeners;
   /**
    * Built in the constructor and attached to the session's data handler by setListenersToSession.
    */
   private final MXEventListener sessionListener;


   public void setInviteRoomCount(int count) {
      this.inviteRoomCountDelegate.setValue(this, delegatedProperties[0], count);
   }

   @Override
   public void addBadgeCountUpdateListener(@NotNull IBadgeManager.OnBadgeCountUpdateListener listener) {
      Intrinsics.checkParameterIsNotNull(listener, "listener");
      // A listener already in the list is ignored. A new one is called at once with the current
      // counts, so it need not wait for the next change.
      if (!this.listeners.contains(listener)) {
         this.listeners.add(listener);
         listener.onBadgeCountUpdate(this);
      }

   }

   public void setUnReadMessageCount(int count) {
      this.unReadMessageCountDelegate.setValue(this, delegatedProperties[1], count);
   }

   @Override
   public void clearBadgeCountUpdateListener() {
      // Counts are zeroed while listeners are still registered, so each nonzero count notifies
      // them before the list is emptied. For example, with 3 messages and 1 invite the first
      // callback sees messages 0 and invites still 1, and the second sees all zeros.
      this.setUnReadMessageCount(0);
      this.setUnhandledOrderCount(0);
      this.setInviteRoomCount(0);
      this.setUnReadNoticeCount(0);
      this.setUnReadTaskCount(0);
      this.setUnReadSalesCount(0);
      // Clearing comes last; done first, the zeroing above would reach no listener.
      this.listeners.clear();
   }

   @Override
   public int getAllNoticeCount() {
      // Sums all six counts. For example, notices 2, tasks 1, orders 0, messages 5, invites 1 and
      // sales 0 give 9.
      return this.getUnReadNoticeCount() + this.getUnReadTaskCount() + this.getUnhandledOrderCount() + this.getUnReadMessageCount() + this.getInviteRoomCount() + this.getUnReadSalesCount();
   }

   @Override
   public int getInviteRoomCount() {
      return ((Number)this.inviteRoomCountDelegate.getValue(this, delegatedProperties[0])).intValue();
   }

   @Override
   public int getMessageAndInviteCount() {
      // Invitations plus unread messages, the two counts that loadMessageCount refreshes from the
      // session.
      return this.getInviteRoomCount() + this.getUnReadMessageCount();
   }

   @Override
   @NotNull
   public MutableLiveData<Unit> getNotificationChange() {
      return this.notificationChange;
   }

   @Override
   public int getUnReadMessageCount() {
      return ((Number)this.unReadMessageCountDelegate.getValue(this, delegatedProperties[1])).intValue();
   }

   @Override
   public int getUnReadNoticeCount() {
      return ((Number)this.unReadNoticeCountDelegate.getValue(this, delegatedProperties[3])).intValue();
   }

   @Override
   public int getUnReadSalesCount() {
      return ((Number)this.unReadSalesCountDelegate.getValue(this, delegatedProperties[5])).intValue();
   }

   @Override
   public int getUnReadTaskCount() {
      return ((Number)this.unReadTaskCountDelegate.getValue(this, delegatedProperties[4])).intValue();
   }

   @Override
   public int getUnhandledOrderCount() {
      return ((Number)this.unhandledOrderCountDelegate.getValue(this, delegatedProperties[2])).intValue();
   }

   @Override
   public int getWorkBadgeCount() {
      // Notices plus tasks only; orders, messages, invites and sales are left out.
      return this.getUnReadNoticeCount() + this.getUnReadTaskCount();
   }

   @Override
   public void init(@NotNull Context context) {
      // Only checks that context is non-null; no state is set up here, and the counts already
      // start at 0 from the constructor.
      Intrinsics.checkParameterIsNotNull(context, "context");
   }

   @Override
   @SuppressLint({"CheckResult"})
   public void loadMessageCount() {
      // Does nothing when there is no session manager or no current session. Otherwise it pairs
      // the unread notification count with the invitation count, subscribes through
      // ReactiveXKt.asyncIO, and sends failures to ErrorLogger without changing any count.
      ServiceFactory serviceFactory = ServiceFactory.getInstance();
      Intrinsics.checkExpressionValueIsNotNull(serviceFactory, "ServiceFactory.getInstance()");
      ISessionManager sessionManager = serviceFactory.getSessionManager();
      if (sessionManager != null) {
         MXSession currentSession = sessionManager.getCurrentSession();
         if (currentSession != null) {
            // zip waits for one value from each source and combines them with CountsZipper,
            // messages first. If either source fails, the error goes to ErrorLogger.
            Observable counts = Observable.zip(RoomSummaryUtils.getAllUnReadNotificationsCountSingle(currentSession, false), RoomSummaryUtils.getAllInvitations(currentSession), CountsZipper.instance);
            Intrinsics.checkExpressionValueIsNotNull(counts, "Observable.zip(\n        \u2026messages, invitations) })");
            ReactiveXKt.asyncIO(counts).subscribe(new Consumer<Pair<Integer, Integer>>() {
               @Override
               public void accept(Pair<Integer, Integer> pair) {
                  int messageCount = ((Number)pair.component1()).intValue();
                  int inviteCount = ((Number)pair.component2()).intValue();
                  // Messages are written before invitations, and each setter notifies on its own.
                  // So a refresh that changes both gives listeners two callbacks, the first with
                  // the new message count and the old invite count.
                  BadgeManagerImpl.this.setUnReadMessageCount(messageCount);
                  BadgeManagerImpl.this.setInviteRoomCount(inviteCount);
               }
            }, ErrorLogger.instance);
         }
      }

   }

   @Override
   public void removeBadgeCountUpdateListener(@NotNull IBadgeManager.OnBadgeCountUpdateListener listener) {
      Intrinsics.checkParameterIsNotNull(listener, "listener");
      // Removes the listener if present, and an absent one is ignored; counts are left as they
      // are.
      this.listeners.remove(listener);
   }

   @Override
   public void resetBadgeCountListener() {
      // Zeroing already notifies for each nonzero count. The loop below then calls every listener
      // once more, so they hear of the reset even when all counts were already 0. Unlike
      // clearBadgeCountUpdateListener, listeners stay registered, and this final loop does not
      // post to notificationChange.
      this.setUnReadMessageCount(0);
      this.setUnhandledOrderCount(0);
      this.setInviteRoomCount(0);
      this.setUnReadNoticeCount(0);
      this.setUnReadTaskCount(0);
      this.setUnReadSalesCount(0);
      Iterator<IBadgeManager.OnBadgeCountUpdateListener> iterator = this.listeners.iterator();

      while(iterator.hasNext()) {
         IBadgeManager.OnBadgeCountUpdateListener it = iterator.next();
         it.onBadgeCountUpdate(this);
      }

   }

   @Override
   public void setListenersToSession() {
      // Attaches sessionListener to the current session's data handler when both exist, then loads
      // the counts once so badges are set before the first live event arrives.
      ServiceFactory serviceFactory = ServiceFactory.getInstance();
      Intrinsics.checkExpressionValueIsNotNull(serviceFactory, "ServiceFactory.getInstance()");
      ISessionManager sessionManager = serviceFactory.getSessionManager();
      // A null session manager fails this Kotlin check with an exception, whereas loadMessageCount
      // simply returns in that case.
      Intrinsics.checkExpressionValueIsNotNull(sessionManager, "ServiceFactory.getInstance().sessionManager");
      MXSession session = sessionManager.getCurrentSession();
      if (session != null) {
         MXDataHandler dataHandler = session.getDataHandler();
         if (dataHandler != null) {
            dataHandler.addListener(this.sessionListener);
         }
      }

      // Runs even when no session or data handler was found; loadMessageCount then returns without
      // doing anything.
      this.loadMessageCount();
   }

   @Override
   public void setUnReadNoticeCount(int count) {
      this.unReadNoticeCountDelegate.setValue(this, delegatedProperties[3], count);
   }

   @Override
   public void setUnReadSalesCount(int count) {
      this.unReadSalesCountDelegate.setValue(this, delegatedProperties[5], count);
   }

   @Override
   public void setUnReadTaskCount(int count) {
      this.unReadTaskCountDelegate.setValue(this, delegatedProperties[4], count);
   }

   @Override
   public void setUnhandledOrderCount(int count) {
      this.unhandledOrderCountDelegate.setValue(this, delegatedProperties[2], count);
   }

   private final void dispatchBadgeUpdate() {
      // Reached only through notifyBadgeUpdate when a count changes. It calls listeners
      // synchronously in list order, then posts to the LiveData.
      Iterator<IBadgeManager.OnBadgeCountUpdateListener> iterator = this.listeners.iterator();

      while(iterator.hasNext()) {
         IBadgeManager.OnBadgeCountUpdateListener it = iterator.next();
         it.onBadgeCountUpdate(this);
      }

      this.getNotificationChange().postValue(Unit.INSTANCE);
   }

   // Each count is an observable property that notifies listeners when its value changes.
   private final ReadWriteProperty createCountDelegate() {
      Delegates delegates = Delegates.INSTANCE;

      // Both constructor values are 0, so every count starts at 0. Passing this instance lets
      // afterChange reach this manager's listeners.
      return new ChangeNotifyingDelegate(0, 0, this);
   }

   public BadgeManagerImpl() {
      this.notificationChange = new MutableLiveData<>();
      this.inviteRoomCountDelegate = this.createCountDelegate();
      this.unReadMessageCountDelegate = this.createCountDelegate();
      this.unhandledOrderCountDelegate = this.createCountDelegate();
      this.unReadNoticeCountDelegate = this.createCountDelegate();
      this.unReadTaskCountDelegate = this.createCountDelegate();
      this.unReadSalesCountDelegate = this.createCountDelegate();
      this.listeners = new ArrayList<>();
      // After the superclass handler runs, every processed chunk of live events from the session
      // triggers a full count refresh.
      this.sessionListener = new MXEventListener() {
         @Override
         @SuppressLint({"CheckResult"})
         public void onLiveEventsChunkProcessed(@Nullable String fromToken, @Nullable String toToken) {
            super.onLiveEventsChunkProcessed(fromToken, toToken);
            BadgeManagerImpl.this.loadMessageCount();
         }
      };
   }

   static {
      // Must be filled before any getter or setter runs, because all of them read this array; a
      // static initializer guarantees that.
      KProperty[] properties = new KProperty[6];
      PropertyReference1Impl inviteRoomCount = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(BadgeManagerImpl.class), "inviteRoomCount", "getInviteRoomCount()I");
      Reflection.property1(inviteRoomCount);
      properties[0] = inviteRoomCount;
      PropertyReference1Impl unReadMessageCount = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(BadgeManagerImpl.class), "unReadMessageCount", "getUnReadMessageCount()I");
      Reflection.property1(unReadMessageCount);
      properties[1] = unReadMessageCount;
      PropertyReference1Impl unhandledOrderCount = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(BadgeManagerImpl.class), "unhandledOrderCount", "getUnhandledOrderCount()I");
      Reflection.property1(unhandledOrderCount);
      properties[2] = unhandledOrderCount;
      PropertyReference1Impl unReadNoticeCount = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(BadgeManagerImpl.class), "unReadNoticeCount", "getUnReadNoticeCount()I");
      Reflection.property1(unReadNoticeCount);
      properties[3] = unReadNoticeCount;
      PropertyReference1Impl unReadTaskCount = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(BadgeManagerImpl.class), "unReadTaskCount", "getUnReadTaskCount()I");
      Reflection.property1(unReadTaskCount);
      properties[4] = unReadTaskCount;
      PropertyReference1Impl unReadSalesCount = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(BadgeManagerImpl.class), "unReadSalesCount", "getUnReadSalesCount()I");
      Reflection.property1(unReadSalesCount);
      properties[5] = unReadSalesCount;
      delegatedProperties = properties;
      new BadgeManagerImpl.Companion((DefaultConstructorMarker)null);
   }

   /**
    * Static entry point that lets ChangeNotifyingDelegate, in the same package, reach the private
    * dispatch method.
    */
   public static final void notifyBadgeUpdate(BadgeManagerImpl impl) {
      impl.dispatchBadgeUpdate();
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }
}
