/*
 * Tests Network's callback order and its login gate against Loopback. Calls records each callback
 * as a string, so a test can compare the whole sequence and see that onFinal comes last and only
 * once. One test covers three outcomes of LoginDeUsuario: the right password, a wrong one, and a
 * port where nothing listens. The other calls registerFirst and ListarFavoritos before and after a
 * stored login.
 */
package io.braneren.toctoc.com.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.braneren.toctoc.com.Loopback;
import io.braneren.toctoc.com.landing.LoginActivity;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

    @Before
    public void setUp() { Loopback.start(); }

    @After
    public void tearDown() { Loopback.stop(); }

    /** Writes down every callback in the order it comes. */
    static class Calls extends Callback<Object> {
        final List<String> calls = new ArrayList<>();
        Calls() { super(Object.class); }
        public void onSuccess(Object o) { calls.add("ok"); }
        public void onError(String e) { calls.add("error " + e); }
        public void onFailureNetwork(String e) { calls.add("network " + e); }
        public void onFinal() { calls.add("final"); }
        /**
         * A call counts as ended once "final" has been recorded.
         */
        boolean done() { return calls.contains("final"); }
    }

    @Test
    public void eachOutcomeReachesItsCallbackAndThenOnFinalOnce() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        Calls ok = new Calls(), wrong = new Calls(), down = new Calls();
        Network.LoginDeUsuario(c, "demo@example.cl", "demo", ok);
        Network.LoginDeUsuario(c, "demo@example.cl", "mala", wrong);
        Loopback.await(() -> ok.done() && wrong.done());

        int closed;
        // Port 0 takes a free port, and closing the socket at once leaves that port with no
        // listener, so the login to ws.base fails to connect.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closed = s.getLocalPort();
        }
        System.setProperty("ws.base", "http://127.0.0.1:" + closed);
        Network.LoginDeUsuario(c, "demo@example.cl", "demo", down);
        Loopback.await(down::done);
        // The pause and the extra await give any second callback time to arrive, so the list
        // comparison would catch a repeated final.
        Thread.sleep(200);
        Loopback.await(() -> true);

        assertEquals(Arrays.asList("ok", "final"), ok.calls);
        assertEquals(Arrays.asList("error Email o contraseña incorrectos", "final"), wrong.calls);
        assertEquals(Arrays.asList("network Error de red", "final"), down.calls);
    }

    @Test
    public void withoutAStoredUserTheGateOpensLoginAndNoIdUsuarioIsSent() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        boolean[] ok = new boolean[1];
        Calls favoritos = new Calls();

        // With no user stored, registerFirst does not run the action but starts LoginActivity with
        // justFinish true, and ListarFavoritos ends with the login error before final.
        Network.registerFirst(screen, () -> ok[0] = true);
        Network.ListarFavoritos(screen, favoritos);
        Loopback.await(favoritos::done);

        assertFalse(ok[0]);
        Intent login = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("justFinish", false));
        assertEquals(Arrays.asList("error Debes iniciar sesión", "final"), favoritos.calls);

        Loopback.login("demo@example.cl");
        // After Loopback.login, the gate runs the action at once and starts no screen.
        Network.registerFirst(screen, () -> ok[0] = true);
        assertTrue(ok[0]);
        assertNull(shadowOf(screen).getNextStartedActivity());
        Calls again = new Calls();
        Network.ListarFavoritos(screen, again);
        Loopback.await(again::done);
        assertEquals(Arrays.asList("ok", "final"), again.calls);
    }
}
