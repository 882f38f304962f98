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

import com.squareup.picasso.Picasso;

import io.braneren.toctoc.com.BaseActivity;
import io.braneren.toctoc.com.R;
import io.braneren.toctoc.com.main.MainActivity;
import io.braneren.toctoc.com.models.PropiedadListada;

/**
 * Shows a list that always holds exactly one entry, built in configUI.
 */
public class MyZoneDetailActivity extends BaseActivity{

    PropiedadListada[] propiedades = new PropiedadListada[1];

    @Override
    public void configUI() {

        // The "terminar" extra controls whether the finish button is shown. It defaults to false,
        // so callers that omit it get a hidden button.
        Boolean terminar = getIntent().getBooleanExtra("terminar", false);
        Button b = (Button) findViewById(R.id.terminar);

        if (terminar){
            b.setVisibility(View.VISIBLE);
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MyZoneDetailActivity.this, MainActivity.class);
                    // NEW_TASK together with CLEAR_TASK discards every activity in the task, so
                    // MainActivity becomes the root and Back cannot return here.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
            });
        } else {
            // INVISIBLE still reserves the button's space in the layout, unlike GONE.
            b.setVisibility(View.INVISIBLE);
        }

        propiedades[0] = new PropiedadListada();
        propiedades[0].Direccion = "Calle Ejemplo 123";
        propiedades[0].TipoPropiedad = "Casa";
        propiedades[0].EstadoPropiedad = "Usado";
        propiedades[0].TipoOperacion = "Venta";
        propiedades[0].PrecioDespliegue = "100UF";
        propiedades[0].ImagenPrincipal = "";

        ListView listView = (ListView) findViewById(R.id.favorites_listview);
        listView.setAdapter(new BaseAdapter() {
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
                // Reuses a recycled cell when one is offered and inflates only when none exists.
                if (convertView == null){
                    convertView = getLayoutInflater().inflate(R.layout.cell_list, parent, false);
                }

                PropiedadListada item = getItem(position);

                TextView titulo = (TextView) convertView.findViewById(R.id.lista_titulo);
                titulo.setText(item.Direccion);

                TextView subtitulo = (TextView) convertView.findViewById(R.id.lista_subtitulo);
                // For the entry above this reads "Casa Usado en Venta".
                String s = item.TipoPropiedad + " " + item.EstadoPropiedad + " en " + item.TipoOperacion;
                subtitulo.setText(s);

                TextView precio = (TextView) convertView.findViewById(R.id.lista_precio);
                precio.setText(item.PrecioDespliegue);

                ImageView imagen = (ImageView) convertView.findViewById(R.id.lista_image);
                // ImagenPrincipal must not be null, because equals is called on it. An empty
                // string loads only the placeholder drawable.
                if (!item.ImagenPrincipal.equals("")){
                    Picasso.with(getApplicationContext()).load(item.ImagenPrincipal).placeholder(R.drawable.image_placeholder).into(imagen);
                } else {
                    Picasso.with(getApplicationContext()).load(R.drawable.image_placeholder).into(imagen);
                }

                return convertView;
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
