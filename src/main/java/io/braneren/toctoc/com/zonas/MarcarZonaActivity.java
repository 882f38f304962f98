/*
 * Lets the user outline a zone by tapping the map: each tap pushes a draggable marker onto
 * zoneMarkers, and updatePolygon redraws the polygon from the stack's positions, oldest first. The
 * newest marker is red and the rest are azure, so the red one is the one undoLast pops; dragging a
 * marker also redraws the polygon. goToFilter sends the positions as JSON to the filter screen,
 * and search uses request code 43 so that onActivityResult can move the camera to the chosen
 * address or area. onCreate must assign mapView before it calls configUI, which reads the map from
 * it.
 */
package io.braneren.toctoc.com.zonas;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.gson.Gson;

import io.braneren.toctoc.com.BaseActivity;
import io.braneren.toctoc.com.R;
import io.braneren.toctoc.com.filter.FilterActivity;
import io.braneren.toctoc.com.main.SearchActivity;

import java.util.ArrayList;
import java.util.Stack;

public class MarcarZonaActivity extends BaseActivity implements GoogleMap.OnMapClickListener {
    MapView mapView;
    GoogleMap map;
    Polygon polygon;
    /**
     * Marked points in tap order, with the newest marker on top; the same order gives the
     * polygon's vertices and the JSON sent to the filter.
     */
    Stack<Marker> zoneMarkers = new Stack<>();



    @Override
    public void configUI() {
        map = mapView.getMap();
        map.getUiSettings().setMyLocationButtonEnabled(false);
        map.getUiSettings().setMapToolbarEnabled(false);
        map.setMyLocationEnabled(true);

        // The undo button shows only once a marker exists; onMapClick shows it and updatePolygon
        // hides it again when the stack is empty.
        findViewById(R.id.removeLastMarker).setVisibility(View.GONE);

        // Starts with a single vertex at the point the camera opens on; the first updatePolygon
        // call replaces it with the markers' positions.
        polygon = map.addPolygon(new PolygonOptions().add(new LatLng(-33.4266266,-70.6092498)).strokeColor(getResources().getColor(R.color.AZUL)).strokeWidth(2).fillColor(getResources().getColor(R.color.CELESTETRANS)));
        map.setOnMapClickListener(this);
        map.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
            @Override
            public void onMarkerDragStart(Marker marker) {

            }
            @Override
            public void onMarkerDrag(Marker marker) {

            }
            @Override
            public void onMarkerDragEnd(Marker marker) {
                // The polygon is redrawn only when a drag ends, so it takes the marker's final
                // position rather than following every move.
                updatePolygon();
            }
        });

        try{
            // CameraUpdateFactory needs Maps initialized, so this runs before the camera update
            // below; a failure is only logged and setup continues.
            MapsInitializer.initialize(this);
        } catch (Exception e){
            e.printStackTrace();
        }
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(-33.4266266,-70.6092498), 13);
        map.moveCamera(cameraUpdate);
    }

    //Btn
    public void goToFilter(View v){
        Bundle b = new Bundle();
        b.putString("map", "map");
        // The zone's points, in the order they were marked, for the filter's CoordenadasDibujo.
        ArrayList<LatLng> puntos = new ArrayList<>();
        for (Marker marker : zoneMarkers){
            puntos.add(marker.getPosition());
        }
        b.putString("CoordenadasDibujo", new Gson().toJson(puntos));
        FilterActivity.StartFilterActivity(this,"t_zone", "s_zone", "n_zone", b);
    }

    public void actual(View v){
        LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        String provider = locationManager.getBestProvider(criteria, true);
        // No enabled provider: nothing to center on
        if (provider == null) {
            return;
        }
        // newLatLng moves only the center and keeps the current zoom level. A null location,
        // meaning that provider has no fix yet, leaves the camera where it is.
        Location myLocation = locationManager.getLastKnownLocation(provider);
        if (myLocation != null) {
            map.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(myLocation.getLatitude(),myLocation.getLongitude())));
        }
    }

    public void search(View v){
        Intent intent = new Intent(MarcarZonaActivity.this, SearchActivity.class);
        // Request code 43 is the one onActivityResult checks before recentering the map on the
        // chosen place.
        startActivityForResult(intent, 43);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_marcar_zona);
        mapView = (MapView) findViewById(R.id.mapViewMZ);
        mapView.onCreate(savedInstanceState);
        configUI();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_marcar_zona, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    // region MAPVIEW LIFETIME

    @Override
    public void onResume() {
        mapView.onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try{
            // Errors from tearing down the map view are logged, so they do not crash the finishing
            // activity.
            mapView.onDestroy();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    // endregion

    // region MAP Click Listener

    @Override
    public void onMapClick(LatLng latLng) {

        // Every existing marker is turned azure so that only the marker added next is red.
        for (Marker mm : zoneMarkers){
            mm.setIcon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE));
        }

        Marker m = map.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)).draggable(true));
        // Pushing keeps tap order, so the new point becomes the polygon's last vertex and joins
        // back to the first; for example, taps A, B and C give the triangle A-B-C.
        zoneMarkers.push(m);

        findViewById(R.id.removeLastMarker).setVisibility(View.VISIBLE);

        updatePolygon();

    }

    public void updatePolygon(){

        ArrayList<LatLng> list = new ArrayList<>();
        for (Marker marker : zoneMarkers){
            list.add(marker.getPosition());
        }

        // With no markers left, setPoints is skipped and only the undo button is hidden.
        if (list.size() > 0){
            polygon.setPoints(list);
        } else {
            findViewById(R.id.removeLastMarker).setVisibility(View.GONE);
        }

    }

    // endregion

    // region BUTTON Listener
    public void undoLast(View view){
        if (!zoneMarkers.isEmpty()){
            Marker m = zoneMarkers.pop();
            // pop only takes the marker off the stack; remove takes it off the map.
            m.remove();

            if(zoneMarkers.size() > 0){
                // Stack extends Vector, so the element at size - 1 is the new top; it turns red to
                // show it is the next one undo removes.
                Marker lastMarker = zoneMarkers.get(zoneMarkers.size() - 1);
                lastMarker.setIcon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
            }

            updatePolygon();
        }
    }

    public void exit(View view){
        finish();
    }
    // endregion

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 43) {
            if(resultCode == Activity.RESULT_OK){
                // Expects the search screen to return a type extra. "street_address" zooms to a
                // single point at level 18, and falls back to the starting coordinates if lat or
                // lon is missing.
                if(data.getStringExtra("type").equals("street_address")){
                    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(data.getFloatExtra("lat",-33.4266266f),data.getFloatExtra("lon",-70.6092498f)), 18);
                    map.animateCamera(cameraUpdate);
                } else {
                    // Any other type is treated as an area: the camera fits the south-west and
                    // north-east corners with no padding, and a missing corner value defaults to
                    // 0.
                    LatLng sw= new LatLng(data.getFloatExtra("sw_lat",0),data.getFloatExtra("sw_lon",0));
                    LatLng ne= new LatLng(data.getFloatExtra("ne_lat",0),data.getFloatExtra("ne_lon",0));
                    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(new LatLngBounds(sw,ne),0);
                    map.animateCamera(cameraUpdate);
                }
            }
        }
    }
}
