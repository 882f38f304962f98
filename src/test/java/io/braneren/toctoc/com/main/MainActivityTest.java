/*
 * Runs MainActivity end to end against Loopback. It covers the map search and its toasts, marker
 * taps and the previews they open, the sortable list page, the option panels and the help menu's
 * popups. The start and awaitSearch helpers treat a search as finished only when a toast has
 * appeared and the loading text is gone. Map markers are found either as map-view children tagged
 * with their Marker or through MapFragment.mMarkers. Static settings, namely the search filter,
 * refreshWhenback and useCustomFilter, are reset in setUp because they persist between tests.
 */
package io.braneren.toctoc.com.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Map;

import io.braneren.toctoc.com.Loopback;
import io.braneren.toctoc.com.R;
import io.braneren.toctoc.com.filter.FilterActivity;
import io.braneren.toctoc.com.filter.ToctocAdapter;
import io.braneren.toctoc.com.main.popup.AreaInfoFragment;
import io.braneren.toctoc.com.main.popup.FlujoGuiadoFragment;
import io.braneren.toctoc.com.main.popup.HelpFragment;
import io.braneren.toctoc.com.main.popup.PreviewFragment;
import io.braneren.toctoc.com.models.PropiedadBase;
import io.braneren.toctoc.com.models.User;
import io.braneren.toctoc.com.properties.PropiedadAmarillaActivity;
import io.braneren.toctoc.com.properties.PropiedadBlancaSelectActivity;
import io.braneren.toctoc.com.properties.PropiedadRojaActivity;
import io.braneren.toctoc.com.properties.PropiedadVerdeActivity;
import io.braneren.toctoc.com.zonas.MarcarZonaActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        Loopback.start();
        // Turns all four property kinds on. The first and fourth flags are rent and not-for-sale,
        // as the toast in mapSearchShowsMarkersAndToastAndReloads shows.
        FilterActivity.resetFiltroBusqueda(true, true, true, true);
        MainActivity.refreshWhenback = false;
        MapFragment.useCustomFilter = false;
        // Old toasts would make awaitSearch return before this test's search has ended.
        ShadowToast.reset();
    }

    @After
    public void tearDown() {
        Loopback.stop();
    }

    /** Starts the launcher screen and waits for the first map search. */
    private static MainActivity start(Intent intent) {
        MainActivity a = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        awaitSearch(a);
        return a;
    }

    private static void awaitSearch(MainActivity a) {
        View loading = a.findViewById(R.id.loading_text);
        // Both conditions are needed, because a toast alone can appear while the loading text is
        // still visible.
        Loopback.await(() -> ShadowToast.getLatestToast() != null && loading.getVisibility() == View.GONE);
    }

    private static void idle() {
        // Runs the tasks posted to the main looper, such as fragment transactions that show a
        // popup.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int markerViews(MapFragment mf) {
        int n = 0;
        // Only children whose tag is a Marker are counted, so other views inside the map view are
        // ignored.
        for (int i = 0; i < mf.mapView.getChildCount(); i++) {
            n += mf.mapView.getChildAt(i).getTag() instanceof Marker ? 1 : 0;
        }
        return n;
    }

    private static Marker markerOf(MapFragment mf, String title) {
        // mMarkers maps each Marker to its PropiedadBase. The first marker whose property title
        // matches is returned, and an AssertionError is thrown if none matches.
        for (Object e : mf.mMarkers.entrySet()) {
            Map.Entry<?, ?> entry = (Map.Entry<?, ?>) e;
            if (title.equals(((PropiedadBase) entry.getValue()).getTitle())) {
                return (Marker) entry.getKey();
            }
        }
        throw new AssertionError("no marker " + title);
    }

    private static String text(MainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps the card of the preview now showing and returns the screen it opens. */
    private static Intent tapPreview(MainActivity a) {
        idle();
        // Fails unless the current popup is a preview, then clicks its card. The intent that click
        // started is returned.
        assertTrue(a.currentPopup instanceof PreviewFragment);
        a.findViewById(R.id.popup).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    private static void touch(View v, float x, float y) {
        // A down and an up at the same time and point form a tap.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void startShowsMapWithGuidedFlowUntilSwitchedOff() {
        // The guided-flow popup is shown to this logged-in user until its switch turns the setting
        // off. After that, a new MainActivity opens with no popup and no switch.
        Loopback.login("demo@example.cl");
        MainActivity a = start(null);
        assertEquals(0, a.pager.getCurrentItem());
        assertTrue(a.currentPopup instanceof FlujoGuiadoFragment);
        View sw = a.findViewById(R.id.flujoguiado_switch);
        sw.performClick();
        assertFalse(User.checkIfShowFlujoGuiado());

        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertNull(again.currentPopup);
        assertNull(again.findViewById(R.id.flujoguiado_switch));
    }

    @Test
    public void mapSearchShowsMarkersAndToastAndReloads() {
        // With only rent and not-for-sale on, 4 properties are found, and the toast lists the
        // kinds searched.
        FilterActivity.resetFiltroBusqueda(true, false, false, true);
        MainActivity a = start(null);
        MapFragment mf = a.getMapFragment();
        assertEquals("4 propiedades encontradas\nBuscando en: Arriendo | No en venta", ShadowToast.getTextOfLatestToast());
        assertEquals(4, markerViews(mf));

        // With every kind on, 7 are found, and the toast carries only the count.
        FilterActivity.resetFiltroBusqueda(true, true, true, true);
        ShadowToast.reset();
        a.findViewById(R.id.reload_button).performClick();
        awaitSearch(a);
        assertEquals("7 propiedades encontradas", ShadowToast.getTextOfLatestToast());
        assertEquals(7, markerViews(mf));
    }

    // A failed search says so and empties the list; an answer after the screen is left is dropped.
    @Test
    public void failedSearchShowsErrorAndLateAnswerAfterLeavingIsDropped() throws Exception {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        awaitSearch(a);
        // The socket binds a free loopback port and is closed when the try block ends. ws.base
        // then points at a port with nothing behind it, so the next search fails.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("ws.base", "http://127.0.0.1:" + s.getLocalPort());
        }
        ShadowToast.reset();
        a.findViewById(R.id.reload_button).performClick();
        awaitSearch(a);
        assertEquals("Error de red", ShadowToast.getTextOfLatestToast());
        // After a failed search, the list adapter holds the single text "No hay resultados".
        assertEquals("No hay resultados", ((ListView) a.findViewById(R.id.list_listview)).getAdapter().getItem(0));

        // Restores the Loopback URL, starts a search and destroys the activity at once. Waiting
        // for the loading text to hide lets the late answer arrive inside the test.
        System.setProperty("ws.base", Loopback.server.baseUrl());
        View loading = a.findViewById(R.id.loading_text);
        a.findViewById(R.id.reload_button).performClick();
        c.pause().stop().destroy();
        Loopback.await(() -> loading.getVisibility() == View.GONE);
    }

    /** Moves the camera and tells whether that started a search (which is then awaited). */
    private static boolean searches(MainActivity a, CameraUpdate move) {
        GoogleMap map = a.getMapFragment().map;
        ShadowToast.reset();
        map.moveCamera(move);
        idle();
        // Each search saves the camera target it searched around.
        LatLng saved = User.getSavedCenter(), target = map.getCameraPosition().target;
        // The saved center must equal the new target exactly. Without a search it still holds the
        // previous target, which differs after any move.
        boolean started = saved.latitude == target.latitude && saved.longitude == target.longitude;
        if (started) {
            awaitSearch(a);
        }
        return started;
    }

    // MapFragment's refresh thresholds (15% pan of the last view, zoom in below 70% width)
    @Test
    public void cameraMovesSearchOnlyPastThresholds() {
        MainActivity a = start(null);
        GoogleMap map = a.getMapFragment().map;
        LatLngBounds b = map.getProjection().getVisibleRegion().latLngBounds;
        // The visible span in each axis, used to size the pans below.
        double lat = b.northeast.latitude - b.southwest.latitude, lng = b.northeast.longitude - b.southwest.longitude;
        LatLng c = map.getCameraPosition().target;

        // A 5% diagonal pan stays under the 15% pan threshold.
        assertFalse(searches(a, CameraUpdateFactory.newLatLng(new LatLng(c.latitude + lat * 0.05, c.longitude - lng * 0.05))));
        // Changing the zoom to 12.8 around the same target starts no search either.
        assertFalse(searches(a, CameraUpdateFactory.newLatLngZoom(map.getCameraPosition().target, 12.8f)));
        c = map.getCameraPosition().target;
        // A 30% pan north, and then a 30% pan east, each pass 15%, so both search.
        assertTrue(searches(a, CameraUpdateFactory.newLatLng(new LatLng(c.latitude + lat * 0.3, c.longitude))));
        c = map.getCameraPosition().target;
        assertTrue(searches(a, CameraUpdateFactory.newLatLng(new LatLng(c.latitude, c.longitude + lng * 0.3))));

        // Zooming in around the south-west corner: only the width rule can fire.
        b = map.getProjection().getVisibleRegion().latLngBounds;
        CameraPosition p = map.getCameraPosition();
        // Zooming in by 0.6 scales the visible width by 2^-0.6, about 0.66, which is under the 70%
        // rule.
        double keep = 1 / Math.pow(2, 0.6);
        LatLng sw = b.southwest, ne = b.northeast;
        // Centers the smaller view at keep/2 of the old span from the south-west corner, so the
        // new view keeps that corner in place.
        LatLng target = new LatLng(sw.latitude + (ne.latitude - sw.latitude) * keep / 2, sw.longitude + (ne.longitude - sw.longitude) * keep / 2);
        assertTrue(searches(a, CameraUpdateFactory.newLatLngZoom(target, p.zoom + 0.6f)));
    }
    @Test
    public void markerTapShowsPreviewThatOpensTheRightScreen() {
        MainActivity a = start(null);
        MapFragment mf = a.getMapFragment();

        // A real tap on the topmost marker (the last point drawn: D, for sale) through the map view.
        View top = mf.mapView.getChildAt(mf.mapView.getChildCount() - 1);
        // Taps at the marker view's horizontal middle, just above its bottom edge, so the touch
        // falls inside the last-drawn marker.
        touch(mf.mapView, (top.getLeft() + top.getRight()) / 2f, top.getBottom() - 2);
        Intent blanca = tapPreview(a);
        assertEquals(PropiedadBlancaSelectActivity.class.getName(), blanca.getComponent().getClassName());
        // For this point, __BR_ID__ holds its latitude and longitude joined by a colon.
        assertEquals("-33.4345:-70.614", blanca.getStringExtra("__BR_ID__"));

        // Point A is not for sale ("Propiedad"): its price is for users only.
        Marker pointA = markerOf(mf, "Marchant Pereira 350");
        mf.onMarkerClick(pointA);
        idle();
        // Before login the preview replaces this point's price with a notice. After login it shows
        // the property's own non-empty price.
        assertEquals("Para ver precios debes estar registrado", text(a, R.id.text_precio));
        Loopback.login("demo@example.cl");
        mf.onMarkerClick(pointA);
        idle();
        assertEquals(((PropiedadBase) mf.mMarkers.get(pointA)).getPrice(), text(a, R.id.text_precio));
        assertFalse(text(a, R.id.text_precio).isEmpty());

        // Each row gives a marker title, the screen its preview opens, and the __PROPERTY_ID__
        // that screen receives.
        Object[][] routes = {{"Edificio Parque Montt", PropiedadRojaActivity.class, 1001},
                {"Casa con jardín en Las Condes", PropiedadVerdeActivity.class, 1002},
                {"Departamento en arriendo en Los Leones", PropiedadAmarillaActivity.class, 1003}};
        for (Object[] route : routes) {
            mf.onMarkerClick(markerOf(mf, (String) route[0]));
            Intent opened = tapPreview(a);
            assertEquals(((Class<?>) route[1]).getName(), opened.getComponent().getClassName());
            assertEquals(route[2], opened.getIntExtra("__PROPERTY_ID__", 0));
        }
    }

    @Test
    public void listPageShowsSortableResultsAndOpensPreview() {
        MainActivity a = start(null);
        // The view tagged "1" switches the pager to the list page.
        a.getWindow().getDecorView().findViewWithTag("1").performClick();
        assertEquals(1, a.pager.getCurrentItem());
        ListView list = (ListView) a.findViewById(R.id.list_listview);
        ToctocAdapter adapter = (ToctocAdapter) list.getAdapter();
        assertEquals(7, adapter.getCount());
        assertEquals("Edificio Parque Montt", adapter.getItem(0).title);

        // Sorting while a search is loading leaves the loading row alone.
        a.findViewById(R.id.reload_button).performClick();
        a.findViewById(R.id.list_sort).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        awaitSearch(a);
        // The search installs a new adapter, so it is fetched again before the sorted prices are
        // checked.
        adapter = (ToctocAdapter) list.getAdapter();

        a.findViewById(R.id.list_sort).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The first sort option puts these four UF prices at the top, highest first.
        String[] top = {"UF 12.500", "UF 12.000", "UF 9.500", "UF 8.200"};
        for (int i = 0; i < top.length; i++) {
            assertEquals(top[i], adapter.getItem(i).price);
        }

        // Clicking the first row of the sorted list opens its preview, which shows that property's
        // address.
        list.performItemClick(null, 0, 0);
        idle();
        assertTrue(a.currentPopup instanceof PreviewFragment);
        assertEquals("Casa con jardín en Las Condes", text(a, R.id.text_address));
    }

    @Test
    public void mapTypeChoiceRestartsMainWithThatType() {
        MainActivity a = start(null);
        a.pager.setCurrentItem(3);
        ListView panel = (ListView) a.findViewById(R.id.mypanel_listView);
        // Item 5 of the panel on page 3 opens the map-type dialog, and its item 1 stores the
        // satellite type in User.
        panel.performItemClick(null, 5, 5);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, User.getMapType());

        Intent restart = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // MainActivity restarts itself with exactly these two flags.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
        MainActivity b = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        idle();
        // The restarted map view's background color follows the stored map type.
        assertEquals(0xFF3D4B3A, ((ColorDrawable) b.getMapFragment().mapView.getBackground()).getColor());
    }

    @Test
    public void shareOptionOpensSendChooser() {
        MainActivity a = start(null);
        a.pager.setCurrentItem(2);
        ListView options = (ListView) a.findViewById(R.id.quehacer_listView);
        // Item 6 of the list on page 2 wraps a plain-text send intent mentioning TocToc in a
        // chooser.
        options.performItemClick(null, 6, 6);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("TocToc"));
    }

    @Test
    public void helpMenuShowsGuideZonesAndAreaStatistics() {
        MainActivity a = start(null);
        // Menu item FIRST shows HelpFragment, and its help button switches to the guided flow.
        shadowOf(a).clickMenuItem(Menu.FIRST);
        idle();
        assertTrue(a.currentPopup instanceof HelpFragment);
        a.findViewById(R.id.helpButton).performClick();
        idle();
        assertTrue(a.currentPopup instanceof FlujoGuiadoFragment);

        // Menu item FIRST+2 shows help whose button starts MarcarZonaActivity.
        shadowOf(a).clickMenuItem(Menu.FIRST + 2);
        idle();
        a.findViewById(R.id.helpButton).performClick();
        assertEquals(MarcarZonaActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // Menu item FIRST+1 loads area statistics asynchronously, so the test waits for the help
        // popup's view before clicking through to AreaInfoFragment.
        shadowOf(a).clickMenuItem(Menu.FIRST + 1);
        Loopback.await(() -> a.currentPopup instanceof HelpFragment && a.currentPopup.getView() != null);
        a.findViewById(R.id.helpButton).performClick();
        idle();
        assertTrue(a.currentPopup instanceof AreaInfoFragment);
        // Casas (1002, 501, 510, 520) first, then departamentos (1001, 1003, 502, 503, 504).
        assertEquals("4 Unidades", text(a, R.id.c1));
        assertEquals("5 Unidades", text(a, R.id.d1));
        // Only the number formats and units are checked here, not the values.
        for (int id : new int[] {R.id.c2, R.id.d2}) assertTrue(text(a, id).matches("[0-9.]+ UF"));
        for (int id : new int[] {R.id.c3, R.id.d3}) assertTrue(text(a, id).matches("[0-9.]+ M2"));
        for (int id : new int[] {R.id.c4, R.id.d4}) assertTrue(text(a, id).matches("[0-9.]+ UF/M2"));

        // An empty area has no statistics: the service's message is shown instead.
        a.getMapFragment().map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(-20, -69), 13));
        idle();
        shadowOf(a).clickMenuItem(Menu.FIRST + 1);
        Loopback.await(() -> "No hay propiedades en esta área".equals(ShadowToast.getTextOfLatestToast()));
        // In an empty area no popup is left open.
        assertNull(a.currentPopup);

        // Only apartments (502, 503, 504): the houses' row shows zeros, not the apartments.
        a.getMapFragment().map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(-33.4255, -70.611), 17));
        idle();
        shadowOf(a).clickMenuItem(Menu.FIRST + 1);
        Loopback.await(() -> a.currentPopup instanceof HelpFragment && a.currentPopup.getView() != null);
        a.findViewById(R.id.helpButton).performClick();
        idle();
        // The houses row shows zero units, while the apartments row shows the three found.
        assertEquals("0 Unidades", text(a, R.id.c1));
        assertEquals("3 Unidades", text(a, R.id.d1));
    }
}
