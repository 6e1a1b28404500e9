/*
 * Relays connectivity changes from the current session's network receiver to the app's own
 * NetworkEventListeners, and answers whether the network is up. start registers one shared
 * forwarder with the receiver of whatever session is current, and stop removes it the same way.
 * Between those calls, each update is fanned out to every registered listener. isNetworkConnected
 * reports true only when a session manager, a current session and a receiver all exist and the
 * receiver says connected.
 */
package com.syvonix.finchat;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.syvonix.finochat.router.RouterMap;
import android.content.Context;

import com.syvonix.finochat.sdk.INetworkManager;
import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceFactory;

import java.util.ArrayList;
import java.util.Iterator;

import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.listeners.IMXNetworkEventListener;
import org.gallarel.androidsdk.network.NetworkConnectivityReceiver;

import kotlin.jvm.internal.Intrinsics;

@Route(path = RouterMap.FINCHAT_NETWORK_MANAGER)
public final class NetworkManagerImpl implements INetworkManager {
   /**
    * Duplicates are allowed, so a listener added twice is called twice per update; each removal
    * takes out one occurrence.
    */
   private final ArrayList<NetworkEventListener> listeners;
   /**
    * The single forwarder handed to the receiver; start and stop pass this same object so removal
    * matches registration.
    */
   private IMXNetworkEventListener networkListener;

   @Override
   public void addNetworkEventListener(@Nullable NetworkEventListener listener) {
      // A null listener is ignored.
      if (listener != null) {
         this.listeners.add(listener);
      }

   }

   @Override
   public void init(@Nullable Context context) {
   }

   @Override
   public boolean isNetworkConnected() {
      boolean connected = false;
      ServiceFactory serviceFactory = ServiceFactory.getInstance();
      Intrinsics.checkExpressionValueIsNotNull(serviceFactory, "ServiceFactory.getInstance()");
      ISessionManager sessionManager = serviceFactory.getSessionManager();
      // Any missing link, whether session manager, session or receiver, leaves the result false.
      if (sessionManager != null) {
         MXSession currentSession = sessionManager.getCurrentSession();
         if (currentSession != null) {
            NetworkConnectivityReceiver networkConnectivityReceiver = currentSession.getNetworkConnectivityReceiver();
            if (networkConnectivityReceiver != null) {
               connected = networkConnectivityReceiver.isConnected();
            }

            if (connected) {
               return connected;
            }
         }
      }

      return false;
   }

   @Override
   public void removeNetworkEventListener(@Nullable NetworkEventListener listener) {
      if (listener != null) {
         this.listeners.remove(listener);
      }

   }

   @Override
   public void start() {
      ServiceFactory serviceFactory = ServiceFactory.getInstance();
      Intrinsics.checkExpressionValueIsNotNull(serviceFactory, "ServiceFactory.getInstance()");
      ISessionManager sessionManager = serviceFactory.getSessionManager();
      // Does nothing without a session manager, session or receiver; the forwarder is added to the
      // receiver of the session current at this moment.
      if (sessionManager != null) {
         MXSession currentSession = sessionManager.getCurrentSession();
         if (currentSession != null) {
            NetworkConnectivityReceiver networkConnectivityReceiver = currentSession.getNetworkConnectivityReceiver();
            if (networkConnectivityReceiver != null) {
               networkConnectivityReceiver.addEventListener(this.networkListener);
            }
         }
      }

   }

   @Override
   public void stop() {
      ServiceFactory serviceFactory = ServiceFactory.getInstance();
      Intrinsics.checkExpressionValueIsNotNull(serviceFactory, "ServiceFactory.getInstance()");
      ISessionManager sessionManager = serviceFactory.getSessionManager();
      // Looks up the current session again instead of reusing the one from start, so if the
      // session changed in between, removal is attempted on the new session's receiver.
      if (sessionManager != null) {
         MXSession currentSession = sessionManager.getCurrentSession();
         if (currentSession != null) {
            NetworkConnectivityReceiver networkConnectivityReceiver = currentSession.getNetworkConnectivityReceiver();
            if (networkConnectivityReceiver != null) {
               networkConnectivityReceiver.removeEventListener(this.networkListener);
            }
         }
      }

   }

   public NetworkManagerImpl() {
      this.listeners = new ArrayList<>();
      this.networkListener = new IMXNetworkEventListener() {
         @Override
         public final void onNetworkConnectionUpdate(boolean isConnected) {
            if (!NetworkManagerImpl.getListeners(NetworkManagerImpl.this).isEmpty()) {
               // The loop walks a copy of the list, so a listener that adds or removes listeners
               // during its callback does not disturb this pass.
               Iterator iterator = new ArrayList(NetworkManagerImpl.getListeners(NetworkManagerImpl.this)).iterator();

               while(iterator.hasNext()) {
                  NetworkEventListener listener = (NetworkEventListener)iterator.next();
                  listener.onNetworkConnectionUpdate(isConnected);
               }
            }

         }
      };
   }

   /**
    * Static accessor through which the anonymous forwarder reads the private listener list.
    */
   public static final ArrayList getListeners(NetworkManagerImpl impl) {
      return impl.listeners;
   }
}
