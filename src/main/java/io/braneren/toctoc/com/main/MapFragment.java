/*
 * Shows properties on a map and reloads the markers for whatever area is visible. Camera moves
 * reach onCameraChange, which calls refreshMarkers only after a large enough pan or a zoom in; the
 * reload button calls refreshMarkers directly. refreshMarkers records the searched bounds, saves
 * the location, and sends the search; on success it replaces every marker, fills mMarkers, and
 * pushes the combined list to each ListFragment. Marker clicks and auto-selection read mMarkers to
 * open a preview, and doNotRefresh lets one camera move started by the fragment itself skip a
 * search. The host activity is cast to MainActivity throughout.
 */
package io.braneren.toctoc.com.main;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.google.gson.Gson;

import io.braneren.toctoc.com.BaseFragment;
import io.braneren.toctoc.com.R;
import io.braneren.toctoc.com.filter.FilterActivity;
import io.braneren.toctoc.com.models.BienRaiz;
import io.braneren.toctoc.com.models.BuscarPropiedades;
import io.braneren.toctoc.com.models.FiltroBusqueda;
import io.braneren.toctoc.com.models.Propiedad;
import io.braneren.toctoc.com.models.PropiedadBase;
import io.braneren.toctoc.com.models.User;
import io.braneren.toctoc.com.network.Callback;
import io.braneren.toctoc.com.network.Network;
import io.braneren.toctoc.com.network.analytics.Analytics;
import io.braneren.toctoc.com.util.EmptyAdapter;
import io.braneren.toctoc.com.util.LoadingAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class MapFragment extends BaseFragment implements GoogleMap.OnCameraChangeListener, GoogleMap.OnMarkerClickListener {

    MapView mapView;
    GoogleMap map;
    /**
     * Maps each Marker on the map to the PropiedadBase it shows. It is rebuilt on every successful
     * search and read by onMarkerClick and by auto-selection.
     */
    HashMap mMarkers = new HashMap();
    /**
     * One-shot flag: when true, the next onCameraChange resets it and returns without searching.
     * It is set before camera moves the fragment makes itself, so those moves don't start a
     * search.
     */
    Boolean doNotRefresh = false;
    /**
     * Bounds of the last search, set in refreshMarkers. While it is null, every camera change that
     * passes the zero check triggers a refresh.
     */
    LatLngBounds lastLatLngBounds = null;
    /**
     * True from onResume until onPause. Result toasts appear only while it is true, so a search
     * that finishes while paused shows no toast.
     */
    boolean showToast = true;
    /**
     * Read and cleared by the success handler, which then selects the marker nearest
     * autoSelectLatLng. autoSelectLatLng must be set whenever this is true, because the handler
     * reads it directly.
     */
    Boolean doAutoSelectAfterSearch = false;
    LatLng autoSelectLatLng;
    /**
     * Parsed in onResume from the "filter" intent extra. It replaces the FilterActivity filter for
     * one search, and only while useCustomFilter is true.
     */
    FiltroBusqueda customFilter;
    /**
     * Static, so it is shared by all instances. refreshMarkers clears it as soon as it uses
     * customFilter, which limits the custom filter to a single search.
     */
    static Boolean useCustomFilter = false;

    public static MapFragment newInstance() {
        MapFragment fragment = new MapFragment();
        return fragment;
    }

    public MapFragment() {
    }

    @Override
    public void configUI(View v){
        // The reload button skips the pan and zoom thresholds, but refreshMarkers still drops the
        // call if a search is already loading.
        Button loadmarkers_button = (Button) v.findViewById(R.id.reload_button);
        loadmarkers_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                refreshMarkers();
            }
        });

    }

    public void setSearchText(String search){
        // Looks the field up in the activity's layout rather than the fragment's view, so the
        // EditText must belong to the host activity.
        EditText searchBar = (EditText) getActivity().findViewById(R.id.editText);
        searchBar.setText(search);

    }

    GoogleMap.OnMapLoadedCallback onMapLoaded = new GoogleMap.OnMapLoadedCallback() {

        @Override
        public void onMapLoaded() {
            User.getSavedLocation();
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_map, container, false);

        mapView = (MapView) v.findViewById(R.id.mapView);
        // MapView needs its host's lifecycle calls forwarded. This class forwards onCreate,
        // onResume, onPause, onDestroy and onLowMemory.
        mapView.onCreate(savedInstanceState);
        Analytics.Track__vista_mapa__(getActivity());

        map = mapView.getMap();
        UiSettings settings = map.getUiSettings();
        settings.setMyLocationButtonEnabled(true);
        settings.setMapToolbarEnabled(false);
        map.setMyLocationEnabled(true);
        Analytics.Track__geo__(getActivity());
        // This fragment handles camera changes and marker clicks. A plain map click hides the
        // preview through the host activity.
        map.setOnCameraChangeListener(this);
        map.setOnMarkerClickListener(this);

        map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                ((MainActivity)getActivity()).clickHide(v);
            }
        });

        try {
            // Prepares the Maps factory classes, such as CameraUpdateFactory, that refreshMarkers
            // uses. A failure is only logged.
            MapsInitializer.initialize(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
        configUI(v);

        // If the map isn't ready yet, move the camera once it has loaded
        try {
            map.moveCamera(User.getSavedLocation());
        } catch(Exception e){
            map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {

                @Override
                public void onMapLoaded() {
                    map.moveCamera(User.getSavedLocation());
                }
            });
        }
        return v;
    }
    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        // Turns result toasts back on after onPause turned them off.
        showToast = true;
        try {
            // Reads the map type from the user settings on every resume, so a change made while
            // away applies on return. A failure is only logged.
            mapView.getMap().setMapType(User.getMapType());
        } catch (Exception e) {
            e.printStackTrace();
        }

        Intent intent = getActivity().getIntent();
        // The "search" extra only acts as a trigger here; its text is not used. Gson returns null
        // for a null string, so a missing "filter" extra leaves customFilter null.
        String search = intent.getStringExtra("search");
        if(search != null){
            String customFilterString = intent.getStringExtra("filter");
            Gson gson = new Gson();
            customFilter = gson.fromJson(customFilterString, FiltroBusqueda.class);

            try {
                // A camera move fires onCameraChange, which may then search the restored area
                // unless doNotRefresh is set.
                map.moveCamera(User.getSavedLocation());
            } catch(Exception e){
                map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {

                    @Override
                    public void onMapLoaded() {
                        map.moveCamera(User.getSavedLocation());
                    }
                });
            }

        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            mapView.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

        // A target with latitude or longitude exactly 0 is taken to mean the camera hasn't been
        // placed yet, and it is skipped.
        if (cameraPosition.target.latitude==0 || cameraPosition.target.longitude ==0)
            return;

        if (this.doNotRefresh) {
            // Clears the flag, so only the one camera change that follows a self-made move is
            // ignored.
            this.doNotRefresh = false;
            return;
        }

        VisibleRegion vr = map.getProjection().getVisibleRegion();
        LatLngBounds latLngBounds = vr.latLngBounds;

        // Refresh only when the view panned more than 15% of its span or zoomed in noticeably
        Boolean doRefresh = true;
        if(lastLatLngBounds != null){
            LatLng northeast = latLngBounds.northeast, southwest = latLngBounds.southwest;
            LatLng lastNortheast = lastLatLngBounds.northeast, lastSouthwest = lastLatLngBounds.southwest;

            Double threshold = 0.15;

            // The shift of the southwest corner is compared with 15% of the last search's span on
            // each axis. Example: a last latitude span of 0.10 gives a limit of 0.015, so moving
            // the corner by 0.02 counts as a pan.
            Boolean latitudePanned = Math.abs(Math.abs(Math.abs(southwest.latitude) - Math.abs(lastSouthwest.latitude))) > Math.abs(((lastSouthwest.latitude - lastNortheast.latitude) * threshold));
            Boolean longitudePanned = Math.abs(Math.abs(Math.abs(southwest.longitude) - Math.abs(lastSouthwest.longitude))) > Math.abs(((lastSouthwest.longitude - lastNortheast.longitude) * threshold));

            // These are longitude spans. A refresh happens when the new width
            // is under 70% of the old one, meaning a zoom in. Example: old 0.20, new 0.12 gives
            // 60, which is under 70, so it refreshes. Zooming out only refreshes if the pan check
            // fires.
            Double newLongitudeSpan = Math.abs(Math.abs(southwest.longitude) - Math.abs(northeast.longitude));
            Double previousLongitudeSpan = Math.abs(Math.abs(lastSouthwest.longitude) - Math.abs(lastNortheast.longitude));
            Boolean zoomedIn = ((newLongitudeSpan * 100) / previousLongitudeSpan) < 70;


            doRefresh = latitudePanned || longitudePanned || zoomedIn;
        }

        // If no check fires, the markers from the last search stay, because small pans and zooming
        // out still show mostly the same area.
        if (doRefresh) {
            refreshMarkers();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
        this.showToast = false;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {

        // Returning false lets the map's default marker handling run, which moves the camera to the
        // marker unless it is already there. This flag stops that move from starting a new search.
        this.doNotRefresh = !marker.getPosition().equals(map.getCameraPosition().target);

        // The marker is looked up in the map built by the last successful search, and its property
        // opens in the host activity's preview.
        PropiedadBase propiedad = (PropiedadBase) mMarkers.get(marker);
        ((MainActivity)getActivity()).summonPreview(propiedad);

        return false;
    }

    /**
     * Builds the result toast: the count, then one line for each active restriction. Property
     * types are listed only when at least one is unchecked. Prices are in UF when IdMoneda is 2
     * and in Pesos otherwise. Surface is shown in M2, and bedroom and bathroom minimums only above
     * 1. Example: 12 results with only Arriendo checked gives "12 propiedades
     * encontradas\nBuscando en: Arriendo".
     */
    private String buildRefreshToast(int nPropiedades){
        String resultados = Integer.toString(nPropiedades);
        String toast = resultados + " propiedades encontradas";

        FiltroBusqueda filtro = FilterActivity.getFiltroBusqueda();

        // With all four types enabled this section adds nothing, since every type is being
        // searched.
        if(!filtro.getNuevoEnVenta() || !filtro.getUsadoEnVenta() || !filtro.getArriendo() || !filtro.getNoEnVenta()) {
            toast = toast + "\nBuscando en: ";
            List<String> tipos = new LinkedList<String>();

            if(filtro.getNuevoEnVenta()){
                tipos.add("Nuevo en venta");
            }

            if(filtro.getUsadoEnVenta()){
                tipos.add("Usado en venta");
            }
            if(filtro.getArriendo()){
                tipos.add("Arriendo");
            }
            if(filtro.getNoEnVenta()){
                tipos.add("No en venta");
            }
            toast = toast + TextUtils.join(" | ", tipos);
        }

        if(filtro.PrecioDesde != null || filtro.PrecioHasta != null) {
            toast = toast + "\nPrecio";

            toast = toast + (((filtro.PrecioDesde != null)) ?  " desde " + filtro.PrecioDesde.toString() : "");
            toast = toast + (((filtro.PrecioHasta != null)) ?  " hasta " + filtro.PrecioHasta.toString() : "");

            toast = toast + ((filtro.IdMoneda == 2) ? " UF" : " Pesos");
        }

        if(filtro.SuperficieDesde != null || filtro.SuperficieHasta != null) {
            toast = toast + "\nSuperficie";

            toast = toast + (((filtro.SuperficieDesde != null)) ?  " desde " + filtro.SuperficieDesde.toString() : "");
            toast = toast + (((filtro.SuperficieHasta != null)) ?  " hasta " + filtro.SuperficieHasta.toString() : "");
            toast = toast + " M2";
        }

        // A minimum of null or 1 adds no line, because it doesn't narrow the results.
        toast = toast + ((filtro.CantidadDormitoriosDesde != null && filtro.CantidadDormitoriosDesde > 1) ?  "\nDesde " + filtro.CantidadDormitoriosDesde + " Dormitorios" : "");
        toast = toast + ((filtro.CantidadBanosDesde != null && filtro.CantidadBanosDesde > 1) ?  "\nDesde " + filtro.CantidadBanosDesde + " Baños" : "");

        return toast;
    }

    /**
     * Runs one search over the visible bounds. The visible loading text acts as a busy flag: calls
     * that arrive while it is shown return at once, and onFinal hides it again.
     */
    public void refreshMarkers() {
        Analytics.Track__mapa_recarga__(getActivity());
        final TextView loadingText;

        // A visible loading text means a search is already running
        try {
            // When the fragment has no view, getView() is null, the lookup throws, and the method
            // returns without searching.
            loadingText = (TextView)getView().findViewById(R.id.loading_text);

            if(loadingText.getVisibility() == View.VISIBLE) {
                return;
            }
            loadingText.setVisibility(View.VISIBLE);

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("ERROR", "FIXME ASAP MF");
            return;
        }

        try {
            // The reload button spins while the search runs, and onFinal stops it.
            View loadAnim = getView().findViewById(R.id.reload_button);
            loadAnim.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.rotate));
        } catch (Exception e) {
            e.printStackTrace();
        }

        ListView listView = (ListView) getActivity().findViewById(R.id.list_listview);

        if(listView != null)
            listView.setAdapter(new LoadingAdapter(getActivity()));

        VisibleRegion vr = map.getProjection().getVisibleRegion();
        // The thresholds in onCameraChange are measured from the bounds of the last search.
        lastLatLngBounds = vr.latLngBounds;

        com.google.android.gms.maps.model.LatLng northeast = vr.latLngBounds.northeast;
        com.google.android.gms.maps.model.LatLng southwest = vr.latLngBounds.southwest;

        // Saves the camera target and these bounds through User. The camera moves in onCreateView
        // and onResume read User.getSavedLocation.
        User.saveSavedLocation(map.getCameraPosition().target, "bounds", (float)northeast.latitude, (float)northeast.longitude, (float)southwest.latitude, (float)southwest.longitude);

        FiltroBusqueda busqueda = FilterActivity.getFiltroBusqueda();

        if(useCustomFilter) {
            // Cleared before use, so the custom filter applies to this search only and later
            // searches use the FilterActivity filter again.
            useCustomFilter = false;

            busqueda = customFilter;
        }

        Network.BusquedaPropiedades(getActivity(), busqueda, northeast.latitude, northeast.longitude, southwest.latitude, southwest.longitude, new Callback<BuscarPropiedades>(BuscarPropiedades.class) {

            @Override
            public void onSuccess(BuscarPropiedades result) {
                Log.d("MARKERS", new Gson().toJson(result, BuscarPropiedades.class));
                // The screen was left before the answer came: there is nothing to show it on.
                if (getActivity() == null) return;

                // Old markers and their map entries are removed before the new ones are added, so
                // clicks never resolve to a property from an earlier search.
                map.clear();
                mMarkers.clear();
                mMarkers = new HashMap();
                Propiedad[] properties = result.Propiedades;
                BienRaiz[] bienesRaices = result.EstadisticasBienesRaices;

                if(showToast) {
                    // The count covers both arrays: ordinary properties plus real-estate statistic
                    // entries.
                    Toast.makeText(getActivity(), buildRefreshToast(properties.length+bienesRaices.length), Toast.LENGTH_LONG).show();
                }
                // Propiedades come first and EstadisticasBienesRaices after them. The same
                // combined list goes to every ListFragment held by the activity's fragment
                // manager.
                ArrayList<PropiedadBase> currentProperties = new ArrayList<PropiedadBase>(Arrays.asList(properties));

                currentProperties.addAll(Arrays.asList(bienesRaices));

                List<Fragment> fs = getActivity().getSupportFragmentManager().getFragments();

                for(Fragment f : fs) {
                    if(f instanceof ListFragment) {
                        ListFragment lf = (ListFragment) f;
                        lf.updateList(currentProperties);
                    }

                }


                Marker m;

                for (Propiedad propiedad : properties) {
                    m = map.addMarker(new MarkerOptions()
                            .title(propiedad.getTitle())
                            .snippet(propiedad.getSubtitle())
                            .position(propiedad.getLatLng())
                            .icon(propiedad.getIcon())
                    );
                    // Each new marker is recorded with its property, so later clicks and
                    // auto-selection can find it.
                    mMarkers.put(m, propiedad);
                }

                for (BienRaiz propiedad : bienesRaices) {
                    m = map.addMarker(new MarkerOptions()
                            .title(propiedad.getTitle())
                            .snippet(propiedad.getSubtitle())
                            .position(propiedad.getLatLng())
                            .icon(propiedad.getIcon())
                    );
                    mMarkers.put(m, propiedad);
                }

                // Select the marker closest to the searched location
                if(doAutoSelectAfterSearch) {
                    doAutoSelectAfterSearch = false;


                    Marker selectedMarker = null;
                    // Starting at Float.MAX_VALUE lets any marker win the first comparison. With
                    // no markers, nothing is selected and the popup of the old place is hidden.
                    float smallestDistance = Float.MAX_VALUE;

                    // Location.distanceTo gives the distance in meters between the searched point
                    // and each marker.
                    Location searchedLocation = new Location("busqueda");
                    searchedLocation.setLatitude(autoSelectLatLng.latitude);
                    searchedLocation.setLongitude(autoSelectLatLng.longitude);

                    Set<Marker> keys = mMarkers.keySet();
                    for (Marker marker : keys) {

                        PropiedadBase currentProperty = (PropiedadBase) mMarkers.get(marker);

                        Location markerLocation = new Location("propiedad");
                        markerLocation.setLatitude(currentProperty.getLatLng().latitude);
                        markerLocation.setLongitude(currentProperty.getLatLng().longitude);

                        float distance = markerLocation.distanceTo(searchedLocation);

                        // A strict comparison keeps the first marker found among equal distances.
                        // HashMap iteration order decides which one that is.
                        if (distance < smallestDistance) {
                            smallestDistance = distance;
                            selectedMarker = marker;
                        }
                    }


                    if (selectedMarker != null) {
                        selectedMarker.showInfoWindow();
                        ((MainActivity) getActivity()).summonPreview((PropiedadBase) mMarkers.get(selectedMarker));

                        // Stops the animated move to the selected marker from triggering another
                        // search when it reaches onCameraChange.
                        doNotRefresh = true;
                        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(selectedMarker.getPosition());
                        map.animateCamera(cameraUpdate);
                    } else {
                        ((MainActivity) getActivity()).clickHide(null);
                    }
                }
            }

            @Override
            public void onError(String error) {
                Log.d("MARKERS", "Error");
                // The screen may be gone by the time the answer arrives, so nothing is shown then.
                if (getActivity() == null) return;
                ListView listView = (ListView) getActivity().findViewById(R.id.list_listview);
                if(listView != null)
                    listView.setAdapter(new EmptyAdapter(getActivity()));
                Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailureNetwork(String message) {
                Log.d("MARKERS", "Network Error");
                // Network failures are shown the same way as server errors: an empty list and a
                // toast.
                onError(message);
            }

            @Override
            public void onFinal() {
                // Hides the loading text that refreshMarkers uses as its busy flag. Until this
                // runs, every further refreshMarkers call returns early.
                Log.d("MARKERS", "Final");

                try {
                    loadingText.setVisibility(View.GONE);

                    try {
                        View loadAnim = getView().findViewById(R.id.reload_button);
                        loadAnim.clearAnimation();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }


}
