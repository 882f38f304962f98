/*
 * Adapts a property record with short field names to the PropiedadBase display contract. Label,
 * colour and marker icon come from ITO, IEP and ITP, each compared with 1. Price, photo count and
 * image URL get small text rewrites.
 */
package io.braneren.toctoc.com.models;

import android.graphics.Color;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;

import io.braneren.toctoc.com.R;

public class Propiedad extends PropiedadBase {

    public String MD;
    public Double CB;
    public Double MC;
    public String MM;
    public Double LA;
    public String MF;
    public String UFD;
    public String CM;
    public Double ITO;
    public Double Id;
    public Double OP;
    public Double PUF;
    public Double XBH;
    public Double IEP;
    public Double XPH;
    public Double LN;
    public Double ITP;
    public Double XBD;
    public Double XPD;
    public String TI;
    public String CG;
    public String MB;
    public String FPD;
    public Double CD;
    public String TO;
    public Double EUV;
    public Double XSCH;
    public String FPU;
    public String RLR;
    public Double XITM;
    public String TTT;
    public String IMG;
    public Double ETT;
    public Double MU;
    public Double XSTZH;
    public String URL;
    public Double XSTZD;
    public String RCO;
    public Double XDH;
    public String PD;
    public Double XSUH;
    public Double XSUD;
    public Double XSTH;
    public Double XDD;
    public Double XSTD;
    public Double XSCD;
    public Double[] CO;
    public Boolean NV;

    @Override
    public String getTitle() {
        return TI;
    }

    @Override
    public String getSubtitle() {
        return CM;
    }

    @Override
    public String getM2() {
        return MM + " M2";
    }

    @Override
    public String getTypeOfProperty() {
        // The comparisons unbox ITO and IEP, so both must be non-null. IEP of 1 wins over ITO, so
        // ITO 1 with IEP 1 gives "Proyecto Nuevo".
        Boolean venta = ITO == 1;
        Boolean nuevo = IEP == 1;
        String tipoPropiedad;
        if (nuevo)
            tipoPropiedad = "Proyecto Nuevo";
        else if (venta)
            tipoPropiedad = "Propiedad usada en venta";
        else
            tipoPropiedad = "Propiedad usada en arriendo";
        return tipoPropiedad;
    }

    @Override
    public String getPrice() {
        // A price of exactly "UF 0" shows as blank; PD must be non-null.
        return PD.equals("UF 0") ? "" : PD;
    }

    @Override
    public int getTextColor() {
        // Follows the same order as getTypeOfProperty, so each label pairs with one colour: red
        // for IEP 1, then the sale colour, then the rental one.
        Boolean venta = ITO == 1;
        Boolean nuevo = IEP == 1;
        int color;
        if (nuevo)
            color = Color.RED;
        else if (venta)
            color = Color.parseColor("#50b748");
        else
            color = Color.parseColor("#e8bb00");
        return color;
    }

    @Override
    public String getImage(boolean callForSmallIcon) {
        // The large image swaps every "s_wm" for "n_wm", so ".../s_wm/a.jpg" becomes
        // ".../n_wm/a.jpg"; the small one is IMG unchanged.
        return callForSmallIcon ? IMG : IMG.replace("s_wm", "n_wm");
    }

    @Override
    public String getPubDate() {
        return RCO;
    }

    @Override
    public String getCantFotos() {
        // "Sin fotos" becomes "-1 fotos"; any other text passes through.
        return MF.equals("Sin fotos") ? "-1 fotos" : MF;
    }

    @Override
    public int getID() {
        // Id is a Double truncated by intValue, so 105.0 gives 105.
        return Id.intValue();
    }

    @Override
    public String getBRId() {
        return null;
    }

    @Override
    public BitmapDescriptor getIcon() {
        return BitmapDescriptorFactory.fromResource(getIconID());
    }

    @Override
    public int getIconID() {
        // IEP is read here only when ITO is 1, so ITO 0 with IEP 1 gives an amarillo marker while
        // getTextColor returns red. ITP of 1 picks the casa drawable, anything else depa.
        Boolean casa = (ITP == 1);
        Boolean venta = ITO == 1;
        int image;
        if (venta) {
            Boolean nuevo = (IEP == 1);
            if (nuevo)
                image = casa ? R.drawable.marker_casa_rojo : R.drawable.marker_depa_rojo;
            else
                image = casa ? R.drawable.marker_casa_verde : R.drawable.marker_depa_verde;
        } else
            image = casa ? R.drawable.marker_casa_amarillo : R.drawable.marker_depa_amarillo;
        return image;
    }

    @Override
    public LatLng getLatLng() {
        // LA and LN are unboxed, so both must be set.
        return new LatLng(LA, LN);
    }
}
