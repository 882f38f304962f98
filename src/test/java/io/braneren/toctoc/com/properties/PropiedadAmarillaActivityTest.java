/*
 * Walks the rental listing 1003 from its Amarilla detail screen to the broker contact screen and
 * sends a message. The open, text and button helpers come from the Verde test. Intents are read
 * from Robolectric's started-activity queue, and the contact screen is built from the very intent
 * the detail screen produced, so its extras carry over. Sending first meets the log-in gate and
 * goes through only once Loopback has a user.
 */
package io.braneren.toctoc.com.properties;

import static io.braneren.toctoc.com.properties.PropiedadVerdeActivityTest.button;
import static io.braneren.toctoc.com.properties.PropiedadVerdeActivityTest.open;
import static io.braneren.toctoc.com.properties.PropiedadVerdeActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import io.braneren.toctoc.com.Loopback;
import io.braneren.toctoc.com.R;
import io.braneren.toctoc.com.landing.LoginActivity;

@RunWith(RobolectricTestRunner.class)
public class PropiedadAmarillaActivityTest {

    @Before public void setUp() { Loopback.start(); }
    @After public void tearDown() { Loopback.stop(); }

    /** The flat for rent 1003 and its broker contact; sending asks for a log-in first, then goes out. */
    @Test
    public void rentShowsPropertyAndBrokerContactSendsMessage() {
        PropiedadAmarillaActivity amarilla = open(PropiedadAmarillaActivity.class, 1003);
        assertEquals("Departamento en arriendo en Los Leones", text(amarilla, R.id.textpropiedad_title));
        // The rent is shown in pesos even though it sits in the UF price field.
        assertEquals("$ 550.000", text(amarilla, R.id.textpropiedad_precio_uf));
        String detalle = text(amarilla, R.id.textpropiedad_detalle);
        assertTrue(detalle, detalle.contains("Departamento: 702") && detalle.contains("Baños: 1"));
        // Buttons are found by their label text, not by id.
        button(amarilla, "Llamar").performClick();
        // Calling starts an activity whose data is a tel: URI with the broker's number.
        assertEquals("tel:+56 2 2444 5566", shadowOf(amarilla).getNextStartedActivity().getDataString());

        button(amarilla, "Contactar").performClick();
        Intent next = shadowOf(amarilla).getNextStartedActivity();
        assertEquals(PropiedadAmarillaContactoActivity.class.getName(), next.getComponent().getClassName());
        PropiedadAmarillaContactoActivity contacto = Robolectric.buildActivity(PropiedadAmarillaContactoActivity.class, next).setup().get();
        assertEquals("Corredor de la Propiedad", text(contacto, R.id.contact_title));
        assertEquals("Escribir al corredor de la propiedad", text(contacto, R.id.contact_title2));
        assertTrue(text(contacto, R.id.textpropiedad_detalle).contains("Corredora Andes"));

        ((EditText) contacto.findViewById(R.id.edit_send)).setText("Quisiera visitarlo");
        contacto.findViewById(R.id.button_send).performClick();
        // With no user, sending opens LoginActivity with justFinish set and leaves the contact
        // screen open, so the typed message is still there for the second try.
        Intent login = shadowOf(contacto).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("justFinish", false));
        assertFalse(contacto.isFinishing());

        Loopback.login("demo@example.cl");
        // The same click is repeated after logging in. The test waits for the screen to finish
        // before it reads the toast.
        contacto.findViewById(R.id.button_send).performClick();
        Loopback.await(contacto::isFinishing);
        assertEquals("Mensaje enviado", ShadowToast.getTextOfLatestToast());
    }
}
