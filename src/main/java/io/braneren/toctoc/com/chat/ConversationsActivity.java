/*
 * Lists properties that have comments, in one of two modes set by the boolean intent extra
 * "myProperties". onCreate sets the layout, records an analytics view and calls configUI. configUI
 * shows a loading adapter and makes exactly one request: the commented publications (parsed into
 * the nested PropiedadesResponse) or the user's own publications (ListarPublicaciones). A
 * non-empty result gets an adapter that shows each property's address, image and a marker icon; an
 * empty result, an error or a network failure gets EmptyAdapter instead. Tapping a row fetches
 * that property's conversations and opens ChatActivity or ChoosePerson, passing the result as
 * JSON.
 */
package io.braneren.toctoc.com.chat;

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

import io.braneren.toctoc.com.BaseActivity;
import io.braneren.toctoc.com.R;
import io.braneren.toctoc.com.models.ListarPublicaciones;
import io.braneren.toctoc.com.models.ObtenerConversaciones;
import io.braneren.toctoc.com.models.PropiedadListada;
import io.braneren.toctoc.com.network.Callback;
import io.braneren.toctoc.com.network.Network;
import io.braneren.toctoc.com.network.analytics.Analytics;
import io.braneren.toctoc.com.util.EmptyAdapter;
import io.braneren.toctoc.com.util.LoadingAdapter;

/**
 * The activity has no fields. All state lives in final locals of configUI, which the anonymous
 * callbacks, adapters and click listeners capture.
 */
public class ConversationsActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before configUI runs, because configUI looks up R.id.listView.
        // Without the layout, that lookup returns null and the first setAdapter call throws.
        setContentView(R.layout.activity_conversations);
        // Runs on every creation of the activity, so a recreated activity records the view again.
        Analytics.Track__vista_mensaje__(this);
        configUI();
    }

    @Override
    public void configUI() {
        // A missing extra reads as false, so a caller that passes nothing gets the
        // other-properties mode.
        final boolean myProperties = getIntent().getBooleanExtra("myProperties", false);
        final ListView listView = (ListView) findViewById(R.id.listView);
        // The loading adapter stays in place until a callback replaces it. onSuccess, onError and
        // onFailureNetwork each swap it out; onFinal leaves the list untouched.
        listView.setAdapter(new LoadingAdapter(this));
        setTitle(myProperties ? "Comentarios a mis propiedades" : "Comentarios a otras propiedades");

        // Both branches test the same final flag, one for false and one for true. Exactly one of
        // the two list requests is sent.
        if(!myProperties) {
            // The callback is built with PropiedadesResponse.class, the type its onSuccess
            // receives.
            Network.ListarPublicacionesComentadas(this, new Callback<PropiedadesResponse>(PropiedadesResponse.class) {
                @Override
                public void onSuccess(PropiedadesResponse propiedades) {
                    Log.d("TEST", propiedades.toString());
                    final PropiedadesResponse.Propiedades[] items = propiedades.Propiedades;
                    // With a zero-length array the empty adapter is shown and no click listener is
                    // attached, so the list has nothing to tap.
                    if (items.length == 0) {
                        listView.setAdapter(new EmptyAdapter(ConversationsActivity.this));
                    } else {
                        // The adapter reads the captured items array directly. getItem indexes it
                        // and getItemId returns the position itself, so ids are only positions.
                        listView.setAdapter(new BaseAdapter() {
                            @Override
                            public int getCount() {
                                return items.length;
                            }

                            @Override
                            public PropiedadesResponse.Propiedades getItem(int position) {
                                return items[position];
                            }

                            @Override
                            public long getItemId(int position) {
                                return position;
                            }

                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                // A recycled row is reused as it is, and a new cell_chat_group row
                                // is inflated only when none is offered. Passing parent with false
                                // gives the row the parent's layout params without attaching it,
                                // which ListView does itself.
                                if (convertView == null) {
                                    convertView = getLayoutInflater().inflate(R.layout.cell_chat_group, parent, false);
                                }
                                TextView title = (TextView) convertView.findViewById(R.id.title);
                                TextView message = (TextView) convertView.findViewById(R.id.message);
                                TextView time = (TextView) convertView.findViewById(R.id.time);
                                TextView number = (TextView) convertView.findViewById(R.id.number);
                                View color = convertView.findViewById(R.id.count_color);

                                ImageView image = (ImageView) convertView.findViewById(R.id.imageView);
                                ImageView icon = (ImageView) convertView.findViewById(R.id.icon);

                                PropiedadesResponse.Propiedades item = getItem(position);

                                title.setText(item.Direccion);
                                String ultimo_comentario = "";
                                String ultima_fecha = "";
                                // Message and time are always set to empty strings. This also
                                // clears any text left on a recycled row.
                                message.setText(ultimo_comentario);
                                time.setText(ultima_fecha);

                                // The count badge and its color are hidden on every row. INVISIBLE
                                // keeps their space in the layout, and the number text is cleared
                                // as well.
                                number.setVisibility(View.INVISIBLE);
                                color.setVisibility(View.INVISIBLE);
                                number.setText("");

                                // A null or empty ImagenPrincipal loads only the placeholder
                                // drawable. Any other value is loaded as an image with the
                                // placeholder shown meanwhile. Picasso cancels an earlier request
                                // for the same ImageView, so a recycled row does not receive an
                                // old image.
                                if (item.ImagenPrincipal == null || item.ImagenPrincipal.equals("")) {
                                    Picasso.with(ConversationsActivity.this)
                                            .load(R.drawable.image_placeholder)
                                            .into(image);
                                } else {
                                    Picasso.with(ConversationsActivity.this)
                                            .load(item.ImagenPrincipal)
                                            .placeholder(R.drawable.image_placeholder)
                                            .into(image);
                                }

                                // icono stays 0 unless one of the operation codes below matches.
                                // The codes are distinct, so at most one assignment runs.
                                int icono = 0;
                                // Only IdTipoPropiedad 1 picks the casa marker variant; every
                                // other type id picks the depa variant.
                                boolean casa = (item.IdTipoPropiedad == 1);

                                // The six codes map to four colors: 6 is white, 2 and 10 are
                                // yellow, 1 and 8 are green, and 12 is hibrido. For example, type
                                // 1 with operation 10 gives marker_casa_amarillo, and type 3 with
                                // operation 8 gives marker_depa_verde.
                                if(item.IdTipoOperacion == 6) icono = (casa) ? R.drawable.marker_casa_blanco : R.drawable.marker_depa_blanco;
                                if(item.IdTipoOperacion == 2) icono = (casa) ? R.drawable.marker_casa_amarillo : R.drawable.marker_depa_amarillo;
                                if(item.IdTipoOperacion == 1) icono = (casa) ? R.drawable.marker_casa_verde : R.drawable.marker_depa_verde;
                                if(item.IdTipoOperacion == 10) icono = (casa) ? R.drawable.marker_casa_amarillo : R.drawable.marker_depa_amarillo;
                                if(item.IdTipoOperacion == 8) icono = (casa) ? R.drawable.marker_casa_verde : R.drawable.marker_depa_verde;
                                if(item.IdTipoOperacion == 12) icono = (casa) ? R.drawable.marker_casa_hibrido : R.drawable.marker_depa_hibrido;

                                // A zero icono means the operation code matched no marker. The
                                // icon is then cleared, and the address and both type ids are
                                // logged.
                                if(icono !=0){
                                    icon.setImageDrawable(getResources().getDrawable(icono));
                                }else{
                                    // Clearing the icon keeps a recycled row from showing the
                                    // previous property's marker.
                                    icon.setImageDrawable(null);
                                    Log.d("ERROR", item.Direccion +item.IdTipoPropiedad+ " -- "+ item.IdTipoOperacion);
                                }

                                return convertView;
                            }
                        });

                        // The listener indexes the same items array as the adapter, so a tapped
                        // position maps straight to its record.
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                // The dialog is shown before the request and cannot be cancelled.
                                // It blocks further taps until onFinal dismisses it, whichever way
                                // the request ends.
                                final ProgressDialog pd = new ProgressDialog(ConversationsActivity.this);
                                pd.setMessage("Cargando conversaciones...");
                                pd.setCancelable(false);
                                pd.show();

                                PropiedadesResponse.Propiedades item = items[position];
                                // Conversations are requested by the tapped row's IdPropiedad and
                                // IdBienRaiz.
                                Network.ObtenerConversaciones(ConversationsActivity.this, item.IdPropiedad, item.IdBienRaiz, new Callback<ObtenerConversaciones>(ObtenerConversaciones.class) {
                                    @Override
                                    public void onSuccess(ObtenerConversaciones object) {
                                        Intent intent = new Intent(ConversationsActivity.this, ChatActivity.class);
                                        // The conversations object is passed as a Gson JSON string
                                        // under the extra "chat". The receiving activity must
                                        // parse it back as ObtenerConversaciones.
                                        intent.putExtra("chat", new Gson().toJson(object, ObtenerConversaciones.class));
                                        // Comments on others' properties open ChatActivity
                                        // directly.
                                        ConversationsActivity.this.startActivity(intent);
                                    }

                                    // On error or network failure nothing opens; a toast shows the
                                    // error and the dialog closes in onFinal.
                                    @Override
                                    public void onError(String error) {
                                        Toast.makeText(ConversationsActivity.this, error, Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onFailureNetwork(String error) {
                                        Toast.makeText(ConversationsActivity.this, error, Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onFinal() {
                                        // The isShowing check makes the dismiss run only while the
                                        // dialog is still up.
                                        if (pd.isShowing()) pd.dismiss();
                                    }
                                });
                            }
                        });
                    }
                }

                @Override
                public void onError(String error) {
                    // A failed list request only shows the empty view. The error text is not
                    // displayed.
                    listView.setAdapter(new EmptyAdapter(ConversationsActivity.this));
                }

                @Override
                public void onFailureNetwork(String error) {
                    // A network failure is handled the same way as a server error: the empty view
                    // replaces the loading view.
                    listView.setAdapter(new EmptyAdapter(ConversationsActivity.this));
                }

                // Nothing needs to be closed here, because the list request shows no dialog; each
                // outcome is already handled above.
                @Override
                public void onFinal() {

                }
            });
        }

        // This branch lists the user's own publications, read from the Publicaciones array as
        // PropiedadListada records.
        if(myProperties) {
            Network.ListarPublicaciones(this, new Callback<ListarPublicaciones>(ListarPublicaciones.class) {
                @Override
                public void onSuccess(ListarPublicaciones propiedades) {
                    Log.d("TEST", propiedades.toString());
                    final PropiedadListada[] items = propiedades.Publicaciones;
                    // As in the other branch, an empty array shows the empty view and sets no
                    // click listener.
                    if (items.length == 0) {
                        listView.setAdapter(new EmptyAdapter(ConversationsActivity.this));
                    } else {
                        // This adapter copies the other branch's row layout, image handling and
                        // marker rules field for field. A change to one must be mirrored in the
                        // other, or the two modes will render differently.
                        listView.setAdapter(new BaseAdapter() {
                            @Override
                            public int getCount() {
                                return items.length;
                            }

                            @Override
                            public PropiedadListada getItem(int position) {
                                return items[position];
                            }

                            @Override
                            public long getItemId(int position) {
                                return position;
                            }

                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                if (convertView == null) {
                                    convertView = getLayoutInflater().inflate(R.layout.cell_chat_group, parent, false);
                                }
                                TextView title = (TextView) convertView.findViewById(R.id.title);
                                TextView message = (TextView) convertView.findViewById(R.id.message);
                                TextView time = (TextView) convertView.findViewById(R.id.time);
                                TextView number = (TextView) convertView.findViewById(R.id.number);
                                View color = convertView.findViewById(R.id.count_color);

                                ImageView image = (ImageView) convertView.findViewById(R.id.imageView);
                                ImageView icon = (ImageView) convertView.findViewById(R.id.icon);

                                PropiedadListada item = getItem(position);

                                title.setText(item.Direccion);
                                String ultimo_comentario = "";
                                String ultima_fecha = "";
                                message.setText(ultimo_comentario);
                                time.setText(ultima_fecha);

                                number.setVisibility(View.INVISIBLE);
                                color.setVisibility(View.INVISIBLE);
                                number.setText("");

                                // The image uses the same null-or-empty rule as the other branch:
                                // the placeholder alone, or the image with the placeholder shown
                                // while it loads.
                                if (item.ImagenPrincipal == null || item.ImagenPrincipal.equals("")) {
                                    Picasso.with(ConversationsActivity.this)
                                            .load(R.drawable.image_placeholder)
                                            .into(image);
                                } else {
                                    Picasso.with(ConversationsActivity.this)
                                            .load(item.ImagenPrincipal)
                                            .placeholder(R.drawable.image_placeholder)
                                            .into(image);
                                }

                                int icono = 0;
                                boolean casa = (item.IdTipoPropiedad == 1);

                                // These are the same operation-code-to-color rules as the first
                                // adapter, applied to PropiedadListada fields.
                                if(item.IdTipoOperacion == 6) icono = (casa) ? R.drawable.marker_casa_blanco : R.drawable.marker_depa_blanco;
                                if(item.IdTipoOperacion == 2) icono = (casa) ? R.drawable.marker_casa_amarillo : R.drawable.marker_depa_amarillo;
                                if(item.IdTipoOperacion == 1) icono = (casa) ? R.drawable.marker_casa_verde : R.drawable.marker_depa_verde;
                                if(item.IdTipoOperacion == 10) icono = (casa) ? R.drawable.marker_casa_amarillo : R.drawable.marker_depa_amarillo;
                                if(item.IdTipoOperacion == 8) icono = (casa) ? R.drawable.marker_casa_verde : R.drawable.marker_depa_verde;
                                if(item.IdTipoOperacion == 12) icono = (casa) ? R.drawable.marker_casa_hibrido : R.drawable.marker_depa_hibrido;

                                // A zero icono clears the icon and logs the address with both type
                                // ids, as in the first adapter.
                                if(icono !=0){
                                    icon.setImageDrawable(getResources().getDrawable(icono));
                                }else{
                                    icon.setImageDrawable(null);
                                    Log.d("ERROR", item.Direccion +item.IdTipoPropiedad+ " -- "+ item.IdTipoOperacion);
                                }

                                return convertView;
                            }
                        });

                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                // The dialog is again non-cancelable and is dismissed only in
                                // onFinal.
                                final ProgressDialog pd = new ProgressDialog(ConversationsActivity.this);
                                pd.setMessage("Cargando conversaciones...");
                                pd.setCancelable(false);
                                pd.show();

                                // The tapped position indexes the same items array the adapter
                                // renders.
                                PropiedadListada item = items[position];
                                Network.ObtenerConversaciones(ConversationsActivity.this, item.IdPropiedad, item.IdBienRaiz, new Callback<ObtenerConversaciones>(ObtenerConversaciones.class) {
                                    @Override
                                    public void onSuccess(ObtenerConversaciones object) {
                                        // Comments on the user's own properties go to ChoosePerson
                                        // instead of ChatActivity, carrying the same "chat" JSON
                                        // extra.
                                        Intent intent = new Intent(ConversationsActivity.this, ChoosePerson.class);
                                        intent.putExtra("chat", new Gson().toJson(object, ObtenerConversaciones.class));
                                        ConversationsActivity.this.startActivity(intent);
                                    }

                                    @Override
                                    public void onError(String error) {
                                        // On error or network failure nothing opens; a toast shows
                                        // the message and onFinal closes the dialog.
                                        Toast.makeText(ConversationsActivity.this, error, Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onFailureNetwork(String error) {
                                        Toast.makeText(ConversationsActivity.this, error, Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onFinal() {
                                        // The dismiss is guarded by isShowing, the same as in the
                                        // first branch.
                                        if (pd.isShowing()) pd.dismiss();
                                    }
                                });
                            }
                        });
                    }
                }

                @Override
                public void onError(String error) {
                    listView.setAdapter(new EmptyAdapter(ConversationsActivity.this));
                }

                @Override
                public void onFailureNetwork(String error) {
                    listView.setAdapter(new EmptyAdapter(ConversationsActivity.this));
                }

                @Override
                public void onFinal() {

                }
            });
        }
    }

    /**
     * Returning true makes the inflated menu_conversations menu show.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_conversations, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // action_settings is consumed with no action taken; every other item goes to the
            // superclass.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Response shape for the commented-publications request: a single array, Propiedades, of
     * nested records. In this file, rows read only Direccion, ImagenPrincipal, IdTipoPropiedad and
     * IdTipoOperacion, and taps read only IdPropiedad and IdBienRaiz.
     */
    public static class PropiedadesResponse {
        /**
         * The field shares its name with the nested class. Java keeps field and type names apart,
         * so both resolve.
         */
        public PropiedadesResponse.Propiedades[] Propiedades;
        /**
         * The fields use boxed Integer and Boolean types, so any of them can be null when a value
         * is absent.
         */
        public static class Propiedades {
            public String Direccion;
            public Integer IdBienRaiz;
            public Integer IdPropiedad;
            public String TipoPropiedad;
            public String TipoOperacion;
            public String MetrosConstruidosUtiles;
            public String MetrosTotalesTerrazas;
            public String PrecioDespliegue;
            public String FechaCreacion;
            public Integer NumeroComentarios;
            public String ImagenPrincipal;
            public Boolean EsPerfilEditor;
            public String PrecioValorizacion;
            public Integer Id;
            public Integer IdTipoPropiedad;
            public Integer IdTipoOperacion;
            public String Comuna;
            public Boolean EstaPublicada;
            public Boolean EsPropietario;
        }
    }
}
