/*
 * Checks that map records decoded by Gson from short JSON keys choose the marker icon, text
 * colour, type label and price. Each case gives the class to build, a lenient JSON record and the
 * four expected values, and the record text is placed in every failure message.
 */
package io.braneren.toctoc.com.models;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.braneren.toctoc.com.R;

@RunWith(RobolectricTestRunner.class)
public class PropiedadBaseTest {

    /**
     * Colours for sale (green) and rent (yellow), parsed from hex strings; Color.RED and
     * Color.BLACK cover new projects and properties not for sale.
     */
    private static final int GREEN = Color.parseColor("#50b748"), YELLOW = Color.parseColor("#e8bb00");

    /** Map records as the search answers them: icon, colour, type label and price shown. */
    @Test
    public void iconColourTypeAndPriceFollowTheRecord() {
        // For Propiedad, IEP 1 gives a red new project, and IEP 2 gives green used sale with ITO 1
        // or yellow rent with ITO 2; ITP 1 picks the casa icon and 2 the depa icon, and a price of
        // 'UF 0' shows as empty. For BienRaiz, the TO text picks colour and label, CN 2 or 3 with
        // ITP 1 picks the condo icon, and a record without PD gives a null price.
        Object[][] cases = {
                {Propiedad.class, "{ITO:1,IEP:1,ITP:1,PD:'UF 0'}", R.drawable.marker_casa_rojo, Color.RED, "Proyecto Nuevo", ""},
                {Propiedad.class, "{ITO:1,IEP:1,ITP:2,PD:'UF 3.500'}", R.drawable.marker_depa_rojo, Color.RED, "Proyecto Nuevo", "UF 3.500"},
                {Propiedad.class, "{ITO:1,IEP:2,ITP:1,PD:'UF 12.500'}", R.drawable.marker_casa_verde, GREEN, "Propiedad usada en venta", "UF 12.500"},
                {Propiedad.class, "{ITO:2,IEP:2,ITP:2,PD:'$ 550.000'}", R.drawable.marker_depa_amarillo, YELLOW, "Propiedad usada en arriendo", "$ 550.000"},
                {BienRaiz.class, "{TO:'Venta',ITP:1,CN:1,PD:'UF 9.500'}", R.drawable.marker_casa_verde, GREEN, "Propiedad en Venta", "UF 9.500"},
                {BienRaiz.class, "{TO:'Venta',ITP:1,CN:2}", R.drawable.marker_condo_verde, GREEN, "Propiedad en Venta", null},
                {BienRaiz.class, "{TO:'Arriendo',ITP:2,CN:3}", R.drawable.marker_depa_amarillo, YELLOW, "Propiedad en Arriendo", null},
                {BienRaiz.class, "{TO:'Arriendo',ITP:1,CN:1}", R.drawable.marker_casa_amarillo, YELLOW, "Propiedad en Arriendo", null},
                {BienRaiz.class, "{TO:'No en venta',ITP:1,CN:1}", R.drawable.marker_casa_blanco, Color.BLACK, "Propiedad", null},
                {BienRaiz.class, "{TO:'No en venta',ITP:1,CN:3}", R.drawable.marker_condo, Color.BLACK, "Propiedad", null},
                {BienRaiz.class, "{TO:'No en venta',ITP:2,CN:3}", R.drawable.marker_depa_blanco, Color.BLACK, "Propiedad", null}};
        for (Object[] c : cases) {
            PropiedadBase p = (PropiedadBase) new Gson().fromJson((String) c[1], (Class<?>) c[0]);
            assertEquals(c[1] + " icon", c[2], p.getIconID());
            assertEquals(c[1] + " colour", c[3], p.getTextColor());
            assertEquals(c[1] + " type", c[4], p.getTypeOfProperty());
            assertEquals(c[1] + " price", c[5], p.getPrice());
        }
    }
}
