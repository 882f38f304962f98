/*
 * Follows a new project (1001) from its Roja detail screen to floor plans, a quote and Mis
 * Cotizaciones. The plans screen is built from the intent the detail screen started, so the
 * project JSON under SELECTED_PROPERTY reaches it; one test rewrites that JSON first to control
 * which units have images. Two spinners drive the plans screen: spinnerA picks a programme and
 * resets spinnerB to that programme's first unit. The quote button needs a logged-in user with
 * complete data before it starts PropiedadRojaInfoActivity.
 */
package io.braneren.toctoc.com.properties;

import static io.braneren.toctoc.com.properties.PropiedadVerdeActivityTest.button;
import static io.braneren.toctoc.com.properties.PropiedadVerdeActivityTest.open;
import static io.braneren.toctoc.com.properties.PropiedadVerdeActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.daimajia.slider.library.SliderLayout;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import io.braneren.toctoc.com.Loopback;
import io.braneren.toctoc.com.R;
import io.braneren.toctoc.com.landing.LoginActivity;
import io.braneren.toctoc.com.models.BuscarPropiedad;
import io.braneren.toctoc.com.models.PropiedadListada;
import io.braneren.toctoc.com.mypanel.MyCotizacionesActivity;
import io.braneren.toctoc.com.settings.ProfileActivity;

@RunWith(RobolectricTestRunner.class)
public class PropiedadRojaActivityTest {

    @Before public void setUp() { Loopback.start(); }
    @After public void tearDown() { Loopback.stop(); }

    /** From the project 1001 to its floor plans, for the user stored now. */
    static PropiedadRojaPlantasActivity plantas() {
        PropiedadRojaActivity roja = open(PropiedadRojaActivity.class, 1001);
        // With no stored user this click starts LoginActivity instead and the class assertion
        // below fails, so callers log in first.
        button(roja, "Ver plantas y cotizar").performClick();
        Intent next = shadowOf(roja).getNextStartedActivity();
        assertEquals(PropiedadRojaPlantasActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(PropiedadRojaPlantasActivity.class, next).setup().get();
    }

    /** Project → plans → pick programme and unit → quote → the unit's quote screen → Mis Cotizaciones. */
    @Test
    public void newProjectQuoteShowsUnitAndIsListed() {
        Loopback.login("demo@example.cl");
        PropiedadRojaActivity roja = open(PropiedadRojaActivity.class, 1001);
        assertEquals("Edificio Parque Montt", text(roja, R.id.textpropiedad_title));
        assertEquals("Desde UF 3.500", text(roja, R.id.textpropiedad_precio_uf));
        assertTrue(text(roja, R.id.textpropiedad_detalle).contains("Desde: 2 dormitorios · 62 m²"));
        // The sales-room text and the dial intent show the same phone number.
        assertTrue(text(roja, R.id.textpropiedad_saladeventas).contains("Fono:+56 2 2222 3333"));
        button(roja, "Llamar").performClick();
        assertEquals("tel:+56 2 2222 3333", shadowOf(roja).getNextStartedActivity().getDataString());

        PropiedadRojaPlantasActivity plantas = plantas();
        // Before any pick, the unit spinner shows 101, the first unit of the first programme.
        assertEquals("101", text(plantas, R.id.spinnerB));
        plantas.findViewById(R.id.spinnerA).performClick();
        // Each spinner opens an AlertDialog list. Item 1 picks the second programme, and spinnerB
        // follows with its first unit, 301.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("3 dormitorios, 2 baños", text(plantas, R.id.spinnerA));
        assertEquals("301", text(plantas, R.id.spinnerB));
        plantas.findViewById(R.id.spinnerB).performClick();
        // Picking item 0 keeps 301, so the quote is for that unit.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

        plantas.findViewById(R.id.button_plantas).performClick();
        Intent[] info = new Intent[1];
        // getNextStartedActivity removes the intent, so the lambda keeps it in a one-element array
        // while the test waits for the next activity.
        Loopback.await(() -> (info[0] = shadowOf(plantas).getNextStartedActivity()) != null);
        assertEquals(PropiedadRojaInfoActivity.class.getName(), info[0].getComponent().getClassName());
        PropiedadRojaInfoActivity cotizacion = Robolectric.buildActivity(PropiedadRojaInfoActivity.class, info[0]).setup().get();
        assertEquals("Planta: Depto 301", text(cotizacion, R.id.Propiedades_Nombre));
        assertEquals("Piso: 3", text(cotizacion, R.id.Propiedades_NumeroPiso));
        assertEquals("Precio Referencia UF: 5.200", text(cotizacion, R.id.Propiedad_PrecioDespliegue));
        // 3640 is 70% of the 5.200 reference price (5200 × 0.7 = 3640).
        assertEquals("UF 3640", text(cotizacion, R.id.creditAmount70));

        MyCotizacionesActivity panel = Robolectric.buildActivity(MyCotizacionesActivity.class).setup().get();
        ListView list = (ListView) panel.findViewById(R.id.panel_listview);
        // The test waits until Mis Cotizaciones lists two quotes. The first one is for Depto 301,
        // the unit just quoted.
        Loopback.await(() -> list.getAdapter().getCount() == 2);
        assertEquals("Depto 301 · 3D 2B · 84 m²", ((PropiedadListada) list.getAdapter().getItem(0)).DatosPlanta);
    }

    /** Plans follow each pick: units of the first programme at once, a unit's own slides, a programme's plan instead of
     *  the slider, and a unit with no plans is shown, picked and quoted. */
    @Test
    public void plansFollowThePickedUnit() {
        Loopback.login("demo@example.cl");
        PropiedadRojaActivity roja = open(PropiedadRojaActivity.class, 1001);
        button(roja, "Ver plantas y cotizar").performClick();
        Intent next = shadowOf(roja).getNextStartedActivity();
        // The project JSON is read back, given images per unit, and written into the same extra
        // before the plans screen is built. Programme 1's unit 301 gets an empty image array.
        BuscarPropiedad p = new Gson().fromJson(next.getStringExtra(BasePropiedadActivity.SELECTED_PROPERTY), BuscarPropiedad.class);
        p.Propiedad.Programas[0].Propiedades[0].Imagenes = new String[] {"a101.jpg", "a101b.jpg"};
        p.Propiedad.Programas[0].Propiedades[1].Imagenes = new String[] {"a201.jpg", "a201b.jpg"};
        p.Propiedad.Programas[1].Propiedades[0].Imagenes = new String[0];
        next.putExtra(BasePropiedadActivity.SELECTED_PROPERTY, new Gson().toJson(p));
        PropiedadRojaPlantasActivity plantas = Robolectric.buildActivity(PropiedadRojaPlantasActivity.class, next).setup().get();

        plantas.findViewById(R.id.spinnerB).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // Picking the second unit, 201, switches the slider to that unit's own first image.
        assertEquals("201", text(plantas, R.id.spinnerB));
        assertTrue(((SliderLayout) plantas.findViewById(R.id.slider)).getCurrentSlider().getUrl().endsWith("/a201.jpg"));

        plantas.findViewById(R.id.spinnerA).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("301", text(plantas, R.id.spinnerB));
        // Unit 301 has no images, so the programme's plan image is shown and the slider is hidden.
        assertEquals(View.VISIBLE, plantas.findViewById(R.id.image_plantas).getVisibility());
        assertEquals(View.GONE, plantas.findViewById(R.id.slider_plantas).getVisibility());
        plantas.findViewById(R.id.button_plantas).performClick();
        Intent[] info = new Intent[1];
        Loopback.await(() -> (info[0] = shadowOf(plantas).getNextStartedActivity()) != null);
        // The quote intent carries the unit's identifier "1001-B301" under PROPERTY_IDENTIFICADOR.
        assertEquals("1001-B301", info[0].getStringExtra(PropiedadRojaPlantasActivity.PROPERTY_IDENTIFICADOR));
        plantas.findViewById(R.id.spinnerB).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Picking 301 again through spinnerB keeps the plan image and does not bring the slider
        // back.
        assertEquals(View.VISIBLE, plantas.findViewById(R.id.image_plantas).getVisibility());
    }

    /** The gates on the way: no user → log in first; a user without RUT and phone → the dialog leads to the profile. */
    @Test
    public void quoteGates() {
        PropiedadRojaActivity roja = open(PropiedadRojaActivity.class, 1001);
        button(roja, "Ver plantas y cotizar").performClick();
        // With no user, the first click already starts LoginActivity with justFinish, and the
        // plans screen is never reached.
        Intent login = shadowOf(roja).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("justFinish", false));

        // This user lacks the data a quote needs, so the plans button only shows a dialog and
        // starts nothing.
        Loopback.login("tomas@example.cl");
        PropiedadRojaPlantasActivity plantas = plantas();
        plantas.findViewById(R.id.button_plantas).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(plantas).getNextStartedActivity());
        // The dialog's btn_registro leads to ProfileActivity.
        dialog.findViewById(R.id.btn_registro).performClick();
        assertEquals(ProfileActivity.class.getName(), shadowOf(plantas).getNextStartedActivity().getComponent().getClassName());
    }
}
