/*
 * Covers SignupActivity's validation order, its live RUT formatting and the link to the terms
 * page. It reuses LoginActivityTest's text-based click and type helpers. Sign-up requests go to
 * Loopback, which starts before and stops after each test, and the stored user is then read from
 * User.
 */
package io.braneren.toctoc.com.landing;

import static io.braneren.toctoc.com.landing.LoginActivityTest.click;
import static io.braneren.toctoc.com.landing.LoginActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Switch;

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
public class SignupActivityTest {

    @Before
    public void setUp() { Loopback.start(); }

    @After
    public void tearDown() { Loopback.stop(); }

    @Test
    public void signUpNeedsTheTermsThenStoresTheNewUserWhoCanLogIn() {
        SignupActivity a = Robolectric.buildActivity(SignupActivity.class).setup().get();
        type(a, R.id.nombre, "Carla");
        type(a, R.id.apellido, "Rojas");
        // The RUT is typed as bare digits. The field formats it, and it is stored as
        // "12.345.678-5".
        type(a, R.id.rut, "123456785");
        type(a, R.id.email, "carla@example.cl");
        type(a, R.id.password, "demo");
        type(a, R.id.telefono, "9 1234 5678");
        click(a, "Regístrate");
        // With the terms switch off, the refusal is an alert dialog rather than a toast.
        assertEquals("Debes aceptar los términos y condiciones del servicio",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        ((Switch) a.findViewById(R.id.switch_tos)).setChecked(true);
        // With the terms accepted, an empty phone is the next check to fail, and it is reported by
        // a toast.
        type(a, R.id.telefono, "");
        click(a, "Regístrate");
        assertEquals("Ingresa un teléfono válido", ShadowToast.getTextOfLatestToast());
        type(a, R.id.telefono, "9 1234 5678");
        // Reset so the await below waits only for the answer to the accepted click.
        ShadowToast.reset();
        click(a, "Regístrate");
        // A duplicate email would be refused: the refused click sent nothing.
        Loopback.await(() -> ShadowToast.getTextOfLatestToast() != null);
        // Success is announced by a toast and MainActivity is started, since no justFinish extra
        // was given.
        assertEquals("Éxito", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        User stored = User.getUser();
        assertEquals("12.345.678-5", stored.Usuario.Rut);
        // The phone typed with spaces is accepted and kept on the new user.
        assertTrue(stored.hasTelefono());

        User.logout();
        // After logout, logging in again by email returns the same id, so the server kept the
        // account.
        assertEquals(stored.Usuario.Id, Loopback.login("carla@example.cl").Usuario.Id);
    }

    @Test
    public void rutFormatsItselfWhileTyping() {
        SignupActivity a = Robolectric.buildActivity(SignupActivity.class).setup().get();
        EditText rut = (EditText) a.findViewById(R.id.rut);
        // Seven characters are left as typed.
        rut.append("1234567");
        assertEquals("1234567", rut.getText().toString());
        // The eighth character triggers formatting: the last character becomes the check digit
        // after a dash, and the rest is grouped in threes, turning 12345678 into 1.234.567-8.
        rut.append("8");
        assertEquals("1.234.567-8", rut.getText().toString());
        // Adding a ninth character regroups the digits, and a lowercase k check digit is shown
        // uppercase.
        rut.append("k");
        assertEquals("12.345.678-K", rut.getText().toString());
        // After reformatting, the cursor is put at the end of the text.
        assertEquals(rut.length(), rut.getSelectionEnd());
        // Dots, dashes and other characters such as x are dropped, and the three digits left are
        // too short to format.
        rut.setText("7.6-5x");
        assertEquals("765", rut.getText().toString());
    }

    @Test
    public void termsLinkOpensTheTermsPage() throws Exception {
        SignupActivity a = Robolectric.buildActivity(SignupActivity.class).setup().get();
        click(a, "términos y condiciones");
        Intent tos = shadowOf(a).getNextStartedActivity();
        assertEquals(TOSActivity.class.getName(), tos.getComponent().getClassName());
        TOSActivity t = Robolectric.buildActivity(TOSActivity.class, tos).setup().get();
        // The WebView loads the raw uso.htm resource through an android_res file URL. The next
        // line checks that resource is present and not empty.
        assertEquals("file:///android_res/raw/uso.htm", shadowOf((WebView) t.findViewById(R.id.webView)).getLastLoadedUrl());
        assertTrue(t.getResources().openRawResource(R.raw.uso).available() > 0);
    }
}
