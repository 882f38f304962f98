/*
 * Drives the property detail screens under Robolectric against the Loopback service, which is
 * started before and stopped after every test. A screen is opened with the property id in the
 * "__PROPERTY_ID__" extra. The test then waits until the title is filled or the screen finishes,
 * and checks views, toasts and the intents each button starts. Robolectric does not launch started
 * activities, so each test reads them with getNextStartedActivity and builds the next screen
 * itself from that intent. LinkGenerator's share links are also checked directly.
 */
package io.braneren.toctoc.com.properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.daimajia.slider.library.SliderLayout;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import io.braneren.toctoc.com.Loopback;
import io.braneren.toctoc.com.R;
import io.braneren.toctoc.com.util.LinkGenerator;

@RunWith(RobolectricTestRunner.class)
public class PropiedadVerdeActivityTest {

    @Before public void setUp() { Loopback.start(); }
    @After public void tearDown() { Loopback.stop(); }

    /** Opens a detail screen for id and waits until BuscarPropiedadCasa* has filled the title. */
    static <T extends Activity> T open(Class<T> screen, int id) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("__PROPERTY_ID__", id);
        T a = Robolectric.buildActivity(screen, i).setup().get();
        // The wait ends on either outcome. A found property fills textpropiedad_title, while an
        // unknown id finishes the activity with the title still empty. A condition on the title
        // alone would not be met for id 9999, which unknownPropertyClosesScreens relies on.
        Loopback.await(() -> a.isFinishing() || text(a, R.id.textpropiedad_title).length() > 0);
        return a;
    }

    static String text(Activity a, int id) {
        // Throws ClassCastException if the view is not a TextView, and NullPointerException if
        // findViewById finds no view with that id in the layout.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The view showing label (the buttons without ids). */
    static View button(Activity a, String label) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches case-insensitively on a contained substring, so the first
        // match in view-tree order wins. A label that matches nothing makes get(0) throw
        // IndexOutOfBoundsException.
        a.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    /** The used house 1002, its contact screen, an empty message refused, a message sent. */
    @Test
    public void usedSaleShowsPropertyAndContactSendsMessage() {
        // Only this test logs in; the other tests here open the detail screen without a user.
        Loopback.login("demo@example.cl");
        PropiedadVerdeActivity verde = open(PropiedadVerdeActivity.class, 1002);
        assertEquals("Casa con jardín en Las Condes", text(verde, R.id.textpropiedad_title));
        assertEquals("UF 12.500", text(verde, R.id.textpropiedad_precio_uf));
        String detalle = text(verde, R.id.textpropiedad_detalle);
        // Passing detalle as the assertion message prints the whole detail text when any of the
        // three fragments is missing.
        assertTrue(detalle, detalle.contains("Dirección: Isidora Goyenechea 3100")
                && detalle.contains("Dormitorios: 4") && detalle.contains("Superficie Terreno: 450 m2"));

        button(verde, "Contactar").performClick();
        // getNextStartedActivity consumes the queued intent, and the contact screen is then built
        // by hand from it.
        Intent next = shadowOf(verde).getNextStartedActivity();
        assertEquals(PropiedadVerdeContactoActivity.class.getName(), next.getComponent().getClassName());
        PropiedadVerdeContactoActivity contacto = Robolectric.buildActivity(PropiedadVerdeContactoActivity.class, next).setup().get();
        assertEquals("Propietario", text(contacto, R.id.contact_title));
        assertTrue(text(contacto, R.id.textpropiedad_detalle).contains("Carlos Soto"));

        View send = contacto.findViewById(R.id.button_send);
        // First send with edit_send still empty: the screen must answer with the refusal toast and
        // stay open.
        send.performClick();
        Loopback.await(() -> "Escribe un mensaje".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(contacto.isFinishing());

        ((EditText) contacto.findViewById(R.id.edit_send)).setText("¿Sigue disponible?");
        send.performClick();
        // The toast is read only after the screen has finished, so it is the success toast rather
        // than the earlier refusal.
        Loopback.await(contacto::isFinishing);
        assertEquals("Mensaje enviado", ShadowToast.getTextOfLatestToast());
    }

    /** A slide opens the full-screen image with its URL; "Llamar" dials the contact's number. */
    @Test
    public void slideOpensFullImageAndCallDials() {
        PropiedadVerdeActivity verde = open(PropiedadVerdeActivity.class, 1002);
        SliderLayout slider = (SliderLayout) verde.findViewById(R.id.slider);
        // The URL is read before the click so it can be compared with the "image" extra; it must
        // also lie under the Loopback server's /img/ path.
        String url = slider.getCurrentSlider().getUrl();
        slider.getCurrentSlider().getView().performClick();
        Intent image = shadowOf(verde).getNextStartedActivity();
        assertEquals(DetailImageActivity.class.getName(), image.getComponent().getClassName());
        assertEquals(url, image.getStringExtra("image"));
        assertTrue(url, url.startsWith(Loopback.server.baseUrl() + "/img/"));
        // DetailImageActivity must survive setup with that intent rather than finish itself.
        assertFalse(Robolectric.buildActivity(DetailImageActivity.class, image).setup().get().isFinishing());

        // The slide's intent was already consumed above, so this call returns the dial intent.
        button(verde, "Llamar").performClick();
        Intent call = shadowOf(verde).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+56 9 8111 2233", call.getDataString());
    }

    /** The share icon opens a chooser around ACTION_SEND with the property's link. */
    @Test
    public void shareSendsPropertyLink() {
        PropiedadVerdeActivity verde = open(PropiedadVerdeActivity.class, 1002);
        verde.findViewById(R.id.button_share).performClick();
        Intent chooser = shadowOf(verde).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real ACTION_SEND intent in EXTRA_INTENT, and the link travels
        // there as EXTRA_TEXT. In the expected slug the "í" of "jardín" has become a hyphen:
        // "casa-con-jard-n-en-las-condes".
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("http://www.listings.example/propiedades/venta/casa/las-condes/casa-con-jard-n-en-las-condes/1002",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** LinkGenerator: lower case, spaces to hyphens, other characters of the title to hyphens. */
    @Test
    public void linkSlugs() throws Exception {
        // Worked slug from the expected link: "Av. Perú 1+2" becomes "av--per--1-2", with the dot,
        // the space, the "ú" and the "+" each turned into a hyphen. The comuna "Viña del Mar"
        // instead keeps its "ñ" percent-encoded as "vi%c3%b1a-del-mar".
        assertEquals("http://www.listings.example/propiedades/arriendo/departamento/vi%c3%b1a-del-mar/av--per--1-2/7",
                LinkGenerator.sharePropiedad("Arriendo", "Departamento", "Viña del Mar", "Av. Perú 1+2", "7"));
        // shareBienRaiz takes no operation argument, and the expected link carries "noenventa" in
        // that position.
        assertEquals("http://www.listings.example/propiedades/noenventa/casa/las-condes/callao-3250/510",
                LinkGenerator.shareBienRaiz("Casa", "Las Condes", "Callao 3250", "510"));
    }

    /** An unknown id: the service's message is shown and the detail screens close. */
    @Test
    public void unknownPropertyClosesScreens() {
        // The same unknown id 9999 is tried on all three detail screens, and each must already be
        // finishing when open returns.
        for (Class<? extends Activity> screen : java.util.Arrays.asList(
                PropiedadVerdeActivity.class, PropiedadAmarillaActivity.class, PropiedadRojaActivity.class)) {
            assertTrue(open(screen, 9999).isFinishing());
            // The toast is checked inside the loop because getTextOfLatestToast only gives the
            // latest toast, so a single check after the loop would cover only the last screen.
            assertEquals("Propiedad no encontrada", ShadowToast.getTextOfLatestToast());
        }
    }
}
