/*
 * Shows one property record, received as JSON in the "all_data" extra plus several string extras,
 * and offers actions on it: ownership claims, unpublishing, publishing, messaging and correction
 * requests. onCreate sets the layout and calls configUI, which parses the record into br, fills
 * the texts, builds an HTML detail block, sets up images and recolors the screen by
 * IdTipoOperacion. onResume then calls setLogged, which reads visibilities configUI left behind,
 * so configUI must run first. Actions that need an account go through Network.registerFirst. Their
 * callbacks update esProp and noEsProp, which esPropietario reads before it parses the extras
 * again.
 */
package io.braneren.toctoc.com.properties;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import io.braneren.toctoc.com.R;
import io.braneren.toctoc.com.chat.ChatActivity;
import io.braneren.toctoc.com.main.MainActivity;
import io.braneren.toctoc.com.models.ComentariosBienesRaices;
import io.braneren.toctoc.com.models.ObtenerConversaciones;
import io.braneren.toctoc.com.models.SimpleNetworkCall;
import io.braneren.toctoc.com.models.User;
import io.braneren.toctoc.com.network.Callback;
import io.braneren.toctoc.com.network.Network;
import io.braneren.toctoc.com.network.analytics.Analytics;
import io.braneren.toctoc.com.publicar.PublicarBuscarDireccionActivity;
import io.braneren.toctoc.com.publicar.PublicarImagenesActivity;
import io.braneren.toctoc.com.settings.ContactUsActivity;

import java.util.Locale;

public class PropiedadBlancaActivity extends BasePropiedadActivity {

    /**
     * Property id read from "__BR_ID__" (0 when the extra is absent). It is sent to every network
     * call and intent on this screen except subirfoto, which takes br.IdBienRaiz instead.
     */
    int Id;
    /**
     * Parsed record that most methods read; configUI closes the screen when it cannot be parsed.
     */
    ComentariosBienesRaices.BienesRaicesC br;

    /**
     * Set when the logged-in user is found among the record's PerfilUsuario entries or after
     * RegistrarYoVivoAqui succeeds; cleared when SoyPropietario succeeds.
     */
    boolean esProp = false;
    /**
     * Set only by a successful noSoyPropietario and never cleared, so esPropietario can answer
     * false without parsing the record again.
     */
    boolean noEsProp = false;

    /**
     * Fills every view from the intent. Steps run in order: parse and validate br, texts, detail
     * HTML, images, owner check, then per-operation theming. The owner check must precede the
     * theming blocks because they read esProp to decide whether despublicar is shown. The theming
     * blocks also overwrite the price text and the icon set earlier.
     */
    @Override
    public void configUI() {
        final Intent intent = getIntent();
        // A missing extra yields 0, and that 0 is then used as the id for all later calls.
        Id = intent.getIntExtra("__BR_ID__", 0);
        // Mirrors Id into the inherited idBR and flags the record as a bien raíz for the base
        // class.
        idBR = Id;
        isBienRaiz = true;

        User u = User.getUser();
        // The favourite button gets its listener only when a user exists. Its icon switches to
        // icon_fav only when that user already has Id as a favourite; otherwise the layout's
        // drawable stays.
        if (u != null) {
            ImageView favButton = (ImageView) findViewById(R.id.button_fav);
            favButton.setOnClickListener(this);
            if (u.checkIfFavorite(Id))
                favButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_fav));
        }

        // Gson returns null for a null or empty JSON string, so a missing "all_data" extra reaches
        // the branch below.
        br = new Gson().fromJson(intent.getStringExtra("all_data"), ComentariosBienesRaices.BienesRaicesC.class);
        if (br == null) {
            Log.e("BLANCAS", "BR NOT SENT");
            Toast.makeText(this, "Error: no hay datos", Toast.LENGTH_SHORT).show();
            // finish() does not stop this method, so the return is needed; without it every later
            // line would dereference a null br.
            finish();
            return;
        }

        findViewById(R.id.button_share).setOnClickListener(new OnShareClickListener(true, null, br));

        TextView direccion = (TextView) findViewById(R.id.textpropiedad_title);
        // The address extra is the default title, and a non-empty br.Titulo replaces it.
        direccion.setText(intent.getStringExtra("__BR_DIRECCION__"));
        if (br.Titulo != null && !br.Titulo.equals(""))
            direccion.setText(br.Titulo);

        TextView comuna = (TextView) findViewById(R.id.textpropiedad_subtitle);
        comuna.setText(intent.getStringExtra("__BR_COMUNA__"));

        TextView precio = (TextView) findViewById(R.id.textpropiedad_precio);
        // Initial price from the "__BR_VAL__" extra; operations 10, 8 and 12 replace this text
        // further down with PrecioArriendo or PrecioVenta.
        precio.setText(intent.getStringExtra("__BR_VAL__"));

        // Both spellings of a zero UF value hide the price and its title. setLogged in onResume
        // later gives the price view the title's visibility, so both stay hidden.
        if (br.PrecioValorizacion.equals("UF 0") || br.PrecioValorizacion.equals("UF0")) {
            findViewById(R.id.textpropiedad_precio).setVisibility(View.GONE);
            findViewById(R.id.textpropiedad_precio_titulo).setVisibility(View.GONE);
        }

        // The detail HTML has two shapes. For IdTipoOperacion 6 it adds Rol, Año, Avalúo Fiscal,
        // Contribuciones and Destino, and ends with the "__BR_HIST__" text in italics. For any
        // other operation it adds the publication date and the Observacion description instead.
        // Surfaces, bedrooms and bathrooms appear in both shapes whenever they are non-zero.
        // Contribuciones shows half of ContribucionSemestral, using integer division and Italian
        // grouping: 250001 becomes 125000, printed as "125.000".
        String detalle = "<b>Dirección:</b> " + intent.getStringExtra("__BR_DIRECCION__") + "<br/>"
                + "<b>Comuna:</b> " + intent.getStringExtra("__BR_COMUNA__") + "<br/>"
                + "<b>Región:</b> " + intent.getStringExtra("__BR_REGION__") + "<br/>"

                + (br.IdTipoOperacion != 6 ? "" :
                "<b>Rol:</b> " + intent.getStringExtra("__BR_ROL__") + "<br/><br/>")

                + (br.IdTipoOperacion != 6 ? "" : br.Año != 0 ? "<b>Año:</b> " + br.Año + "<br/>" : "")
                + (br.MetrosConstruccion != 0 ? "<b>Superficie Construida:</b> " + br.MetrosConstruccion + " m<sup><small>2</small></sup>" + "<br/>" : "")
                + (br.MetrosTerreno != 0 ? "<b>Superficie Terreno:</b> " + br.MetrosTerreno + " m<sup><small>2</small></sup>" + "<br/>" : "")
                + (br.CantidadDormitorios != 0 ? "<b>Dormitorios:</b> " + br.CantidadDormitorios + "<br/>" : "")
                + (br.CantidadBaños != 0 ? "<b>Baños:</b> " + br.CantidadBaños + "<br/>" : "")

                + (br.IdTipoOperacion != 6 ? "" :
                (!br.AvaluoFiscalTotalPesos.equals(""))
                        ? "<b>Avalúo Fiscal:</b> $" + br.AvaluoFiscalTotalPesos + "<br/>" : "")
                + (br.IdTipoOperacion != 6 ? "" :
                (br.ContribucionSemestral != 0)
                        ? "<b>Contribuciones:</b> $" + String.format(Locale.ITALY, "%,d", br.ContribucionSemestral.intValue() / 2) + "<br/>" : "")

                + (br.IdTipoOperacion != 6 ? "" :
                (!br.TipoDestino.equals("")) ?
                        "<b>Destino:</b> " + br.TipoDestino + "<br/>" : "")

                + (br.IdTipoOperacion == 6 ? "" :
                (br.FechaPublicacionDespliegue == null || br.FechaPublicacionDespliegue.equals("")) ?
                        "" :
                        "<b>Fecha de Publicación:</b> " + br.FechaPublicacionDespliegue + "<br/>")
                + (br.IdTipoOperacion == 6 ? "" :
                (br.BienRaizAtributos == null || br.BienRaizAtributos.Observacion == null || br.BienRaizAtributos.Observacion.equals("")) ?
                        "" : "<b>Descripción:</b><br/>" + br.BienRaizAtributos.Observacion)
                + "<br/><br/>" + (br.IdTipoOperacion == 6 ? "<i>" + intent.getStringExtra("__BR_HIST__") + "</i>" : "");

        // For IdTipoPropiedad 2 the already built HTML is relabelled by a plain text replace. This
        // works because "Superficie Terreno" occurs at most once in it.
        boolean isDepto = br.IdTipoPropiedad == 2 ? true : false;
        if (isDepto)
            detalle = detalle.replace("Superficie Terreno", "Superficie Total");

        TextView textDetalle = (TextView) findViewById(R.id.textpropiedad_detalle);
        // Html.fromHtml renders the b, i, br, sup and small tags used above.
        textDetalle.setText(Html.fromHtml(detalle));

        // Contact views replace the bottom bar only for records outside operation 6 that have at
        // least one contact.
        if (br.IdTipoOperacion != 6 && br.Contactos.length > 0) {
            findViewById(R.id.contacto1).setVisibility(View.VISIBLE);
            findViewById(R.id.contacto2).setVisibility(View.VISIBLE);
            findViewById(R.id.bottombar).setVisibility(View.GONE);
        }

        // With no gallery images, the single ImageView loads the "__BR_IMG_SV__" URL through
        // Picasso with a placeholder. Otherwise that view is hidden and the slider is shown
        // instead.
        final ImageView imageView = (ImageView) findViewById(R.id.image_blanca);
        if (br.Imagenes.length == 0)
            Picasso.with(this).load(intent.getStringExtra("__BR_IMG_SV__")).placeholder(R.drawable.image_placeholder).into(imageView);
        else {
            imageView.setVisibility(View.GONE);
            findViewById(R.id.slider_blanca).setVisibility(View.VISIBLE);
            SliderLayout sliderShow = (SliderLayout) findViewById(R.id.slider);
            final PagerIndicator pagerIndicator = (PagerIndicator) findViewById(R.id.custom_indicator);

            // The pager indicator starts hidden and is shown by the delayed post below, 2500 ms
            // later, on the thread that created the Handler.
            sliderShow.setPresetTransformer("DepthPage");
            sliderShow.setCustomIndicator(pagerIndicator);
            pagerIndicator.setVisibility(View.GONE);
            // Each slide captures its own img, so a tap opens DetailImageActivity with that
            // slide's RutaImagen.
            for (final ComentariosBienesRaices.Imagenes img : br.Imagenes) {
                BaseSliderView slider = new DefaultSliderView(this)
                        .image(img.RutaImagen).setScaleType(BaseSliderView.ScaleType.CenterInside);
                sliderShow.addSlider(slider);
                slider.setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                    @Override
                    public void onSliderClick(BaseSliderView baseSliderView) {
                        Intent i = new Intent(PropiedadBlancaActivity.this, DetailImageActivity.class);
                        i.putExtra("image", img.RutaImagen);
                        startActivity(i);
                    }
                });
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    pagerIndicator.setVisibility(View.VISIBLE);
                }
            }, 2500);
        }

        // Compares the logged-in user's id with each PerfilUsuario entry using equals. A match
        // swaps soypropietario for nosoypropietario and sets esProp. With no user, or a null
        // profile list, both buttons keep their layout visibility and esProp stays false.
        if (u != null && br != null && br.PerfilUsuario != null)
            for (ComentariosBienesRaices.PerfilUsuario p : br.PerfilUsuario) {
                if (u.Usuario.Id.equals(p.Usuario.Id)) {
                    Button b = (Button) findViewById(R.id.soypropietario);
                    b.setVisibility(View.GONE);

                    findViewById(R.id.nosoypropietario).setVisibility(View.VISIBLE);
                    esProp = true;
                }
            }

        // The apartment marker is loaded by Picasso. The operation blocks below may set a
        // different resource first and then load another marker over it for type 2.
        if (br.IdTipoPropiedad == 2) {
            ImageView pIcon = (ImageView) findViewById(R.id.propiedad_icon);
            Picasso.with(this).load(R.drawable.marker_depa_blanco).into(pIcon);
        }

        // Operation 10 uses yellow theming with a rental price. It hides all three ownership and
        // publishing buttons, and shows despublicar only when the owner check above set esProp.
        // The price views' visibility is left unchanged, so a price hidden for a zero UF value
        // stays hidden.
        if (br.IdTipoOperacion == 10) {
            ((ImageView) findViewById(R.id.propiedad_icon)).setImageResource(R.drawable.icon_filtro_amarillo);
            if (br.IdTipoPropiedad == 2) {
                ImageView pIcon = (ImageView) findViewById(R.id.propiedad_icon);
                Picasso.with(this).load(R.drawable.marker_depa_amarillo).into(pIcon);
            }
            findViewById(R.id.soypropietario).setVisibility(View.GONE);
            findViewById(R.id.nosoypropietario).setVisibility(View.GONE);
            findViewById(R.id.publicarmipropiedad).setVisibility(View.GONE);
            if (esProp)
                findViewById(R.id.despublicar).setVisibility(View.VISIBLE);

            findViewById(R.id.topbar).setBackgroundColor(getResources().getColor(R.color.TOCTOCYELLOW));
            ((ImageView) findViewById(R.id.backbutton)).setColorFilter(getResources().getColor(R.color.BLANCO));
            ((ImageView) findViewById(R.id.button_share)).setColorFilter(getResources().getColor(R.color.BLANCO));
            ((ImageView) findViewById(R.id.button_fav)).setColorFilter(getResources().getColor(R.color.BLANCO));

            ((TextView) findViewById(R.id.textpropiedad_title)).setTextColor(getResources().getColor(R.color.TOCTOCYELLOW));
            ((TextView) findViewById(R.id.textpropiedad_subtitle)).setTextColor(getResources().getColor(R.color.TOCTOCYELLOW));

            ((TextView) findViewById(R.id.textpropiedad_tipo)).setTextColor(getResources().getColor(R.color.TOCTOCYELLOW));

            ((TextView) findViewById(R.id.title_blanca)).setTextColor(getResources().getColor(R.color.BLANCO));
            ((TextView) findViewById(R.id.textpropiedad_precio)).setTextColor(getResources().getColor(R.color.CELESTE));
            ((TextView) findViewById(R.id.textpropiedad_precio_titulo)).setTextColor(getResources().getColor(R.color.CELESTE));

            ((TextView) findViewById(R.id.title_blanca)).setText("Arriendo");
            ((TextView) findViewById(R.id.textpropiedad_precio)).setText(br.PrecioArriendo);
            ((TextView) findViewById(R.id.textpropiedad_precio_titulo)).setText("Precio Arriendo");
        }

        // Operation 8 mirrors the operation 10 block, but in green, with "Venta Usado" and the
        // sale price.
        if (br.IdTipoOperacion == 8) {
            ((ImageView) findViewById(R.id.propiedad_icon)).setImageResource(R.drawable.icon_filtro_verde);
            if (br.IdTipoPropiedad == 2) {
                ImageView pIcon = (ImageView) findViewById(R.id.propiedad_icon);
                Picasso.with(this).load(R.drawable.marker_depa_verde).into(pIcon);
            }
            findViewById(R.id.soypropietario).setVisibility(View.GONE);
            findViewById(R.id.nosoypropietario).setVisibility(View.GONE);
            findViewById(R.id.publicarmipropiedad).setVisibility(View.GONE);
            if (esProp)
                findViewById(R.id.despublicar).setVisibility(View.VISIBLE);

            findViewById(R.id.topbar).setBackgroundColor(getResources().getColor(R.color.VERDE));
            ((ImageView) findViewById(R.id.backbutton)).setColorFilter(getResources().getColor(R.color.BLANCO));
            ((ImageView) findViewById(R.id.button_share)).setColorFilter(getResources().getColor(R.color.BLANCO));
            ((ImageView) findViewById(R.id.button_fav)).setColorFilter(getResources().getColor(R.color.BLANCO));

            ((TextView) findViewById(R.id.textpropiedad_title)).setTextColor(getResources().getColor(R.color.VERDE));
            ((TextView) findViewById(R.id.textpropiedad_subtitle)).setTextColor(getResources().getColor(R.color.VERDE));
            ((TextView) findViewById(R.id.textpropiedad_tipo)).setTextColor(getResources().getColor(R.color.VERDE));
            ((TextView) findViewById(R.id.title_blanca)).setTextColor(getResources().getColor(R.color.BLANCO));

            ((TextView) findViewById(R.id.textpropiedad_precio)).setTextColor(getResources().getColor(R.color.CELESTE));
            ((TextView) findViewById(R.id.textpropiedad_precio_titulo)).setTextColor(getResources().getColor(R.color.CELESTE));

            ((TextView) findViewById(R.id.title_blanca)).setText("Venta Usado");
            ((TextView) findViewById(R.id.textpropiedad_precio)).setText(br.PrecioVenta);
            ((TextView) findViewById(R.id.textpropiedad_precio_titulo)).setText("Precio Venta");
        }

        // Operation 12 is the only case showing the second price row: the sale price goes in the
        // first row and the rental price in the second. Its theming is the same green as operation
        // 8.
        if (br.IdTipoOperacion == 12) {
            ((ImageView) findViewById(R.id.propiedad_icon)).setImageResource(R.drawable.marker_casa_hibrido);
            if (br.IdTipoPropiedad == 2) {
                ImageView pIcon = (ImageView) findViewById(R.id.propiedad_icon);
                Picasso.with(this).load(R.drawable.marker_depa_hibrido).into(pIcon);
            }
            findViewById(R.id.soypropietario).setVisibility(View.GONE);
            findViewById(R.id.nosoypropietario).setVisibility(View.GONE);
            findViewById(R.id.publicarmipropiedad).setVisibility(View.GONE);
            findViewById(R.id.textpropiedad_precio_titulo_2).setVisibility(View.VISIBLE);
            findViewById(R.id.textpropiedad_precio_2).setVisibility(View.VISIBLE);
            if (esProp)
                findViewById(R.id.despublicar).setVisibility(View.VISIBLE);

            findViewById(R.id.topbar).setBackgroundColor(getResources().getColor(R.color.VERDE));
            ((ImageView) findViewById(R.id.backbutton)).setColorFilter(getResources().getColor(R.color.BLANCO));
            ((ImageView) findViewById(R.id.button_share)).setColorFilter(getResources().getColor(R.color.BLANCO));
            ((ImageView) findViewById(R.id.button_fav)).setColorFilter(getResources().getColor(R.color.BLANCO));

            ((TextView) findViewById(R.id.textpropiedad_title)).setTextColor(getResources().getColor(R.color.VERDE));
            ((TextView) findViewById(R.id.textpropiedad_subtitle)).setTextColor(getResources().getColor(R.color.VERDE));

            ((TextView) findViewById(R.id.textpropiedad_tipo)).setTextColor(getResources().getColor(R.color.VERDE));

            ((TextView) findViewById(R.id.title_blanca)).setTextColor(getResources().getColor(R.color.BLANCO));
            ((TextView) findViewById(R.id.textpropiedad_precio)).setTextColor(getResources().getColor(R.color.CELESTE));
            ((TextView) findViewById(R.id.textpropiedad_precio_titulo)).setTextColor(getResources().getColor(R.color.CELESTE));

            ((TextView) findViewById(R.id.title_blanca)).setText("Venta / Arriendo");
            ((TextView) findViewById(R.id.textpropiedad_precio)).setText(br.PrecioVenta);
            ((TextView) findViewById(R.id.textpropiedad_precio_titulo)).setText("Precio Venta");

            ((TextView) findViewById(R.id.textpropiedad_precio_2)).setText(br.PrecioArriendo);
        }
    }

    /**
     * setContentView must come before configUI, because configUI looks up every view by id.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_propiedad_blanca);

        Analytics.Track__vista_bien_raiz__(this);
        configUI();
    }

    /**
     * setLogged runs on every resume, so the price state is refreshed when the user comes back,
     * for example after registering elsewhere.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setLogged();
    }

    /**
     * Only for operation 6 with no logged-in user, the price is replaced by a button that leads to
     * registration. In every other case the button is hidden and the price is shown with its title.
     */
    private void setLogged() {
        View precio = findViewById(R.id.textpropiedad_precio);
        View precioBtn = findViewById(R.id.textpropiedad_precio_btn);

        User u = User.getUser();

        if (u == null && br.IdTipoOperacion == 6) {
            precio.setVisibility(View.GONE);
            precioBtn.setVisibility(View.VISIBLE);
        } else {
            precio.setVisibility(findViewById(R.id.textpropiedad_precio_titulo).getVisibility());
            precioBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Layout click handler. Once Network.registerFirst reports a usable user through isUserOk,
     * setLogged runs again, so for operation 6 the button gives way to the price.
     */
    public void verPrecio(View v) {
        Network.registerFirst(this, new Network.NoUser() {
            @Override
            public void isUserOk() {
                setLogged();
            }
        });
    }

    /**
     * Asks for confirmation in a dialog, then calls DespublicarBienRaiz for Id behind a
     * non-cancellable progress dialog. On success it opens MainActivity with NEW_TASK and
     * CLEAR_TASK, which clears the existing task, so this screen cannot be returned to. Errors
     * only show a toast. Both dialogs are closed in onFinal rather than in each branch.
     */
    public void despublicar(View v) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_despublicar);

        TextView cancelar = (TextView) dialog.findViewById(R.id.btn_cancelar);
        cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing())
                    dialog.dismiss();
            }
        });
        Button aceptar = (Button) dialog.findViewById(R.id.btn_despublicar);
        // Captured because inside the listener this refers to the listener, not the activity.
        final Activity activity = this;
        aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final ProgressDialog pd = new ProgressDialog(activity);
                pd.setMessage("Eliminando tu publicación...");
                pd.setCancelable(false);
                pd.show();

                Network.DespublicarBienRaiz(activity, Id, new Callback<SimpleNetworkCall>(SimpleNetworkCall.class) {
                    @Override
                    public void onSuccess(SimpleNetworkCall result) {
                        Toast.makeText(activity, "Publicación eliminada", Toast.LENGTH_SHORT).show();
                        final Intent intent = new Intent(activity, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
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
                        if (dialog.isShowing())
                            dialog.dismiss();
                    }
                });
            }
        });

        dialog.show();
    }

    /**
     * Behind registerFirst, shows the ownership promise dialog. On accept it calls
     * RegistrarYoVivoAqui with Id and 1, behind a progress dialog. Success tracks the analytics
     * event, sets esProp and swaps the buttons so nosoypropietario is offered. noEsProp is not
     * cleared here, but esPropietario checks esProp first, so the flag set here still wins.
     */
    public void soyPropietario(View v) {
        Network.registerFirst(this, new Network.NoUser() {
            @Override
            public void isUserOk() {
                final Dialog dialog = new Dialog(PropiedadBlancaActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_soypropietario);

                TextView propText = (TextView) dialog.findViewById(R.id.propietario_text);
                propText.setText(Html.fromHtml("<b>Prometo que soy el verdadero</b><br/>dueño o representante del<br/>dueño de esta propiedad"));

                Button aceptar = (Button) dialog.findViewById(R.id.btn_aceptar);
                final Context context = PropiedadBlancaActivity.this;
                aceptar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The try only covers creating the progress dialog and issuing the call;
                        // an exception there is printed and the user sees no message.
                        try {

                            final ProgressDialog pd = new ProgressDialog(context);
                            pd.setMessage("Procesando tu solicitud...");
                            pd.setCancelable(false);
                            pd.show();

                            Network.RegistrarYoVivoAqui(context, Id, 1, new Callback<SimpleNetworkCall>(SimpleNetworkCall.class) {
                                @Override
                                public void onSuccess(SimpleNetworkCall result) {

                                    Analytics.Track__usar_yo_vivo_aqui__(PropiedadBlancaActivity.this);

                                    esProp = true;
                                    Toast.makeText(context, "Ahora eres propietario", Toast.LENGTH_SHORT).show();
                                    Button b = (Button) findViewById(R.id.soypropietario);
                                    b.setVisibility(View.GONE);

                                    findViewById(R.id.nosoypropietario).setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onError(String error) {
                                    Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onFailureNetwork(String error) {
                                    Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onFinal() {
                                    if (dialog.isShowing())
                                        dialog.dismiss();
                                    if (pd.isShowing())
                                        pd.dismiss();
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                Button cancelar = (Button) dialog.findViewById(R.id.btn_cancelar);
                cancelar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog.isShowing())
                            dialog.dismiss();
                    }
                });

                dialog.show();
            }
        });
    }

    /**
     * Reuses the ownership dialog layout with a renunciation text and calls SoyPropietario with
     * Id, 1 and false. Success clears esProp, sets noEsProp and brings the soypropietario button
     * back.
     */
    public void noSoyPropietario(View v) {
        Network.registerFirst(this, new Network.NoUser() {
            @Override
            public void isUserOk() {
                final Dialog dialog = new Dialog(PropiedadBlancaActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_soypropietario);

                TextView propText = (TextView) dialog.findViewById(R.id.propietario_text);
                propText.setText(Html.fromHtml("<b>Confirmo que</b><br/>ya no soy dueño de<br/>esta propiedad"));

                Button aceptar = (Button) dialog.findViewById(R.id.btn_aceptar);
                final Context context = PropiedadBlancaActivity.this;
                aceptar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            final ProgressDialog pd = new ProgressDialog(context);
                            pd.setMessage("Procesando tu solicitud...");
                            pd.setCancelable(false);
                            pd.show();

                            Network.SoyPropietario(context, Id, 1, false, new Callback<SimpleNetworkCall>(SimpleNetworkCall.class) {
                                @Override
                                public void onSuccess(SimpleNetworkCall result) {
                                    esProp = false;
                                    noEsProp = true;
                                    Toast.makeText(context, "Ya no eres propietario", Toast.LENGTH_SHORT).show();
                                    Button b = (Button) findViewById(R.id.soypropietario);
                                    b.setVisibility(View.VISIBLE);

                                    findViewById(R.id.nosoypropietario).setVisibility(View.GONE);
                                }

                                @Override
                                public void onError(String error) {
                                    Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onFailureNetwork(String error) {
                                    Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onFinal() {
                                    if (dialog.isShowing())
                                        dialog.dismiss();
                                    if (pd.isShowing())
                                        pd.dismiss();
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                Button cancelar = (Button) dialog.findViewById(R.id.btn_cancelar);
                cancelar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog.isShowing())
                            dialog.dismiss();
                    }
                });

                dialog.show();
            }
        });
    }

    /**
     * Ownership is checked before registerFirst, so a user not yet logged in gets the toast;
     * esPropietario returns false when there is no user and esProp is unset. Publishing passes the
     * raw "all_data" extra, not the possibly modified br.
     */
    public void publicar(View v) {
        if (!esPropietario())
            Toast.makeText(this, "Debes ser el propietario para publicar esta propiedad", Toast.LENGTH_SHORT).show();
        else
            Network.registerFirst(this, new Network.NoUser() {
                @Override
                public void isUserOk() {
                    PublicarBuscarDireccionActivity.publishPhase1(PropiedadBlancaActivity.this, getIntent().getStringExtra("all_data"));
                }
            });
    }

    /**
     * Sending is a two-step chain. EnviarMensajeChat posts the typed text with Id and two -1
     * arguments, and on success ObtenerConversacionesBienRaiz loads the conversations, which open
     * in ChatActivity as JSON. The outer onFinal is empty on purpose: on success the progress
     * dialog must stay up until the inner call's onFinal closes it. On failure it is closed in the
     * outer error handlers.
     */
    public void escribircorreo(final View v) {
        final Activity activity = this;
        Network.registerFirst(this, new Network.NoUser() {
            @Override
            public void isUserOk() {
                final Dialog dialog = new Dialog(activity);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_sendmessage);

                final EditText editSend = (EditText) dialog.findViewById(R.id.edit_send);
                TextView cancelar = (TextView) dialog.findViewById(R.id.btn_cancelar);
                cancelar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog.isShowing())
                            dialog.dismiss();
                    }
                });

                Button send = (Button) dialog.findViewById(R.id.btn_send);
                send.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        final ProgressDialog pd = new ProgressDialog(PropiedadBlancaActivity.this);
                        pd.setMessage("Comunicando...");
                        pd.setCancelable(false);
                        pd.show();
                        // The text is read when Send is pressed; the compose dialog is closed
                        // right after the request is issued, without waiting for the result.
                        Network.EnviarMensajeChat(activity, -1, Id, -1, editSend.getText().toString(), new Callback<SimpleNetworkCall>(SimpleNetworkCall.class) {
                            @Override
                            public void onSuccess(SimpleNetworkCall result) {
                                Network.ObtenerConversacionesBienRaiz(PropiedadBlancaActivity.this, Id, new Callback<ObtenerConversaciones>(ObtenerConversaciones.class) {
                                    @Override
                                    public void onSuccess(ObtenerConversaciones result) {
                                        Intent intent = new Intent(PropiedadBlancaActivity.this, ChatActivity.class);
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

                            @Override
                            public void onFinal() {

                            }
                        });

                        if (dialog.isShowing())
                            dialog.dismiss();
                    }
                });

                dialog.show();
            }
        });
    }

    /**
     * Behind registerFirst, opens ContactUsActivity with a preset correction message, source 2 and
     * this property's Id.
     */
    public void corregirinfo(View v) {
        Network.registerFirst(this, new Network.NoUser() {
            @Override
            public void isUserOk() {
                Intent i = new Intent(PropiedadBlancaActivity.this, ContactUsActivity.class);
                i.putExtra("message", "Corregir información de propiedad");
                i.putExtra("source", 2);
                i.putExtra("idBR", Id);
                startActivity(i);
            }
        });
    }

    /**
     * Opens the image picker tagged with the "propiedad foto" source, for this unit's IdBienRaiz.
     */
    public void subirfoto(View v) {
        Intent i = new Intent(this, PublicarImagenesActivity.class);
        i.putExtra("source", "propiedad foto");
        // The id comes from the parsed record, unboxed with intValue, rather than from the Id
        // field read out of the extras.
        i.putExtra("__BR_ID__", br.IdBienRaiz.intValue());
        startActivity(i);
    }

    /**
     * Returning true without inflating anything leaves the options menu empty.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * action_settings is consumed without doing anything; every other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * esProp set during this screen's life wins, and so does noEsProp, set once noSoyPropietario
     * succeeds. Otherwise the original "all_data" is parsed again, and the local br hides the field.
     */
    private boolean esPropietario() {
        if (esProp)
            return true;
        if (noEsProp)
            return false;

        // Parsed again from the raw extra rather than from the field, so this check uses the
        // record exactly as it was received.
        ComentariosBienesRaices.BienesRaicesC br =
                new Gson().fromJson(getIntent().getStringExtra("all_data"), ComentariosBienesRaices.BienesRaicesC.class);

        // A missing user always gives false once neither flag is set, whatever the profile list
        // holds.
        User u = User.getUser();
        if (u == null)
            return false;

        // Same id match as in configUI. It matters when no user existed during configUI: esProp
        // stayed false then, but a user who has since logged in and appears in PerfilUsuario is
        // still recognized here.
        if (br.PerfilUsuario != null) {
            for (ComentariosBienesRaices.PerfilUsuario p : br.PerfilUsuario) {
                if (u.Usuario.Id.equals(p.Usuario.Id)) {
                    return true;
                }
            }
            return false;
        } else
            return false;
    }

    /**
     * The contact screen receives the current br serialized back to JSON under the same "all_data"
     * key.
     */
    public void goToContacto(View v) {
        Intent i = new Intent(this, PropiedadBlancaContactoActivity.class);
        i.putExtra("all_data", new Gson().toJson(br, ComentariosBienesRaices.BienesRaicesC.class));
        startActivity(i);
    }
}
