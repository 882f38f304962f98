/*
 * Tests the three user panel lists against Loopback's data after a demo login: which rows are
 * shown, which property screen a tap opens, and how rows sort. open() builds a screen and waits
 * until its list adapter becomes a SortableAdapter, which is taken as the end of loading. title()
 * renders a row to read its title, and click() taps a row and waits for the intent it starts.
 * Sorting is driven through the Ordenar menu and SortActivity's result, and through sort(), which
 * calls onActivityResult directly with 0x4221 and the label in "option".
 */
package io.braneren.toctoc.com.mypanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;

import io.braneren.toctoc.com.Loopback;
import io.braneren.toctoc.com.R;
import io.braneren.toctoc.com.filter.SortableAdapter;
import io.braneren.toctoc.com.models.PropiedadListada;
import io.braneren.toctoc.com.properties.PropiedadAmarillaActivity;
import io.braneren.toctoc.com.properties.PropiedadBlancaActivity;
import io.braneren.toctoc.com.properties.PropiedadRojaActivity;
import io.braneren.toctoc.com.properties.PropiedadVerdeActivity;

/** Mis Cotizaciones, Mis Publicaciones and Mis Valorizaciones and their sorting. */
@RunWith(RobolectricTestRunner.class)
public class PanelListsTest {

    @Before
    public void setUp() {
        Loopback.start();
        Loopback.login("demo@example.cl");
    }

    @After
    public void tearDown() {
        Loopback.stop();
    }

    @Test
    public void panelListsShowTheUsersRowsAndOpenTheirScreens() {
        MyCotizacionesActivity quotes = open(MyCotizacionesActivity.class);
        assertEquals(1, list(quotes).getCount());
        assertEquals("Manuel Montt 1250", title(quotes, 0));
        // The only quote opens the red property screen with its property id in __PROPERTY_ID__.
        Intent roja = click(quotes, 0);
        assertEquals(PropiedadRojaActivity.class.getName(), roja.getComponent().getClassName());
        assertEquals(1001, roja.getIntExtra("__PROPERTY_ID__", 0));

        // Published only, newest first: 510 then 520; the unpublished 502 is left out.
        MyPublicationsActivity pubs = open(MyPublicationsActivity.class);
        assertEquals(2, list(pubs).getCount());
        assertEquals("Callao 3250", title(pubs, 0));
        assertEquals("Pedro de Valdivia 555", title(pubs, 1));
        assertBlanca(click(pubs, 0), 510);

        MyValuationsActivity vals = open(MyValuationsActivity.class);
        assertEquals("Marchant Pereira 350", title(vals, 0));
        assertBlanca(click(vals, 0), 501);
    }

    @Test
    public void rowRoutingFollowsOperationStateAndIdPrecedence() {
        MyPublicationsActivity pubs = open(MyPublicationsActivity.class);
        // Rows in order: a rental (op 2) opens the yellow screen with IdPropiedad 1003; a sale in
        // state 2 opens the green screen using Id 1002 over IdPropiedad 7; a sale in state 1 with
        // only IdBienRaiz opens the white screen with 501.
        pubs.propiedades = new PropiedadListada[]{
                row(2.0, null, null, 1003, 503), row(1.0, 2.0, 1002.0, 7, null), row(1.0, 1.0, null, null, 501)};
        Intent amarilla = click(pubs, 0);
        assertEquals(PropiedadAmarillaActivity.class.getName(), amarilla.getComponent().getClassName());
        assertEquals(1003, amarilla.getIntExtra("__PROPERTY_ID__", 0));
        Intent verde = click(pubs, 1);
        assertEquals(PropiedadVerdeActivity.class.getName(), verde.getComponent().getClassName());
        assertEquals(1002, verde.getIntExtra("__PROPERTY_ID__", 0));
        assertBlanca(click(pubs, 2), 501);
    }

    @Test
    public void ordenarPicksALabelAndReordersTheRows() {
        MyPublicationsActivity pubs = open(MyPublicationsActivity.class);
        // RoboMenu lets the test fill the options menu without an action bar and look the item up
        // by title.
        RoboMenu menu = new RoboMenu(pubs);
        pubs.onCreateOptionsMenu(menu);
        pubs.onPrepareOptionsMenu(menu);
        MenuItem ordenar = null;
        for (int i = 0; i < menu.size(); i++) {
            if ("Ordenar".equals(menu.getItem(i).getTitle().toString())) ordenar = menu.getItem(i);
        }
        pubs.onOptionsItemSelected(ordenar);
        // Ordenar starts SortActivity for a result; the same intent builds SortActivity and
        // carries its result back.
        ShadowActivity.IntentForResult toSort = shadowOf(pubs).getNextStartedActivityForResult();
        SortActivity sort = Robolectric.buildActivity(SortActivity.class, toSort.intent).setup().get();
        ListView options = (ListView) sort.findViewById(R.id.listView);
        // Clicking the matching label finishes SortActivity with that label as its result.
        for (int i = 0; i < options.getCount(); i++) {
            if ("Precio Mayor a Menor".equals(options.getItemAtPosition(i))) shadowOf(options).performItemClick(i);
        }
        assertTrue(sort.isFinishing());
        shadowOf(pubs).receiveResult(toSort.intent, shadowOf(sort).getResultCode(), shadowOf(sort).getResultIntent());
        // Price high to low puts UF 12.000, Pedro de Valdivia 555, first.
        assertEquals("Pedro de Valdivia 555", title(pubs, 0));
    }

    @Test
    public void everySortLabelOrdersAndAChoiceBeforeTheLoadIsApplied() {
        // 510 "Callao 3250": UF 9.500, 160 m², 05-06-2015; 520 "Pedro de Valdivia 555": UF 12.000, 210 m², 02-06-2015.
        MyPublicationsActivity pubs = Robolectric.buildActivity(MyPublicationsActivity.class).create().get();
        sort(pubs, "Fecha de Publicación más antiguo a más nuevo"); // while the list is still loading
        Loopback.await(() -> list(pubs).getAdapter() instanceof SortableAdapter);
        // The choice made before loading still applies once the rows arrive: oldest first puts the
        // 02-06-2015 row on top.
        assertEquals("Pedro de Valdivia 555", title(pubs, 0));
        String[] labels = {"Fecha de Publicación más nuevo a más antiguo", "Superficie Mayor a Menor",
                "Precio Menor a Mayor", "Precio Mayor a Menor", "Supeficie Menor a Mayor"};
        for (int i = 0; i < labels.length; i++) {
            sort(pubs, labels[i]);
            // The first row alternates between the two rows: newest date, smallest price and
            // smallest area pick Callao 3250 at even indexes, and the opposite orders pick Pedro
            // de Valdivia 555.
            assertEquals(labels[i], i % 2 == 0 ? "Callao 3250" : "Pedro de Valdivia 555", title(pubs, 0));
        }
        // The same day: noon comes after the morning, the evening after noon.
        String[][] days = {{"05-06-2015 12:30", "05-06-2015 09:00", "Callao 3250"},
                {"05-06-2015 12:30", "05-06-2015 18:45", "Pedro de Valdivia 555"}};
        for (String[] d : days) {
            // Only the time differs, so the sort must read hours and minutes: 12:30 is newer than
            // 09:00, and 18:45 is newer than 12:30.
            for (PropiedadListada p : pubs.propiedades) p.FechaCreacion = p.IdBienRaiz == 510 ? d[0] : d[1];
            sort(pubs, "Fecha de Publicación más nuevo a más antiguo");
            assertEquals(d[2], title(pubs, 0));
        }
        // A row with no date, or one that cannot be read, sorts as the oldest.
        String[][] undated = {{null, "Fecha de Publicación más nuevo a más antiguo", "Callao 3250"},
                {"sin fecha", "Fecha de Publicación más antiguo a más nuevo", "Pedro de Valdivia 555"}};
        for (String[] u : undated) {
            // Callao keeps a valid date while the other row gets null, then an unreadable text.
            // Newest first with null keeps Callao on top; oldest first with the unreadable text
            // puts Pedro de Valdivia 555 on top as the oldest.
            for (PropiedadListada p : pubs.propiedades) p.FechaCreacion = p.IdBienRaiz == 510 ? "05-06-2015 12:30" : u[0];
            sort(pubs, u[1]);
            assertEquals(u[1], u[2], title(pubs, 0));
        }
    }

    private static void sort(BasePanelActivity a, String label) {
        // Delivers a label as SortActivity's result would arrive, without opening the menu.
        a.onActivityResult(0x4221, Activity.RESULT_OK, new Intent().putExtra("option", label));
    }

    /**
     * Builds a bare row with only the fields the routing reads; null means that id is absent.
     */
    private static PropiedadListada row(double op, Double estado, Double id, Integer idPropiedad, Integer idBienRaiz) {
        PropiedadListada p = new PropiedadListada();
        p.IdTipoOperacion = op;
        p.IdEstadoPropiedad = estado;
        p.Id = id;
        p.IdPropiedad = idPropiedad;
        p.IdBienRaiz = idBienRaiz;
        return p;
    }

    private static <T extends BasePanelActivity> T open(Class<T> screen) {
        T a = Robolectric.buildActivity(screen).setup().get();
        Loopback.await(() -> list(a).getAdapter() instanceof SortableAdapter);
        return a;
    }

    private static ListView list(Activity a) {
        return a.findViewById(R.id.panel_listview);
    }

    private static String title(Activity a, int position) {
        ListView lv = list(a);
        return ((TextView) lv.getAdapter().getView(position, null, lv).findViewById(R.id.lista_titulo)).getText().toString();
    }

    /** Taps a row and returns the screen it starts, waiting for BuscarBienRaiz where it is asked. */
    private static Intent click(Activity a, int position) {
        shadowOf(list(a)).performItemClick(position);
        // peek leaves the intent queued for getNextStartedActivity; screens that first look a
        // record up start later, so the wait is needed.
        Loopback.await(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    private static void assertBlanca(Intent intent, int idBienRaiz) {
        assertEquals(PropiedadBlancaActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(idBienRaiz, intent.getIntExtra("__BR_ID__", 0));
    }
}
