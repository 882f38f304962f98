/*
 * Tests the login flows the way a user would, by finding views through their visible text and
 * typing into fields by id. The static click and type helpers are also imported by
 * SignupActivityTest. Loopback runs for each test and answers the login, sign-up and
 * password-recovery requests, and Loopback.await polls until an asynchronous answer has changed
 * the screen or User state. The justFinish extra switches both screens from opening MainActivity
 * to finishing back to the caller.
 */
package io.braneren.toctoc.com.landing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import io.braneren.toctoc.com.Loopback;
import io.braneren.toctoc.com.R;
import io.braneren.toctoc.com.main.MainActivity;
import io.braneren.toctoc.com.models.User;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() { Loopback.start(); }

    @After
    public void tearDown() { Loopback.stop(); }

    /** Clicks the clickable view showing text, as the user would. */
    public static void click(Activity a, String text) {
        // findViewsWithText with FIND_VIEWS_WITH_TEXT matches rendered text case-insensitively by
        // containment, so a fragment such as "Olvidaste" is enough. Of the matches, the first view
        // with a click listener is clicked. If none has one, the test fails with the text named.
        ArrayList<View> views = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : views)
            if (v.hasOnClickListeners()) {
                v.performClick();
                return;
            }
        fail("nothing to click: " + text);
    }

    /**
     * Sets the text in one call rather than key by key. Text watchers still run, which the RUT
     * formatting relies on.
     */
    public static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    @Test
    public void logInRefusesEmptyEmailShowsWrongPasswordAndOpensMain() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // An empty email is refused on the field itself with an error message, not by a toast.
        click(a, "Ingresar");
        assertEquals("Debes ingresar tu email", ((EditText) a.findViewById(R.id.email)).getError());

        type(a, R.id.email, "demo@example.cl");
        type(a, R.id.password, "mala");
        click(a, "Ingresar");
        // A wrong password comes back from the server asynchronously as a toast and leaves no user
        // stored.
        Loopback.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Email o contraseña incorrectos", ShadowToast.getTextOfLatestToast());
        assertNull(User.getUser());

        type(a, R.id.password, "demo");
        click(a, "Ingresar");
        // Waits both for MainActivity to be started and for the user's favourites to load, since
        // 1002 only appears after login completes.
        Loopback.await(() -> shadowOf(a).peekNextStartedActivity() != null && User.getUser().checkIfFavorite(1002));
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // The demo account has id 1 and has favourite 503.
        assertEquals(Integer.valueOf(1), User.getUser().Usuario.Id);
        assertTrue(User.getUser().checkIfFavorite(503));
    }

    @Test
    public void fromTheGateLogInAndSignUpReturnToTheCaller() {
        Intent gate = new Intent().putExtra("justFinish", true);
        // The justFinish extra makes a successful login finish this screen instead of starting
        // MainActivity. The account ana has id 2.
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class, gate).setup().get();
        type(a, R.id.email, "ana@example.cl");
        type(a, R.id.password, "demo");
        click(a, "Ingresar");
        Loopback.await(a::isFinishing);
        assertEquals(Integer.valueOf(2), User.getUser().Usuario.Id);
        assertNull(shadowOf(a).getNextStartedActivity());

        // Logs out so the second screen starts with no stored user.
        User.logout();
        LoginActivity b = Robolectric.buildActivity(LoginActivity.class, gate).setup().get();
        click(b, "Regístrate");
        Intent next = shadowOf(b).getNextStartedActivity();
        SignupActivity back = Robolectric.buildActivity(SignupActivity.class, next).setup().get();
        // From a sign-up opened through the gate, "Ingresar" opens login and forwards justFinish
        // as true.
        click(back, "Ingresar");
        assertTrue(shadowOf(back).getNextStartedActivity().getBooleanExtra("justFinish", false));
        // A fresh sign-up screen is built from the same intent, so it also carries justFinish. A
        // completed sign-up therefore finishes it without opening MainActivity.
        SignupActivity s = Robolectric.buildActivity(SignupActivity.class, next).setup().get();
        type(s, R.id.nombre, "Carla");
        type(s, R.id.apellido, "Rojas");
        type(s, R.id.email, "carla@example.cl");
        type(s, R.id.password, "demo");
        type(s, R.id.telefono, "912345678");
        ((Switch) s.findViewById(R.id.switch_tos)).setChecked(true);
        click(s, "Regístrate");
        Loopback.await(s::isFinishing);
        assertNull(shadowOf(s).getNextStartedActivity());
        assertEquals("carla@example.cl", User.getUser().Usuario.Email);
    }

    @Test
    public void recoverPasswordSendsTheTypedEmail() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A known email gets "Revisa tu correo" and an unknown one gets "Error.". Neither outcome
        // closes the login screen.
        for (String email : new String[]{"ana@example.cl", "nadie@example.cl"}) {
            click(a, "Olvidaste");
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) shadowOf(dialog).getView()).setText(email);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // The toast count is taken before the request. In the second pass the latest toast is
            // still the first pass's, so only a rise in the count proves the new answer arrived.
            int shown = ShadowToast.shownToastCount();
            Loopback.await(() -> ShadowToast.shownToastCount() > shown);
            assertEquals(email.startsWith("ana") ? "Revisa tu correo" : "Error.", ShadowToast.getTextOfLatestToast());
        }
        assertFalse(a.isFinishing());
    }
}
