/*
 * Looks up the properties at a map point and leads the user to one of them. configUI reads a
 * "lat:lon" string from the launching intent, shows a blocking progress dialog and requests the
 * properties near those coordinates. The response's street view image fills the header. A single
 * result opens at once, while several are sorted and listed with a type icon so the user can pick
 * one. Either path ends in next, which forwards the chosen record to PropiedadBlancaActivity and
 * closes this screen; request errors show a toast and close the screen too.
 */
package io.braneren.toctoc.com.properties;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import io.braneren.toctoc.com.R;
import io.braneren.toctoc.com.models.BuscarBienRaiz;
import io.braneren.toctoc.com.models.ComentariosBienesRaices;
import io.braneren.toctoc.com.models.ComentariosBienesRaices.BienesRaicesC;
import io.braneren.toctoc.com.network.Callback;
import io.braneren.toctoc.com.network.Network;

import java.util.Arrays;

public class PropiedadBlancaSelectActivity extends BasePropiedadActivity {

    /**
     * Extra keys shared with PropiedadBlancaActivity. BR_ID is read here as a "lat:lon" string but
     * written by next as the integer property id, so the same key carries a different type in each
     * direction.
     */
    public static final String BR_ID = "__BR_ID__";
    public static final String BR_DIRECCION = "__BR_DIRECCION__";
    public static final String BR_IMG_SV = "__BR_IMG_SV__";
    public static final String BR_COMUNA = "__BR_COMUNA__";
    public static final String BR_REGION = "__BR_REGION__";
    public static final String BR_ROL = "__BR_ROL__";

    /**
     * Keys for the construction history and the valuation price that next forwards.
     */
    public static final String BR_HIST = "__BR_HIST__";
    public static final String BR_VAL = "__BR_VAL__";

    @Override
    public void configUI() {
        // Not cancelable, so the screen stays blocked until onFinal dismisses the dialog.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Cargando Propiedades...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        final ListView listview = (ListView) findViewById(R.id.bienraizselect_listview);
        final ImageView imageBlanca = (ImageView) findViewById(R.id.image_blanca_select);
        // The extra holds the coordinates as "lat:lon"
        final String latLon = getIntent().getStringExtra(BR_ID);

        if (latLon != null) {
            // Example: "-33.45:-70.66" splits into lat -33.45 and lon -70.66. A value without a
            // colon, or with non-numeric parts, throws here before any request is sent.
            final String[] coords = latLon.split(":");
            final double lat = Double.parseDouble(coords[0]);
            final double lon = Double.parseDouble(coords[1]);

            Network.BusquedaBienesRaices(this, lat, lon , new Callback<BuscarBienRaiz>(BuscarBienRaiz.class) {
                @Override
                public void onSuccess(BuscarBienRaiz result) {

                    Log.d("BIENESRAICES", new Gson().toJson(result));

                    // Picasso loads the street view image asynchronously and shows the placeholder
                    // until it arrives.
                    Picasso.with(getApplicationContext())
                            .load(result.ImagenStreetView)
                            .placeholder(R.drawable.image_placeholder)
                            .into(imageBlanca);

                    final ComentariosBienesRaices.BienesRaicesC[] br = result.BienesRaices;
                    // Sorting uses the natural ordering of BienesRaicesC, so the elements must be
                    // Comparable. The adapter and the click handler below both index this sorted
                    // array.
                    Arrays.sort(br);
                    // With exactly one property the list is skipped and its detail opens directly.
                    // An empty array falls through to an adapter with no rows.
                    if (br.length == 1) {
                        next(br[0]);
                    } else {
                        listview.setAdapter(new BaseAdapter() {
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
                                View retval = view;
                                // Reuses the row view that the ListView passes back and inflates a
                                // new one only when none is given.
                                if (retval == null) {
                                    retval = getLayoutInflater().inflate(R.layout.cell_text_list, viewGroup, false);
                                }
                                BienesRaicesC bienesRaicesC = getItem(i);
                                TextView textView = (TextView) retval.findViewById(R.id.text);
                                textView.setText(bienesRaicesC.Direccion);

                                ImageView icon = (ImageView) retval.findViewById(R.id.type_icon);
                                icon.setVisibility(View.VISIBLE);

                                // IdTipoPropiedad 1 picks the casa variant and anything else the
                                // depa one; the operation id picks the colour: 6 blanco, 10
                                // amarillo, 8 verde, 12 hibrido. For example, type 1 with
                                // operation 8 gives marker_casa_verde, while any other operation
                                // keeps marker_depa_hibrido even for type 1.
                                int icono = R.drawable.marker_depa_hibrido;

                                boolean casa = bienesRaicesC.IdTipoPropiedad == 1;

                                if (bienesRaicesC.IdTipoOperacion == 6) {
                                    icono = casa ? R.drawable.marker_casa_blanco : R.drawable.marker_depa_blanco;
                                }

                                if (bienesRaicesC.IdTipoOperacion == 10) {
                                    icono = casa ? R.drawable.marker_casa_amarillo : R.drawable.marker_depa_amarillo;
                                }

                                if (bienesRaicesC.IdTipoOperacion == 8) {
                                    icono = casa ? R.drawable.marker_casa_verde : R.drawable.marker_depa_verde;
                                }

                                if (bienesRaicesC.IdTipoOperacion == 12) {
                                    icono = casa ? R.drawable.marker_casa_hibrido : R.drawable.marker_depa_hibrido;
                                }

                                icon.setImageDrawable(getResources().getDrawable(icono));
                                return retval;
                            }
                        });

                        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                // Reads the row through the adapter, which returns the same sorted
                                // entry the row displays.
                                BienesRaicesC item = (BienesRaicesC) adapterView.getAdapter().getItem(i);
                                next(item);
                            }
                        });
                    }
                }

                @Override
                public void onError(String e) {
                    Toast.makeText(PropiedadBlancaSelectActivity.this, e, Toast.LENGTH_SHORT).show();
                    finish();
                }

                @Override
                public void onFailureNetwork(String e) {
                    Toast.makeText(PropiedadBlancaSelectActivity.this, "Error de red", Toast.LENGTH_SHORT).show();
                    finish();
                }

                @Override
                public void onFinal() {
                    if (progressDialog.isShowing()) progressDialog.dismiss();
                }
            });
        }
    }

    /**
     * Sends the chosen property to PropiedadBlancaActivity, once as a whole JSON string under
     * "all_data" and again as separate extras. It then finishes, so going back skips this
     * selection screen.
     */
    private void next(BienesRaicesC c) {
        Intent intent = new Intent(getApplicationContext(), PropiedadBlancaActivity.class);
        intent.putExtra("all_data", new Gson().toJson(c));

        // intValue unboxes the id, so IdBienRaiz must not be null here.
        intent.putExtra(BR_ID, c.IdBienRaiz.intValue());
        intent.putExtra(BR_DIRECCION, c.Direccion);
        intent.putExtra(BR_IMG_SV, c.ImagenStreetView);
        intent.putExtra(BR_COMUNA, c.Comuna);
        intent.putExtra(BR_REGION, c.Region);
        intent.putExtra(BR_ROL, c.RolPropiedad);
        intent.putExtra(BR_HIST, c.HistoriaConstruccion);
        intent.putExtra(BR_VAL, c.PrecioValorizacion);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before configUI runs, because its findViewById lookups would
        // otherwise return null.
        setContentView(R.layout.activity_propiedad_blanca_select);
        configUI();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_propiedad_blanca_select, menu);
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
            // The settings item is consumed without doing anything; every other item goes to the
            // default handling.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
