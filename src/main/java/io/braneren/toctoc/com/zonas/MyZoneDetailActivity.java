/*
 * Shows the properties found for one saved zone, which arrives as Gson JSON under ZONA. configUI
 * titles the screen with the zone name, shows a loading list, reduces the zone's drawn points to a
 * north/south/east/west box and calls Network.BusquedaPropiedades with the zone's filter. On
 * success, the Propiedades and EstadisticasBienesRaices results are copied into PropiedadListada
 * rows that an anonymous adapter reads; an empty result, an error or a network failure shows
 * EmptyAdapter instead. A true "terminar" extra shows a button that restarts MainActivity as a
 * fresh task.
 */
package io.braneren.toctoc.com.zonas;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import io.braneren.toctoc.com.BaseActivity;
import io.braneren.toctoc.com.R;
import io.braneren.toctoc.com.main.MainActivity;
import io.braneren.toctoc.com.models.BuscarPropiedades;
import io.braneren.toctoc.com.models.BusquedaZona;
import io.braneren.toctoc.com.models.PropiedadBase;
import io.braneren.toctoc.com.models.PropiedadListada;
import io.braneren.toctoc.com.network.Callback;
import io.braneren.toctoc.com.network.Network;
import io.braneren.toctoc.com.util.EmptyAdapter;
import io.braneren.toctoc.com.util.LoadingAdapter;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Lists the properties inside the zone given as Gson JSON in ZONA.
 */
public class MyZoneDetailActivity extends BaseActivity{

    public static final String ZONA = "__ZONA__";

    /**
     * Starts empty and is replaced wholesale in onSuccess; the adapter reads this field on every
     * call, so it sees the latest array.
     */
    PropiedadListada[] propiedades = new PropiedadListada[0];

    @Override
    public void configUI() {

        // An absent extra reads as false, which is the case when this screen is opened from the
        // zone list.
        Boolean terminar = getIntent().getBooleanExtra("terminar", false);
        Button b = (Button) findViewById(R.id.terminar);

        if (terminar){
            b.setVisibility(View.VISIBLE);
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MyZoneDetailActivity.this, MainActivity.class);
                    // CLEAR_TASK together with NEW_TASK drops the activities in the current task,
                    // so pressing back from MainActivity cannot return here.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
            });
        } else {
            // INVISIBLE rather than GONE, so the button still keeps its place in the layout.
            b.setVisibility(View.INVISIBLE);
        }

        // Callers must pass the JSON of a BusquedasUsuario, because zona.Nombre and
        // zona.FiltroBusqueda are read right away.
        BusquedaZona.BusquedasUsuario zona = new Gson().fromJson(getIntent().getStringExtra(ZONA), BusquedaZona.BusquedasUsuario.class);
        setTitle(zona.Nombre);

        final ListView listView = (ListView) findViewById(R.id.favorites_listview);
        // A placeholder list stays until the search callback swaps in the real adapter or the
        // empty one.
        listView.setAdapter(new LoadingAdapter(this));
        final BaseAdapter adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return propiedades.length;
            }

            @Override
            public PropiedadListada getItem(int position) {
                return propiedades[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null){
                    convertView = getLayoutInflater().inflate(R.layout.cell_list, parent, false);
                }

                PropiedadListada item = getItem(position);

                TextView titulo = (TextView) convertView.findViewById(R.id.lista_titulo);
                titulo.setText(item.Direccion);

                TextView subtitulo = (TextView) convertView.findViewById(R.id.lista_subtitulo);
                subtitulo.setText(item.TipoPropiedad + ", " + item.Comuna);

                TextView precio = (TextView) convertView.findViewById(R.id.lista_precio);
                precio.setText(item.PrecioDespliegue);

                ImageView imagen = (ImageView) convertView.findViewById(R.id.lista_image);
                // ImagenPrincipal is not null for rows built in onSuccess, since that code maps a
                // missing image to an empty string.
                if (!item.ImagenPrincipal.equals("")){
                    Picasso.with(getApplicationContext()).load(item.ImagenPrincipal).placeholder(R.drawable.image_placeholder).into(imagen);
                } else {
                    Picasso.with(getApplicationContext()).load(R.drawable.image_placeholder).into(imagen);
                }

                return convertView;
            }
        };

        // The search covers the bounds of the zone's points; the service keeps those inside it.
        LatLng[] puntos = new Gson().fromJson(zona.FiltroBusqueda.CoordenadasDibujo, LatLng[].class);
        // Each bound starts at the opposite extreme, so the first point sets all four. For
        // example, points (-33.42, -70.61) and (-33.44, -70.58) give norte -33.42, sur -33.44,
        // este -70.58 and oeste -70.61. With no points the box stays inverted, at norte -90 and
        // sur 90.
        double norte = -90, sur = 90, este = -180, oeste = 180;
        for (LatLng p : puntos) {
            norte = Math.max(norte, p.latitude);
            sur = Math.min(sur, p.latitude);
            este = Math.max(este, p.longitude);
            oeste = Math.min(oeste, p.longitude);
        }
        Network.BusquedaPropiedades(this, zona.FiltroBusqueda, norte, este, sur, oeste, new Callback<BuscarPropiedades>(BuscarPropiedades.class) {
            @Override
            public void onSuccess(BuscarPropiedades result) {
                // Both result arrays go into one list, the listings first and then the
                // EstadisticasBienesRaices entries, and are read through the shared PropiedadBase
                // accessors.
                ArrayList<PropiedadBase> encontradas = new ArrayList<PropiedadBase>(Arrays.asList(result.Propiedades));
                encontradas.addAll(Arrays.asList(result.EstadisticasBienesRaices));
                propiedades = new PropiedadListada[encontradas.size()];
                for (int k = 0; k < propiedades.length; k++) {
                    PropiedadBase p = encontradas.get(k);
                    propiedades[k] = new PropiedadListada();
                    propiedades[k].Direccion = p.getTitle();
                    propiedades[k].TipoPropiedad = p.getTypeOfProperty();
                    propiedades[k].Comuna = p.getSubtitle();
                    propiedades[k].PrecioDespliegue = p.getPrice();
                    // A missing image becomes "", so getView can test it with equals and show the
                    // placeholder.
                    propiedades[k].ImagenPrincipal = p.getImage(true) == null ? "" : p.getImage(true);
                }
                // Replaces the loading adapter; zero results get EmptyAdapter rather than an empty
                // list.
                listView.setAdapter(propiedades.length == 0 ? new EmptyAdapter(MyZoneDetailActivity.this) : adapter);
            }

            @Override
            public void onError(String error) {
                // Both failure paths also replace the loading adapter, so the loading state does
                // not stay on screen after an error.
                listView.setAdapter(new EmptyAdapter(MyZoneDetailActivity.this));
            }

            @Override
            public void onFailureNetwork(String error) {
                listView.setAdapter(new EmptyAdapter(MyZoneDetailActivity.this));
            }

            @Override
            public void onFinal() {
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_zones_detail);
        configUI();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_my_favorites, menu);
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
}
