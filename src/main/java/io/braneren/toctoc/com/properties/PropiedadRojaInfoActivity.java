/*
 * Shows the detail and financing screen for one unit of a project. The project arrives as
 * BuscarPropiedad JSON in the "__SELECTED_PROPERTY__" extra, and the unit's Identificador arrives
 * under PropiedadRojaPlantasActivity.PROPERTY_IDENTIFICADOR. configUI finds that unit among the
 * project's programs and fills labelled text views through getValue. It then loads the logo and
 * photos with Picasso and shows loan amounts with their monthly payments from getMonthlyPayment.
 * onCreate must set the layout before configUI, because every view lookup depends on it.
 */
package io.braneren.toctoc.com.properties;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import io.braneren.toctoc.com.R;
import io.braneren.toctoc.com.models.BuscarPropiedad;
import io.braneren.toctoc.com.network.analytics.Analytics;

import java.text.NumberFormat;
import java.util.Locale;

public class PropiedadRojaInfoActivity extends BasePropiedadActivity {

    @Override
    public void configUI() {
        // This value selects the unit inside the programs; every unit-specific field below is read
        // from the match.
        String identificador = getIntent().getStringExtra(PropiedadRojaPlantasActivity.PROPERTY_IDENTIFICADOR);

        BuscarPropiedad property = new Gson().fromJson(getIntent().getStringExtra("__SELECTED_PROPERTY__"), BuscarPropiedad.class);
        // Gson returns null for a null JSON string, so this guard also covers a missing extra, not
        // only a response without Propiedad.
        if (property == null || property.Propiedad == null) {
            Toast.makeText(this, "Error: Hay problemas con esta propiedad", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        BuscarPropiedad.PropiedadSeleccionada propiedad = property.Propiedad;
        BuscarPropiedad.TasaDeCambio TasaMoneda = property.TasaMoneda;
        BuscarPropiedad.SalaDeVentas SalaVenta = propiedad.SalaVenta;
        // Stays null unless the search below finds a matching Identificador.
        BuscarPropiedad.PropiedadTipo propiedad_seleccionada = null;

        BuscarPropiedad.ProgramaTipo[] Programas = propiedad.Programas;
        for (int i = 0; i < Programas.length; i++) {
            for (int j = 0; j < Programas[i].Propiedades.length; j++) {
                if (identificador.equals(Programas[i].Propiedades[j].Identificador)) {
                    propiedad_seleccionada = Programas[i].Propiedades[j];
                    // break leaves only the inner loop, so the outer loop goes on; if units in two
                    // programs share the Identificador, the match from the later program is kept.
                    break;
                }
            }
        }

        try {
            // The 17 characters include the "Fecha: " label (7 characters), so 10 characters of
            // the date remain. A shorter string, or a null TasaMoneda, throws, and the catch
            // blanks the field.
            String fecha = getValue("Fecha", TasaMoneda.Fecha).substring(0, 17);
            ((TextView) findViewById(R.id.TasaMoneda_Fecha)).setText(fecha);
        } catch (Exception e) {
            ((TextView) findViewById(R.id.TasaMoneda_Fecha)).setText("");
        }
        ((TextView) findViewById(R.id.Propiedad_EmpresaCliente)).setText(getValue("Inmobiliaria", propiedad.EmpresaInmobiliaria));
        ((TextView) findViewById(R.id.Propiedad_Titulo)).setText(getValue("Proyecto", propiedad.Titulo));
        ((TextView) findViewById(R.id.Propiedad_DireccionCalle)).setText(getValue("Dirección", propiedad.DireccionCalle));
        ((TextView) findViewById(R.id.Propiedad_DireccionNumero)).setText(getValue(null, propiedad.DireccionNumero));
        ((TextView) findViewById(R.id.Propiedad_Comuna)).setText(getValue("Comuna", propiedad.Comuna));


        ((TextView) findViewById(R.id.Propiedades_Nombre)).setText(getValue("Planta", propiedad_seleccionada.Nombre));
        ((TextView) findViewById(R.id.Propiedades_NumeroPiso)).setText(getValue("Piso", Integer.toString(propiedad_seleccionada.NumeroPiso.intValue())));
        ((TextView) findViewById(R.id.Propiedades_Dormitorios)).setText(getValue("Dormitorios", Integer.toString(propiedad_seleccionada.Dormitorios.intValue())));
        ((TextView) findViewById(R.id.Propiedades_Banos)).setText(getValue("Baños", Integer.toString(propiedad_seleccionada.Banos.intValue())));
        ((TextView) findViewById(R.id.Propiedades_Orientacion)).setText(getValue("Orientación", propiedad_seleccionada.Orientacion));
        ((TextView) findViewById(R.id.Propiedades_MetrosUtiles)).setText(getValue("M2 Útiles", propiedad_seleccionada.MetrosUtiles));
        ((TextView) findViewById(R.id.Propiedades_MetrosTotales)).setText(getValue("M2 Totales", propiedad_seleccionada.MetrosTotales));
        ((TextView) findViewById(R.id.Propiedades_Descripcion)).setText(getValue("Descripción", propiedad.ComentarioPrecio));

        ((TextView) findViewById(R.id.Propiedad_PrecioDespliegue)).setText(getValue("Precio Referencia UF", String.format(Locale.ITALY, "%,d", propiedad_seleccionada.Precio.intValue())));
        ((TextView) findViewById(R.id.Propiedad_PrecioAlternativo)).setText(getValue("Precio Referencia Pesos", "$" + String.format(Locale.ITALY, "%,d", (int) Math.round(propiedad_seleccionada.Precio.doubleValue() * TasaMoneda.Monto.doubleValue()))));

        ((TextView) findViewById(R.id.SalaVenta_Horario)).setText(getValue("Atención", SalaVenta.Horario));
        ((TextView) findViewById(R.id.SalaVenta_Direccion)).setText(getValue("Dirección", SalaVenta.Direccion));
        ((TextView) findViewById(R.id.SalaVenta_Telefono)).setText(getValue("Teléfonos", SalaVenta.Fono));



        // Both bases are joined with path segments built from the response below.
        String base_url_fotos = "http://static.realty.example/Fotos/";
        String base_url_logo = "http://static.realty.example/Logos/Empresa/";

        // Logo path is base + EmpresaInmobiliariaId + "/" + EmpresaInmobiliariaLogo. Unlike the
        // two photo loads below, it sits outside a try.
        Picasso.with(this).
                load(base_url_logo + getValue(null, Integer.toString(propiedad.EmpresaInmobiliariaId.intValue())) + "/" + getValue(null, propiedad.EmpresaInmobiliariaLogo)).into(((ImageView) findViewById(R.id.Propiedad_EmpresaInmobiliariaLogo)));

        try{
            // Uses the unit's first image. An empty Imagenes array throws here, the catch only
            // logs, and the ImageView keeps whatever the layout gave it.
            Picasso.with(this).
                    load(base_url_fotos + getValue(null, propiedad.RutaContenido) + "/" + getValue(null, Integer.toString(propiedad.Id.intValue())) + "/" + propiedad_seleccionada.Imagenes[0]).
                    into(((ImageView) findViewById(R.id.TiposPlanta_Imagenes0)));
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            // The main project image uses the project's own first image name with the "n_wm_"
            // prefix, not the unit's.
            Picasso.with(this).
                    load(base_url_fotos + getValue(null, propiedad.RutaContenido) + "/" + getValue(null, Integer.toString(propiedad.Id.intValue())) + "/" + "n_wm_" + propiedad.Imagenes[0]).
                    into(((ImageView) findViewById(R.id.Propiedad_ImagenPrincipalProyecto)));

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Device-locale format with exactly two decimals, so 16.1694 prints as "16.17" in English
        // or "16,17" in Spanish.
        NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.getDefault());
        numberFormat.setMinimumFractionDigits(2);
        numberFormat.setMaximumFractionDigits(2);

        TextView creditAmount70 = (TextView) findViewById(R.id.creditAmount70);
        TextView creditAmount90 = (TextView) findViewById(R.id.creditAmount90);
        TextView monthlyPayment7010 = (TextView) findViewById(R.id.monthlyPayment7010);
        TextView monthlyPayment7020 = (TextView) findViewById(R.id.monthlyPayment7020);
        TextView monthlyPayment7030 = (TextView) findViewById(R.id.monthlyPayment7030);
        TextView monthlyPayment9010 = (TextView) findViewById(R.id.monthlyPayment9010);
        TextView monthlyPayment9020 = (TextView) findViewById(R.id.monthlyPayment9020);
        TextView monthlyPayment9030 = (TextView) findViewById(R.id.monthlyPayment9030);

        // Precio is truncated to an int before the percentage is taken, and the result is
        // truncated again. A price of 3500 gives 2450 (70%) and 3150 (90%). Whole-number
        // arithmetic, as 5200 * 0.70 is 3639.999... in doubles.
        int loanA = propiedad_seleccionada.Precio.intValue() * 70 / 100;
        int loanB = propiedad_seleccionada.Precio.intValue() * 90 / 100;

        creditAmount70.setText("UF " + loanA);
        creditAmount90.setText("UF " + loanB);

        // 5 is a yearly rate in percent. loanA 2450 over 20 years gives about 16.17 UF per month
        // (see getMonthlyPayment).
        monthlyPayment7010.setText("UF " + numberFormat.format(getMonthlyPayment(loanA, 5, 10)));
        monthlyPayment7020.setText("UF " + numberFormat.format(getMonthlyPayment(loanA, 5, 20)));
        monthlyPayment7030.setText("UF " + numberFormat.format(getMonthlyPayment(loanA, 5, 30)));

        // Same three terms applied to the 90% loan, so the six views cover two amounts times three
        // terms.
        monthlyPayment9010.setText("UF " + numberFormat.format(getMonthlyPayment(loanB, 5, 10)));
        monthlyPayment9020.setText("UF " + numberFormat.format(getMonthlyPayment(loanB, 5, 20)));
        monthlyPayment9030.setText("UF " + numberFormat.format(getMonthlyPayment(loanB, 5, 30)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before configUI, since configUI only looks views up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_propiedad_roja_info);
        // Tracked before configUI, so the view is counted even when configUI finishes the activity
        // for missing data.
        Analytics.Track__vista_cotizar__(PropiedadRojaInfoActivity.this);
        configUI();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_propiedad_roja_info, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // action_settings is consumed with no action; other items go to the superclass.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Annuity payment P * r * (1+r)^n / ((1+r)^n - 1) with r = anual_rate / 1200 and n = 12 *
     * years. For P = 2450, rate 5 and 20 years: r ≈ 0.0041667, d ≈ 2.7126, so 2450 * 0.0041667 *
     * 2.7126 / 1.7126 ≈ 16.17. A rate of 0 gives d = 1 and 0/0, which is NaN.
     */
    private double getMonthlyPayment(int total_price, double anual_rate, int years) {
        double monthly_rate = anual_rate / 12 / 100;
        double monthly_factor = 1 + monthly_rate;
        double d = Math.pow(monthly_factor, 12 * years);
        return total_price * (monthly_rate * d) / (d - 1);
    }

    /**
     * With a label it returns "label: value", and a null value turns into "label: null". With a
     * null label it returns value unchanged, null included.
     */
    private String getValue(String label, String value) {
        try {
            if (label != null) return label + ": " + value;
            else return value;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
