/*
 * Lets the user browse a project's floor plans and request a quote for one unit. onCreate parses
 * the BuscarPropiedad from the intent. configUI removes programs that have no units, shows the
 * first unit of the first program, and wires two picker buttons: spinnerA picks a program and
 * stores its index in program_wich, and spinnerB lists that program's units. Each pick updates the
 * images, the useful area and the identificador field. goToCotizar and onActivityResult send the
 * project Id and the current identificador, and on success open PropiedadRojaInfoActivity with the
 * result and that identifier.
 */
package io.braneren.toctoc.com.properties;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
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
import io.braneren.toctoc.com.filter.GenericAlertList;
import io.braneren.toctoc.com.models.BuscarPropiedad;
import io.braneren.toctoc.com.models.User;
import io.braneren.toctoc.com.network.Network;
import io.braneren.toctoc.com.network.analytics.Analytics;

import java.util.ArrayList;

public class PropiedadRojaPlantasActivity extends BasePropiedadActivity {

    /**
     * Identificador of the unit currently shown; read when a quote is sent. It stays null if the
     * first-unit setup in configUI fails before assigning it.
     */
    private String identificador;
    /**
     * Set in onCreate before configUI reads it, and read again when a quote is requested.
     */
    private BuscarPropiedad property;
    /**
     * Index into the filtered Programas array. It is 0 until the user picks a program, so spinnerB
     * starts with the first program's units.
     */
    private int program_wich;

    /**
     * PropiedadRojaInfoActivity reads the identifier back with this same constant, so both sides
     * must keep using it.
     */
    public static final String PROPERTY_IDENTIFICADOR = "__PROPERTY_IDENTIFICADR__";

    @Override
    public void configUI() {
        // Declared final so the click listeners below can capture it.
        final BuscarPropiedad.PropiedadSeleccionada propiedad = property.Propiedad;

        if(propiedad == null) {
            Toast.makeText(this, "Error: Hay problemas con esta propiedad", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Only programs with at least one unit are kept, so Propiedades[0] exists for every
        // program later. Picker indexes refer to this filtered array: programs with 2, 0 and 3
        // units leave two entries, and index 1 is the third original one.
        ArrayList<BuscarPropiedad.ProgramaTipo> programaTipoArrayList = new ArrayList<>();
        for (BuscarPropiedad.ProgramaTipo x : propiedad.Programas) {
            if (x.Propiedades.length > 0) {
                programaTipoArrayList.add(x);
            }
        }
        propiedad.Programas = programaTipoArrayList.toArray(new BuscarPropiedad.ProgramaTipo[programaTipoArrayList.size()]);


        // finish() does not end this method. Setup continues, and the Programas[0] access inside
        // the try throws into its catch, which shows placeholder texts.
        if(propiedad.Programas.length == 0) {
            finish();
        }

        findViewById(R.id.button_share).setOnClickListener(new OnShareClickListener(false, propiedad, null));

        TextView textTitle = (TextView) findViewById(R.id.textpropiedad_title);
        TextView textSubtitle = (TextView) findViewById(R.id.textpropiedad_subtitle);
        final Button spinnerA = (Button) findViewById(R.id.spinnerA);
        final Button spinnerB = (Button) findViewById(R.id.spinnerB);
        final ImageView imageView = (ImageView) findViewById(R.id.image_plantas);
        final TextView textMetrosUtiles = (TextView) findViewById(R.id.text_mutiles);
        final Button button = (Button) findViewById(R.id.button_plantas);

        textTitle.setText(propiedad.Titulo);
        textSubtitle.setText(propiedad.Comuna);

        // The default icon is replaced only when IdTipoPropiedad equals 2.0; otherwise the
        // layout's icon stays.
        if (propiedad.IdTipoPropiedad == 2.0)
            Picasso.with(this).load(R.drawable.marker_depa_rojo).into((ImageView) findViewById(R.id.propiedad_icon));

        // Any exception from empty arrays or missing fields in the first unit is handled by the
        // catch, which resets both buttons and the image.
        try {

            // Pick first options
            spinnerA.setText(propiedad.Programas[0].TextoProgramaSeleccion);
            spinnerB.setText(propiedad.Programas[0].Propiedades[0].NumeroPropiedad);
            // More than one image uses the slider, exactly one uses the plain ImageView, and zero
            // makes Imagenes[0] throw into the catch, which shows the placeholder.
            if (propiedad.Programas[0].Propiedades[0].Imagenes.length > 1) {
                imageView.setVisibility(View.GONE);
                findViewById(R.id.slider_plantas).setVisibility(View.VISIBLE);
                SliderLayout sliderShow = (SliderLayout) findViewById(R.id.slider);
                final PagerIndicator pagerIndicator = (PagerIndicator) findViewById(R.id.custom_indicator);

                sliderShow.setPresetTransformer("DepthPage");

                sliderShow.setCustomIndicator(pagerIndicator);
                // The indicator stays hidden until the delayed task below shows it.
                pagerIndicator.setVisibility(View.GONE);

                for (String x : propiedad.Programas[0].Propiedades[0].Imagenes) {
                    // Image URL is base + RutaContenido + "/" + project Id + "/" + image name; the
                    // same pattern is used for every image on this screen.
                    String url = "http://static.realty.example/fotos/" + propiedad.RutaContenido + "/" + propiedad.Id + "/" + x;
                    BaseSliderView textSliderView = new DefaultSliderView(this)
                            .image(url).setScaleType(BaseSliderView.ScaleType.CenterInside);

                    sliderShow.addSlider(textSliderView);
                }

                // Created during onCreate, so the task runs on the main thread after 2500 ms.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pagerIndicator.setVisibility(View.VISIBLE);
                    }
                }, 2500);
            } else {
                imageView.setVisibility(View.VISIBLE);
                findViewById(R.id.slider_plantas).setVisibility(View.GONE);

                String image_url = "http://static.realty.example/fotos/" + propiedad.RutaContenido + "/" + propiedad.Id + "/" + propiedad.Programas[0].Propiedades[0].Imagenes[0];
                Picasso.with(getApplicationContext()).load(image_url).into(imageView);
            }

            // Html.fromHtml renders the bold label and the superscript 2 of m².
            textMetrosUtiles.setText(Html.fromHtml("<b>Metros útiles: </b>" + propiedad.Programas[0].Propiedades[0].MetrosUtiles + " m<sup><small>2</small></sup>"));
            // Records the shown unit so a quote made without any pick uses the first unit.
            this.identificador = propiedad.Programas[0].Propiedades[0].Identificador;

            // The buttons are enabled here and in the program picker, but not in either catch
            // block, which leave their state as it was.
            if (!spinnerB.isEnabled()) {
                spinnerB.setEnabled(true);
            }

            if (!button.isEnabled()) {
                button.setEnabled(true);
            }
        } catch (Exception e) {
            // Fallback texts for when the first unit cannot be shown.
            spinnerA.setText("Numero hab/baños");
            spinnerB.setText("Tipo");
            Picasso.with(getApplicationContext()).load(R.drawable.image_placeholder).into(imageView);
            textMetrosUtiles.setText(Html.fromHtml("<b>Metros útiles: </b>"));
        }

        // A program pick is kept in program_wich, so spinnerB then lists the units of that program.
        spinnerA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is rebuilt on every click from the filtered Programas.
                final String[] items = new String[propiedad.Programas.length];
                for (int i = 0; i < propiedad.Programas.length; i++) {
                    items[i] = propiedad.Programas[i].TextoProgramaSeleccion;
                }
                GenericAlertList.build(PropiedadRojaPlantasActivity.this, "Numero hab/baños", items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int program_wich) {
                        spinnerA.setText(items[program_wich]);
                        // The listener parameter has the same name as the field, so the field is
                        // set through the qualified name.
                        PropiedadRojaPlantasActivity.this.program_wich = program_wich;
                        final BuscarPropiedad.ProgramaTipo programa = propiedad.Programas[program_wich];

                        // Changing program shows the first unit of that program and loads only its
                        // first image into imageView, which replaces the slider; a unit with no
                        // images shows the placeholder.
                        try {
                            // Propiedades[0] exists because empty programs were removed in
                            // configUI.
                            spinnerB.setText(programa.Propiedades[0].NumeroPropiedad);
                            imageView.setVisibility(View.VISIBLE);
                            findViewById(R.id.slider_plantas).setVisibility(View.GONE);

                            if (programa.Propiedades[0].Imagenes.length == 0) {
                                Picasso.with(getApplicationContext()).load(R.drawable.image_placeholder).into(imageView);
                            } else {
                                String image_url = "http://static.realty.example/fotos/" + propiedad.RutaContenido + "/" + propiedad.Id + "/" + programa.Propiedades[0].Imagenes[0];
                                Picasso.with(getApplicationContext()).load(image_url).into(imageView);
                            }

                            textMetrosUtiles.setText(Html.fromHtml("<b>Metros útiles: </b>" + programa.Propiedades[0].MetrosUtiles + " m<sup><small>2</small></sup>"));

                            PropiedadRojaPlantasActivity.this.identificador = programa.Propiedades[0].Identificador;

                            if (!spinnerB.isEnabled()) {
                                spinnerB.setEnabled(true);
                            }

                            if (!button.isEnabled()) {
                                button.setEnabled(true);
                            }
                        } catch (Exception e) {
                            spinnerB.setText("Tipo");
                            Picasso.with(getApplicationContext()).load(R.drawable.image_placeholder).into(imageView);
                            textMetrosUtiles.setText(Html.fromHtml("<b>Metros útiles: </b>"));
                        }
                    }
                });
            }
        });

        // spinnerB lists the units of the last picked program, or of the first program until one
        // is picked.
        spinnerB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the field at click time, so the list follows the last program picked.
                final BuscarPropiedad.ProgramaTipo programa = propiedad.Programas[program_wich];
                final String[] items = new String[programa.Propiedades.length];
                for (int i = 0; i < programa.Propiedades.length; i++) {
                    items[i] = programa.Propiedades[i].NumeroPropiedad;
                }

                GenericAlertList.build(PropiedadRojaPlantasActivity.this, "Seleccione tipo", items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int wich) {
                        spinnerB.setText(items[wich]);
                        // Same slider-or-single-image rule as the initial display, applied to the
                        // picked unit, whose slides replace the shown ones; a unit with no images
                        // shows the placeholder.
                        if (programa.Propiedades[wich].Imagenes.length > 1) {
                            imageView.setVisibility(View.GONE);
                            findViewById(R.id.slider_plantas).setVisibility(View.VISIBLE);

                            SliderLayout sliderShow = (SliderLayout) findViewById(R.id.slider);
                            final PagerIndicator pagerIndicator = (PagerIndicator) findViewById(R.id.custom_indicator);

                            sliderShow.setPresetTransformer("DepthPage");

                            sliderShow.setCustomIndicator(pagerIndicator);
                            pagerIndicator.setVisibility(View.GONE);

                            // Clears the previous unit's slides so only the picked unit's images
                            // remain.
                            sliderShow.removeAllSliders();
                            for (String x : programa.Propiedades[wich].Imagenes) {
                                String url = "http://static.realty.example/fotos/" + propiedad.RutaContenido + "/" + propiedad.Id + "/" + x;
                                BaseSliderView textSliderView = new DefaultSliderView(PropiedadRojaPlantasActivity.this)
                                        .image(url).setScaleType(BaseSliderView.ScaleType.CenterInside);

                                sliderShow.addSlider(textSliderView);
                            }

                            // Each pick posts its own delayed reveal of the indicator.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    pagerIndicator.setVisibility(View.VISIBLE);
                                }
                            }, 2500);
                        } else {
                            imageView.setVisibility(View.VISIBLE);
                            findViewById(R.id.slider_plantas).setVisibility(View.GONE);

                            if (programa.Propiedades[wich].Imagenes.length == 0) {
                                Picasso.with(getApplicationContext()).load(R.drawable.image_placeholder).into(imageView);
                            } else {
                                String image_url = "http://static.realty.example/fotos/" + propiedad.RutaContenido + "/" + propiedad.Id + "/" + programa.Propiedades[wich].Imagenes[0];
                                Picasso.with(getApplicationContext()).load(image_url).into(imageView);
                            }
                        }
                        // Unlike the program picker, this path has no try and does not re-enable
                        // the buttons. An empty Imagenes array is handled by the length check
                        // above.
                        textMetrosUtiles.setText(Html.fromHtml("<b>Metros útiles: </b>" + programa.Propiedades[wich].MetrosUtiles + " m<sup><small>2</small></sup>"));
                        // From here on, a quote uses the picked unit.
                        PropiedadRojaPlantasActivity.this.identificador = programa.Propiedades[wich].Identificador;
                    }
                });
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout first, then parsing, so configUI finds both the views and property ready.
        setContentView(R.layout.activity_propiedad_roja_plantas);

        // A missing extra makes Gson return null, which leaves property null.
        this.property = new Gson().fromJson(getIntent().getStringExtra("__SELECTED_PROPERTY__"), BuscarPropiedad.class);
        configUI();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_propiedad_roja_plantas, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The quote request runs only after registerFirst and then needRutAndPhone both report the
     * user as ready. It sends the project Id and the identifier selected at that moment. A failed
     * request shows its message.
     */
    public void goToCotizar(View v) {
        // Tracked on every tap, before the user checks.
        Analytics.Track__usar_cotizar__(this);
        Network.registerFirst(this, new Network.NoUser() {
            @Override
            public void isUserOk() {
                User.needRutAndPhone(PropiedadRojaPlantasActivity.this, new Network.NoUser() {
                    @Override
                    public void isUserOk() {
                        final String pedido = identificador;
                        Network.CotizarProyectoPropiedadCasa(PropiedadRojaPlantasActivity.this, property.Propiedad.Id, pedido, new io.braneren.toctoc.com.network.Callback<BuscarPropiedad>(BuscarPropiedad.class) {

                            @Override
                            public void onSuccess(BuscarPropiedad result) {
                                // Logs the whole result as JSON under the tag "PLANTAS".
                                Log.d("PLANTAS", new Gson().toJson(result));
                                Intent intent = new Intent(PropiedadRojaPlantasActivity.this, PropiedadRojaInfoActivity.class);
                                intent.putExtra("__SELECTED_PROPERTY__", new Gson().toJson(result, BuscarPropiedad.class));
                                // The identifier sent with the request goes alongside this result,
                                // even if the user changed the selection meanwhile.
                                intent.putExtra(PROPERTY_IDENTIFICADOR, pedido);
                                startActivity(intent);
                            }

                            @Override
                            public void onError(String errorMessage) {
                                Toast.makeText(PropiedadRojaPlantasActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                            }

                            // Nothing runs after the request finishes, whatever its outcome.
                            @Override
                            public void onFinal() {

                            }

                            @Override
                            public void onFailureNetwork(String failure) {
                                Toast.makeText(PropiedadRojaPlantasActivity.this, failure, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only this request code with RESULT_OK sends a quote; any other result does nothing here.
        // It repeats the goToCotizar request without analytics or user checks.
        if (requestCode == 6449 && resultCode == RESULT_OK) {
            // Captured now, so the same identifier is sent and then passed to the info screen.
            final String pedido = this.identificador;
            Network.CotizarProyectoPropiedadCasa(PropiedadRojaPlantasActivity.this, this.property.Propiedad.Id, pedido, new io.braneren.toctoc.com.network.Callback<BuscarPropiedad>(BuscarPropiedad.class) {

                @Override
                public void onSuccess(BuscarPropiedad result) {
                    Log.d("PLANTAS", new Gson().toJson(result));
                    Intent intent = new Intent(PropiedadRojaPlantasActivity.this, PropiedadRojaInfoActivity.class);
                    intent.putExtra("__SELECTED_PROPERTY__", new Gson().toJson(result, BuscarPropiedad.class));
                    // Same key as in goToCotizar, so PropiedadRojaInfoActivity finds the unit
                    // either way.
                    intent.putExtra(PROPERTY_IDENTIFICADOR, pedido);
                    startActivity(intent);
                }

                @Override
                public void onError(String errorMessage) {
                    Toast.makeText(PropiedadRojaPlantasActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFinal() {

                }

                @Override
                public void onFailureNetwork(String failure) {
                    Toast.makeText(PropiedadRojaPlantasActivity.this, failure, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
