package org.ixtanex.djarcade;

import B.k_2;

import J0.a_2;

import K1.c_2;

import X1.t_2;

import android.app.Application;

import h.C_2;

import java.lang.ref.WeakReference;

import r.g_2;

import api.ApiClient;

import w0.e;
import w0.j;

/**
 * Serves as the w0.e provider: a() builds the shared j from a k_2 builder tied to this
 * Application.
 */
public final class DJArcadeApp extends Application implements e {

    @Override
    public j a() {
        k_2 builder = new k_2(this);
        t_2 client = (t_2) ApiClient.client.getValue();
        builder.c = new c_2(client);
        // Copy the default options, swapping in a_2(100) as the fifth one.
        a_2 crossfade = new a_2(100);
        G0.c_2 defaults = (G0.c_2) builder.b;
        builder.b = new G0.c_2(defaults.a, defaults.b, defaults.c, defaults.d, crossfade, defaults.f,
                defaults.g, defaults.h, defaults.i_2, defaults.j, defaults.k, defaults.l, defaults.m,
                defaults.n, defaults.o);
        return builder.b();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set the app-wide default night mode and re-apply it to every live delegate.
        if (h.q_2.b != 1) {
            h.q_2.b = 1;
            synchronized (h.q_2.h_3) {
                g_2 delegates = h.q_2.g_3;
                r.b_2 iterator = new r.b_2(delegates);
                while (iterator.hasNext()) {
                    h.q_2 delegate = (h.q_2) ((WeakReference) iterator.next()).get();
                    if (delegate != null) {
                        ((C_2) delegate).n(true, true);
                    }
                }
            }
        }
    }
}
