/*
 * Shows the detail screen for one property fetched by id. configUI opens a blocking progress
 * dialog and requests the property through Network.BuscarPropiedadCasaUsado; the callback then
 * fills an image slider, the title and price texts and an HTML detail block. The loaded record is
 * kept in property and its phone in the inherited telefono field, so later actions such as
 * goToContacto depend on the load having succeeded. onCreate must set the layout before configUI,
 * because every view is looked up by id inside it. A server error or network failure shows a toast
 * and closes the screen.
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
import io.braneren.toctoc.com.network.Network;
import io.braneren.toctoc.com.network.analytics.Analytics;

public class PropiedadAmarillaActivity extends BasePropiedadActivity {

    /**
     * Assigned only in onSuccess, so it stays null until the request succeeds; goToContacto
     * serialises whatever it holds at that moment.
     */
    BuscarPropiedad.PropiedadSeleccionada property;

    @Override
    public void configUI() {

        // Not cancelable, so the back key cannot dismiss it; it is dismissed only in onFinal.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Cargando Propiedad...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        // A missing extra yields 0, and that 0 is then sent as the id both to idProp and to the
        // request.
        final int id = getIntent().getIntExtra("__PROPERTY_ID__", 0);
        idProp = id;

        // The favourite button is wired only for a logged-in user, with the activity itself
        // receiving its clicks; the filled icon replaces the layout's default only when the id is
        // already among the user's favourites.
        if (User.getUser() != null) {
            ImageView favButton = (ImageView) findViewById(R.id.button_fav);
            favButton.setOnClickListener(this);

            if (User.getUser().checkIfFavorite(id))
                favButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_fav));
        }

        // Declared final so the anonymous callback below can write into them after the response
        // arrives.
        final TextView textTitle = (TextView) findViewById(R.id.textpropiedad_title);
        final TextView textSubtitle = (TextView) findViewById(R.id.textpropiedad_subtitle);
        final TextView textPrecioUF = (TextView) findViewById(R.id.textpropiedad_precio_uf);
        final TextView textPrecioPesos = (TextView) findViewById(R.id.textpropiedad_precio_pesos);
        final TextView textDetalle = (TextView) findViewById(R.id.textpropiedad_detalle);
        final TextView textAdicional = (TextView) findViewById(R.id.textpropiedad_adicional);

        Network.BuscarPropiedadCasaUsado(
                PropiedadAmarillaActivity.this,
                id,
                new io.braneren.toctoc.com.network.Callback<BuscarPropiedad>(BuscarPropiedad.class) {
                    @Override
                    public void onSuccess(BuscarPropiedad result) {

                        BuscarPropiedad.PropiedadSeleccionada propiedad = result.Propiedad;
                        property = propiedad;
                        telefono = propiedad.Contacto.Telefono;
                        // Dumps the whole response as JSON to the debug log.
                        Log.d("PROPIEDADARRIENDO", new Gson().toJson(result, BuscarPropiedad.class));

                        SliderLayout sliderShow = (SliderLayout) findViewById(R.id.slider);
                        final PagerIndicator pagerIndicator = (PagerIndicator) findViewById(R.id.custom_indicator);
                        sliderShow.setPresetTransformer("DepthPage");
                        sliderShow.setCustomIndicator(pagerIndicator);
                        // Hidden while the slides are being added; the delayed runnable below
                        // makes it visible again.
                        pagerIndicator.setVisibility(View.GONE);



                        // One slide per image URL; the loop variable is final so each click
                        // listener opens the URL of its own slide in DetailImageActivity under the
                        // "image" extra.
                        for (final String img : propiedad.Imagenes) {
                            BaseSliderView slider = new DefaultSliderView(PropiedadAmarillaActivity.this)
                                    .image(img)
                                    .setScaleType(BaseSliderView.ScaleType.CenterInside);
                            sliderShow.addSlider(slider);
                            slider.setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                                @Override
                                public void onSliderClick(BaseSliderView baseSliderView) {
                                    Intent intent = new Intent(PropiedadAmarillaActivity.this, DetailImageActivity.class);
                                    intent.putExtra("image", img);
                                    startActivity(intent);
                                }
                            });
                        }

                        // show the indicator only once the slides have had time to load
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                pagerIndicator.setVisibility(View.VISIBLE);
                            }
                        }, 2500);

                        // Type 2 swaps the icon for the yellow apartment marker; any other type
                        // keeps the icon from the layout.
                        if (propiedad.IdTipoPropiedad.doubleValue() == 2.0) {
                            ImageView pIcon = (ImageView) findViewById(R.id.propiedad_icon);
                            Picasso.with(PropiedadAmarillaActivity.this).load(R.drawable.marker_depa_amarillo).into(pIcon);
                        }

                        // Street and number joined by one space, e.g. "Calle" and "12" give "Calle
                        // 12".
                        String direccion = propiedad.DireccionCalle + " " + propiedad.DireccionNumero;

                        textTitle.setText(propiedad.Titulo);
                        textSubtitle.setText(propiedad.Comuna);
                        textPrecioUF.setText(propiedad.PrecioDespliegue);
                        textPrecioPesos.setText(propiedad.PrecioAlternativo);

                        // Optional lines vanish when empty. An empty DireccionDepto drops the
                        // Departamento line, and each area is truncated by intValue and shown only
                        // when non-zero. For example, MetrosUtiles 85.7 prints "Metros Útiles: 85
                        // m²", while MetrosTerraza 0.4 also truncates to 0 and is omitted.
                        String detalle = ""
                                + "<b>Dirección:</b> "+ direccion +"<br/>"
                                + (propiedad.DireccionDepto.equals("") ? "" : "<b>Departamento:</b> "+ propiedad.DireccionDepto +"<br/>")
                                + "<b>Comuna:</b> "+ propiedad.Comuna +"<br/>"
                                + "<b>Región:</b> "+ propiedad.Region +"<br/><br/>"
                                + "<b>Dormitorios:</b> "+ propiedad.Dormitorios.intValue() +"<br/>"
                                + "<b>Baños:</b> "+ propiedad.Banos.intValue() +"<br/>"

                                + (propiedad.MetrosUtiles.intValue()==0? "" : "<b>Metros Útiles:</b> "+ propiedad.MetrosUtiles.intValue() +" m<sup><small>2</small></sup><br/>")
                                + (propiedad.MetrosTerraza.intValue()==0? "" : "<b>Metros Terraza:</b> "+ propiedad.MetrosTerraza.intValue() +" m<sup><small>2</small></sup><br/>")
                                + (propiedad.MetrosConstruidos.intValue()==0? "" : "<b>Metros Construidos:</b> "+ propiedad.MetrosConstruidos.intValue() +" m<sup><small>2</small></sup><br/>")
                                + (propiedad.MetrosTerreno.intValue()==0? "" : "<b>Superficie Terreno:</b> "+ propiedad.MetrosTerreno.intValue() +" m<sup><small>2</small></sup><br/>")

                            + "<b>Fecha publicación:</b> "+ propiedad.FechaPublicacionDespliegue +"<br/>"
                                ;
                        
                        // Repeats the type 2 test already made for the icon.
                        boolean esDepto = false;
                        if (propiedad.IdTipoPropiedad.doubleValue() == 2.0)
                            esDepto = true;

                        // Only the label changes: for type 2 the terreno line reads "Superficie
                        // Total" with the same number.
                        if (esDepto)
                            detalle = detalle.replace("Superficie Terreno", "Superficie Total");

                        textDetalle.setText(Html.fromHtml(detalle));

                        // Observaciones is rendered as HTML as well, so any markup in it becomes
                        // formatting.
                        textAdicional.setText(Html.fromHtml(propiedad.Observaciones));

                        // Sharing is wired only after a successful load, passing false and the
                        // loaded property with no BienesRaicesC object.
                        findViewById(R.id.button_share).setOnClickListener(new OnShareClickListener(false, propiedad, null));
                    }

                    @Override
                    public void onError(String error) {
                        // Any server-side error shows the server's message as-is and closes the
                        // screen.
                        Toast.makeText(PropiedadAmarillaActivity.this, error, Toast.LENGTH_LONG).show();
                        finish();
                    }

                    @Override
                    public void onFailureNetwork(String error) {
                        // The error text passed in is ignored; a fixed message is shown before
                        // closing.
                        Toast.makeText(PropiedadAmarillaActivity.this, "Error de red\nRevisa tu conexión a internet", Toast.LENGTH_LONG).show();
                        finish();
                    }

                    @Override
                    public void onFinal() {
                        // The isShowing check keeps dismissal from acting on a dialog that is no
                        // longer shown.
                        if (progressDialog.isShowing())
                            progressDialog.dismiss();
                    }
                }
        );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_propiedad_amarilla);


        // Tracked before the data loads, so the view counts even when the load fails.
        Analytics.Track__vista_ficha__(this);

        // Must follow setContentView, since configUI finds every view by id.
        configUI();
    }//onCreate


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_propiedad_amarilla, menu);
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
            // action_settings is consumed without doing anything; other items fall through to the
            // default handling.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Public with a single View parameter, the form Android requires for a layout onClick handler.
     * It passes the loaded property as Gson JSON under "__SELECTED_PROPERTY__", the key
     * PropiedadAmarillaContactoActivity.configUI reads back.
     */
    public void goToContacto(View v)
    {
        Intent intent = new Intent(PropiedadAmarillaActivity.this, PropiedadAmarillaContactoActivity.class);
        intent.putExtra("__SELECTED_PROPERTY__",
                new Gson().toJson(property, BuscarPropiedad.PropiedadSeleccionada.class));
        startActivity(intent);
    }

}
