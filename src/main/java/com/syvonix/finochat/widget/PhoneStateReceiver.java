/*
 * Listens for the phone-state broadcast, reads the current call state from the TelephonyManager
 * and reports it to the callback given at construction. For state 1 it also passes the incoming
 * number. The manager is fetched on the first matching broadcast and kept for later ones, and
 * other broadcast actions are ignored.
 */
package com.syvonix.finochat.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class PhoneStateReceiver extends BroadcastReceiver {

    private final Function2<Integer, String, Unit> onPhoneStateChanged;
    private TelephonyManager telephony;

    private static final String LOG_TAG = "PhoneStateReceiver";
    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }


    public PhoneStateReceiver(@NotNull Function2<? super Integer, ? super String,
            Unit> onPhoneStateChanged) {
        this.onPhoneStateChanged = (Function2<Integer, String, Unit>) onPhoneStateChanged;
    }

    @Override
    public void onReceive(@NotNull Context context, @NotNull Intent intent) {
        if (Intrinsics.areEqual(intent.getAction(), "android.intent.action.PHONE_STATE")) {
            if (this.telephony == null) {
                // A service that is missing or is not a TelephonyManager leaves the field null, so
                // the lookup is retried on the next broadcast and no callback fires in the
                // meantime.
                Object systemService = context.getSystemService("phone");
                if (!(systemService instanceof TelephonyManager)) {
                    systemService = null;
                }

                this.telephony = (TelephonyManager) systemService;
            }

            TelephonyManager telephonyManager = this.telephony;
            Integer state = telephonyManager != null ? telephonyManager.getCallState() : null;
            String phoneNumber = "";
            // Only codes 0, 1 and 2 reach the callback. For state 1 the number comes from the
            // broadcast extra and may be null if that extra is absent, while the other two states
            // pass an empty string.
            if (state != null && state == 1) {
                phoneNumber = intent.getStringExtra("incoming_number");
                Log.i("PhoneStateReceiver", "incoming phone call : " + phoneNumber);
                this.onPhoneStateChanged.invoke(1, phoneNumber);
            } else if (state != null && state == 0) {
                this.onPhoneStateChanged.invoke(0, phoneNumber);
            } else if (state != null && state == 2) {
                this.onPhoneStateChanged.invoke(2, phoneNumber);
            }
        }
    }
}
