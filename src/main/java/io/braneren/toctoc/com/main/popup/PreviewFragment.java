/*
 * Shows a preview card for a property, built from "__PROPERTY_*__" and "__BR_ID__" arguments.
 * configUI colors the text, loads the image with Picasso and decides whether the price is shown.
 * Tapping the card opens a detail activity chosen from __BR_ID__ or the marker icon.
 */
package io.braneren.toctoc.com.main.popup;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import io.braneren.toctoc.com.BaseFragment;
import io.braneren.toctoc.com.R;
import io.braneren.toctoc.com.models.User;
import io.braneren.toctoc.com.network.Network;
import io.braneren.toctoc.com.properties.PropiedadAmarillaActivity;
import io.braneren.toctoc.com.properties.PropiedadBlancaSelectActivity;
import io.braneren.toctoc.com.properties.PropiedadRojaActivity;
import io.braneren.toctoc.com.properties.PropiedadVerdeActivity;

public class PreviewFragment extends BaseFragment implements View.OnClickListener {
    public PreviewFragment() {
    }

    @Override
    public void configUI(View rootView) {
        ViewGroup popup = rootView.findViewById(R.id.popup);
        popup.setOnClickListener(this);

        final TextView textPrecio = rootView.findViewById(R.id.text_precio);
        ImageView imageView = rootView.findViewById(R.id.preview_image);
        ImageView iconView = rootView.findViewById(R.id.preview_icon);
        TextView textAddress = rootView.findViewById(R.id.text_address);
        TextView textComuna = rootView.findViewById(R.id.text_comuna);
        TextView textTipo = rootView.findViewById(R.id.text_tipo);
        TextView textM2 = rootView.findViewById(R.id.text_m2);

        final Bundle args = getArguments();
        // The color applies only to the address, comuna and type texts; the price and m2 keep
        // their layout colors.
        int color = args.getInt("__PROPERTY_COLOR__");
        textAddress.setTextColor(color);
        textComuna.setTextColor(color);
        textTipo.setTextColor(color);

        iconView.setImageResource(args.getInt("__PROPERTY_ICON__"));

        // The placeholder is shown until the image loads.
        Picasso.with(getActivity())
                .load(args.getString("__PROPERTY_IMAGE__"))
                .placeholder(R.drawable.image_placeholder)
                .into(imageView);

        User u = User.getUser();
        // The price is hidden only when the type is exactly "Propiedad" and no user is logged in.
        // Other types show the price even to guests.
        if (args.getString("__PROPERTY_TYPE__").equals("Propiedad") && u == null) {
            textPrecio.setText("Para ver precios debes estar registrado");
            textPrecio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // After registration succeeds, the raw price is shown. The size shrink and "UF
                    // 0" blanking below are not applied on this path.
                    Network.registerFirst(getActivity(), new Network.NoUser() {
                        @Override
                        public void isUserOk() {
                            textPrecio.setText(args.getString("__PROPERTY_PRICE__"));
                        }
                    });
                }
            });
        }
        else {
            textPrecio.setText(args.getString("__PROPERTY_PRICE__"));

            // Long prices are shrunk to 12 sp, e.g. "UF 12.345.678" has 13 characters and is
            // shrunk, while "UF 4.500" is not.
            if (args.getString("__PROPERTY_PRICE__").length() > 12) {
                textPrecio.setTextSize(12);
            }

            // A zero price is shown as an empty text rather than "UF 0".
            if (args.getString("__PROPERTY_PRICE__").equals("UF 0")) {
                textPrecio.setText("");
            }
        }

        textAddress.setText(args.getString("__PROPERTY_ADDRESS__"));
        textComuna.setText(args.getString("__PROPERTY_CITY__"));
        textTipo.setText(args.getString("__PROPERTY_TYPE__"));
        textM2.setText(args.getString("__PROPERTY_M2__"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_preview, container, false);

        configUI(rootView);

        return rootView;
    }

    @Override
    public void onClick(View v) {
        Bundle args = getArguments();
        int iconID = args.getInt("__PROPERTY_ICON__");
        Intent intent;

        // A non-null __BR_ID__ wins over the icon, so such a preview always opens the select
        // screen whatever its marker.
        if (args.getString("__BR_ID__") != null) {
            intent = new Intent(getActivity(), PropiedadBlancaSelectActivity.class);
            intent.putExtra("__BR_ID__", args.getString("__BR_ID__"));
        }
        else if (iconID == R.drawable.marker_casa_rojo || iconID == R.drawable.marker_depa_rojo) {
            intent = new Intent(getActivity(), PropiedadRojaActivity.class);
            intent.putExtra("__PROPERTY_ID__", args.getInt("__PROPERTY_ID__"));
        }
        else if (iconID == R.drawable.marker_casa_amarillo || iconID == R.drawable.marker_depa_amarillo) {
            intent = new Intent(getActivity(), PropiedadAmarillaActivity.class);
            intent.putExtra("__PROPERTY_ID__", args.getInt("__PROPERTY_ID__"));
        }
        else if (iconID == R.drawable.marker_casa_verde || iconID == R.drawable.marker_depa_verde) {
            intent = new Intent(getActivity(), PropiedadVerdeActivity.class);
            intent.putExtra("__PROPERTY_ID__", args.getInt("__PROPERTY_ID__"));
        }
        else {
            intent = new Intent(getActivity(), PropiedadBlancaSelectActivity.class);
            intent.putExtra("__BR_ID__", args.getString("__BR_ID__"));
        }

        startActivity(intent);
    }
}
