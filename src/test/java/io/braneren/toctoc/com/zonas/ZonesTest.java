/*
 * Tests marking a map zone and the Mis Zonas screens against Loopback, logged in as demo for every
 * test. Taps and drags reach MarcarZonaActivity's map as MotionEvents dispatched to the map view,
 * and each tap adds a corner to zone.polygon. "Continuar" hands the shape to FilterActivity,
 * which, once a name is given, starts MyZoneDetailActivity listing the properties inside the zone.
 * Lists are read only after their adapter stops being a LoadingAdapter, and pick runs a
 * SearchActivity round trip under request code 43 to move the camera.
 */
package io.braneren.toctoc.com.zonas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import io.braneren.toctoc.com.Loopback;
import io.braneren.toctoc.com.R;
import io.braneren.toctoc.com.filter.FilterActivity;
import io.braneren.toctoc.com.main.SearchActivity;
import io.braneren.toctoc.com.util.EmptyAdapter;
import io.braneren.toctoc.com.util.LoadingAdapter;

/** Marking a zone and Mis Zonas. */
@RunWith(RobolectricTestRunner.class)
public class ZonesTest {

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
    public void misZonasListsTheZonesAndOpensTheDetail() {
        MyZonesActivity zones = Robolectric.buildActivity(MyZonesActivity.class).setup().get();
        ListView list = (ListView) zones.findViewById(R.id.listView);
        // The demo user's list must hold two saved zones once it leaves the LoadingAdapter.
        Loopback.await(() -> !(list.getAdapter() instanceof LoadingAdapter));
        assertEquals(2, list.getCount());
        assertEquals("Cerca del metro Los Leones", name(list, 0));
        assertEquals("Barrio El Golf", name(list, 1));
        // The detail of a saved zone keeps "terminar" invisible, unlike the detail reached after
        // marking a zone, whose intent carries terminar true.
        shadowOf(list).performItemClick(1);
        MyZoneDetailActivity detail = detail(shadowOf(zones).getNextStartedActivity());
        assertEquals("Barrio El Golf", detail.getTitle().toString());
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.terminar).getVisibility());
        assertEquals(List.of("Casa con jardín en Las Condes", "Casa familiar en Las Condes"), titles(detail));
    }

    /** A marked zone is stored under its name, its detail lists only what lies inside, and Mis Zonas shows it. */
    @Test
    public void markedZoneIsStoredAndListsOnlyWhatLiesInside() {
        MarcarZonaActivity zone = Robolectric.buildActivity(MarcarZonaActivity.class).setup().get();
        // The camera is fixed first so that the visible bounds read next, and with them the pixel
        // position of each corner, are known.
        zone.map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(-33.4255, -70.6045), 14));
        View map = zone.findViewById(R.id.mapViewMZ);
        LatLngBounds seen = zone.map.getProjection().getVisibleRegion().latLngBounds;
        // Around 1003 (Los Leones) and 501 (Marchant Pereira), leaving out B (Nueva Providencia) and C (Callao).
        double[][] corners = {{-33.4210, -70.6010}, {-33.4210, -70.6080}, {-33.4300, -70.6080}, {-33.4300, -70.6010}};
        for (double[] c : corners) {
            // Each corner becomes pixels by linear interpolation over the visible region: x grows
            // with longitude from the southwest edge, and y grows as latitude falls from the
            // northeast edge. With 0.02 degrees of longitude across a 1000-pixel-wide view, a
            // corner 0.005 east of the west edge lands at x = 250.
            tap(map, (float) ((c[1] - seen.southwest.longitude) / (seen.northeast.longitude - seen.southwest.longitude) * map.getWidth()),
                    (float) ((seen.northeast.latitude - c[0]) / (seen.northeast.latitude - seen.southwest.latitude) * map.getHeight()));
        }
        button(zone, "Continuar").performClick();
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, shadowOf(zone).getNextStartedActivity()).setup().get();

        // Continuing without a zone name is refused with a toast.
        filter.findViewById(R.id.buttonFilter).performClick();
        Loopback.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Ingresa un nombre para la zona", ShadowToast.getTextOfLatestToast());
        ((EditText) filter.findViewById(R.id.zone_name)).setText("Entre Los Leones y Marchant");
        filter.findViewById(R.id.buttonFilter).performClick();
        Loopback.await(() -> shadowOf(filter).peekNextStartedActivity() != null);
        Intent next = shadowOf(filter).getNextStartedActivity();
        assertTrue(next.getBooleanExtra("terminar", false));
        MyZoneDetailActivity detail = detail(next);
        assertEquals("Entre Los Leones y Marchant", detail.getTitle().toString());
        assertEquals(List.of("Departamento en arriendo en Los Leones", "Marchant Pereira 350"), titles(detail));

        MyZonesActivity zones = Robolectric.buildActivity(MyZonesActivity.class).setup().get();
        ListView list = (ListView) zones.findViewById(R.id.listView);
        Loopback.await(() -> !(list.getAdapter() instanceof LoadingAdapter));
        // The new zone is listed third, after the two zones the demo user already had.
        assertEquals("Entre Los Leones y Marchant", name(list, 2));
    }

    @Test
    public void tapsUndoAndDragShapeTheZoneThenItGoesToTheFilter() {
        ActivityController<MarcarZonaActivity> screen = Robolectric.buildActivity(MarcarZonaActivity.class).setup();
        MarcarZonaActivity zone = screen.get();
        View map = zone.findViewById(R.id.mapViewMZ);
        View undo = zone.findViewById(R.id.removeLastMarker);
        float x = map.getWidth() / 2f, y = map.getHeight() / 2f;
        // The undo button is hidden before any tap and visible once corners exist.
        assertEquals(View.GONE, undo.getVisibility());
        tap(map, x, y);
        tap(map, x + 100, y);
        tap(map, x, y + 100);
        List<LatLng> shape = zone.polygon.getPoints();
        assertEquals(3, shape.size());
        // The tap at the view centre must map to -33.4266266, -70.6092498 within 1e-6. The other
        // two taps only need to lie east of it and south of it, since screen x grows with
        // longitude and y grows as latitude falls.
        assertEquals(-33.4266266, shape.get(0).latitude, 1e-6);
        assertEquals(-70.6092498, shape.get(0).longitude, 1e-6);
        assertTrue(shape.get(1).longitude > shape.get(0).longitude && shape.get(2).latitude < shape.get(0).latitude);
        assertEquals(View.VISIBLE, undo.getVisibility());

        // Undo drops the last corner, leaving 2 of the 3 points.
        undo.performClick();
        assertEquals(2, zone.polygon.getPoints().size());
        // Dragging the second marker upwards moves that corner north.
        touch(map, MotionEvent.ACTION_DOWN, x + 100, y);
        touch(map, MotionEvent.ACTION_MOVE, x + 100, y - 150);
        touch(map, MotionEvent.ACTION_UP, x + 100, y - 150);
        assertTrue(zone.polygon.getPoints().get(1).latitude > -33.4266266 + 0.001);

        button(zone, "Continuar").performClick();
        Intent filter = shadowOf(zone).getNextStartedActivity();
        assertEquals(FilterActivity.class.getName(), filter.getComponent().getClassName());
        // TYPE and NEXT must carry FilterActivity's zone constants.
        assertEquals(FilterActivity.TYPE_ZONE, filter.getStringExtra("TYPE"));
        assertEquals(FilterActivity.NEXT_ZONE, filter.getStringExtra("NEXT"));
        // Leaving the screen pauses its map as well.
        boolean[] paused = new boolean[1];
        // Swapping in a MapView that records onPause shows that pausing the activity forwards
        // onPause to whatever the mapView field holds at that moment.
        zone.mapView = new MapView(zone) { @Override public void onPause() { paused[0] = true; } };
        screen.pause();
        assertTrue(paused[0]);
        button(zone, "Cerrar").performClick();
        assertTrue(zone.isFinishing());
    }

    @Test
    public void searchAndCurrentLocationMoveTheCamera() {
        MarcarZonaActivity zone = Robolectric.buildActivity(MarcarZonaActivity.class).setup().get();
        // A street address zooms in on its point (B).
        pick(zone, "Nueva Providencia 1860 Providencia");
        CameraPosition camera = zone.map.getCameraPosition();
        // An exact address zooms to 18 on its point, while a street only fits its viewport, so its
        // zoom falls strictly between 13 and 18.
        assertEquals(18f, camera.zoom, 0);
        assertEquals(-33.4255, camera.target.latitude, 1e-4);
        assertEquals(-70.611, camera.target.longitude, 1e-4);
        // A street fits its viewport, centred on point C.
        pick(zone, "Callao");
        camera = zone.map.getCameraPosition();
        assertTrue(camera.zoom > 13 && camera.zoom < 18);
        assertEquals(-33.4185, camera.target.latitude, 1e-4);
        assertEquals(-70.6005, camera.target.longitude, 1e-4);

        // GPS is enabled and given a last known location, and "Mi ubicación" must centre the
        // camera on that location within 1e-6.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(-33.44);
        here.setLongitude(-70.65);
        LocationManager locations = (LocationManager) zone.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        button(zone, "Mi ubicación").performClick();
        assertEquals(-33.44, zone.map.getCameraPosition().target.latitude, 1e-6);
        assertEquals(-70.65, zone.map.getCameraPosition().target.longitude, 1e-6);
    }

    /** "Buscar", type the query in SearchActivity, pick the first result and hand it back (request 43). */
    private static void pick(MarcarZonaActivity zone, String query) {
        button(zone, "Buscar").performClick();
        ShadowActivity.IntentForResult request = shadowOf(zone).getNextStartedActivityForResult();
        // MarcarZonaActivity must start the search with request code 43.
        assertEquals(43, request.requestCode);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, request.intent).setup().get();
        ((EditText) search.findViewById(R.id.edittext_search)).setText(query);
        ListView results = (ListView) search.findViewById(R.id.search_listview);
        // Results are ready only when the adapter is neither loading nor empty, so the click at
        // position 0 hits a real result.
        Loopback.await(() -> !(results.getAdapter() instanceof LoadingAdapter || results.getAdapter() instanceof EmptyAdapter));
        shadowOf(results).performItemClick(0);
        // Robolectric does not route results between separately built activities, so
        // SearchActivity's own result code and intent are delivered back to zone by hand.
        shadowOf(zone).receiveResult(request.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
    }

    private static MyZoneDetailActivity detail(Intent intent) {
        assertEquals(MyZoneDetailActivity.class.getName(), intent.getComponent().getClassName());
        MyZoneDetailActivity detail = Robolectric.buildActivity(MyZoneDetailActivity.class, intent).setup().get();
        ListView list = (ListView) detail.findViewById(R.id.favorites_listview);
        // Waiting here lets titles read the rows at once after detail returns.
        Loopback.await(() -> !(list.getAdapter() instanceof LoadingAdapter));
        return detail;
    }

    private static List<String> titles(MyZoneDetailActivity detail) {
        ListView list = (ListView) detail.findViewById(R.id.favorites_listview);
        List<String> titles = new ArrayList<>();
        for (int k = 0; k < list.getAdapter().getCount(); k++)
            titles.add(((TextView) list.getAdapter().getView(k, null, list).findViewById(R.id.lista_titulo)).getText().toString());
        return titles;
    }

    private static String name(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.text)).getText().toString();
    }

    private static View button(Activity a, String text) {
        ArrayList<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Case-insensitive substring match; the first view found wins, and a missing label throws
        // from get(0).
        return found.get(0);
    }

    private static void tap(View map, float x, float y) {
        touch(map, MotionEvent.ACTION_DOWN, x, y);
        touch(map, MotionEvent.ACTION_UP, x, y);
    }

    private static void touch(View map, int action, float x, float y) {
        // Down time, event time and meta state are all 0. Each event is recycled after dispatch
        // because MotionEvent objects come from a pool.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        map.dispatchTouchEvent(event);
        event.recycle();
    }
}
