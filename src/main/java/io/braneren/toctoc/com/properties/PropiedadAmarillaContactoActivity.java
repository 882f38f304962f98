/*
 * Contact form for a property handed over as JSON by the detail screen. configUI decodes the
 * "__SELECTED_PROPERTY__" extra, labels the contact as broker or owner, lists the non-empty name,
 * phone and email, and wires the send button. Sending runs only when Network.registerFirst calls
 * back isUserOk, and then posts the typed text with Network.EnviarMensajeChat behind a blocking
 * dialog. A successful send tracks the contact event and closes the screen, while errors leave it
 * open with the text still in place.
 */
package io.braneren.toctoc.com.properties;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import io.braneren.toctoc.com.R;
import io.braneren.toctoc.com.models.BuscarPropiedad;
import io.braneren.toctoc.com.network.Network;
import io.braneren.toctoc.com.network.analytics.Analytics;

public class PropiedadAmarillaContactoActivity extends BasePropiedadActivity {

    @Override
    public void configUI() {

        // Decoded from the JSON written by PropiedadAmarillaActivity.goToContacto; no network
        // request is made to fill this screen.
        final BuscarPropiedad.PropiedadSeleccionada fromFichaProp =
                new Gson().fromJson(getIntent().getStringExtra("__SELECTED_PROPERTY__"), BuscarPropiedad.PropiedadSeleccionada.class);

        BuscarPropiedad.InformacionContacto contacto = fromFichaProp.Contacto;

        TextView contact_title = (TextView) findViewById(R.id.contact_title);
        // TipoContactoPropiedad 3 selects the broker wording, and every other value, 0 included,
        // selects the owner wording; the second title below follows the same rule.
        contact_title.setText(contacto.TipoContactoPropiedad.intValue() == 3? "Corredor de la Propiedad" : "Propietario");

        TextView contact_title2 = (TextView) findViewById(R.id.contact_title2);
        contact_title2.setText(contacto.TipoContactoPropiedad.intValue() == 3? "Escribir al corredor de la propiedad" : "Escribir al propietario");


        // Same share arguments as the detail screen: false and the property, with no BienesRaicesC
        // object.
        findViewById(R.id.button_share).setOnClickListener(
                new OnShareClickListener(false, fromFichaProp, null));

        final TextView textTitle = (TextView) findViewById(R.id.textpropiedad_title);
        final TextView textSubtitle = (TextView) findViewById(R.id.textpropiedad_subtitle);
        final TextView textDetalle = (TextView) findViewById(R.id.textpropiedad_detalle);
        final EditText editText = (EditText) findViewById(R.id.edit_send);
        final Button button = (Button) findViewById(R.id.button_send);

        // Type 2 shows the yellow apartment marker, as on the detail screen.
        if (fromFichaProp.IdTipoPropiedad.doubleValue() == 2.0)
        {
            ImageView pIcon = (ImageView) findViewById(R.id.propiedad_icon);
            Picasso.with(this).load(R.drawable.marker_depa_amarillo).into(pIcon);
        }

        textTitle.setText(fromFichaProp.Titulo);
        textSubtitle.setText(fromFichaProp.Comuna);

        // Each line appears only when its field is not the empty string. A contact with only a
        // phone renders a single Teléfono line, and one with no data leaves the text empty.
        String detalle = ""
                        + (contacto.Nombre.equals("") ? "" : "<b>Nombre:</b> "+ contacto.Nombre +"<br/>")
                        + (contacto.Telefono.equals("") ? "" : "<b>Teléfono:</b> "+ contacto.Telefono +"<br/>")
                        + (contacto.Email.equals("") ? "" : "<b>Email:</b> "+ contacto.Email +"<br/>");

        textDetalle.setText(Html.fromHtml(detalle));

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Network.registerFirst(PropiedadAmarillaContactoActivity.this, new Network.NoUser() {
                    @Override
                    public void isUserOk() {

                        // Created inside isUserOk, so it appears only once the send actually
                        // starts.
                        final ProgressDialog pd = new ProgressDialog(
                                PropiedadAmarillaContactoActivity.this);

                        pd.setMessage("Enviando mensaje...");
                        pd.setCancelable(false);
                        pd.show();

                        // The property id goes in the third id slot with -1 in the first two,
                        // whereas the contact screen for a BienesRaicesC item uses the second
                        // slot. The text is sent exactly as typed, an empty one included.
                        Network.EnviarMensajeChat(
                                PropiedadAmarillaContactoActivity.this,
                                -1,
                                -1,
                                fromFichaProp.Id.intValue(),
                                editText.getText().toString(),
                                new io.braneren.toctoc.com.network.Callback<Object>(Object.class) {
                                    @Override
                                    public void onSuccess(Object result) {

                                        // Counted only on a successful send, separately from the
                                        // view event tracked in onCreate.
                                        Analytics.Track__usar_contactar__(PropiedadAmarillaContactoActivity.this);

                                        Toast.makeText(PropiedadAmarillaContactoActivity.this, "Mensaje enviado", Toast.LENGTH_LONG).show();
                                        finish();
                                    }

                                    @Override
                                    public void onError(String error) {
                                        // Errors keep the screen and the typed text, so the user
                                        // can press send again.
                                        Toast.makeText(PropiedadAmarillaContactoActivity.this, error, Toast.LENGTH_LONG).show();
                                    }

                                    @Override
                                    public void onFailureNetwork(String error) {
                                        Toast.makeText(PropiedadAmarillaContactoActivity.this, "Error de red", Toast.LENGTH_LONG).show();
                                    }

                                    @Override
                                    public void onFinal() {
                                        // The dialog is dismissed only here, not in the success or
                                        // error handlers.
                                        if (pd.isShowing())
                                            pd.dismiss();
                                    }
                                }
                        );
                    }
                });
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_propiedad_amarilla_contacto);

        Analytics.Track__vista_contactar__(this);

        // configUI needs the layout set first, since it looks up every view by id.
        configUI();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_propiedad_amarilla_contacto, menu);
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
