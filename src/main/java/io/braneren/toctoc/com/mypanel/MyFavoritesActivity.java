/*
 * Lists the user's favourite properties and favourite real estate records together in the panel
 * list. configUI shows a loading adapter, requests the favourites and joins the two returned
 * arrays into the shared propiedades array. It then shows that array through a SortableAdapter and
 * applies the current sort again. An error, a network failure or an empty result shows the empty
 * adapter. Rows show a subtitle, the area, a heart and an image that turns grey when the entry is
 * unpublished. configUI runs from onCreate and again from every onResume, so the list is rebuilt
 * each time the panel returns to the foreground, including after the sort picker closes.
 */
package io.braneren.toctoc.com.mypanel;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import io.braneren.toctoc.com.R;
import io.braneren.toctoc.com.filter.SortableAdapter;
import io.braneren.toctoc.com.models.ListarFavoritos;
import io.braneren.toctoc.com.models.PropiedadListada;
import io.braneren.toctoc.com.network.Callback;
import io.braneren.toctoc.com.network.Network;
import io.braneren.toctoc.com.network.analytics.Analytics;
import io.braneren.toctoc.com.util.EmptyAdapter;
import io.braneren.toctoc.com.util.LoadingAdapter;

public class MyFavoritesActivity extends BasePanelActivity {

    @Override
    public void configUI() {
        final ListView listView = (ListView)findViewById(R.id.panel_listview);
        listView.setAdapter(new LoadingAdapter(this));
        Network.ListarFavoritos(this, new Callback<ListarFavoritos>(ListarFavoritos.class) {
            @Override
            public void onSuccess(ListarFavoritos result) {
                Log.d("FAVORITOS", new Gson().toJson(result));
                PropiedadListada[] favoriteProperties = result.PropiedadesFavoritos;
                PropiedadListada[] favoriteBienesRaices = result.BienRaicesFavoritos;
                // Property favourites and real estate favourites share one array, so sorting and
                // taps treat them alike.
                MyFavoritesActivity.this.propiedades = PropiedadListada.concat(favoriteProperties, favoriteBienesRaices);
                if (propiedades.length == 0) {
                    listView.setAdapter(new EmptyAdapter(MyFavoritesActivity.this));
                } else {
                    listView.setAdapter(new SortableAdapter() {

                        @Override
                        public int getCount() {
                            // Reads the shared array live, so an in-place sort shows up after
                            // notifyDataSetChanged.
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
                            // below is set again on each call.
                            if (convertView == null) {
                                LayoutInflater inflater = MyFavoritesActivity.this.getLayoutInflater();
                                convertView = inflater.inflate(R.layout.cell_list, parent, false);
                            }
                            PropiedadListada item = getItem(position);
                            TextView titulo = (TextView) convertView.findViewById(R.id.lista_titulo);
                            titulo.setText(item.Direccion);
                            TextView subtitulo = (TextView) convertView.findViewById(R.id.lista_subtitulo);

                            // When both state and operation are present, the subtitle joins type,
                            // state, "en" and operation with spaces. Otherwise it shows only the
                            // type.
                            if (item.EstadoPropiedad != null && item.TipoOperacion != null) {
                                subtitulo.setText(item.TipoPropiedad + " " + item.EstadoPropiedad + " en " + item.TipoOperacion);
                            } else {
                                subtitulo.setText(item.TipoPropiedad);
                            }

                            TextView precio = (TextView) convertView.findViewById(R.id.lista_precio);
                            precio.setText(item.PrecioDespliegue);

                            TextView superficie = (TextView) convertView.findViewById(R.id.superficie);
                            // intValue truncates toward zero, so an area of 85.7 shows as "85 M2".
                            // Zero or less, 0.5 for example, leaves the field blank, which also
                            // clears a recycled cell.
                            int m2 = Double.valueOf(item.MetrosConstruidosUtiles).intValue();
                            if (m2 > 0)
                                superficie.setText(m2 + " M2");
                            else
                                superficie.setText("");
                            ImageView corazon = (ImageView) convertView.findViewById(R.id.favorito);
                            corazon.setVisibility(View.VISIBLE);
                            corazon.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Log.d("TODO", "Remove from favorite");
                                }
                            });

                            ImageView imagen = (ImageView) convertView.findViewById(R.id.lista_image);

                            // A null EstaPublicada counts as published. Only an explicit false
                            // greys the row and shows the unpublished placeholder; a published
                            // row clears the grey a recycled row may carry.
                            if (item.EstaPublicada != null && !item.EstaPublicada) {
                                imagen.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                imagen.setBackgroundColor(MyFavoritesActivity.this.getResources().getColor(R.color.TEXTOPLOMOCLARO1));
                                Picasso.with(MyFavoritesActivity.this).load(R.drawable.image_placeholder_despublicada).into(imagen);
                                convertView.findViewById(R.id.relativeLayout2).setBackgroundColor(MyFavoritesActivity.this.getResources().getColor(R.color.TEXTOPLOMOCLARO1));
                            } else {
                                imagen.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                imagen.setBackgroundResource(0);
                                convertView.findViewById(R.id.relativeLayout2).setBackgroundResource(0);
                                String imagenSource;
                                // The street view image is used only when ImagenPrincipal is null.
                                // An empty ImagenPrincipal goes straight to the placeholder.
                                if (item.ImagenPrincipal != null)
                                    imagenSource = item.ImagenPrincipal;
                                else
                                    imagenSource = item.ImagenStreetView;

                                if (imagenSource != null && !imagenSource.equals("")) {
                                    Picasso.with(MyFavoritesActivity.this).load(imagenSource).placeholder(R.drawable.image_placeholder).into(imagen);
                                } else {
                                    Picasso.with(MyFavoritesActivity.this).load(R.drawable.image_placeholder).into(imagen);
                                }
                            }

                            ImageView icono = (ImageView) convertView.findViewById(R.id.icono);
                            // The row icon comes from getIconId below, the same value onItemClick
                            // uses to choose the detail screen.
                            Picasso.with(MyFavoritesActivity.this).load(MyFavoritesActivity.this.getIconId(item)).into(icono);
                            return convertView;
                        }
                    });

                    // Once the list has rows, taps go to BasePanelActivity.onItemClick.
                    listView.setOnItemClickListener(MyFavoritesActivity.this);
                    // Applies the stored order again, including a label onActivityResult has just
                    // set before onResume reloads the list.
                    if (sortBy != null)
                        sortData(sortBy, (SortableAdapter) listView.getAdapter());
                }
            }

            @Override
            public void onError(String localizedMessage) {
                listView.setAdapter(new EmptyAdapter(MyFavoritesActivity.this));
            }

            @Override
            public void onFailureNetwork(String localizedMessage) {
                listView.setAdapter(new EmptyAdapter(MyFavoritesActivity.this));
            }

            @Override
            public void onFinal() {
                Log.d("PUB", "LALA");
            }
        });
        // Set right after the request starts, this listener ignores taps. It is replaced by the
        // activity's own handler when onSuccess runs after this line with a non-empty result.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_favorites);
        Analytics.Track__vista_favorito__(this);
        configUI();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onActivityResult as well, so returning from the sort picker fetches the list
        // again and applies the new sortBy to it.
        configUI();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_my_favorites, menu);
        return true;
    }

    @Override
    public int getIconId(PropiedadListada propiedadListada) {
        int icon;
        // Operation 6 gives the white icon. Operation 1 gives red in state 1 and green in any
        // other state. Every other operation gives yellow. In onItemClick, operation 1 in state 1
        // opens the red screen, operation 1 in state 2 opens the green one, and operation 6 opens
        // the white one after a fetch.
        int tipoOperacion = propiedadListada.IdTipoOperacion.intValue();
        if (tipoOperacion == 6) {
            icon = R.drawable.icon_filtro_blanco;
        } else if (tipoOperacion == 1) {
            int estado = propiedadListada.IdEstadoPropiedad.intValue();
            if (estado == 1)
                icon = R.drawable.icon_filtro_rojo;
            else
                icon = R.drawable.icon_filtro_verde;
        } else {
            icon = R.drawable.icon_filtro_amarillo;
        }
        return icon;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();


        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // action_settings is consumed without any action. Other items, including the sort
            // item, go to the base class.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
