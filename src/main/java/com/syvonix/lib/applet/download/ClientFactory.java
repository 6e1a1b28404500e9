package com.syvonix.lib.applet.download;

import android.os.Build;

import com.syvonix.lib.applet.display.HttpClientUtils;
import com.syvonix.lib.applet.network.Tls12SocketFactory;

import java.util.concurrent.TimeUnit;

import r.e0.d.m_2;

import t.b0;

final class ClientFactory extends m_2<b0> implements r.e0.c.a<b0> {
    public static final ClientFactory INSTANCE = new ClientFactory();

    ClientFactory() {
        super(0);
    }

    @Override
    public final b0 invoke() {
        b0.a builder = new b0.a();
        // All three timeouts are 100 seconds.
        builder.a(100, TimeUnit.SECONDS);
        builder.b(100, TimeUnit.SECONDS);
        builder.c(100, TimeUnit.SECONDS);
        builder = HttpClientUtils.configure(builder);
        // pre-Lollipop devices get a custom socket factory
        if (Build.VERSION.SDK_INT < 21) {
            try {
                // Applied after HttpClientUtils.configure; if construction throws, the builder is
                // used as configured.
                builder.a(new Tls12SocketFactory());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return builder.a();
    }
}
