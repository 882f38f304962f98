/*
 * Lists the user's quotes in the panel list. configUI shows a loading adapter, requests the quotes
 * and stores the returned Cotizaciones in the shared propiedades array. When that array has rows,
 * it shows them through a SortableAdapter and applies the current sort again. An error, a network
 * failure or an empty result shows the empty adapter instead. Every row gets the red icon, so
 * through the base class a tap opens the red detail screen.
 */
package io.braneren.toctoc.com.mypanel;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import io.braneren.toctoc.com.R;
import io.braneren.toctoc.com.filter.SortableAdapter;
import io.braneren.toctoc.com.models.ListarCotizaciones;
import io.braneren.toctoc.com.models.PropiedadListada;
import io.braneren.toctoc.com.network.Callback;
import io.braneren.toctoc.com.network.Network;
import io.braneren.toctoc.com.network.analytics.Analytics;
import io.braneren.toctoc.com.util.EmptyAdapter;
import io.braneren.toctoc.com.util.LoadingAdapter;

public class MyCotizacionesActivity extends BasePanelActivity {


    @Override
    public void configUI() {
        final ListView listView = (ListView)findViewById(R.id.panel_listview);
        listView.setAdapter(new LoadingAdapter(this));
        // The list stays on the loading adapter until one of these callbacks replaces it.
        Network.ListarCotizaciones(this, new Callback<ListarCotizaciones>(ListarCotizaciones.class) {
            @Override
            public void onSuccess(ListarCotizaciones result) {
                Log.d("FAVORITOS", new Gson().toJson(result));
                // Stored on the activity rather than in the adapter, so the base class's sortData
                // reorders the same array the adapter reads.
                MyCotizacionesActivity.this.propiedades = result.Cotizaciones;
                if (propiedades.length == 0) {
                    listView.setAdapter(new EmptyAdapter(MyCotizacionesActivity.this));
                } else {
                    // Item ids are positions and getItem reads the array live, so rows follow any
                    // later in-place sort.
                    listView.setAdapter(new SortableAdapter() {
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
                            // A cell is inflated only when no recycled view is given. Every field
                            // below is set on each call, so a reused cell shows no data from its
                            // previous row.
                            if (convertView == null)
                                convertView = MyCotizacionesActivity.this.getLayoutInflater().inflate(R.layout.cell_list, parent, false);
                            PropiedadListada item = getItem(position);
                            TextView titulo = (TextView) convertView.findViewById(R.id.lista_titulo);
                            titulo.setText(item.Direccion);
                            TextView subtitulo = (TextView) convertView.findViewById(R.id.lista_subtitulo);
                            subtitulo.setText(item.TipoPropiedad);
                            TextView precio = (TextView) convertView.findViewById(R.id.lista_precio);
                            // For a quote, the price slot shows DatosPlanta.
                            precio.setText(item.DatosPlanta);
                            ImageView imagen = (ImageView) convertView.findViewById(R.id.lista_image);
                            // A null and an empty image URL both load the placeholder.
                            if (item.ImagenPrincipal != null && !item.ImagenPrincipal.equals("")) {
                                Picasso.with(MyCotizacionesActivity.this).load(item.ImagenPrincipal).placeholder(R.drawable.image_placeholder).into(imagen);
                            } else {
                                Picasso.with(MyCotizacionesActivity.this).load(R.drawable.image_placeholder).into(imagen);
                            }

                            ImageView icono = (ImageView) convertView.findViewById(R.id.icono);
                            Picasso.with(MyCotizacionesActivity.this).load(MyCotizacionesActivity.this.getIconId(item)).into(icono);
                            return convertView;
                        }
                    });
                    // Taps go to BasePanelActivity.onItemClick.
                    listView.setOnItemClickListener(MyCotizacionesActivity.this);
                    // Applies the stored order again so a reload keeps the chosen sort. With no
                    // pick made yet it sorts newest first.
                    if (sortBy != null)
                        sortData(sortBy, (SortableAdapter) listView.getAdapter());
                }
            }

            @Override
            public void onError(String localizedMessage) {
                listView.setAdapter(new EmptyAdapter(MyCotizacionesActivity.this));
            }

            @Override
            public void onFailureNetwork(String localizedMessage) {
                listView.setAdapter(new EmptyAdapter(MyCotizacionesActivity.this));
            }

            @Override
            public void onFinal() {
                Log.d("PUB", "LALA");
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before configUI looks up panel_listview.
        setContentView(R.layout.activity_my_estimates);
        Analytics.Track__vista_cotizacion__(this);
        configUI();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_my_estimates, menu);
        return true;
    }

    @Override
    public int getIconId(PropiedadListada propiedadListada) {
        // Every quote row is red, so BasePanelActivity.onItemClick opens PropiedadRojaActivity for
        // every tap here.
        return R.drawable.icon_filtro_rojo;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();


        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // action_settings is consumed without any action. Anything else, including the sort
            // item, goes to the base class.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
