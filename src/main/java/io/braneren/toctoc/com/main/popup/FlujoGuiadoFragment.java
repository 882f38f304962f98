/*
 * Shows a guided-flow popup. Five buttons share one click handler, which hides the popup through
 * MainActivity.clickHide and then opens the screen for the pressed button. A switch reads and
 * stores, through User's static methods, whether this flow should be shown. The handler casts the
 * host to MainActivity, so this fragment only works inside that activity.
 */
package io.braneren.toctoc.com.main.popup;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import io.braneren.toctoc.com.BaseFragment;
import io.braneren.toctoc.com.R;
import io.braneren.toctoc.com.filter.FilterActivity;
import io.braneren.toctoc.com.main.MainActivity;
import io.braneren.toctoc.com.main.SearchActivity;
import io.braneren.toctoc.com.models.User;
import io.braneren.toctoc.com.publicar.AyudaVenderActivity;
import io.braneren.toctoc.com.publicar.PublicarActivity;

public class FlujoGuiadoFragment extends BaseFragment implements View.OnClickListener {

    public FlujoGuiadoFragment() {}

    @Override
    public void configUI(View v) {
        v.findViewById(R.id.button_flujoguiado_publicar).setOnClickListener(this);
        v.findViewById(R.id.button_flujoguiado_comprar).setOnClickListener(this);
        v.findViewById(R.id.button_flujoguiado_arrendar).setOnClickListener(this);
        v.findViewById(R.id.button_flujoguiado_vender).setOnClickListener(this);
        v.findViewById(R.id.button_flujoguiado_encuentra).setOnClickListener(this);
        // The switch takes its saved state before the listener is attached, so setting the initial
        // value does not write the preference back.
        SwitchCompat flujoGuiadoSwtich = (SwitchCompat) v.findViewById(R.id.flujoguiado_switch);
        flujoGuiadoSwtich.setChecked(User.checkIfShowFlujoGuiado());
        flujoGuiadoSwtich.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The preference is saved on each toggle, not when the popup closes.
                User.saveCheckIfShowFlujoGuiado(isChecked);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_flujo_guiado, container, false);
        configUI(v);
        return v;
    }

    @Override
    public void onClick(View v) {
        ((MainActivity) getActivity()).clickHide(v);
        // The popup is already hidden before this switch runs. An id not listed here only hides
        // the popup.
        switch (v.getId()) {
            case R.id.button_flujoguiado_publicar:
                Intent intent = new Intent(getActivity(), PublicarActivity.class);
                startActivity(intent);
                break;
            case R.id.button_flujoguiado_comprar:
                // Both search entries open the same SearchActivity and differ only in the mode
                // string passed to it.
                SearchActivity.createInstance(getActivity(), "comprar");
                break;
            case R.id.button_flujoguiado_arrendar:
                SearchActivity.createInstance(getActivity(), "arrendar");
                break;
            case R.id.button_flujoguiado_vender:
                startActivity(new Intent(getActivity(), AyudaVenderActivity.class));
                break;
            // Resets the search filter before opening SearchActivity, whose "find" flow opens the
            // map on the picked place with only the homes not for sale.
            case R.id.button_flujoguiado_encuentra:
                // The four flags are passed exactly as given. Their meaning lies in
                // FilterActivity.
                FilterActivity.resetFiltroBusqueda(false, false, false, true);
                SearchActivity.createInstance(getActivity(), SearchActivity.NEXT_ENCUENTRA_TU_CASA);
                break;
        }
    }
}
