/*
 * Shows the record picked on the previous screen and collects a title, description and year for
 * it, then starts PublicarImagenesActivity with every incoming extra plus those three values in a
 * nested bundle.
 */
package io.braneren.toctoc.com.publicar;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;

import io.braneren.toctoc.com.BaseActivity;
import io.braneren.toctoc.com.R;
import io.braneren.toctoc.com.models.BuscarBienRaiz;

public class PublicarDatosEspecificosActivity extends BaseActivity {

    /**
     * Keys for the three entered values inside the nested bundle, and the key of that bundle in
     * the outgoing intent.
     */
    public static final String PUB_SPECIFIC_TITULO = "__PUB_SPECIFIC_TITULO__";
    public static final String PUB_SPECIFIC_DESCRIPCION = "__PUB_SPECIFIC_DESCRIPCION__";
    public static final String PUB_SPECIFIC_ANNO = "__PUB_SPECIFIC_ANNO__";
    public static final String PUB_SPECIFIC_BUNDLE = "__PUB_SPECIFIC_BUNDLE__";

    @Override
    public void configUI() {
        setTitle("Ingresa datos");

        Intent i = getIntent();
        String selected = i.getStringExtra("SELECTED");
        // The SELECTED JSON is parsed into BienRaizTipo; Gson matches fields by name, so only
        // fields shared with the serialized record get values. Direccion fills both the address
        // label and the title field, so the title starts out as the address.
        BuscarBienRaiz.BienRaizTipo br = new Gson().fromJson(selected, BuscarBienRaiz.BienRaizTipo.class);

        ((TextView) findViewById(R.id.pub_direccion)).setText(br.Direccion);

        ((TextView) findViewById(R.id.pub_titulo)).setText(br.Direccion);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before configUI looks up its views.
        setContentView(R.layout.activity_publicar4);
        configUI();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_publicar4, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void clickContinue(View v){
        Bundle b = new Bundle();
        b.putString(PublicarDatosEspecificosActivity.PUB_SPECIFIC_TITULO, ((EditText) findViewById(R.id.pub_titulo)).getText().toString());
        b.putString(PublicarDatosEspecificosActivity.PUB_SPECIFIC_DESCRIPCION, ((EditText) findViewById(R.id.pub_descripcion)).getText().toString());
        b.putString(PublicarDatosEspecificosActivity.PUB_SPECIFIC_ANNO, ((EditText) findViewById(R.id.pub_anno)).getText().toString());

        Intent i = new Intent(this, PublicarImagenesActivity.class);
        // Incoming extras, including SELECTED, are copied first, then the nested bundle is added
        // under its own key.
        i.putExtras(getIntent().getExtras());
        i.putExtra(PUB_SPECIFIC_BUNDLE, b);

        startActivity(i);
    }
}
