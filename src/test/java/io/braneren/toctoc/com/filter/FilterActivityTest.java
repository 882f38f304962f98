/*
 * Drives FilterActivity through Robolectric in two modes. In the search mode the screen is opened
 * from MainActivity's filter button and its choices are saved into the static
 * FilterActivity.__filtro_busqueda__. The test then checks that a reopened screen shows them again
 * and that MainActivity's resume toast summarises them. In the publish mode the screen is
 * configured by intent extras and hands a JSON-encoded FiltroBusqueda to
 * PublicarDatosEspecificosActivity. Both tests share static state, the stored filter and
 * MainActivity.refreshWhenback, so setUp resets it before each run.
 */
package io.braneren.toctoc.com.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Switch;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import io.braneren.toctoc.com.Loopback;
import io.braneren.toctoc.com.R;
import io.braneren.toctoc.com.main.MainActivity;
import io.braneren.toctoc.com.models.FiltroBusqueda;
import io.braneren.toctoc.com.publicar.PublicarDatosEspecificosActivity;

@RunWith(RobolectricTestRunner.class)
public class FilterActivityTest {

    @Before
    public void setUp() {
        Loopback.start();
        // Static state outlives a test. Clearing the stored filter makes the screen open with its
        // defaults, so one click on each of the four kind switches turns every kind off.
        FilterActivity.__filtro_busqueda__ = null;
        // The static flag is reset so that the refused save can be shown to leave it false in this
        // run, rather than inheriting a true value from an earlier test.
        MainActivity.refreshWhenback = false;
    }

    @After
    public void tearDown() {
        // Pairs with Loopback.start() in setUp, so each test starts its own Loopback.
        Loopback.stop();
    }

    /** The filter's choices are stored and shown again; all kinds off is refused; finishing refreshes the map. */
    @Test
    public void filterIsStoredAndRefreshesTheMap() {
        ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
        // Waits for the toast that ends the main screen's startup search before the filter is
        // opened.
        Loopback.await(() -> ShadowToast.getLatestToast() != null);
        // The click handler is called directly with a null view. The intent it starts is captured
        // next and reused later to reopen the filter.
        mc.get().onClickFilter(null);
        Intent open = shadowOf(mc.get()).getNextStartedActivity();
        FilterActivity f = Robolectric.buildActivity(FilterActivity.class, open).setup().get();

        // Each switch is clicked once, toggling all four property kinds off.
        for (int id : new int[]{R.id.switch_arriedo, R.id.switch_usado_en_venta, R.id.switch_nuevo_en_venta, R.id.switch_no_a_la_venta}) {
            f.findViewById(id).performClick();
        }
        // Saving with no kind selected is refused. A toast explains why, the screen stays open and
        // no map refresh is requested.
        f.findViewById(R.id.buttonFilter).performClick();
        assertEquals("Debes seleccionar al menos un tipo de propiedad", ShadowToast.getTextOfLatestToast());
        assertFalse(f.isFinishing());
        assertFalse(MainActivity.refreshWhenback);

        // Turning the two sale kinds back on is enough to make the filter valid again.
        f.findViewById(R.id.switch_usado_en_venta).performClick();
        f.findViewById(R.id.switch_nuevo_en_venta).performClick();
        ((EditText) f.findViewById(R.id.editFilterDesde)).setText("1000");
        ((EditText) f.findViewById(R.id.editFilterHasta)).setText("9000");
        ((EditText) f.findViewById(R.id.editFilterMin)).setText("50");
        ((EditText) f.findViewById(R.id.editFilterMax)).setText("200");
        // Checks one button in each segmented group: pesos currency, three bedrooms, two bathrooms
        // and the apartment property type.
        for (int id : new int[]{R.id.buttonFilterPesos, R.id.buttonDorm3, R.id.buttonBath2, R.id.buttonFilterDepto}) {
            f.findViewById(id).performClick();
        }
        // This save is accepted, so the activity finishes.
        f.findViewById(R.id.buttonFilter).performClick();
        assertTrue(f.isFinishing());

        FiltroBusqueda s = FilterActivity.getFiltroBusqueda();
        assertTrue(s.getUsadoEnVenta() && s.getNuevoEnVenta() && !s.getArriendo() && !s.getNoEnVenta());
        // The typed prices and surfaces are stored unchanged, in the order from, to, minimum and
        // maximum.
        assertEquals("1000 9000 50 200", s.PrecioDesde + " " + s.PrecioHasta + " " + s.SuperficieDesde + " " + s.SuperficieHasta);
        // The radio choices are stored as numbers: pesos as IdMoneda 1, buttonDorm3 as 3 bedrooms,
        // buttonBath2 as 2 bathrooms, and the apartment button as IdTipoPropiedad 2.
        assertEquals("1 3 2 2", s.IdMoneda + " " + s.CantidadDormitoriosDesde + " " + s.CantidadBanosDesde + " " + s.IdTipoPropiedad);

        // A new FilterActivity built from the same intent fills its widgets from the stored
        // filter. It therefore shows the choices just saved, not the defaults.
        FilterActivity again = Robolectric.buildActivity(FilterActivity.class, open).setup().get();
        assertTrue(((Switch) again.findViewById(R.id.switch_nuevo_en_venta)).isChecked());
        assertFalse(((Switch) again.findViewById(R.id.switch_arriedo)).isChecked());
        assertEquals("9000", ((EditText) again.findViewById(R.id.editFilterHasta)).getText().toString());
        assertEquals("50", ((EditText) again.findViewById(R.id.editFilterMin)).getText().toString());
        assertEquals(R.id.buttonFilterPesos, ((RadioGroup) again.findViewById(R.id.segmentedCurrency)).getCheckedRadioButtonId());
        assertEquals(R.id.buttonDorm3, ((RadioGroup) again.findViewById(R.id.segmentedDorms)).getCheckedRadioButtonId());
        assertEquals(R.id.buttonBath2, ((RadioGroup) again.findViewById(R.id.segmentedBaths)).getCheckedRadioButtonId());
        assertEquals(R.id.buttonFilterDepto, ((RadioGroup) again.findViewById(R.id.segmentedTipoInmueble)).getCheckedRadioButtonId());

        // Clears old toasts so the await below can only see the toast posted by the search that
        // starts on resume.
        ShadowToast.reset();
        // Pausing and resuming MainActivity runs the refresh requested by the accepted save.
        mc.pause().resume();
        Loopback.await(() -> ShadowToast.getLatestToast() != null);
        // Only the end of the toast is compared, because it begins with the result count. The
        // kinds are listed new before used, regardless of the order in which they were clicked.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().endsWith(
                "\nBuscando en: Nuevo en venta | Usado en venta\nPrecio desde 1000 hasta 9000 Pesos"
                        + "\nSuperficie desde 50 hasta 200 M2\nDesde 3 Dormitorios\nDesde 2 Baños"));
    }

    /** Rule: publishing needs exactly one of sale / rent, hands the filter on and never stores it. */
    @Test
    public void publishNeedsOneOperationAndIsNotStored() {
        // Opens the screen in publish mode. SELECTED carries the chosen property as JSON,
        // including its land area, bedroom count and bathroom count.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), FilterActivity.class)
                .putExtra("TYPE", FilterActivity.TYPE_PUBLISH).putExtra("SHOW", FilterActivity.SHOW_PUBLISH)
                .putExtra("NEXT", FilterActivity.NEXT_PUBLISH3)
                .putExtra("SELECTED", "{\"IdTipoPropiedad\":1,\"MetrosConstruccion\":120,\"MetrosTerreno\":300,"
                        + "\"MetrosTerraza\":0,\"CantidadBaños\":0,\"CantidadDormitorios\":4}");
        FilterActivity f = Robolectric.buildActivity(FilterActivity.class, i).setup().get();

        // With the operation switches as the publish screen sets them, saving breaks the
        // one-operation rule. A toast appears and no next screen starts.
        f.findViewById(R.id.buttonFilter).performClick();
        assertEquals("Debes seleccionar sólo un tipo de operación", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(f).getNextStartedActivity());

        // After this click only the used-for-sale operation is left on, as checked below. The
        // typed sale price goes into the handed-on filter.
        f.findViewById(R.id.switch_arriedo).performClick();
        ((EditText) f.findViewById(R.id.precio_venta)).setText("3500");
        f.findViewById(R.id.buttonFilter).performClick();
        Intent next = shadowOf(f).getNextStartedActivity();
        assertEquals(PublicarDatosEspecificosActivity.class.getName(), next.getComponent().getClassName());
        // The next screen receives the filter as a JSON string under PUBLISH_FILTER_KEY. Gson
        // decodes it back for inspection.
        FiltroBusqueda p = new Gson().fromJson(next.getStringExtra("PUBLISH_FILTER_KEY"), FiltroBusqueda.class);
        assertTrue(p.getUsadoEnVenta() && !p.getArriendo());
        // PrecioVenta comes from the typed 3500 and TerrenoM2 from MetrosTerreno 300. The bedroom
        // count 4 is copied, but a bathroom count of 0 is handed on as 1.
        assertEquals("3500 300 4 1", p.PrecioVenta + " " + p.TerrenoM2 + " " + p.CantidadDormitoriosDesde + " " + p.CantidadBanosDesde);
        // In publish mode the static search filter is never written, so the map's search filter is
        // left untouched.
        assertNull(FilterActivity.__filtro_busqueda__);

        // Eight bedrooms and ten bathrooms check the last buttons.
        i.putExtra("SELECTED", "{\"IdTipoPropiedad\":1,\"MetrosConstruccion\":300,\"MetrosTerreno\":900,"
                + "\"MetrosTerraza\":0,\"CantidadBaños\":10,\"CantidadDormitorios\":8}");
        // The same intent object is reused with its SELECTED extra overwritten, then a new
        // activity is built from it.
        f = Robolectric.buildActivity(FilterActivity.class, i).setup().get();
        assertEquals(R.id.buttonDorm7, ((RadioGroup) f.findViewById(R.id.segmentedDorms)).getCheckedRadioButtonId());
        assertEquals(R.id.buttonBath7, ((RadioGroup) f.findViewById(R.id.segmentedBaths)).getCheckedRadioButtonId());
    }
}
