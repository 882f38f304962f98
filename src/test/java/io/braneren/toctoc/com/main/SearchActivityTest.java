/*
 * Drives the address search screen end to end under Robolectric: tests open MainActivity or
 * SearchActivity, type text into the search field, wait on the first list row, pick it and check
 * the result intent or the screen it starts. Geocoding requests go to the address held in the
 * "geocoding.base" system property. Two tests point that property at a local ServerSocket and
 * reply by hand through answer(), so they decide when an answer arrives. setUp runs tearDown
 * first, so each test starts from the default filter, a cleared custom-filter flag and a freshly
 * started Loopback.
 */
package io.braneren.toctoc.com.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import io.braneren.toctoc.com.Loopback;
import io.braneren.toctoc.com.R;
import io.braneren.toctoc.com.filter.FilterActivity;
import io.braneren.toctoc.com.main.popup.PreviewFragment;
import io.braneren.toctoc.com.models.BuscarDireccion;
import io.braneren.toctoc.com.models.FiltroBusqueda;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Before
    public void setUp() {
        // Running tearDown first stops any Loopback still running and resets the static filter
        // state, in case an earlier test in the same JVM left them changed.
        tearDown();
        Loopback.start();
    }

    /** The stored filter and the custom-filter flag are process-wide: back to their defaults. */
    @After
    public void tearDown() {
        Loopback.stop();
        // Four true flags are the filter every other test starts from; the buy and rent flows
        // check the flags they change against this.
        FilterActivity.resetFiltroBusqueda(true, true, true, true);
        MapFragment.useCustomFilter = false;
    }

    /** Typing lists labelled places; a pick returns it and the map moves there and selects the nearest property. */
    @Test
    public void addressSearchMovesTheMapAndSelectsTheNearestProperty() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Loopback.await(() -> ShadowToast.getLatestToast() != null);
        main.onClickSearch(null);
        // The same started intent builds the search screen and later carries its result back
        // through receiveResult, so the result is matched to the request that MainActivity made.
        Intent started = shadowOf(main).getNextStartedActivity();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, started).setup().get();
        ListView list = (ListView) search.findViewById(R.id.search_listview);

        // A text with no match lists the plain string "No hay resultados" as the first item rather
        // than a Direccion row; text() gives null for that row, so the wait reads getItem(0)
        // directly.
        type(search, "xyz");
        Loopback.await(() -> "No hay resultados".equals(list.getAdapter().getItem(0)));
        String[][] cases = {{"Callao", "Calle"}, {"Providencia", "Comuna"}, {"Metropolitana", "Región"},
                {"Nueva Providencia 1860 Providencia", "Dirección"}};
        // Each text is typed in turn, and the loop waits until the first row's type label matches,
        // covering a street, a commune, a region and a full address. The last text leaves the
        // address row in the list for the checks below.
        for (String[] c : cases) {
            type(search, c[0]);
            Loopback.await(() -> c[1].equals(text(list, R.id.type_search)));
        }
        // The address row splits the place: the title holds street and number, and the subtitle
        // keeps the commune with its leading space.
        assertEquals("Nueva Providencia 1860", text(list, R.id.title_search));
        assertEquals(" Providencia", text(list, R.id.subtitle_search));

        // Picking position 0 must finish the search with RESULT_OK and put the full formatted
        // address in the "search" extra.
        list.performItemClick(null, 0, 0);
        assertTrue(search.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        Intent picked = shadowOf(search).getResultIntent();
        assertEquals("Nueva Providencia 1860, Providencia, Región Metropolitana, Chile", picked.getStringExtra("search"));

        // Delivering the pick to MainActivity moves the map and opens the nearest property's card.
        // Its id "-33.4255:-70.611" joins latitude and longitude with a colon, and the camera must
        // sit at zoom 18 within 0.01 and at that latitude within 0.0005.
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, picked);
        Loopback.await(() -> main.currentPopup instanceof PreviewFragment);
        assertEquals("-33.4255:-70.611", main.currentPopup.getArguments().getString("__BR_ID__"));
        assertEquals(18f, main.getMapFragment().map.getCameraPosition().zoom, 0.01);
        assertEquals(-33.4255, main.getMapFragment().map.getCameraPosition().target.latitude, 0.0005);
        // The main search box gets only the row title, not the full address.
        assertEquals("Nueva Providencia 1860", ((EditText) main.findViewById(R.id.editText)).getText().toString());

        // A place with no properties hides the old place's card.
        main.onClickSearch(null);
        started = shadowOf(main).getNextStartedActivity();
        SearchActivity vina = Robolectric.buildActivity(SearchActivity.class, started).setup().get();
        ListView vinaList = (ListView) vina.findViewById(R.id.search_listview);
        type(vina, "Viña del Mar");
        Loopback.await(() -> "Comuna".equals(text(vinaList, R.id.type_search)));
        vinaList.performItemClick(null, 0, 0);
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, shadowOf(vina).getResultIntent());
        // The old card is gone once currentPopup is back to null.
        Loopback.await(() -> main.currentPopup == null);
    }

    /** "Comprar" and "Arrendar" go through the search and the buy / rent filter to the map with that filter. */
    @Test
    public void buyAndRentGuidedFlowsReachTheMapWithTheirFilter() {
        // Each row holds the guided-flow button id, the title FilterActivity must show, the four
        // flags in the order nuevoEnVenta, usadoEnVenta, arriendo, noEnVenta, and the end of the
        // toast the map raises.
        Object[][] flows = {{R.id.button_flujoguiado_comprar, "Comprar", "true true false false", "Nuevo en venta | Usado en venta"},
                {R.id.button_flujoguiado_arrendar, "Arrendar", "false false true false", "Arriendo"}};
        for (Object[] flow : flows) {
            // A fresh MainActivity for each flow; its opening popup holds the guided-flow buttons.
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            main.currentPopup.getView().findViewById((Integer) flow[0]).performClick();
            SearchActivity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
            ListView list = (ListView) search.findViewById(R.id.search_listview);
            type(search, "Providencia");
            Loopback.await(() -> "Comuna".equals(text(list, R.id.type_search)));
            list.performItemClick(null, 0, 0);

            // In these flows a pick does not return a result: the search screen starts
            // FilterActivity, taken here from its next started activity.
            FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, shadowOf(search).getNextStartedActivity()).setup().get();
            assertEquals(flow[1], filter.getTitle().toString());
            // buttonFilter starts MainActivity with the place in "search" and the filter as JSON
            // in "filter", which Gson decodes so that its flags can be compared.
            filter.findViewById(R.id.buttonFilter).performClick();
            Intent back = shadowOf(filter).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
            assertEquals("Providencia, Región Metropolitana, Chile", back.getStringExtra("search"));
            FiltroBusqueda f = new Gson().fromJson(back.getStringExtra("filter"), FiltroBusqueda.class);
            assertEquals(flow[2], f.getNuevoEnVenta() + " " + f.getUsadoEnVenta() + " " + f.getArriendo() + " " + f.getNoEnVenta());

            // Clearing earlier toasts makes the wait below see only the toast raised by this new
            // map.
            ShadowToast.reset();
            MainActivity map = Robolectric.buildActivity(MainActivity.class, back).setup().get();
            assertNull(map.currentPopup);
            assertEquals("Providencia", ((EditText) map.findViewById(R.id.editText)).getText().toString());
            Loopback.await(() -> ShadowToast.getLatestToast() != null);
            assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().endsWith("Buscando en: " + flow[3]));
        }
    }

    /** "Encuentra tu casa": a pick opens the map on that place with only the homes not for sale. */
    @Test
    public void findYourHouseFlowShowsHomesNotForSale() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.currentPopup.getView().findViewById(R.id.button_flujoguiado_encuentra).performClick();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = (ListView) search.findViewById(R.id.search_listview);
        type(search, "Providencia");
        Loopback.await(() -> "Comuna".equals(text(list, R.id.type_search)));
        list.performItemClick(null, 0, 0);

        // This flow skips FilterActivity: the search screen starts MainActivity itself.
        Intent back = shadowOf(search).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        ShadowToast.reset();
        Robolectric.buildActivity(MainActivity.class, back).setup();
        Loopback.await(() -> ShadowToast.getLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().endsWith("Buscando en: No en venta"));
    }

    /** Rule: the answer for an older text arriving after a newer one is shown is ignored, with or without places. */
    @Test
    public void lateAnswerForOlderTextIsIgnored() throws Exception {
        // Three late answers, one with a place, one OK with an empty list, and one ZERO_RESULTS;
        // each one must be dropped.
        String[] lateBodies = {"{\"status\":\"OK\",\"results\":[{\"formatted_address\":\"Callao, Las Condes, Chile\",\"types\":[\"route\"]}]}",
                "{\"status\":\"OK\",\"results\":[]}", "{\"status\":\"ZERO_RESULTS\",\"results\":[]}"};
        for (String body : lateBodies) {
            Intent intent = new Intent().putExtra("next", SearchActivity.NEXT_MAP);
            SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
            ListView list = (ListView) search.findViewById(R.id.search_listview);
            ShadowLog.clear();
            // The Callao request goes to a socket that does not reply yet. idle() runs the main
            // looper's queued work so that request goes out before the base is switched back to
            // the Loopback server for Providencia. answer() releases the Callao reply only after
            // Providencia's row shows, so it arrives out of order.
            try (ServerSocket late = new ServerSocket(0)) {
                System.setProperty("geocoding.base", "http://127.0.0.1:" + late.getLocalPort());
                type(search, "Callao");
                shadowOf(Looper.getMainLooper()).idle();
                System.setProperty("geocoding.base", Loopback.server.baseUrl());
                type(search, "Providencia");
                Loopback.await(() -> "Comuna".equals(text(list, R.id.type_search)));
                answer(late, body);
            }
            // Two "final" log lines under the SEARCH tag mean both requests have ended, so the
            // late answer was handled before the row is read again.
            Loopback.await(() -> ShadowLog.getLogsForTag("SEARCH").stream().filter(l -> l.msg.equals("final")).count() == 2);
            assertEquals("Providencia", text(list, R.id.title_search));
            assertEquals("Comuna", text(list, R.id.type_search));
        }
    }

    /** A place Google gives no types is listed with no type label and can be picked. */
    @Test
    public void placeWithoutTypesCanBePicked() throws Exception {
        // With NEXT_MAP in "next", a pick ends the screen with a result instead of starting
        // another screen.
        Intent intent = new Intent().putExtra("next", SearchActivity.NEXT_MAP);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        ListView list = (ListView) search.findViewById(R.id.search_listview);
        try (ServerSocket google = new ServerSocket(0)) {
            System.setProperty("geocoding.base", "http://127.0.0.1:" + google.getLocalPort());
            type(search, "Cerro San Cristobal");
            shadowOf(Looper.getMainLooper()).idle();
            answer(google, "{\"status\":\"OK\",\"results\":[{\"formatted_address\":\"Cerro San Cristobal, Providencia, Chile\",\"types\":[],"
                    + "\"geometry\":{\"location\":{\"lat\":-33.42,\"lng\":-70.63},\"viewport\":{\"northeast\":{\"lat\":-33.41,\"lng\":-70.62},"
                    + "\"southwest\":{\"lat\":-33.43,\"lng\":-70.64}}}}]}");
        }
        // An empty types array gives an empty label rather than null; text() returns null only
        // when no Direccion row is listed.
        Loopback.await(() -> "".equals(text(list, R.id.type_search)));
        list.performItemClick(null, 0, 0);
        assertTrue(search.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        assertEquals("", shadowOf(search).getResultIntent().getStringExtra("type"));
    }

    /** Answers the one request waiting on server with a geocoding body. */
    static void answer(ServerSocket server, String body) throws Exception {
        // Reads request lines up to the blank line that ends the headers; a GET has no body to
        // read.
        try (Socket s = server.accept()) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            while (!in.readLine().isEmpty()) { }
            OutputStream out = s.getOutputStream();
            // Content-Length is the body's char count, which equals its UTF-8 byte count because
            // every body sent here is ASCII; Connection: close matches the socket being closed
            // when the try block ends.
            out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nContent-Length: " + body.length()
                    + "\r\nConnection: close\r\n\r\n" + body).getBytes(StandardCharsets.UTF_8));
            out.flush();
        }
    }

    /**
     * Setting the text starts a search just as typing would.
     */
    static void type(Activity a, String text) {
        ((EditText) a.findViewById(R.id.edittext_search)).setText(text);
    }

    /** A view's text in the list's first row, or null while no place is listed. */
    static String text(ListView list, int id) {
        // Covers both an empty list and the "No hay resultados" string row, so a wait on a label
        // stays false until a place is listed.
        if (list.getAdapter().getCount() == 0 || !(list.getAdapter().getItem(0) instanceof BuscarDireccion.Direccion)) {
            return null;
        }
        // With no recycled view, getView builds a new row from the current first item.
        View row = list.getAdapter().getView(0, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
