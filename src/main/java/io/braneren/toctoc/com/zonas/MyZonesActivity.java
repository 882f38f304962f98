/*
 * Shows the current user's saved zones by name and opens one when it is tapped. configUI puts up a
 * loading list, calls Network.ObtenerBusquedaZonaPorUsuario, and on success collects each zone's
 * Nombre into items in the same order as result.BusquedasUsuario. A row's position therefore
 * indexes straight back into that array, and the click handler passes the matching zone to
 * MyZoneDetailActivity as Gson JSON. No zones, an error or a network failure each show
 * EmptyAdapter.
 */
package io.braneren.toctoc.com.zonas;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import io.braneren.toctoc.com.BaseActivity;
import io.braneren.toctoc.com.R;
import io.braneren.toctoc.com.models.BusquedaZona;
import io.braneren.toctoc.com.network.Callback;
import io.braneren.toctoc.com.network.Network;
import io.braneren.toctoc.com.util.EmptyAdapter;
import io.braneren.toctoc.com.util.LoadingAdapter;

import java.util.ArrayList;

public class MyZonesActivity extends BaseActivity {

    /**
     * Placeholder until onSuccess replaces it; the list shows LoadingAdapter in the meantime, so
     * this text is not what appears first.
     */
    String[] items = { "Cargando..." };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_zones);
        configUI();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_my_zones, menu);
        return true;
    }

    @Override
    public void configUI() {

        final ListView listView = (ListView) findViewById(R.id.listView);
        // Shown until one of the callbacks below swaps the adapter.
        listView.setAdapter(new LoadingAdapter(this));

        Network.ObtenerBusquedaZonaPorUsuario(MyZonesActivity.this, new Callback<BusquedaZona>(BusquedaZona.class) {
            @Override
            public void onSuccess(BusquedaZona result) {
                Log.d("LOG", result.toString());
                ArrayList<String> nombres = new ArrayList<String>();

                for (BusquedaZona.BusquedasUsuario b : result.BusquedasUsuario){
                    nombres.add(b.Nombre);
                }

                // Replaces the placeholder; the adapter below reads items on every call.
                items = nombres.toArray(new String[0]);

                if (items.length == 0){
                    // No saved zones: the empty state is shown and no click handler is attached.
                    listView.setAdapter(new EmptyAdapter(MyZonesActivity.this));
                } else {

                    BaseAdapter adapter = new BaseAdapter() {
                        @Override
                        public int getCount() {
                            return items.length;
                        }

                        @Override
                        public String getItem(int position) {
                            return items[position];
                        }

                        @Override
                        public long getItemId(int position) {
                            return position;
                        }

                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            if (convertView == null) {
                                // Recycled rows are reused as they come, and only their text is
                                // reset.
                                convertView = getLayoutInflater().inflate(R.layout.cell_text_list, parent, false);
                            }

                            TextView text = (TextView) convertView.findViewById(R.id.text);
                            text.setText(getItem(position));

                            return convertView;
                        }
                    };

                    listView.setAdapter(adapter);

                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Each row opens the detail of its zone. No "terminar" extra is
                            // passed, so the finish button stays hidden there.
                            Intent i = new Intent(MyZonesActivity.this, MyZoneDetailActivity.class);
                            // position matches the index in result.BusquedasUsuario because items
                            // was built from it in the same order; the zone is sent as JSON, which
                            // MyZoneDetailActivity decodes from ZONA.
                            i.putExtra(MyZoneDetailActivity.ZONA, new Gson().toJson(result.BusquedasUsuario[position]));
                            startActivity(i);
                        }
                    });
                }
            }

            @Override
            public void onError(String error) {
                // Errors replace the loading list with the empty state; onFinal has no work to do.
                listView.setAdapter(new EmptyAdapter(MyZonesActivity.this));
            }

            @Override
            public void onFailureNetwork(String error) {
                listView.setAdapter(new EmptyAdapter(MyZonesActivity.this));
            }

            @Override
            public void onFinal() {

            }
        });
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
