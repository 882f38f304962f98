/*
 * Shows a help popup with one button whose action depends on the "type" argument set by
 * newInstance. For the quick guide it swaps the popup frame to FlujoGuiadoFragment. For area info
 * it swaps to AreaInfoFragment and hands over the same arguments. For zones it starts
 * MarcarZonaActivity.
 */
package io.braneren.toctoc.com.main.popup;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import io.braneren.toctoc.com.BaseFragment;
import io.braneren.toctoc.com.R;
import io.braneren.toctoc.com.main.MainActivity;
import io.braneren.toctoc.com.zonas.MarcarZonaActivity;

public class HelpFragment extends BaseFragment implements View.OnClickListener {

    @SuppressWarnings("WeakerAccess")
    public static final String GUIA_RAPIDA = "guia rapida";
    public static final String INFO_AREA = "info area";
    public static final String ZONAS = "zonas";

    /**
     * Stays null when the fragment is created without arguments, and onClick then throws on
     * type.equals. Create it through newInstance.
     */
    String type;

    public HelpFragment() {}

    /**
     * The type is kept in the arguments Bundle rather than a field only, so it comes back when the
     * fragment is recreated.
     */
    public static HelpFragment newInstance(String type) {
        HelpFragment fragment = new HelpFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            type = getArguments().getString("type");
        }
    }

    @Override
    public void configUI(View v) {
        Button b = (Button) v.findViewById(R.id.helpButton);
        b.setOnClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_help, container, false);
        configUI(v);
        return v;
    }

    @Override
    public void onClick(View v) {
        ((MainActivity) getActivity()).clickHide(v);

        // The type is matched against the three constants with equals. Any other value only hides
        // the popup.
        if (type.equals(GUIA_RAPIDA)) {
            MainActivity activity = (MainActivity) getActivity();
            FlujoGuiadoFragment f = new FlujoGuiadoFragment();
            // currentPopup is updated so MainActivity tracks the fragment now shown. Adding the
            // swap to the back stack lets Back return to this help popup.
            activity.currentPopup = f;
            activity.getSupportFragmentManager().beginTransaction().replace(R.id.popupsFrame, f).addToBackStack("Guia Rápida").commit();
        }
        else if (type.equals(INFO_AREA)) {
            MainActivity activity = (MainActivity) getActivity();
            AreaInfoFragment f = new AreaInfoFragment();
            // AreaInfoFragment reads "data" from its arguments, so this popup's own are passed on.
            f.setArguments(getArguments());
            activity.currentPopup = f;
            activity.getSupportFragmentManager().beginTransaction().replace(R.id.popupsFrame, f).addToBackStack("Popup").commit();
        }
        else if (type.equals(ZONAS)) {
            Intent intent = new Intent(getActivity(), MarcarZonaActivity.class);
            startActivity(intent);
        }
    }
}
