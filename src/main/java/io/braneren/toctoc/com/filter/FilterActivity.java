/*
 * Edits one property search filter and then uses it in one of several ways chosen by launch
 * extras: refining results, starting a publication, saving a drawn zone, or opening the main list
 * for renting or buying. A launcher passes three string extras (type, show mode and next step).
 * onCreate rejects a missing one, and configUI then picks the starting filter by type, copies it
 * into switches, segmented groups and text fields, and attaches listeners that write each change
 * back into the filtroBusqueda field. For the filter, buy, rent and what-to-do types, each change
 * is also serialized to JSON in a static string, so later calls to getFiltroBusqueda in the same
 * process see it. onClickFinish checks that an operation switch is on and then routes by the
 * next-step extra.
 */
package io.braneren.toctoc.com.filter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import info.hoang8f.android.segmented.SegmentedGroup;

import io.braneren.toctoc.com.BaseActivity;
import io.braneren.toctoc.com.R;
import io.braneren.toctoc.com.main.MainActivity;
import io.braneren.toctoc.com.models.BusquedaZona;
import io.braneren.toctoc.com.models.ComentariosBienesRaices;
import io.braneren.toctoc.com.models.FiltroBusqueda;
import io.braneren.toctoc.com.network.Callback;
import io.braneren.toctoc.com.network.Network;
import io.braneren.toctoc.com.network.analytics.Analytics;
import io.braneren.toctoc.com.publicar.PublicarDatosEspecificosActivity;
import io.braneren.toctoc.com.zonas.MyZoneDetailActivity;

/**
 * Layout and flow are chosen by intent extras; configUI looks up every view by id, so it must run
 * after setContentView.
 */
public class FilterActivity extends BaseActivity {

    /**
     * Values for the SHOW extra; configUI compares the extra against them to hide, disable or
     * reveal sections of the form.
     */
    public static final String SHOW_PUBLISH = "s_publishf";
    public static final String SHOW_ALL = "s_all";
    public static final String SHOW_ONLY_ARRIENDO = "s_arriendo";
    public static final String SHOW_ONLY_VENTA = "s_venta";
    public static final String SHOW_ZONE = "s_zone";
    /**
     * Key for the show value; being private, code outside this class sets it only through
     * StartFilterActivity.
     */
    private static final String SHOW = "SHOW";
    /**
     * Values for the NEXT extra; onClickFinish maps each to a route, and any other value ends in a
     * RuntimeException once at least one switch is on.
     */
    public static final String NEXT_ARRENDAR = "n_arrendar";
    public static final String NEXT_COMPRAR = "n_comrpar";
    public static final String NEXT_PUBLISH3 = "n_publish";
    public static final String NEXT_FOR_RESULT = "n_result";
    public static final String NEXT_ZONE = "n_zone";
    private static final String NEXT = "NEXT";
    /**
     * Values for the TYPE extra; they choose the starting filter in configUI and, through
     * setFitroBusqueda, whether edits are written to the static store.
     */
    public static final String TYPE_FILTER = "t_filter";
    public static final String TYPE_PUBLISH = "t_publish";
    public static final String TYPE_COMPRAR = "t_comprar";
    public static final String TYPE_ARRENDAR = "t_arrendar";
    public static final String TYPE_ZONE = "t_zone";
    public static final String TYPE_QHACER = "t_qhacer";
    private static final String TYPE = "TYPE";
    public static final int RESULT_CODE = 14609;
    static final String FILTRO_BUSQUEDA = "FILTRO_BUSQUEDA";
    static final String STORE_FILTRO = "STORE_FILTRO";

    /**
     * JSON of the last stored filter, shared by every instance in the process; while it is null,
     * getFiltroBusqueda builds defaults instead.
     */
    static String __filtro_busqueda__ = null;

    /**
     * Overload that launches with no extra bundle.
     */
    public static void StartFilterActivity(Context c, String type, String show, String next) {
        StartFilterActivity(c, type, show, next, null);
    }

    /**
     * The optional bundle is copied in first, so TYPE, SHOW and NEXT written afterwards replace
     * any same keys it carried; its other entries, such as SELECTED or CoordenadasDibujo, ride
     * along for configUI and guardarZona.
     */
    public static void StartFilterActivity(Context c, String type, String show, String next, Bundle optionalBunde) {
        Intent i = new Intent(c, FilterActivity.class);

        if (optionalBunde != null) {
            i.putExtras(optionalBunde);
        }

        i.putExtra(TYPE, type);
        i.putExtra(SHOW, show);
        i.putExtra(NEXT, next);
        c.startActivity(i);
    }

    /**
     * Serializes the filter into the static store only for the filter, buy, rent and what-to-do
     * types; for publish, zone or any other type the call does nothing, so those screens never
     * overwrite the shared search filter. The parameter named TYPE shadows the class's key
     * constant inside this method.
     */
    public static void setFitroBusqueda(FiltroBusqueda filtroBusqueda, String TYPE) {
        switch (TYPE) {
            case TYPE_COMPRAR:
            case TYPE_ARRENDAR:
            case TYPE_FILTER:
            case TYPE_QHACER:
                __filtro_busqueda__ = new Gson().toJson(filtroBusqueda);
                break;
        }
    }

    /**
     * Returns a new object on each call, either parsed from the stored JSON or, when nothing or
     * empty text is stored, a default with all four operation flags on; because it is a copy,
     * changes to it persist only after passing it to setFitroBusqueda.
     */
    public static FiltroBusqueda getFiltroBusqueda() {

        String json = null;

        if (__filtro_busqueda__ != null) {
            json = __filtro_busqueda__;
        }

        FiltroBusqueda filtroBusqueda = null;

        if (json == null || json.equals("")) {
            filtroBusqueda = new FiltroBusqueda();
            filtroBusqueda.NoEnVenta = true;
            filtroBusqueda.NuevoEnVenta = true;
            filtroBusqueda.setArriendo(true);
            filtroBusqueda.setUsadoEnVenta(true);
        } else {
            filtroBusqueda = new Gson().fromJson(json, FiltroBusqueda.class);
        }

        return filtroBusqueda;
    }

    /**
     * Builds a filter with only the four given operation flags set, stores it under the filter
     * type and returns it; prices, areas, counts and property type take FiltroBusqueda's own
     * defaults, replacing whatever was stored before.
     */
    public static FiltroBusqueda resetFiltroBusqueda(boolean arriendo, boolean venta_usado, boolean venta_nuevo, boolean no_en_venta) {

        FiltroBusqueda filtroBusqueda = new FiltroBusqueda();
        filtroBusqueda.setArriendo(arriendo);
        filtroBusqueda.setUsadoEnVenta(venta_usado);
        filtroBusqueda.NuevoEnVenta = venta_nuevo;
        filtroBusqueda.NoEnVenta = no_en_venta;

        setFitroBusqueda(filtroBusqueda, TYPE_FILTER);

        return filtroBusqueda;
    }

    /**
     * Filter edited on this screen; every listener in configUI mutates this same object, and
     * onClickFinish serializes it.
     */
    FiltroBusqueda filtroBusqueda;

    @Override
    public void configUI() {
        // Order matters in this method: each widget gets its starting value before its listener is
        // attached, so filling the form does not trigger the write-back handlers, while the
        // disable calls and the final store come after all listeners exist.
        String show = getIntent().getStringExtra(SHOW);
        final String type = getIntent().getStringExtra(TYPE);

        final EditText zone_name = (EditText) findViewById(R.id.zone_name);

        final Switch switch_arriedo = (Switch) findViewById(R.id.switch_arriedo);
        final Switch switch_usado_en_venta = (Switch) findViewById(R.id.switch_usado_en_venta);
        final Switch switch_nuevo_en_venta = (Switch) findViewById(R.id.switch_nuevo_en_venta);
        final Switch switch_no_a_la_venta = (Switch) findViewById(R.id.switch_no_a_la_venta);
        final TextView labelPrecioVenta = (TextView) findViewById(R.id.labelPrecioVenta);
        final TextView labelPrecioArriendo = (TextView) findViewById(R.id.labelPrecioArriendo);
        final TextView labelTerreno = (TextView) findViewById(R.id.labelTerreno);
        final TextView labelConstruidos = (TextView) findViewById(R.id.labelConstruidos);
        final TextView labelTerraza = (TextView) findViewById(R.id.labelTerraza);

        final EditText Terreno = (EditText) findViewById(R.id.Terreno);
        final EditText Contruidos = (EditText) findViewById(R.id.Contruidos);
        final EditText Terraza = (EditText) findViewById(R.id.Terraza);

        final EditText precio_arriendo = (EditText) findViewById(R.id.precio_arriendo);
        final EditText precio_venta = (EditText) findViewById(R.id.precio_venta);

        final EditText precio_desde = (EditText) findViewById(R.id.editFilterDesde);
        final EditText precio_hasta = (EditText) findViewById(R.id.editFilterHasta);
        final EditText m2_min = (EditText) findViewById(R.id.editFilterMin);
        final EditText m2_max = (EditText) findViewById(R.id.editFilterMax);

        View nuevo_en_venta = findViewById(R.id.nuevo_en_venta);
        View usado_en_venta = findViewById(R.id.usado_en_venta);
        View arriendo = findViewById(R.id.arriendo);
        View no_a_la_venta = findViewById(R.id.no_a_la_venta);
        View buttonFilterAmbos = findViewById(R.id.buttonFilterAmbos);

        View findPrecio = findViewById(R.id.find_precio);
        View config_precio = findViewById(R.id.config_precio);
        View find_mt2 = findViewById(R.id.find_mt2);
        View config_m2 = findViewById(R.id.config_m2);

        View findPrecio_text = findViewById(R.id.find_precio_text);
        View config_precio_text = findViewById(R.id.config_precio_text);
        View find_mt2_text = findViewById(R.id.find_mt2_text);
        View config_m2_text = findViewById(R.id.config_m2_text);

        Button buttonFilter = (Button) findViewById(R.id.buttonFilter);

        final SegmentedGroup segmentedTipoInmueble = (SegmentedGroup) findViewById(R.id.segmentedTipoInmueble);
        final SegmentedGroup segmentedCurrency = (SegmentedGroup) findViewById(R.id.segmentedCurrency);

        final SegmentedGroup segmentedDorms = (SegmentedGroup) findViewById(R.id.segmentedDorms);
        // Radio button ids in display order, so index i means a minimum of i + 1 rooms; the same
        // arrays both check the starting button and decode a selection.
        final int[] dorm = new int[]{R.id.buttonDorm1, R.id.buttonDorm2, R.id.buttonDorm3, R.id.buttonDorm4, R.id.buttonDorm5, R.id.buttonDorm6, R.id.buttonDorm7};
        final SegmentedGroup segmentedBaths = (SegmentedGroup) findViewById(R.id.segmentedBaths);
        final int[] bano = new int[]{R.id.buttonBath1, R.id.buttonBath2, R.id.buttonBath3, R.id.buttonBath4, R.id.buttonBath5, R.id.buttonBath6, R.id.buttonBath7};

        // An unknown type throws. Buy and rent start from the stored filter but force the
        // operation flags: buy keeps used and new sales on, rent keeps rent, not-for-sale and new
        // sales on.
        switch (type) {
            case TYPE_FILTER:
                setTitle("Filtro");
                filtroBusqueda = getFiltroBusqueda();
                break;
            case TYPE_COMPRAR:
                setTitle("Comprar");
                filtroBusqueda = getFiltroBusqueda();
                filtroBusqueda.setArriendo(false);
                filtroBusqueda.setUsadoEnVenta(true);
                filtroBusqueda.NoEnVenta = false;
                filtroBusqueda.NuevoEnVenta = true;
                break;
            case TYPE_QHACER:
                setTitle("Buscar");
                filtroBusqueda = getFiltroBusqueda();
                break;
            case TYPE_ARRENDAR:
                setTitle("Arrendar");
                filtroBusqueda = getFiltroBusqueda();
                filtroBusqueda.setArriendo(true);
                filtroBusqueda.setUsadoEnVenta(false);
                filtroBusqueda.NoEnVenta = true;
                filtroBusqueda.NuevoEnVenta = true;
                break;
            // Publish starts from a fresh filter with rent and used sale on, shows the price and
            // area inputs, and keeps terrace hidden unless the property type calls for it.
            case TYPE_PUBLISH:
                filtroBusqueda = new FiltroBusqueda();
                filtroBusqueda.setArriendo(true);
                filtroBusqueda.setUsadoEnVenta(true);
                filtroBusqueda.NoEnVenta = false;
                filtroBusqueda.NuevoEnVenta = false;

                setTitle("Publicar");
                buttonFilter.setText("Continuar");
                precio_arriendo.setVisibility(View.VISIBLE);
                precio_venta.setVisibility(View.VISIBLE);
                labelPrecioArriendo.setVisibility(View.VISIBLE);
                labelPrecioVenta.setVisibility(View.VISIBLE);
                Terreno.setVisibility(View.VISIBLE);
                Contruidos.setVisibility(View.VISIBLE);
                Terraza.setVisibility(View.INVISIBLE);
                labelTerreno.setVisibility(View.VISIBLE);
                labelConstruidos.setVisibility(View.VISIBLE);
                labelTerraza.setVisibility(View.INVISIBLE);

                // Prefill the publish form from the selected property
                ComentariosBienesRaices.BienesRaicesC br = new Gson().fromJson(getIntent().getStringExtra("SELECTED"), ComentariosBienesRaices.BienesRaicesC.class);
                filtroBusqueda.IdTipoPropiedad = br.IdTipoPropiedad;
                // Type 2 is the code the property-type group maps to the Depto button, so for it
                // the plot area input gives way to terrace area.
                if (br.IdTipoPropiedad == 2) {
                    Terreno.setVisibility(View.INVISIBLE);
                    Contruidos.setVisibility(View.VISIBLE);
                    Terraza.setVisibility(View.VISIBLE);
                    labelTerreno.setVisibility(View.INVISIBLE);
                    labelConstruidos.setVisibility(View.VISIBLE);
                    labelTerraza.setVisibility(View.VISIBLE);
                }
                // The three areas are copied as text into the same string fields the area watchers
                // update later, then shown in the inputs.
                filtroBusqueda.ConstruidoM2 = br.MetrosConstruccion.toString();
                filtroBusqueda.TerrenoM2 = br.MetrosTerreno.toString();
                filtroBusqueda.TerrazaM2 = br.MetrosTerraza.toString();

                Contruidos.setText(filtroBusqueda.ConstruidoM2);
                Terreno.setText(filtroBusqueda.TerrenoM2);
                Terraza.setText(filtroBusqueda.TerrazaM2);

                // Counts are clamped to 1 to 7 so they can index the button arrays below. For
                // example, 0 bathrooms becomes 1, which checks buttonBath1, and 8 becomes 7.
                filtroBusqueda.CantidadBanosDesde = Math.min(Math.max(br.CantidadBaños, 1), bano.length);
                filtroBusqueda.CantidadDormitoriosDesde = Math.min(Math.max(br.CantidadDormitorios, 1), dorm.length);
                break;
            // Zone filters start fresh with all four flags on and never reach the static store,
            // since setFitroBusqueda ignores this type.
            case TYPE_ZONE:
                setTitle("Filtro de Zona");
                filtroBusqueda = new FiltroBusqueda();
                filtroBusqueda.setArriendo(true);
                filtroBusqueda.setUsadoEnVenta(true);
                filtroBusqueda.NoEnVenta = true;
                filtroBusqueda.NuevoEnVenta = true;
                break;
            default:
                throw new RuntimeException("NO TYPE");
        }

        // The switches are set before their listeners exist, so these calls only mirror the
        // filter.
        switch_no_a_la_venta.setChecked(filtroBusqueda.getNoEnVenta());
        switch_arriedo.setChecked(filtroBusqueda.getArriendo());
        switch_nuevo_en_venta.setChecked(filtroBusqueda.getNuevoEnVenta());
        switch_usado_en_venta.setChecked(filtroBusqueda.getUsadoEnVenta());

        // Text is set before the watchers are added, so prefilling does not rewrite the fields or
        // the store.
        precio_desde.setText(filtroBusqueda.PrecioDesde);
        precio_hasta.setText(filtroBusqueda.PrecioHasta);

        m2_min.setText(filtroBusqueda.SuperficieDesde);
        m2_max.setText(filtroBusqueda.SuperficieHasta);

        // A missing currency defaults to 2, shown as the UF button; a value other than 1 or 2
        // leaves neither button checked.
        if (filtroBusqueda.IdMoneda == null) {
            filtroBusqueda.IdMoneda = 2;
        }

        switch (filtroBusqueda.IdMoneda) {
            case 1:
                segmentedCurrency.check(R.id.buttonFilterPesos);
                break;
            case 2:
                segmentedCurrency.check(R.id.buttonFilterUF);
                break;
            default:
                break;
        }

        // Any selection change updates the currency and stores the filter again when the type
        // allows it.
        segmentedCurrency.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.buttonFilterPesos) {
                    filtroBusqueda.IdMoneda = 1;
                }
                if (checkedId == R.id.buttonFilterUF) {
                    filtroBusqueda.IdMoneda = 2;
                }

                setFitroBusqueda(filtroBusqueda, type);
            }
        });

        // A missing minimum defaults to 1, and the count is then used as a 1-based index: for
        // example 3 checks dorm[2], buttonDorm3. Counts written on this screen come from the
        // listener as i + 1 or from the publish clamp, keeping them within 1 to 7.
        if (filtroBusqueda.CantidadDormitoriosDesde == null) {
            filtroBusqueda.CantidadDormitoriosDesde = 1;
        }

        segmentedDorms.check(dorm[filtroBusqueda.CantidadDormitoriosDesde - 1]);

        segmentedDorms.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Scans the ids to turn the checked button back into a count; an id not in the
                // array leaves the previous count in place.
                for (int i = 0; i < dorm.length; i++) {
                    if (dorm[i] == checkedId) {
                        filtroBusqueda.CantidadDormitoriosDesde = i + 1;
                    }
                }
                setFitroBusqueda(filtroBusqueda, type);
            }
        });

        // Same defaulting and 1-based lookup as for bedrooms, using the bathroom array.
        if (filtroBusqueda.CantidadBanosDesde == null) {
            filtroBusqueda.CantidadBanosDesde = 1;
        }

        segmentedBaths.check(bano[filtroBusqueda.CantidadBanosDesde - 1]);

        segmentedBaths.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                for (int i = 0; i < bano.length; i++) {
                    if (bano[i] == checkedId) {
                        filtroBusqueda.CantidadBanosDesde = i + 1;
                    }
                }
                setFitroBusqueda(filtroBusqueda, type);
            }
        });

        // A missing type means no restriction and becomes -1, shown as the Ambos button; 1 is Casa
        // and 2 is Depto.
        if (filtroBusqueda.IdTipoPropiedad == null) {
            filtroBusqueda.IdTipoPropiedad = -1;
        }
        switch (filtroBusqueda.IdTipoPropiedad) {
            case -1:
                segmentedTipoInmueble.check(R.id.buttonFilterAmbos);
                break;
            case 1:
                segmentedTipoInmueble.check(R.id.buttonFilterCasa);
                break;
            case 2:
                segmentedTipoInmueble.check(R.id.buttonFilterDepto);
                break;
            default:
                break;
        }

        segmentedTipoInmueble.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Reads the group's current id rather than the callback argument; the cases below
                // use the same three codes as the initial check.
                int checkedButton = segmentedTipoInmueble.getCheckedRadioButtonId();
                switch (checkedButton) {
                    case R.id.buttonFilterAmbos:
                        filtroBusqueda.IdTipoPropiedad = -1;
                        break;
                    case R.id.buttonFilterCasa:
                        filtroBusqueda.IdTipoPropiedad = 1;
                        break;
                    case R.id.buttonFilterDepto:
                        filtroBusqueda.IdTipoPropiedad = 2;
                        break;
                    default:
                        break;
                }
                setFitroBusqueda(filtroBusqueda, type);

                // In publish, a house shows plot and built area and hides terrace, while an
                // apartment swaps plot for terrace; other ids leave visibility as it was.
                if (type.equals(TYPE_PUBLISH)) {
                    if (checkedButton == R.id.buttonFilterCasa) {
                        Terreno.setVisibility(View.VISIBLE);
                        Contruidos.setVisibility(View.VISIBLE);
                        Terraza.setVisibility(View.INVISIBLE);
                        labelTerreno.setVisibility(View.VISIBLE);
                        labelConstruidos.setVisibility(View.VISIBLE);
                        labelTerraza.setVisibility(View.INVISIBLE);
                    } else if (checkedButton == R.id.buttonFilterDepto) {
                        Terreno.setVisibility(View.INVISIBLE);
                        Contruidos.setVisibility(View.VISIBLE);
                        Terraza.setVisibility(View.VISIBLE);
                        labelTerreno.setVisibility(View.INVISIBLE);
                        labelConstruidos.setVisibility(View.VISIBLE);
                        labelTerraza.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // The publish-only price and area inputs update the filter object without storing it;
        // their values reach the next screen only through the JSON built in onClickFinish.
        precio_venta.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                filtroBusqueda.PrecioVenta = s.toString();
            }
        });

        precio_arriendo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                filtroBusqueda.PrecioArriendo = s.toString();
            }
        });

        Terreno.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                filtroBusqueda.TerrenoM2 = s.toString();
            }
        });

        Contruidos.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                filtroBusqueda.ConstruidoM2 = s.toString();
            }
        });

        Terraza.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                filtroBusqueda.TerrazaM2 = s.toString();
            }
        });

        // The search range fields update the filter and store it on every edit, so the stored JSON
        // follows the typed text, partial input included.
        precio_desde.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                filtroBusqueda.PrecioDesde = s.toString();
                setFitroBusqueda(filtroBusqueda, type);
            }
        });

        precio_hasta.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                filtroBusqueda.PrecioHasta = s.toString();
                setFitroBusqueda(filtroBusqueda, type);
            }
        });

        m2_min.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                filtroBusqueda.SuperficieDesde = s.toString();
                setFitroBusqueda(filtroBusqueda, type);
            }
        });

        m2_max.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                filtroBusqueda.SuperficieHasta = s.toString();
                setFitroBusqueda(filtroBusqueda, type);
            }
        });

        // Setting the switch back to the value just stored does nothing more, because the state
        // already matches and the listener is not called again.
        switch_no_a_la_venta.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                filtroBusqueda.NoEnVenta = isChecked;
                switch_no_a_la_venta.setChecked(filtroBusqueda.getNoEnVenta());

                setFitroBusqueda(filtroBusqueda, type);
            }
        });

        // In publish the rent price input is visible only while rent is on; INVISIBLE keeps its
        // space in the layout.
        switch_arriedo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (type.equals(TYPE_PUBLISH)) {
                    precio_arriendo.setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);
                    labelPrecioArriendo.setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);
                }

                filtroBusqueda.setArriendo(isChecked);
                switch_arriedo.setChecked(filtroBusqueda.getArriendo());

                setFitroBusqueda(filtroBusqueda, type);
            }
        });

        switch_nuevo_en_venta.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                filtroBusqueda.NuevoEnVenta = isChecked;
                switch_nuevo_en_venta.setChecked(filtroBusqueda.getNuevoEnVenta());

                setFitroBusqueda(filtroBusqueda, type);
            }
        });

        // In publish the sale price input follows the used-sale switch in the same way.
        switch_usado_en_venta.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (type.equals(TYPE_PUBLISH)) {
                    precio_venta.setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);
                    labelPrecioVenta.setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);
                }

                filtroBusqueda.setUsadoEnVenta(isChecked);
                switch_usado_en_venta.setChecked(filtroBusqueda.getUsadoEnVenta());

                setFitroBusqueda(filtroBusqueda, type);
            }
        });

        // Configurar el show
        if (show.equals(SHOW_PUBLISH)) {
            // Publishing hides the new-sale and not-for-sale rows, the Ambos type button and the
            // search ranges.
            nuevo_en_venta.setVisibility(View.GONE);
            no_a_la_venta.setVisibility(View.GONE);
            buttonFilterAmbos.setVisibility(View.GONE);

            findPrecio.setVisibility(View.GONE);
            findPrecio_text.setVisibility(View.GONE);
            find_mt2.setVisibility(View.GONE);
            find_mt2_text.setVisibility(View.GONE);

            // dorm and bano have the same length, so one loop relabels both groups with the
            // numbers 1 to 7.
            for (int i = 0; i < dorm.length; i++) {
                ((RadioButton) findViewById(dorm[i])).setText((i + 1) + "");
                ((RadioButton) findViewById(bano[i])).setText((i + 1) + "");
            }
        } else {
            // Outside publish, the inputs for exact price and areas are hidden.
            config_m2.setVisibility(View.GONE);
            config_precio.setVisibility(View.GONE);
            config_m2_text.setVisibility(View.GONE);
            config_precio_text.setVisibility(View.GONE);
        }

        // disable runs after the listeners are attached, so unchecking each switch also clears its
        // flag in the filter and stores it when the type allows; for example, rent-only with the
        // default filter ends with only the rent flag on.
        if (show.equals(SHOW_ONLY_ARRIENDO)) {
            disable(nuevo_en_venta, switch_nuevo_en_venta);
            disable(no_a_la_venta, switch_no_a_la_venta);
            disable(usado_en_venta, switch_usado_en_venta);
        }

        // Sale-only turns off rent and not-for-sale, leaving new and used sale as they were.
        if (show.equals(SHOW_ONLY_VENTA)) {
            disable(arriendo, switch_arriedo);
            disable(no_a_la_venta, switch_no_a_la_venta);
        }

        // The zone name input is shown only in zone mode; guardarZona reads it from the view.
        if (show.equals(SHOW_ZONE)) {
            zone_name.setVisibility(View.VISIBLE);
        } else {
            zone_name.setVisibility(View.GONE);
        }

        // Stores the starting state, so the flags forced for buy or rent and the effects of
        // disable become the shared filter even if the user changes nothing.
        setFitroBusqueda(filtroBusqueda, type);
    }

    /**
     * Stores the marked zone with this filter and the typed name, then shows what lies inside it.
     */
    private void guardarZona() {
        // The drawn outline comes from the launch extras and the typed name may be empty; both are
        // sent together with the whole current filter.
        filtroBusqueda.CoordenadasDibujo = getIntent().getStringExtra("CoordenadasDibujo");
        String nombre = ((EditText) findViewById(R.id.zone_name)).getText().toString();
        Network.AlmacenarBusquedaZona(this, nombre, filtroBusqueda, new Callback<BusquedaZona>(BusquedaZona.class) {
            @Override
            public void onSuccess(BusquedaZona result) {
                // On success the detail screen receives this screen's extras, the first saved zone
                // as JSON, and the terminar flag.
                Intent zoneIntent = new Intent(FilterActivity.this, MyZoneDetailActivity.class);
                zoneIntent.putExtras(getIntent().getExtras());
                zoneIntent.putExtra(MyZoneDetailActivity.ZONA, new Gson().toJson(result.BusquedasUsuario[0]));
                zoneIntent.putExtra("terminar", true);

                startActivity(zoneIntent);
            }

            @Override
            public void onError(String error) {
                // Server errors and network failures are both shown as a short toast, and the user
                // stays on this screen.
                Toast.makeText(FilterActivity.this, error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailureNetwork(String error) {
                Toast.makeText(FilterActivity.this, error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinal() {
            }
        });
    }

    /**
     * Greys out a row, makes it and its switch unclickable, then unchecks the switch, which runs
     * its listener when one is attached.
     */
    private void disable(View row, Switch rowSwitch) {
        row.setAlpha(0.3f);
        row.setClickable(false);

        rowSwitch.setClickable(false);
        rowSwitch.setChecked(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);

        // All three extras are required: configUI switches on TYPE and SHOW, and onClickFinish
        // switches on NEXT.
        if (getIntent().getStringExtra(TYPE) == null) {
            throw new AssertionError("Missing type");
        }

        if (getIntent().getStringExtra(SHOW) == null) {
            throw new AssertionError("Missing show");
        }

        if (getIntent().getStringExtra(NEXT) == null) {
            throw new AssertionError("Missing next");
        }

        configUI();
    }

    public void onClickFinish(View v) {
        hideKeyboard();

        final String next = getIntent().getStringExtra(NEXT);

        final Switch switch_arriedo = (Switch) findViewById(R.id.switch_arriedo);
        final Switch switch_usado_en_venta = (Switch) findViewById(R.id.switch_usado_en_venta);
        final Switch switch_nuevo_en_venta = (Switch) findViewById(R.id.switch_nuevo_en_venta);
        final Switch switch_no_a_la_venta = (Switch) findViewById(R.id.switch_no_a_la_venta);

        // At least one operation switch must be on; the state is read from the views, so a row
        // turned off by disable counts as off.
        boolean isAnyActive = false;
        isAnyActive |= switch_arriedo.isChecked();
        isAnyActive |= switch_usado_en_venta.isChecked();
        isAnyActive |= switch_nuevo_en_venta.isChecked();
        isAnyActive |= switch_no_a_la_venta.isChecked();

        if (!isAnyActive) {
            Toast.makeText(this, "Debes seleccionar al menos un tipo de propiedad", Toast.LENGTH_SHORT).show();
        } else {
            // Maps NEXT to a number; an unmatched value stays -1 and reaches the default branch,
            // which throws.
            int op = -1;
            switch (next) {
                case NEXT_FOR_RESULT:
                    op = 0;
                    break;
                case NEXT_PUBLISH3:
                    op = 1;
                    break;
                case NEXT_ZONE:
                    op = 2;
                    break;
                case NEXT_ARRENDAR:
                    op = 3;
                    break;
                case NEXT_COMPRAR:
                    op = 4;
                    break;
            }

            switch (op) {
                case 0:
                    // Refining results only flags the main screen to refresh and closes; the
                    // filter is already in the static store through the listeners.
                    Analytics.Track__usar_filtros__(this);

                    MainActivity.refreshWhenback = true;
                    finish();
                    break;
                case 1:

                    // A property can be published for rent or for sale, not both; with both on,
                    // the user is told and stays on this screen.
                    if (filtroBusqueda.getArriendo() && filtroBusqueda.getUsadoEnVenta()) {
                        Toast.makeText(this, "Debes seleccionar sólo un tipo de operación", Toast.LENGTH_LONG).show();
                        //No permitir arrendar y vender un mismo inmueble
                    } else {
                        Intent publishIntent = new Intent(this, PublicarDatosEspecificosActivity.class);
                        publishIntent.putExtras(getIntent().getExtras());
                        // The filter travels as JSON alongside the launch extras, so the next
                        // screen gets the type, SELECTED and the typed prices and areas.
                        publishIntent.putExtra("PUBLISH_FILTER_KEY", new Gson().toJson(filtroBusqueda, FiltroBusqueda.class));
                        startActivity(publishIntent);
                    }
                    break;
                case 2:
                    // Saving a zone waits for registerFirst to confirm a user before calling
                    // guardarZona.
                    Network.registerFirst(this, new Network.NoUser() {
                        @Override
                        public void isUserOk() {
                            guardarZona();
                        }
                    });
                    break;
                case 3:
                    // Rent and buy both open the main screen with the filter as JSON in a new
                    // task, clearing the existing back stack.
                    Intent rentIntent = new Intent(this, MainActivity.class);
                    rentIntent.putExtras(getIntent().getExtras());
                    rentIntent.putExtra("filter", new Gson().toJson(filtroBusqueda, FiltroBusqueda.class));
                    rentIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(rentIntent);
                    break;
                case 4:
                    Intent buyIntent = new Intent(this, MainActivity.class);
                    buyIntent.putExtras(getIntent().getExtras());
                    buyIntent.putExtra("filter", new Gson().toJson(filtroBusqueda, FiltroBusqueda.class));
                    buyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(buyIntent);
                    break;
                default:
                    throw new RuntimeException("No next message");
            }
        }
    }

    private void hideKeyboard() {
        // Hide the soft keyboard if a view has focus
        try {
            // The keyboard is hidden through the focused view's window token, so nothing happens
            // when no view has focus; any exception is printed and the click handler continues.
            View view = this.getCurrentFocus();
            if (view != null) {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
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
