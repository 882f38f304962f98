/*
 * Lists the entries returned by Network.ListarTasaciones in a sortable list, using the same flow
 * as the publications screen but without filtering. configUI shows a LoadingAdapter and sends the
 * request. On success the callback stores the Tasaciones array in the inherited propiedades field
 * and attaches either an EmptyAdapter or a SortableAdapter over that array. Errors and network
 * failures also end on the EmptyAdapter, and every row gets the same white icon from getIconId.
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
import io.braneren.toctoc.com.models.ListarTasaciones;
import io.braneren.toctoc.com.models.PropiedadListada;
import io.braneren.toctoc.com.network.Network;
import io.braneren.toctoc.com.network.analytics.Analytics;
import io.braneren.toctoc.com.util.EmptyAdapter;
import io.braneren.toctoc.com.util.LoadingAdapter;

public class MyValuationsActivity extends BasePanelActivity {
    @Override
    public void configUI() {
        final ListView listView = (ListView) findViewById(R.id.panel_listview);
        // Shown until the request returns; onSuccess, onError and onFailureNetwork each replace
        // it.
        listView.setAdapter(new LoadingAdapter(this));
        Network.ListarTasaciones(this, new io.braneren.toctoc.com.network.Callback<ListarTasaciones>(ListarTasaciones.class) {

            @Override
            public void onSuccess(ListarTasaciones listarTasaciones) {
                Log.d("FAVORITOS", new Gson().toJson(listarTasaciones));
                // The response array is kept as it is, with nothing removed, and the adapter reads
                // it through propiedades on every call; an empty array shows the EmptyAdapter.
                propiedades = listarTasaciones.Tasaciones;
                if( propiedades.length == 0 ){
                    listView.setAdapter(new EmptyAdapter(MyValuationsActivity.this));
                } else {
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
                            // Reuses the recycled row when given and inflates cell_list only for
                            // new rows.
                            if( convertView == null ){
                                convertView = getLayoutInflater().inflate(R.layout.cell_list, parent, false);
                            }

                            PropiedadListada item = getItem(position);

                            TextView titulo = (TextView)convertView.findViewById(R.id.lista_titulo);
                            titulo.setText(item.Direccion);

                            TextView subtitulo = (TextView)convertView.findViewById(R.id.lista_subtitulo);
                            // These rows share the cell_list layout, so here the subtitle holds
                            // TipoPropiedad and the price slot holds Comuna rather than a price.
                            subtitulo.setText(item.TipoPropiedad);

                            TextView precio = (TextView)convertView.findViewById(R.id.lista_precio);
                            precio.setText(item.Comuna);

                            ImageView imagen = (ImageView)convertView.findViewById(R.id.lista_image);
                            // A non-empty ImagenPrincipalPropiedad is loaded from that URL with
                            // the placeholder shown until it arrives; a null or empty value loads
                            // the placeholder drawable alone.
                            if( item.ImagenPrincipalPropiedad != null && !item.ImagenPrincipalPropiedad.equals("") ) {
                                Picasso.with(MyValuationsActivity.this)
                                        .load(item.ImagenPrincipalPropiedad)
                                        .placeholder(R.drawable.image_placeholder)
                                        .into(imagen);
                            } else {
                                Picasso.with(MyValuationsActivity.this).load(R.drawable.image_placeholder).into(imagen);
                            }


                            ImageView icono = (ImageView)convertView.findViewById(R.id.icono);
                            Picasso.with(MyValuationsActivity.this).load(getIconId(item)).into(icono);

                            return convertView;
                        }
                    });
                    // Taps go to the activity only once rows exist, and the saved sort, if any, is
                    // then applied to the new adapter.
                    listView.setOnItemClickListener(MyValuationsActivity.this);
                    if( sortBy != null ) {
                        sortData(sortBy, (SortableAdapter) listView.getAdapter());
                    }
                }

            }

            @Override
            public void onError(String error) {
                // A server error ends on the empty view, just as a network failure does below.
                listView.setAdapter(new EmptyAdapter(MyValuationsActivity.this));
            }

            @Override
            public void onFailureNetwork(String error) {
                listView.setAdapter(new EmptyAdapter(MyValuationsActivity.this));
            }

            @Override
            public void onFinal() {
                // Only logs; the list state is left to the other callbacks.
                Log.d("PUB", "LALA");

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before configUI looks up panel_listview; the visit is tracked in
        // Analytics first.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_valuations);
        Analytics.Track__vista_valorizacion__(this);
        configUI();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_my_valuations, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is reported as handled, and every other item goes to the
            // superclass.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public int getIconId(PropiedadListada propiedadListada) {
        // Returns icon_filtro_blanco for every entry, whatever its fields hold.
        return R.drawable.icon_filtro_blanco;
    }
}
