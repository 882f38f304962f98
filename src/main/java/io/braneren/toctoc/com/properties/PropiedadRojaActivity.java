/*
 * Shows the detail of one property, fetched by the numeric id passed as "__PROPERTY_ID__".
 * configUI shows a blocking progress dialog, marks the favourite button for signed-in users and
 * requests the property. The success callback fills an image slider, the title and price texts,
 * and HTML blocks for the details, the sales office and the extra description. The response is
 * kept in property and the sales phone in telefono. A property that is no longer published closes
 * the screen with a message. goToNextScreen later passes the stored response as JSON to
 * PropiedadRojaPlantasActivity.
 */
package io.braneren.toctoc.com.properties;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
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
import io.braneren.toctoc.com.models.BuscarPropiedad;
import io.braneren.toctoc.com.models.User;
import io.braneren.toctoc.com.network.Callback;
import io.braneren.toctoc.com.network.Network;
import io.braneren.toctoc.com.network.analytics.Analytics;

public class PropiedadRojaActivity extends BasePropiedadActivity {

    @Override
    public void configUI() {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Cargando Propiedad...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        // A missing extra yields 0, which is still sent as the property id.
        final int id = getIntent().getIntExtra("__PROPERTY_ID__", 0);

        this.idProp = id;

        // The favourite button gets a click handler only when a user is signed in, and the
        // activity itself is the listener.
        if (User.getUser() != null) {
            ImageView imageView = (ImageView) findViewById(R.id.button_fav);
            imageView.setOnClickListener(this);

            // Properties that are already favourites start with the filled icon; otherwise the
            // layout's own icon stays.
            if (User.getUser().checkIfFavorite(id)) {
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_fav));
            }
        }

        SliderLayout mDemoSlider = (SliderLayout) findViewById(R.id.slider);
        mDemoSlider.setPresetTransformer("DepthPage");

        final TextView textpropiedad_title = (TextView)findViewById(R.id.textpropiedad_title);
        final TextView textpropiedad_subtitle = (TextView)findViewById(R.id.textpropiedad_subtitle);
        final TextView textpropiedad_precio_uf = (TextView)findViewById(R.id.textpropiedad_precio_uf);
        final TextView textpropiedad_precio_pesos = (TextView)findViewById(R.id.textpropiedad_precio_pesos);
        final TextView textpropiedad_detalle = (TextView)findViewById(R.id.textpropiedad_detalle);

        final ImageView image_saladeventas = (ImageView)findViewById(R.id.image_saladeventas);
        final TextView textpropiedad_saladeventas = (TextView)findViewById(R.id.textpropiedad_saladeventas);

        final TextView textpropiedad_adicional = (TextView)findViewById(R.id.textpropiedad_adicional);

        Network.BuscarPropiedadCasaNuevo(this, id, new Callback<BuscarPropiedad>(BuscarPropiedad.class) {

            @Override
            public void onSuccess(BuscarPropiedad result) {
                final BuscarPropiedad.PropiedadSeleccionada propiedadNueva = result.Propiedad;

                // These are saved before the publication check, so property and telefono are set
                // even when the screen closes below. SalaVenta must be non-null for the next line.
                property = result;
                telefono = propiedadNueva.SalaVenta.Fono;

                Log.d("PROPIEDADNUEVA", new Gson().toJson(result, BuscarPropiedad.class));

                // Unpublished properties close the screen and return early, so none of the views
                // below are filled.
                if (!propiedadNueva.EstaPublicada) {
                    Toast.makeText(PropiedadRojaActivity.this, "La publicación ya no está disponible", Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }

                SliderLayout mDemoSlider = (SliderLayout) findViewById(R.id.slider);

                final PagerIndicator pagerIndicator = (PagerIndicator) findViewById(R.id.custom_indicator);

                mDemoSlider.setPresetTransformer("DepthPage");
                mDemoSlider.setCustomIndicator(pagerIndicator);
                // The indicator stays hidden while the slides are added and is shown 2500 ms later
                // by the handler below.
                pagerIndicator.setVisibility(View.GONE);

                // Adds one slide per image URL. A click on a slide opens DetailImageActivity with
                // that slide's URL, captured through the final loop variable.
                for (final String img: propiedadNueva.Imagenes){
                    final BaseSliderView slider = new DefaultSliderView(PropiedadRojaActivity.this).image(img).setScaleType(BaseSliderView.ScaleType.CenterInside);
                    mDemoSlider.addSlider(slider);

                    slider.setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                        @Override
                        public void onSliderClick(BaseSliderView baseSliderView) {
                            Intent i = new Intent(PropiedadRojaActivity.this, DetailImageActivity.class);
                            i.putExtra("image", img);
                            startActivity(i);
                        }
                    });
                }

                (new Handler()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pagerIndicator.setVisibility(View.VISIBLE);
                    }
                }, 2500);

                // Only IdTipoPropiedad 2 replaces the icon, using the red depa marker; other types
                // keep the layout's icon.
                if (propiedadNueva.IdTipoPropiedad == 2) {
                    final ImageView icon = (ImageView) findViewById(R.id.propiedad_icon);
                    Picasso.with(PropiedadRojaActivity.this)
                            .load(R.drawable.marker_depa_rojo)
                            .into(icon);
                }

                // Trimmed, so an empty street and number give "" and the Dirección line is left out.
                String direccion = (propiedadNueva.DireccionCalle + " " + propiedadNueva.DireccionNumero).trim();

                textpropiedad_title.setText(propiedadNueva.Titulo);
                textpropiedad_subtitle.setText(propiedadNueva.Comuna);
                textpropiedad_precio_uf.setText(propiedadNueva.PrecioDespliegue);
                textpropiedad_precio_pesos.setText(propiedadNueva.PrecioAlternativo);

                // Each line is added only when its field is non-empty, or for MetrosUtiles when it
                // is non-zero. For example, Comuna "Centro", Region "" and MetrosUtiles 0 give
                // "<b>Comuna:</b> Centro<br/>" with no Región or superficie line. The Desde line
                // is always added and reads TiposPlanta[0], so at least one plan type is required.
                // The Región line ends with two breaks to set the address block apart.
                final String detalle = (!direccion.equals("") ? "<b>Dirección:</b> " + direccion + "<br/>" : "")
                        + (!propiedadNueva.Comuna.equals("") ? "<b>Comuna:</b> " + propiedadNueva.Comuna + "<br/>" : "")
                        + (!propiedadNueva.Region.equals("") ? "<b>Región:</b> " + propiedadNueva.Region + "<br/><br/>" : "")

                        + (!propiedadNueva.SimulacionCredito.equals("") ? "<b>Dividendo estimado:</b> " + propiedadNueva.SimulacionCredito + "<br/>" : "")
                        + (propiedadNueva.MetrosUtiles.intValue() != 0 ? "<b>Superficie útil desde:</b> " + propiedadNueva.MetrosUtiles.intValue() + " m<sup><small>2</small></sup><br/>" : "")

                        + "<b>Desde:</b> " + propiedadNueva.TiposPlanta[0].TextoPlantaSeleccion +"<br/>"

                        + (!propiedadNueva.Entrega.equals("") ? "<b>Fecha de entrega:</b> " + propiedadNueva.Entrega + "<br/>" : "")
                        + (!propiedadNueva.EmpresaInmobiliaria.equals("") ? "<b>Inmobiliaria:</b> " + propiedadNueva.EmpresaInmobiliaria + "<br/>" : "")
                        + (!propiedadNueva.Construye.equals("") ? "<b>Construye:</b> " + propiedadNueva.Construye : "");
                textpropiedad_detalle.setText(Html.fromHtml(detalle));

                // Builds the sales logo URL from the content path, the integer property id and the
                // logo file name with an "n_wm_" prefix.
                String ventaLogo = "http://static.listings.example/fotos/" + propiedadNueva.RutaContenido + "/" + propiedadNueva.Id.intValue() + "/n_wm_" + propiedadNueva.Logo;

                // A failed logo load shows a transparent drawable rather than an error image.
                Picasso.with(getApplicationContext())
                        .load(ventaLogo)
                        .error(R.drawable.transparent)
                        .into(image_saladeventas);

                // Dirección, E-mail and Fono are always written, even when empty; the Atención
                // line appears only when Horario is non-empty.
                final String ventas = new StringBuilder()
                        .append("<b>Dirección:</b>").append(propiedadNueva.SalaVenta.Direccion).append("<br>")
                        .append("<b>E-mail:</b>").append(propiedadNueva.SalaVenta.Email).append("<br>")
                        .append("<b>Fono:</b>").append(propiedadNueva.SalaVenta.Fono).append("<br>")
                        .append(!propiedadNueva.SalaVenta.Horario.equals("") ? "<b>Atención:</b>" + propiedadNueva.SalaVenta.Horario + "<br>" : "")
                        .toString();

                textpropiedad_saladeventas.setText(Html.fromHtml(ventas));

                // Joins the description, the aspects and the price note in italics, separated by
                // blank lines. None of these fields is checked for emptiness before being rendered
                // as HTML.
                textpropiedad_adicional.setText(Html.fromHtml(propiedadNueva.Descripcion + "<br><br>" + propiedadNueva.Aspectos + "<br><br><i>" + propiedadNueva.ComentarioPrecio + "</i>"));

                // The share button gets its listener only after a successful load.
                findViewById(R.id.button_share).setOnClickListener(new OnShareClickListener(false, propiedadNueva, null));
            }

            @Override
            public void onError(String e) {
                Toast.makeText(PropiedadRojaActivity.this, e, Toast.LENGTH_LONG).show();
                finish();
            }

            @Override
            public void onFailureNetwork(String e) {
                // Network failures show a fixed message about the connection instead of the server
                // text that onError shows, then close the screen.
                Toast.makeText(PropiedadRojaActivity.this, "Error de red\nRevisa tu conexión a internet", Toast.LENGTH_LONG).show();
                finish();
            }

            @Override
            public void onFinal() {
                if (progressDialog.isShowing()) progressDialog.dismiss();
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_propiedad_roja);

        // Records the project view before the UI is configured and the request is sent.
        Analytics.Track__vista_proyecto__(this);

        configUI();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_propiedad_roja, menu);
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

    /**
     * Opens the floor plans screen. The intent is started only from the isUserOk callback handed
     * to Network.registerFirst, and the stored response is serialised into "__SELECTED_PROPERTY__"
     * at that moment.
     */
    public void goToNextScreen(View v) {
        Network.registerFirst(this, new Network.NoUser() {
            @Override
            public void isUserOk() {
                Intent intent = new Intent(PropiedadRojaActivity.this, PropiedadRojaPlantasActivity.class);
                intent.putExtra("__SELECTED_PROPERTY__", new Gson().toJson(property, BuscarPropiedad.class));
                startActivity(intent);
            }
        });
    }

    /**
     * Response saved by onSuccess and forwarded as JSON by goToNextScreen.
     */
    private BuscarPropiedad property;
}
