/*
 * Shows a popup of area statistics. The dots view fades in first and the body follows. The "data"
 * argument is parsed from JSON into a ResumenArea with Gson. Four figures from the first
 * statistics entry fill c1 to c4, and a second entry, if present, fills d1 to d4. onCreateView
 * inflates the layout and calls configUI, so the arguments must be set before the view is created.
 */
package io.braneren.toctoc.com.main.popup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.google.gson.Gson;

import io.braneren.toctoc.com.BaseFragment;
import io.braneren.toctoc.com.R;
import io.braneren.toctoc.com.models.ResumenArea;

import java.util.Locale;

public class AreaInfoFragment extends BaseFragment {
    /**
     * Each unit suffix starts with a space so it reads apart from the number it is appended to,
     * e.g. "12.345" + " UF" gives "12.345 UF".
     */
    static String UF = " UF";
    static String UNIDADADES = " Unidades";
    static String UFM2 = " UF/M2";
    static String M2 = " M2";

    public AreaInfoFragment() {}

    @Override
    public void configUI(View v) {
        // The dots fade from transparent to opaque over 1500 ms, quickly at first and then slower
        // because of the decelerate interpolator.
        Animation fadeIn = new AlphaAnimation(0f, 1f);
        fadeIn.setInterpolator(new DecelerateInterpolator());
        fadeIn.setDuration(1500);
        View dots =  v.findViewById(R.id.dots);
        dots.setAnimation(fadeIn);

        Animation fadeIn2 = new AlphaAnimation(0f, 1f);
        fadeIn2.setInterpolator(new DecelerateInterpolator());
        fadeIn2.setDuration(1000);
        // The body's fade waits 2500 ms and lasts 1000 ms, so it starts 1000 ms after the dots
        // finish and ends at 3500 ms.
        fadeIn2.setStartOffset(2500);
        View body =  v.findViewById(R.id.body);
        body.setAnimation(fadeIn2);

        // The fragment needs arguments holding a "data" string. Without them this line or the
        // field read below fails.
        String json =  getArguments().getString("data");

        Gson gson = new Gson();
        ResumenArea ra = gson.fromJson(json, ResumenArea.class);

        ResumenArea.EstadisticasPropiedades[] estadisticas = ra.EstadisticasPropiedad;

        TextView c1 = v.findViewById(R.id.c1);
        // estadisticas must hold at least one entry. Locale.ITALY with "%,d" groups thousands with dots,
        // e.g. 12345 -> "12.345 Unidades".
        c1.setText(String.format(Locale.ITALY, "%,d", estadisticas[0].SumaPropiedades) + UNIDADADES);

        TextView c2 = v.findViewById(R.id.c2);
        c2.setText(String.format(Locale.ITALY, "%,d", estadisticas[0].PrecioPromedio) + UF);

        TextView c3 = v.findViewById(R.id.c3);
        c3.setText(String.format(Locale.ITALY, "%,d", estadisticas[0].MetrajePromedio) + M2);

        TextView c4 = v.findViewById(R.id.c4);
        c4.setText(String.format(Locale.ITALY, "%,d", estadisticas[0].PrecioMetro) + UFM2);

        // The second column is filled only when a second entry exists; otherwise d1 to d4 keep
        // their layout text. Entries past the second are ignored.
        if (estadisticas.length >= 2) {
            TextView d1 = v.findViewById(R.id.d1);
            d1.setText(String.format(Locale.ITALY, "%,d", estadisticas[1].SumaPropiedades) + UNIDADADES);

            TextView d2 = v.findViewById(R.id.d2);
            d2.setText(String.format(Locale.ITALY, "%,d", estadisticas[1].PrecioPromedio) + UF);

            TextView d3 = v.findViewById(R.id.d3);
            d3.setText(String.format(Locale.ITALY, "%,d", estadisticas[1].MetrajePromedio) + M2);

            TextView d4 = v.findViewById(R.id.d4);
            d4.setText(String.format(Locale.ITALY, "%,d", estadisticas[1].PrecioMetro) + UFM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_area_info, container, false);
        configUI(v);
        return v;
    }
}
