/*
 * Shows the contact data for a property that PropiedadVerdeActivity.goToContacto passes as JSON,
 * and sends a message about it. configUI rebuilds the property with Gson. If the property, its
 * contact or the contact type is missing, it shows a toast and closes. Otherwise it fills the
 * title, the comuna and whichever contact fields are non-empty. The send button goes through
 * Network.registerFirst, and only its isUserOk callback shows a progress dialog and posts the
 * typed text with Network.EnviarMensajeChat. A successful send closes the screen, while errors
 * leave it open so the user can try again.
 */
package io.braneren.toctoc.com.properties;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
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
import io.braneren.toctoc.com.models.SimpleNetworkCall;
import io.braneren.toctoc.com.network.Network;
import io.braneren.toctoc.com.network.analytics.Analytics;

public class PropiedadVerdeContactoActivity extends BasePropiedadActivity {


    public void configUI() {

        // With no extra, the string is null, and Gson returns null for it, which the check below
        // catches.
        final BuscarPropiedad.PropiedadSeleccionada propiedad = new Gson().fromJson(getIntent().getStringExtra
                ("__SELECTED_PROPERTY__"), BuscarPropiedad.PropiedadSeleccionada.class);

        // These checks cover everything read before the contact fields. The return stops configUI,
        // so no views are bound and no listener is set.
        if (propiedad == null || propiedad.Contacto == null || propiedad.Contacto.TipoContactoPropiedad == null) {
            Toast.makeText(this,"Error: No hay Contacto",Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        final BuscarPropiedad.InformacionContacto contacto = propiedad.Contacto;

        // Contact type 3 is a broker; anything else is the owner
        ((TextView)findViewById(R.id.contact_title)).setText(contacto.TipoContactoPropiedad.intValue()==3?"Corredor de la Propiedad":"Propietario");
        ((TextView)findViewById(R.id.contact_title2)).setText(contacto.TipoContactoPropiedad.intValue()==3?"Escribir al corredor de la propiedad":"Escribir al propietario");
        // The share button works from the deserialised copy, not from a fresh load.
        View shareButton = findViewById(R.id.button_share);
        shareButton.setOnClickListener(new BasePropiedadActivity.OnShareClickListener(false, propiedad, null));

        final TextView textTitle = (TextView) findViewById(R.id.textpropiedad_title);
        final TextView textSubtitle = (TextView) findViewById(R.id.textpropiedad_subtitle);
        final TextView textDetalle = (TextView) findViewById(R.id.textpropiedad_detalle);
        // The text is read only when the send succeeds past registerFirst, so later edits are
        // included.
        final EditText editText = (EditText)findViewById(R.id.edit_send);
        final Button button = (Button)findViewById(R.id.button_send);

        // This repeats the type-2 icon swap from the detail screen.
        if(propiedad.IdTipoPropiedad.doubleValue() == 2.0){
            ImageView pIcon = (ImageView) findViewById(R.id.propiedad_icon);
            Picasso.with(this).load(R.drawable.marker_depa_verde).into(pIcon);

        }

        // As on the detail screen, the subtitle shows only the comuna, not the street address.
        textTitle.setText(propiedad.Titulo);
        textSubtitle.setText(propiedad.Comuna);

        // Only non-empty contact fields produce a line. If all three are empty, detalle stays ""
        // and the view shows nothing.
        String detalle = "";
        detalle += !contacto.Nombre.equals("") ? "<b>Nombre:</b> "+contacto.Nombre+"<br/>" : "";
        detalle += !contacto.Telefono.equals("") ? "<b>Teléfono:</b> "+contacto.Telefono+"<br/>" : "";
        detalle += !contacto.Email.equals("") ? "<b>Email:</b> "+contacto.Email+"<br/>" : "";


        textDetalle.setText(Html.fromHtml(detalle));

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The send runs only inside isUserOk.
                Network.registerFirst(PropiedadVerdeContactoActivity.this, new Network.NoUser() {
                    @Override
                    public void isUserOk() {

                        final ProgressDialog pd = new ProgressDialog(PropiedadVerdeContactoActivity.this);
                        pd.setMessage("Enviando mensaje...");
                        pd.setCancelable(false);
                        pd.show();

                        // The first two arguments are fixed at -1, and the property id is
                        // truncated with intValue. The text is sent as typed, even when it is
                        // empty.
                        Network.EnviarMensajeChat(PropiedadVerdeContactoActivity.this, -1, -1, propiedad.Id.intValue(), editText.getText().toString(),new io.braneren.toctoc.com.network.Callback<SimpleNetworkCall>(SimpleNetworkCall.class) {
                            @Override
                            public void onSuccess(SimpleNetworkCall result) {
                                Analytics.Track__usar_contactar__(PropiedadVerdeContactoActivity.this);
                                Log.d("SEND_GREEN_MESSAGE",new Gson().toJson(result));
                                Toast.makeText(PropiedadVerdeContactoActivity.this, "Mensaje enviado", Toast.LENGTH_LONG).show();
                                // The screen closes only after a successful send.
                                finish();
                            }

                            @Override
                            public void onError(String error) {
                                // Unlike the detail screen, errors do not finish the activity, so
                                // the typed message stays in place for another attempt.
                                Toast.makeText(PropiedadVerdeContactoActivity.this, error, Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onFailureNetwork(String error) {
                                Toast.makeText(PropiedadVerdeContactoActivity.this, "Error de red", Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onFinal() {
                                // The dialog is closed whatever the outcome, so a failed send does
                                // not leave the screen blocked.
                                if(pd.isShowing()){
                                    pd.dismiss();
                                }
                            }
                        });

                    }
                });
            }
        });


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_propiedad_verde_contacto);
        // The view is tracked before configUI, so it is counted even when configUI then closes the
        // screen for a missing contact.
        Analytics.Track__vista_contactar__(this);
        configUI();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_propiedad_verde_contacto, menu);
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
