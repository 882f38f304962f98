/*
 * Adapts one property record, held in short-named fields, to the accessors PropiedadBase declares
 * for map and list display. The text in TO drives three of them: getIconID, getTextColor and
 * getTypeOfProperty each split into "Venta", "Arriendo" and any other value. getIcon loads the
 * drawable that getIconID picks. The other accessors pass a field through, fall back from one
 * field to another, or build a label or URL from fields.
 */
package io.braneren.toctoc.com.models;

import android.graphics.Color;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;

import io.braneren.toctoc.com.R;

public class BienRaiz extends PropiedadBase {
    // Field names are the JSON keys sent by the server and must stay as they are.
    public Double CB;
    public Double CD;
    public String CL;
    public String CM;
    public Double CN;
    public Double CNF;
    public Double ETT;
    public Double EUV;
    public String FD;
    public String FPU;
    public Double IEP;
    public String IMG;
    public Double ITO;
    public Double ITP;
    public String Id;
    public Double LA;
    public String LCU;
    public Double LN;
    public String NU;
    public String PD;
    public String PDD;
    public String PHD;
    public Double PUF;
    public String RCO;
    public Double SCD;
    public Double SCH;
    public String TI;
    public Boolean TNAV;
    public String TO;
    public Double TOP;
    public Boolean TUAC;
    public Boolean TUAP;
    public Boolean TUVC;
    public Boolean TUVP;
    public Boolean TVAC;
    public Boolean TVAP;
    public String URL;

    @Override
    public String getBRId(){
        return this.Id;
    }

    @Override
    public BitmapDescriptor getIcon() {
        return BitmapDescriptorFactory.fromResource(getIconID());
    }

    @Override
    public int getIconID(){
        // ITP is unboxed and compared as a number, so casa is true only for 1.0.
        Boolean casa = this.ITP == 1.;
        // Picks green markers for "Venta", yellow for "Arriendo" and the plain set for anything
        // else. Within a set, casa with CN above 1 gives the condo marker, casa otherwise gives
        // the casa marker, and no casa gives the depa marker. Example: TO "Arriendo", ITP 1.0 and
        // CN 3.0 give marker_condo_amarillo, while CN 1.9 truncates to 1 and gives
        // marker_casa_amarillo.
        return this.TO.equals("Venta") ? ( casa ? ( this.CN.intValue() > 1 ?  R.drawable.marker_condo_verde : R.drawable.marker_casa_verde ) : R.drawable.marker_depa_verde ) : ( this.TO.equals("Arriendo") ? ( casa ? ( this.CN.intValue() > 1 ?  R.drawable.marker_condo_amarillo : R.drawable.marker_casa_amarillo ) : R.drawable.marker_depa_amarillo ) : ( casa ? ( this.CN.intValue() > 1 ?  R.drawable.marker_condo : R.drawable.marker_casa_blanco )  : R.drawable.marker_depa_blanco ) );
    }

    @Override
    public int getTextColor(){
        return this.TO.equals("Venta") ? Color.parseColor("#50b748") : ( this.TO.equals("Arriendo") ? Color.parseColor("#e8bb00") : Color.BLACK );
    }

    @Override
    public LatLng getLatLng() {
        return new LatLng(LA, LN);
    }

    @Override
    public int getID(){
        return 0;
    }

    @Override
    public String getTitle() {
        return TI != null ? TI : CL;
    }

    @Override
    public String getSubtitle() {
        return this.CM;
    }

    @Override
    public String getM2(){
        // Truncates both sizes to int: SCD 80.0 and SCH 120.5 give "Desde 80 hasta 120 M2", equal
        // values give a single number, and a null on either side gives an empty string.
        return SCD != null && SCH != null ? SCD.equals( SCH ) ? SCD.intValue() + " M2" : "Desde " + SCD.intValue() + " hasta " + SCH.intValue() + " M2" : "";
    }

    @Override
    public String getPubDate(){
        return RCO;
    }

    @Override
    public String getCantFotos(){
        return "Sin fotos";
    }

    @Override
    public String getTypeOfProperty(){
        return TO.equals("Venta") ? "Propiedad en Venta" : ( TO.equals("Arriendo") ? "Propiedad en Arriendo" : "Propiedad" );
    }

    @Override
    public String getPrice(){
        return PD;
    }

    @Override
    public String getImage(boolean small){
        // String.replace swaps every "s_wm" for "n_wm" to build the non-small image path; the
        // small form returns IMG unchanged.
        return small ? IMG : IMG.replace("s_wm", "n_wm");
    }
}
