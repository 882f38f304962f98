package io.braneren.toctoc.com;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import io.braneren.toctoc.com.models.User;
import io.braneren.toctoc.com.network.Callback;
import io.braneren.toctoc.com.network.Network;
import toctoc.server.WebServiceStandIn;

/**
 * Test helper: a fresh web-service stand-in on a free loopback port, the app's settings pointed at
 * it, and a wait that runs the main looper until the app's asynchronous calls have answered.
 */
public final class Loopback {

    public static WebServiceStandIn server;

    public static void start() {
        stop();
        server = WebServiceStandIn.start(0);
        System.setProperty("ws.base", server.baseUrl());
        System.setProperty("geocoding.base", server.baseUrl());
        TocTocApp.setContext(RuntimeEnvironment.getApplication());
    }

    public static void stop() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** Runs the main looper until done holds, for at most ten seconds. */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting for the app");
    }

    /** Logs in through Network.LoginDeUsuario and stores the user, as LoginActivity does. */
    public static User login(String email) {
        final User[] user = new User[1];
        Network.LoginDeUsuario(RuntimeEnvironment.getApplication(), email, "demo", new Callback<User>(User.class) {
            public void onSuccess(User u) { user[0] = u; u.save(); }
            public void onError(String e) { fail(e); }
            public void onFailureNetwork(String e) { fail(e); }
            public void onFinal() { }
        });
        await(() -> user[0] != null);
        return user[0];
    }
}
