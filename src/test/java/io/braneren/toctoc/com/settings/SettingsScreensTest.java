/*
 * Tests the account screens against Loopback: the profile form reached through
 * User.needRutAndPhone, logging out from SettingsActivity, the two contact forms and the FAQ page.
 * The click and type helpers come from LoginActivityTest. awaitToast waits for any toast, checks
 * its text and then resets the shadow toasts, so the next call waits for a new one.
 */
package io.braneren.toctoc.com.settings;

import static io.braneren.toctoc.com.landing.LoginActivityTest.click;
import static io.braneren.toctoc.com.landing.LoginActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.braneren.toctoc.com.Loopback;
import io.braneren.toctoc.com.R;
import io.braneren.toctoc.com.main.MainActivity;
import io.braneren.toctoc.com.models.User;
import io.braneren.toctoc.com.publicar.AyudaVenderActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    @Before
    public void setUp() { Loopback.start(); }

    @After
    public void tearDown() { Loopback.stop(); }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void awaitToast(String expected) {
        Loopback.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(expected, ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
    }

    @Test
    public void profileSetsTheRutAndPhoneAQuoteNeeds() {
        Loopback.login("tomas@example.cl");
        // A bare Activity hosts the dialog that needRutAndPhone shows for tomas, who has no RUT
        // yet; the dialog's btn_registro starts ProfileActivity.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        boolean[] ok = new boolean[1];
        User.needRutAndPhone(screen, () -> ok[0] = true);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_registro).performClick();
        Intent profile = shadowOf(screen).getNextStartedActivity();

        ProfileActivity p = Robolectric.buildActivity(ProfileActivity.class, profile).setup().get();
        assertEquals(User.getUser().Usuario.NombresApellido, text(p, R.id.nombre));
        assertEquals("tomas@example.cl", text(p, R.id.email));
        // A phone alone is refused with "Ingresa tu RUT", and the stored user is still left
        // without a RUT.
        type(p, R.id.telefono, "955554444");
        click(p, "Guardar");
        awaitToast("Ingresa tu RUT");
        assertFalse(User.getUser().hasRut());

        type(p, R.id.rut, "22.222.222-2");
        click(p, "Guardar");
        // Once both are saved the profile finishes, and needRutAndPhone runs its callback
        // directly, which sets ok[0].
        Loopback.await(p::isFinishing);
        assertTrue(User.getUser().hasRut() && User.getUser().hasTelefono());
        User.needRutAndPhone(screen, () -> ok[0] = true);
        assertTrue(ok[0]);
    }

    @Test
    public void logOutForgetsTheUserAndRestartsMain() {
        Loopback.login("demo@example.cl");
        SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Logging out makes User.getUser() null and starts MainActivity from the settings screen.
        click(a, "Cerrar sesión");
        assertNull(User.getUser());
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void contactFormsAreSent() {
        Loopback.login("demo@example.cl");
        // The "message" extra prefills the comment, and the name comes from the logged-in demo
        // user.
        Intent correct = new Intent().putExtra("source", 2).putExtra("message", "Son 3 dormitorios").putExtra("idBR", 502);
        ContactUsActivity c = Robolectric.buildActivity(ContactUsActivity.class, correct).setup().get();
        assertEquals("Diego Morales", text(c, R.id.nombre));
        assertEquals("Son 3 dormitorios", text(c, R.id.mensaje));
        click(c, "Enviar");
        awaitToast("Mensaje enviado, nos contactaremos contigo.");
        assertTrue(c.isFinishing());

        // Opened without extras and with nothing typed, the form refuses with "Escribe un
        // comentario" and stays open.
        ContactUsActivity empty = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
        click(empty, "Enviar");
        awaitToast("Escribe un comentario");
        assertFalse(empty.isFinishing());

        // After logout, AyudaVenderActivity needs an email typed. The refused attempt keeps the
        // name already entered in editText2.
        User.logout();
        AyudaVenderActivity v = Robolectric.buildActivity(AyudaVenderActivity.class).setup().get();
        type(v, R.id.editText2, "Rosa Soto");
        click(v, "Enviar");
        awaitToast("Ingresa tu email");
        assertFalse(v.isFinishing());
        assertEquals("Rosa Soto", text(v, R.id.editText2));
        type(v, R.id.editText3, "rosa@example.cl");
        click(v, "Enviar");
        awaitToast("Enviado, nos contactaremos contigo.");
        assertTrue(v.isFinishing());
    }

    @Test
    public void faqLoadsItsPage() throws Exception {
        FAQActivity f = Robolectric.buildActivity(FAQActivity.class).setup().get();
        // The WebView must have loaded the raw resource through its android_res URL, and that
        // resource must not be empty.
        assertEquals("file:///android_res/raw/faq.htm", shadowOf((WebView) f.findViewById(R.id.webView)).getLastLoadedUrl());
        assertTrue(f.getResources().openRawResource(R.raw.faq).available() > 0);
    }
}
