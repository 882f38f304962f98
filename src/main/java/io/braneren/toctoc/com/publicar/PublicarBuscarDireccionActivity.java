/*
 * Turns a street address passed in the intent into a list of existing records at that spot, so the
 * user can pick one to publish. It runs three nested network calls: geocoding the address,
 * searching with a property filter inside the returned viewport, and, after picking the result
 * nearest the geocoded point, fetching the records at that result's coordinates. Those records,
 * kept only when IdTipoOperacion is 6, fill the ListView; a tap serializes the chosen record to
 * JSON and hands it to FilterActivity through publishPhase1. One progress dialog, shared by all
 * three callbacks, blocks the screen until a step ends the chain.
 */
package io.braneren.toctoc.com.publicar;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import io.braneren.toctoc.com.BaseActivity;
import io.braneren.toctoc.com.R;
import io.braneren.toctoc.com.filter.FilterActivity;
import io.braneren.toctoc.com.models.BienRaiz;
import io.braneren.toctoc.com.models.BuscarBienRaiz;
import io.braneren.toctoc.com.models.BuscarDireccion;
import io.braneren.toctoc.com.models.BuscarPropiedades;
import io.braneren.toctoc.com.models.ComentariosBienesRaices;
import io.braneren.toctoc.com.models.FiltroBusqueda;
import io.braneren.toctoc.com.network.Callback;
import io.braneren.toctoc.com.network.Network;
import io.braneren.toctoc.com.network.google.GoogleGeocodingService;
import io.braneren.toctoc.com.util.EmptyAdapter;
import io.braneren.toctoc.com.util.LoadingAdapter;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class PublicarBuscarDireccionActivity extends BaseActivity {

    AddressSearch[] items = {
            new AddressSearch("Calle Ejemplo 123", "Comuna Ejemplo"),
            new AddressSearch("Avenida Muestra 456", "Comuna Ejemplo"),
            new AddressSearch("Pasaje Prueba 789", "Departamento 12, Comuna Muestra")
    };

    /**
     * setContentView must come before configUI, which looks up the ListView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publicar2);
        configUI();
    }

    @Override
    public void configUI() {
        setTitle("Selecciona la Dirección");
        // Declared final so the nested callbacks can dismiss it; every exit path checks isShowing
        // first, so whichever callback ends the chain dismisses it once.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Cargando");
        progressDialog.setCancelable(false);
        progressDialog.show();

        final ListView listView = (ListView) findViewById(R.id.listView);
        Intent i = getIntent();
        final String calle, num, dept, com, address;
        calle = i.getStringExtra("__PB_CALLE__");
        num = i.getStringExtra("__PB_NUM__");
        dept = i.getStringExtra("__PB_DEPT__");
        com = i.getStringExtra("__PB_COM__");

        // Example: calle "Calle Ejemplo", num "123" and com "Comuna Ejemplo" give "Calle Ejemplo
        // 123 Comuna Ejemplo"; dept is not part of the geocoded text, and a missing extra becomes
        // the word null in it.
        address = calle + " " + num + " " + com;
        GoogleGeocodingService.run(PublicarBuscarDireccionActivity.this, address, new Callback<BuscarDireccion>(BuscarDireccion.class) {
            @Override
            public void onSuccess(BuscarDireccion result) {

                // Placeholder while the nested searches run. It stays in place if any later step
                // finds nothing, and a failed step replaces it with the empty list.
                listView.setAdapter(new LoadingAdapter(PublicarBuscarDireccionActivity.this));

                // Two stop cases: no results at all, or a first result whose first type is not
                // street_address, for example route. Both show the same message, close the dialog
                // and leave the loading placeholder in the list.
                if(result.results.length == 0){

                    Toast.makeText(PublicarBuscarDireccionActivity.this, "No se encontraron propiedades", Toast.LENGTH_LONG).show();
                    if(progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                    return;
                } else if(!result.results[0].types[0].equals("street_address")){
                    Toast.makeText(PublicarBuscarDireccionActivity.this, "No se encontraron propiedades", Toast.LENGTH_LONG).show();
                    if(progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                    return;
                }

                // Only the first result is used: its viewport bounds the property search, and its
                // location point is the target when picking the nearest result.
                final BuscarDireccion.Bounds viewport = result.results[0].geometry.viewport;
                final BuscarDireccion.Ubicacion location = result.results[0].geometry.location;

                // The filter switches NoEnVenta on and the other three listing kinds off.
                FiltroBusqueda filtroBusqueda = new FiltroBusqueda();
                filtroBusqueda.NoEnVenta = true;
                filtroBusqueda.NuevoEnVenta = false;
                filtroBusqueda.setArriendo(false);
                filtroBusqueda.setUsadoEnVenta(false);

                // Bounds are passed as northeast latitude and longitude, then southwest latitude
                // and longitude, each narrowed from the model's numeric wrapper to float.
                Network.BusquedaPropiedades(PublicarBuscarDireccionActivity.this, filtroBusqueda, viewport.northeast.lat.floatValue(), viewport.northeast.lng.floatValue(), viewport.southwest.lat.floatValue(), viewport.southwest.lng.floatValue(), new Callback<BuscarPropiedades>(BuscarPropiedades.class) {
                    @Override
                    public void onSuccess(BuscarPropiedades result) {

                        BienRaiz[] resultados = result.EstadisticasBienesRaices;
                        //--Buscar el más cercano del listado
                        BienRaiz seleccionado = null;

                        // closestOne returns null for an empty result array, in which case nothing
                        // further happens and the loading placeholder stays.
                        seleccionado = closestOne(new LatLng(location.lat.floatValue(), location.lng.floatValue()), resultados);

                        if (seleccionado != null) {

                            // getBRId is read as "latitude:longitude"; for example "-33.45:-70.66"
                            // splits into lat -33.45 and lon -70.66. A value without a colon or
                            // with non-numeric parts throws here.
                            String[] split = seleccionado.getBRId().split(":");
                            double lat = Double.parseDouble(split[0]);
                            double lon = Double.parseDouble(split[1]);

                            //--Buscar el BR por lat y lng
                            Network.BusquedaBienesRaices(PublicarBuscarDireccionActivity.this, lat, lon, new Callback<BuscarBienRaiz>(BuscarBienRaiz.class) {
                                @Override
                                public void onSuccess(BuscarBienRaiz result) {

                                    // Arrays.asList returns a fixed-size list whose iterator
                                    // cannot remove, so the records are copied into a LinkedList
                                    // before filtering.
                                    List<ComentariosBienesRaices.BienesRaicesC> bienesRaices = new LinkedList<ComentariosBienesRaices.BienesRaicesC>(Arrays.asList(result.BienesRaices));

                                    //eliminar los que NO tienen idoperacion 6
                                    Iterator<ComentariosBienesRaices.BienesRaicesC> iterator = bienesRaices.iterator();

                                    // Removing through the iterator, not the list, avoids a
                                    // ConcurrentModificationException while walking it.
                                    while(iterator.hasNext()){
                                        ComentariosBienesRaices.BienesRaicesC brc = iterator.next();
                                        // Only records whose IdTipoOperacion equals 6 stay; if
                                        // none do, the list is shown empty.
                                        if(brc.IdTipoOperacion != 6){
                                            iterator.remove();
                                        }
                                    }

                                    // An array sized to the filtered list feeds the adapter below,
                                    // which reads it by index.
                                    ComentariosBienesRaices.BienesRaicesC[] br = bienesRaices.toArray(new ComentariosBienesRaices.BienesRaicesC[bienesRaices.size()]);

                                    listView.setAdapter(new BaseAdapter() {
                                        @Override
                                        public int getCount() {
                                            return br.length;
                                        }

                                        @Override
                                        public ComentariosBienesRaices.BienesRaicesC getItem(int i) {
                                            return br[i];
                                        }

                                        @Override
                                        public long getItemId(int i) {
                                            return i;
                                        }

                                        @Override
                                        public View getView(int i, View view, ViewGroup viewGroup) {
                                            // Rows are recycled: a view is inflated only when the
                                            // ListView has none to reuse, and its two text fields
                                            // are overwritten each time.
                                            if(view == null){
                                                view = getLayoutInflater().inflate(R.layout.cell_search, null);
                                            }
                                            TextView title = (TextView) view.findViewById(R.id.title_search);
                                            TextView subtitle = (TextView) view.findViewById(R.id.subtitle_search);
                                            title.setText(getItem(i).Direccion);
                                            subtitle.setText(getItem(i).Comuna);

                                            return view;
                                        }
                                    });

                                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                            // The item comes from the adapter, so it is the
                                            // filtered record at the tapped position.
                                            ComentariosBienesRaices.BienesRaicesC item = (ComentariosBienesRaices.BienesRaicesC)adapterView.getAdapter().getItem(i);
                                            // The record is sent on as JSON text rather than as an
                                            // object, under the SELECTED key that publishPhase1
                                            // adds.
                                            publishPhase1(PublicarBuscarDireccionActivity.this, new Gson().toJson(item, ComentariosBienesRaices.BienesRaicesC.class));
                                        }
                                    });
                                }

                                @Override
                                public void onError(String error) {
                                    Toast.makeText(PublicarBuscarDireccionActivity.this, error, Toast.LENGTH_LONG).show();
                                    // On a failed record lookup the placeholder is replaced with
                                    // the empty-list adapter.
                                    listView.setAdapter(new EmptyAdapter(PublicarBuscarDireccionActivity.this));
                                }

                                @Override
                                public void onFailureNetwork(String error) {
                                    Toast.makeText(PublicarBuscarDireccionActivity.this, error, Toast.LENGTH_LONG).show();
                                    listView.setAdapter(new EmptyAdapter(PublicarBuscarDireccionActivity.this));
                                }

                                @Override
                                public void onFinal() {
                                    if (progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(String error) {
                        Toast.makeText(PublicarBuscarDireccionActivity.this, error, Toast.LENGTH_LONG).show();
                        // A failed property search is handled the same way.
                        listView.setAdapter(new EmptyAdapter(PublicarBuscarDireccionActivity.this));
                    }

                    @Override
                    public void onFailureNetwork(String error) {
                        Toast.makeText(PublicarBuscarDireccionActivity.this, error, Toast.LENGTH_LONG).show();
                        listView.setAdapter(new EmptyAdapter(PublicarBuscarDireccionActivity.this));
                    }

                    @Override
                    public void onFinal() {
                        if(progressDialog.isShowing()){
                            progressDialog.dismiss();
                        }
                    }
                });
            }

            @Override
            public void onError(String error) {
                // A geocoding error only shows a toast; the list keeps whatever adapter it had,
                // and the dialog is closed in onFinal.
                Toast.makeText(PublicarBuscarDireccionActivity.this, error, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailureNetwork(String error) {
                // Network failures show a fixed message instead of the error text.
                Toast.makeText(PublicarBuscarDireccionActivity.this, "Error de red", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinal() {
                if(progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
            }
        });

    }

    /**
     * Static so it works with any Activity: it reuses that activity's intent extras, so the keys
     * it arrived with travel on, adds the chosen record's JSON under SELECTED and opens
     * FilterActivity with the given publish strings. The launching intent must carry extras, since
     * putString is called on the returned bundle directly.
     */
    public static void publishPhase1(Activity activity, String json){
        Bundle bundle = activity.getIntent().getExtras();
        bundle.putString("SELECTED", json);
        FilterActivity.StartFilterActivity(activity, "t_publish", "s_publishf", "n_publish", bundle);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_publicar2, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without any action; other items go to the default
            // handling.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Linear scan for the result nearest to busqueda, by Location.distanceTo in meters. Starting
     * at Float.MAX_VALUE lets the first finite distance win, and the strict less-than keeps the
     * earlier entry on a tie. Example: distances 120, 40, 40 pick the second entry. An empty array
     * returns null.
     */
    private BienRaiz closestOne(LatLng busqueda, BienRaiz[] bienesRaices) {

        float menor = Float.MAX_VALUE;
        BienRaiz selected = null;

        Location bloc = new Location("busqueda");
        bloc.setLatitude(busqueda.latitude);
        bloc.setLongitude(busqueda.longitude);

        for (BienRaiz b : bienesRaices) {

            Location loc = new Location("propiedad");
            loc.setLatitude(b.getLatLng().latitude);
            loc.setLongitude(b.getLatLng().longitude);
            float distancia = loc.distanceTo(bloc);

            if (distancia < menor) {
                menor = distancia;
                selected = b;
            }
        }

        return selected;
    }

    /**
     * Plain pair of title and subtitle strings with public fields.
     */
    public static class AddressSearch{
        public String title;
        public String subtitle;

        public AddressSearch(String title, String subtitle) {
            this.title = title;
            this.subtitle = subtitle;
        }
    }
}
