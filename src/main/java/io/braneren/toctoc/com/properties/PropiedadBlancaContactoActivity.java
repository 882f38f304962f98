/*
 * Contact screen for a BienesRaicesC item passed as JSON in the "all_data" extra. configUI decodes
 * it, closes the screen if it is missing, styles the header by property and operation type and
 * prints the first contact's details. escribircorreo sends the typed message through
 * Network.EnviarMensajeChat once Network.registerFirst calls isUserOk, then loads the item's
 * conversations and opens ChatActivity with them. One progress dialog spans both requests and is
 * dismissed on a failed send or when the conversation request reaches onFinal.
 */
package io.braneren.toctoc.com.properties;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import io.braneren.toctoc.com.R;
import io.braneren.toctoc.com.chat.ChatActivity;
import io.braneren.toctoc.com.models.ComentariosBienesRaices;
import io.braneren.toctoc.com.models.ObtenerConversaciones;
import io.braneren.toctoc.com.models.SimpleNetworkCall;
import io.braneren.toctoc.com.network.Network;
import io.braneren.toctoc.com.network.analytics.Analytics;

public class PropiedadBlancaContactoActivity  extends BasePropiedadActivity {



    /**
     * Set in configUI and read later by escribircorreo for IdBienRaiz, so escribircorreo relies on
     * configUI having run successfully.
     */
    ComentariosBienesRaices.BienesRaicesC br;

    @Override
    public void configUI() {


        // Gson returns null for a null string, so a missing extra leads into the null branch
        // below.
        br = new Gson().fromJson(getIntent().getStringExtra("all_data"), ComentariosBienesRaices.BienesRaicesC.class);
        if (br == null) {
            Log.e("BLANCAS", "BR NOT SENT");
            Toast.makeText(this, "Error: no hay datos", Toast.LENGTH_SHORT).show();
            finish();
            // finish only schedules the close; the return stops the rest of configUI from
            // dereferencing the null br.
            return;
        }


        findViewById(R.id.button_share).setOnClickListener(new OnShareClickListener(true, null, br));

        TextView title,subtitle;
        title = (TextView)findViewById(R.id.textpropiedad_title);
        subtitle = (TextView)findViewById(R.id.textpropiedad_subtitle);

        // A null or empty title falls back to the address, e.g. Titulo "" with Direccion "Calle
        // 12" shows "Calle 12".
        if (br.Titulo!=null && !br.Titulo.equals(""))
            title.setText(br.Titulo);
        else
            title.setText(br.Direccion);

        subtitle.setText(br.Comuna);

        // Type 2 first gets the green apartment marker.
        if (br.IdTipoPropiedad.intValue()==2)
        {
            ImageView pIcon = (ImageView) findViewById(R.id.propiedad_icon);
            Picasso.with(this).load(R.drawable.marker_depa_verde).into(pIcon);
        }

        // Operation 10 relabels the screen as "Propiedad usada en arriendo" and recolours the top
        // bar, title, subtitle and type text yellow. The icon is first set to the yellow filter
        // icon and then, for type 2, loaded again with the yellow apartment marker, the later
        // Picasso request targeting the same view.
        if (br.IdTipoOperacion.intValue()==10)
        {
            ((TextView)findViewById(R.id.textpropiedad_tipo)).setText("Propiedad usada en arriendo");
            ((ImageView)findViewById(R.id.propiedad_icon)).setImageResource(R.drawable.icon_filtro_amarillo);

            if (br.IdTipoPropiedad.intValue()==2)
            {
                ImageView pIcon = (ImageView) findViewById(R.id.propiedad_icon);
                Picasso.with(this).load(R.drawable.marker_depa_amarillo).into(pIcon);
            }

            findViewById(R.id.topbar).setBackgroundColor(getResources().getColor(R.color.TOCTOCYELLOW));
            ((TextView)findViewById(R.id.textpropiedad_title)).setTextColor(getResources().getColor(R.color.TOCTOCYELLOW));
            ((TextView)findViewById(R.id.textpropiedad_subtitle)).setTextColor(getResources().getColor(R.color.TOCTOCYELLOW));
            ((TextView)findViewById(R.id.textpropiedad_tipo)).setTextColor(getResources().getColor(R.color.TOCTOCYELLOW));



        }

        // Only the first entry of Contactos is shown; any further contacts are ignored.
        ComentariosBienesRaices.Contactos primerContacto = br.Contactos[0];
        // Unlike the other contact screen, fields are printed without empty checks, and Fono joins
        // landline and mobile with a space, e.g. "111" and "222" give "111 222".
        String contacto = "" +
                "<b>Nombre: </b>" + (primerContacto.Nombres)+ "<br>"+
                "<b>E-mail: </b>" + primerContacto.Email+"<br>"+
                "<b>Fono: </b>"+primerContacto.TelefonoRedFija+" "+primerContacto.TelefonoCelular+"<br>";

        TextView contactoBlanco = (TextView)findViewById(R.id.textpropiedad_detalle);
        contactoBlanco.setText(Html.fromHtml(contacto));


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_propiedad_blanca_contacto);

        Analytics.Track__vista_contactar__(this);
        configUI();
    }


    /**
     * Public with a single View parameter, the form Android requires for a layout onClick handler.
     */
    public void escribircorreo(View view) {

        final EditText editSend = (EditText) findViewById(R.id.edit_send);
        // Kept in a local so the nested anonymous classes can refer to the activity without
        // qualifying this.
        final PropiedadBlancaContactoActivity activity = this;

        Network.registerFirst(this,new Network.NoUser() {

            @Override
            public void isUserOk() {
                final ProgressDialog pd = new ProgressDialog(activity);
                pd.setMessage("Comunicando...");
                pd.setCancelable(false);
                pd.show();

                // The item id goes in the second id slot with -1 in the others, a different slot
                // from the one the searched-property contact screen uses.
                Network.EnviarMensajeChat(
                        activity,
                        -1,
                        br.IdBienRaiz,
                        -1,
                        editSend.getText().toString(),
                        new io.braneren.toctoc.com.network.Callback<SimpleNetworkCall>(SimpleNetworkCall.class) {
                            @Override
                            public void onSuccess(SimpleNetworkCall result) {
                                Analytics.Track__usar_contactar__(PropiedadBlancaContactoActivity.this);

                                // the dialog stays up until the conversation has been loaded
                                Network.ObtenerConversacionesBienRaiz(activity, br.IdBienRaiz, new io.braneren.toctoc.com.network.Callback<ObtenerConversaciones>(ObtenerConversaciones.class) {
                                    @Override
                                    public void onSuccess(ObtenerConversaciones result) {
                                        // The conversation list is passed to ChatActivity as Gson
                                        // JSON under "chat"; this screen is not finished and stays
                                        // underneath.
                                        Intent intent = new Intent(activity, ChatActivity.class);
                                        intent.putExtra("chat", new Gson().toJson(result, ObtenerConversaciones.class));
                                        startActivity(intent);
                                    }

                                    @Override
                                    public void onError(String error) {
                                        Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onFailureNetwork(String error) {
                                        Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onFinal() {
                                        if (pd.isShowing())
                                            pd.dismiss();
                                    }
                                });

                            }

                            @Override
                            public void onError(String error) {
                                // On a failed send the nested request never starts, so the dialog
                                // has to be dismissed here.
                                Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
                                if (pd.isShowing())
                                    pd.dismiss();
                            }

                            @Override
                            public void onFailureNetwork(String error) {
                                Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
                                if (pd.isShowing())
                                    pd.dismiss();
                            }

                            // Left empty so the success path keeps the dialog up; dismissal
                            // happens in the error handlers above or in the nested request's
                            // onFinal.
                            @Override
                            public void onFinal() {

                            }
                        }
                );
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_propiedad_blanca_contacto, menu);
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
