/*
 * Loads one property by the id passed in the intent and fills this detail screen from the result.
 * A non-cancellable progress dialog blocks the screen while Network.BuscarPropiedadCasaUsado runs.
 * On success the callback stores the property and its phone number, fills the image slider, the
 * price texts and an HTML detail block, and wires the share button. Any error shows a toast and
 * closes the screen. goToContacto depends on that stored property: it serialises it to JSON for
 * PropiedadVerdeContactoActivity, so before a successful load it sends a null property, which the
 * contact screen rejects.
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

public class PropiedadVerdeActivity extends BasePropiedadActivity {

    /**
     * Stays null until onSuccess assigns it, and goToContacto reads it.
     */
    BuscarPropiedad.PropiedadSeleccionada property;

    public void configUI() {

        // Cannot be cancelled, so the user cannot leave or tap anything until onFinal dismisses
        // it.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Cargando Propiedad...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        // Defaults to 0 when the extra is missing, and that 0 is still stored in idProp and sent
        // in the network request.
        int id = getIntent().getIntExtra("__PROPERTY_ID__",0);
        idProp = id;
        // The favourite button is only wired for a logged-in user, with the activity itself as
        // listener. The filled icon is set only when the id is already a favourite; otherwise the
        // layout's image stays.
        if(User.getUser()!=null) {
            ImageView favButton = (ImageView) findViewById(R.id.button_fav);
            favButton.setOnClickListener(this);

            if(User.getUser().checkIfFavorite(id)) {
                favButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_fav));
            }
        }

        SliderLayout sliderShow = (SliderLayout) findViewById(R.id.slider);
        sliderShow.setPresetTransformer(SliderLayout.Transformer.DepthPage);

        final TextView textTitle = (TextView) findViewById(R.id.textpropiedad_title);
        final TextView textSubtitle = (TextView) findViewById(R.id.textpropiedad_subtitle);
        final TextView textPrecioUF = (TextView) findViewById(R.id.textpropiedad_precio_uf);
        final TextView textPrecioPesos = (TextView) findViewById(R.id.textpropiedad_precio_pesos);
        final TextView textDetalle = (TextView) findViewById(R.id.textpropiedad_detalle);
        final TextView textAdicional = (TextView) findViewById(R.id.textpropiedad_adicional);

        Network.BuscarPropiedadCasaUsado(this, id, new io.braneren.toctoc.com.network.Callback<BuscarPropiedad>(BuscarPropiedad.class) {
            @Override
            public void onSuccess(BuscarPropiedad result) {
                // The code assumes Propiedad and its Contacto are present in every successful
                // response.
                final BuscarPropiedad.PropiedadSeleccionada pD = result.Propiedad;
                property = pD;
                telefono = pD.Contacto.Telefono;
                Log.d("PROPIEDADARRIENDO",new Gson().toJson(result,BuscarPropiedad.class));

                // The indicator is attached but hidden here, and the delayed task below makes it
                // visible again.
                SliderLayout sliderShow = (SliderLayout) findViewById(R.id.slider);
                final PagerIndicator pagerIndicator = (PagerIndicator)findViewById(R.id.custom_indicator);
                sliderShow.setPresetTransformer(SliderLayout.Transformer.DepthPage);
                sliderShow.setCustomIndicator(pagerIndicator);
                pagerIndicator.setVisibility(View.GONE);

                // One slide is added per image URL, in list order. Each click listener captures
                // its own img, so tapping a slide opens DetailImageActivity with that slide's URL
                // under the "image" extra.
                for(final String img : pD.Imagenes){
                    final BaseSliderView slider = new DefaultSliderView(PropiedadVerdeActivity.this).image(img).setScaleType(BaseSliderView.ScaleType.CenterInside);
                    sliderShow.addSlider(slider);
                    slider.setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                        @Override
                        public void onSliderClick(BaseSliderView baseSliderView) {
                            Intent i = new Intent(PropiedadVerdeActivity.this, DetailImageActivity.class);
                            i.putExtra("image",img);
                            startActivity(i);
                        }
                    });
                }

                // Show the page indicator only after the slides have had time to load
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pagerIndicator.setVisibility(View.VISIBLE);
                    }
                }, 2500);

                // The type is compared as a double, so a value of 2 sent as 2.0 also matches. For
                // type 2 the icon changes here, and the area label is renamed further down.
                if(pD.IdTipoPropiedad.doubleValue() == 2.0){
                    ImageView pIcon = (ImageView) findViewById(R.id.propiedad_icon);
                    Picasso.with(PropiedadVerdeActivity.this).load(R.drawable.marker_depa_verde).into(pIcon);

                }

                String address = pD.DireccionCalle+" "+pD.DireccionNumero;

                // Both prices are shown exactly as the server formatted them, with no conversion
                // here.
                String precioUF = pD.PrecioDespliegue;
                String precioPesos = pD.PrecioAlternativo;

                textTitle.setText(pD.Titulo);
                textSubtitle.setText(pD.Comuna);
                textPrecioUF.setText(precioUF);
                textPrecioPesos.setText(precioPesos);

                // The detail block is built as an HTML string and rendered once by Html.fromHtml.
                // The apartment line appears only when DireccionDepto is non-empty.
                String detalle = "";
                detalle += "<b>Dirección:</b> "+address+"<br/>";
                if(!pD.DireccionDepto.equals("")){
                    detalle += "<b>Departamento:</b> "+pD.DireccionDepto+"<br/>";
                }
                detalle += "<b>Comuna:</b> "+pD.Comuna+"<br/>";
                detalle += "<b>Región:</b> "+pD.Region+"<br/><br/>";
                detalle += "<b>Dividendo estimado:</b> "+pD.SimulacionCredito+"<br/>";
                // intValue drops any fractional part, so a value of 1.5 is shown as 1.
                detalle += "<b>Dormitorios:</b> "+pD.Dormitorios.intValue()+"<br/>";
                detalle += "<b>Baños:</b> "+pD.Banos.intValue()+"<br/>";
                // Each area line is left out when its whole-number part is 0. For example, 85.6
                // renders as "Metros Útiles: 85 m²", while 0.4 is omitted altogether.
                detalle += pD.MetrosUtiles.intValue()!=0?"<b>Metros Útiles:</b> "+pD.MetrosUtiles.intValue()+" m<sup><small>2</small></sup>"+"<br/>":"";
                detalle += pD.MetrosTerraza.intValue()!=0?"<b>Metros Terraza:</b> "+pD.MetrosTerraza.intValue()+" m<sup><small>2</small></sup>"+"<br/>":"";
                detalle += pD.MetrosConstruidos.intValue()!=0?"<b>Metros Construidos:</b> "+pD.MetrosConstruidos.intValue()+" m<sup><small>2</small></sup>"+"<br/>":"";
                detalle += pD.MetrosTerreno.intValue()!=0?"<b>Superficie Terreno:</b> "+pD.MetrosTerreno.intValue()+" m<sup><small>2</small></sup>"+"<br/>":"";
                detalle += "<b>Fecha publicación:</b> "+pD.FechaPublicacionDespliegue+"<br/>";
                // The label is renamed after the string is built, so this only changes something
                // when the terreno line was included.
                if(pD.IdTipoPropiedad.doubleValue() == 2.0){
                    detalle = detalle.replace("Superficie Terreno","Superficie Total");
                }

                textDetalle.setText(Html.fromHtml(detalle));
                // Observaciones is also treated as HTML, so tags sent by the server are rendered
                // rather than shown as text.
                textAdicional.setText(Html.fromHtml(pD.Observaciones));

                View shareButton = findViewById(R.id.button_share);
                // The share button gets the loaded property only once the load succeeds.
                shareButton.setOnClickListener(new BasePropiedadActivity.OnShareClickListener(false,pD ,null));

            }

            @Override
            public void onError(String error) {
                // The server's own error text is shown, and the screen closes because it has
                // nothing to display.
                Toast.makeText(PropiedadVerdeActivity.this, error, Toast.LENGTH_LONG).show();
                finish();
            }

            @Override
            public void onFailureNetwork(String error) {
                Toast.makeText(PropiedadVerdeActivity.this, "Error de red\nRevisa tu conexión a internet", Toast.LENGTH_LONG).show();
                finish();
            }

            @Override
            public void onFinal() {
                // onFinal closes the dialog whatever the outcome. The isShowing check keeps it
                // from dismissing a dialog that is already gone.
                if(progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_propiedad_verde);
        // The view is tracked each time onCreate runs, before configUI starts the load.
        Analytics.Track__vista_ficha__(this);
        configUI();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_propiedad_verde, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // Returning true marks settings as handled with no further action; every other item
            // goes to the superclass.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The JSON is stored under "__SELECTED_PROPERTY__", the key
     * PropiedadVerdeContactoActivity.configUI reads back.
     */
    public void goToContacto(View v){
        Intent intent = new Intent(this, PropiedadVerdeContactoActivity.class);
        intent.putExtra("__SELECTED_PROPERTY__", new Gson().toJson(property, BuscarPropiedad.PropiedadSeleccionada.class));
        startActivity(intent);
    }

}
