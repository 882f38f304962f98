/*
 * Collects a name, email, phone and street address from six text fields, formats them into one
 * labeled message and submits it through Network.EnviarFormulario, with a blocking progress dialog
 * shown until the request ends. On success the screen closes; on either kind of error it stays
 * open with its input, so the user can send again.
 */
package io.braneren.toctoc.com.publicar;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import io.braneren.toctoc.com.R;
import io.braneren.toctoc.com.models.SimpleNetworkCall;
import io.braneren.toctoc.com.network.Callback;
import io.braneren.toctoc.com.network.Network;

public class AyudaVenderActivity extends ActionBarActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ayuda_vender);
    }

    /**
     * Takes a View so it can be bound as a click handler. The dialog is not cancelable, so the
     * user cannot start a second submission while one is pending; it is dismissed only in onFinal.
     */
    public void send(View v){

        ProgressDialog pd = new ProgressDialog(AyudaVenderActivity.this);
        pd.setMessage("Enviando...");
        pd.setCancelable(false);
        pd.show();

        String nombre = ((EditText) findViewById(R.id.editText2)).getText().toString();
        String email = ((EditText) findViewById(R.id.editText3)).getText().toString();
        String telefono = ((EditText) findViewById(R.id.editText4)).getText().toString();
        String calle = ((EditText) findViewById(R.id.editText5)).getText().toString();
        String numero = ((EditText) findViewById(R.id.editText7)).getText().toString();
        String comuna = ((EditText) findViewById(R.id.editText8)).getText().toString();

        // Example: nombre "N" and comuna "C" give a text that opens with the two header lines and
        // a blank line, then runs from "Nombre: N" down to "Comuna: C", one field per line; empty
        // fields still get their label.
        String comentario = "Te ayudamos a vender" + "\n"
                +"Enviado desde aplicación móvil."  + "\n\n"
                + "Nombre: " + nombre + "\n"
                + "Email: " + email + "\n"
                + "Teléfono: " + telefono + "\n"
                + "Calle: " + calle + "\n"
                + "Número: " + numero + "\n"
                + "Comuna: " + comuna;

        // The name and email go out as their own arguments as well as inside the message text.
        Network.EnviarFormulario(AyudaVenderActivity.this, nombre, email, comentario, 4, -1, -1, new Callback<SimpleNetworkCall>(SimpleNetworkCall.class) {
            @Override
            public void onSuccess(SimpleNetworkCall result) {
                Toast.makeText(AyudaVenderActivity.this, "Enviado, nos contactaremos contigo.", Toast.LENGTH_LONG).show();
                finish();
            }

            @Override
            public void onError(String error) {
                Toast.makeText(AyudaVenderActivity.this, error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailureNetwork(String error) {
                Toast.makeText(AyudaVenderActivity.this, error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinal() {
                // The isShowing check makes the dismiss harmless if the dialog is already gone.
                if(pd.isShowing()){
                    pd.dismiss();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_ayuda_vender, menu);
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
}
