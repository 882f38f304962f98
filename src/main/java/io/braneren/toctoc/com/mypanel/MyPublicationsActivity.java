/*
 * Lists the entries from Network.ListarPublicaciones that are marked published, in a sortable
 * list. configUI first shows a LoadingAdapter and then sends the request. On success the callback
 * drops unpublished entries, stores the rest in the inherited propiedades array, and attaches
 * either an EmptyAdapter or a SortableAdapter that reads that array. Errors and network failures
 * also end on the EmptyAdapter. getIconId picks each row's icon from its operation type.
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
import io.braneren.toctoc.com.models.ListarPublicaciones;
import io.braneren.toctoc.com.models.PropiedadListada;
import io.braneren.toctoc.com.network.Network;
import io.braneren.toctoc.com.network.analytics.Analytics;
import io.braneren.toctoc.com.util.EmptyAdapter;
import io.braneren.toctoc.com.util.LoadingAdapter;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class MyPublicationsActivity extends BasePanelActivity {
    @Override
    public void configUI() {
        final ListView listView = (ListView) findViewById(R.id.panel_listview);
        // Stands in while the request runs; onSuccess, onError and onFailureNetwork each replace
        // it with another adapter.
        listView.setAdapter(new LoadingAdapter(this));
        Network.ListarPublicaciones(this, new io.braneren.toctoc.com.network.Callback<ListarPublicaciones>(ListarPublicaciones.class) {

            @Override
            public void onSuccess(ListarPublicaciones listarPublicaciones) {
                Log.d("FAVORITOS", new Gson().toJson(listarPublicaciones));

                // keep only the published properties
                List<PropiedadListada> propiedadListadas = new LinkedList<>(Arrays.asList(listarPublicaciones.Publicaciones));
                for (Iterator<PropiedadListada> iterator = propiedadListadas.iterator(); iterator.hasNext(); ) {
                    PropiedadListada p = iterator.next();
                    if (!p.EstaPublicada) {
                        iterator.remove();
                    }
                }
                // Stores the result in the inherited propiedades field, which the adapter below
                // reads on every call, so it must be set before that adapter is attached.
                propiedades = propiedadListadas.toArray(new PropiedadListada[propiedadListadas.size()]);

                // When no published entry remains, including when the response is empty, the
                // EmptyAdapter is shown instead of a list with no rows.
                if (propiedades.length == 0) {
                    listView.setAdapter(new EmptyAdapter(MyPublicationsActivity.this));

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
                            // Reuses the recycled row when one is given and inflates cell_list
                            // only for new rows; the ListView attaches the row itself, hence
                            // false.
                            if( convertView== null ){
                                convertView = getLayoutInflater().inflate(R.layout.cell_list, parent, false);
                            }

                            PropiedadListada item = getItem(position);

                            TextView titulo = (TextView)convertView.findViewById(R.id.lista_titulo);
                            titulo.setText(item.Direccion);

                            TextView subtitulo = (TextView)convertView.findViewById(R.id.lista_subtitulo);
                            subtitulo.setText(item.TipoOperacion);

                            TextView precio = (TextView)convertView.findViewById(R.id.lista_precio);
                            // The price slot of cell_list shows PrecioValorizacion.
                            precio.setText(item.PrecioValorizacion);

                            ImageView imagen = (ImageView)convertView.findViewById(R.id.lista_image);
                            // A null or empty ImagenPrincipal loads the placeholder drawable
                            // alone; otherwise the URL is loaded with the placeholder shown until
                            // the image arrives.
                            if( item.ImagenPrincipal == null || item.ImagenPrincipal.equals("") ){
                                Picasso.with(MyPublicationsActivity.this).load(R.drawable.image_placeholder).into(imagen);
                            } else {
                                Picasso.with(MyPublicationsActivity.this)
                                        .load(item.ImagenPrincipal)
                                        .placeholder(R.drawable.image_placeholder)
                                        .into(imagen);
                            }

                            ImageView icono = (ImageView)convertView.findViewById(R.id.icono);
                            // getIconId returns a drawable resource id, which Picasso loads the
                            // same way as the row image.
                            Picasso.with(MyPublicationsActivity.this).load(getIconId(item)).into(icono);

                            return convertView;
                        }
                    });
                    // The activity handles taps, and the listener is set only when there are rows
                    // to tap.
                    listView.setOnItemClickListener(MyPublicationsActivity.this);
                    // Applies the inherited sort choice, if one is set, to the adapter just
                    // attached.
                    if( sortBy != null ) {
                        sortData(sortBy, (SortableAdapter) listView.getAdapter());
                    }
                }

            }

            @Override
            public void onError(String error) {
                // A server error and a network failure both end on the empty view, so the loading
                // row never stays on screen.
                listView.setAdapter(new EmptyAdapter(MyPublicationsActivity.this));
            }

            @Override
            public void onFailureNetwork(String error) {
                listView.setAdapter(new EmptyAdapter(MyPublicationsActivity.this));
            }

            @Override
            public void onFinal() {
                // Only logs; the list was already settled by one of the callbacks above.
                Log.d("PUB", "LALA");

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before configUI, because its findViewById needs the inflated
        // layout; the visit is tracked in Analytics before loading starts.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_publications);
        Analytics.Track__vista_publicacion__(this);
        configUI();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_my_publications, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is reported as handled by returning true, and every other item is
            // passed to the superclass.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public int getIconId(PropiedadListada propiedadListada) {
        // Comparing the Integer with int literals unboxes it, so == compares values. Type 10 gives
        // the yellow icon, 8 the green one and any other value the white one; e.g. IdTipoOperacion
        // 8 shows icon_filtro_verde.
        Integer tipoOp = propiedadListada.IdTipoOperacion.intValue();
        if( tipoOp == 10 ){
            return R.drawable.icon_filtro_amarillo;
        }
        if( tipoOp == 8 ){
            return R.drawable.icon_filtro_verde;
        }
        return R.drawable.icon_filtro_blanco;
    }
}
