/*
 * Builds the "Publicar" form where the user picks a property type, region and comuna and types
 * street, number and apartment. The search button then starts PublicarBuscarDireccionActivity with
 * those values as extras. Regions come from Network.ListarRegiones. Picking one enables the comuna
 * button and rebinds its click handler to fetch that region's comunas through
 * Network.ObtenerComunas. The form keeps no fields of its own: the values sent are read from the
 * button labels and text views at click time. Each network call shows a non-cancelable progress
 * dialog, and that call's onFinal dismisses it.
 */
package io.braneren.toctoc.com.publicar;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import io.braneren.toctoc.com.BaseFragment;
import io.braneren.toctoc.com.R;
import io.braneren.toctoc.com.filter.GenericAlertList;
import io.braneren.toctoc.com.network.Callback;
import io.braneren.toctoc.com.network.Network;
import io.braneren.toctoc.com.network.analytics.Analytics;

public class PublicarFragment extends BaseFragment {
    /**
     * Intent extra keys under which the search button stores the form values for
     * PublicarBuscarDireccionActivity.
     */
    public static final String PUBLICAR_REGION = "__PB_REG__";
    public static final String PUBLICAR_COMUNA = "__PB_COM__";
    public static final String PUBLICAR_TIPO = "__PB_TIPO__";
    public static final String PUBLICAR_CALLE = "__PB_CALLE__";
    public static final String PUBLICAR_DEPTO = "__PB_DEPT__";
    public static final String PUBLICAR_NUMERO = "__PB_NUM__";

    /**
     * Response shape for Network.ListarRegiones, since the callback is built with Region.class.
     * onSuccess reads Descripcion for the labels and IdPais and Id to request comunas.
     */
    public static class Region {
        public Regiones[] Regiones;

        public static class Regiones {
            public Integer Id;
            public Integer IdPais;
            public String Descripcion;
            public String Codigo;
            public String Abreviacion;
        }
    }

    /**
     * Response shape for Network.ObtenerComunas; only Descripcion is read, to label the choices.
     */
    public static class Comuna {
        public Comunas[] Comunas;

        public static class Comunas {
            public Integer Id;
            public Integer IdSector;
            public String Descripcion;
            public String Sector;
            public String Abreviacion;

        }
    }

    public static PublicarFragment newInstance() {
        return new PublicarFragment();
    }

    /**
     * Called by onCreateView right after inflation, so rootView must already hold every id looked
     * up here.
     */
    @Override
    public void configUI(final View rootView) {
        setTitle(rootView, "Publicar");

        Button b = (Button) rootView.findViewById(R.id.buscar);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Analytics.Track__usar_publicar__(getActivity());

                Intent i = new Intent(getActivity(), PublicarBuscarDireccionActivity.class);
                // The type is 1 only when the label reads exactly "Casa" and 2 for any other text,
                // so "Departamento" gives 2.
                i.putExtra(PUBLICAR_TIPO, ((Button) rootView.findViewById(R.id.openCasaDpto)).getText().toString().equals("Casa") ? 1 : 2);
                // Region and comuna travel as their visible label text, not as ids.
                i.putExtra(PUBLICAR_REGION, ((Button) rootView.findViewById(R.id.openRegion)).getText().toString());
                i.putExtra(PUBLICAR_COMUNA, ((Button) rootView.findViewById(R.id.openComuna)).getText().toString());
                i.putExtra(PUBLICAR_CALLE, ((TextView) rootView.findViewById(R.id.pub_calle)).getText().toString());
                i.putExtra(PUBLICAR_NUMERO, ((TextView) rootView.findViewById(R.id.pub_num)).getText().toString());
                i.putExtra(PUBLICAR_DEPTO, ((TextView) rootView.findViewById(R.id.pub_depto)).getText().toString());

                startActivity(i);
            }
        });

        // Declared final so the nested dialog listeners below can rewrite these labels.
        final Button openCasaDpto = (Button) rootView.findViewById(R.id.openCasaDpto);
        final Button openRegion = (Button) rootView.findViewById(R.id.openRegion);
        final Button openComuna = (Button) rootView.findViewById(R.id.openComuna);

        openCasaDpto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final String items[] = {"Casa", "Departamento"};


                GenericAlertList.build(getActivity(), "Seleccione", items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which indexes the items array, so choice 0 sets "Casa" and 1 sets
                        // "Departamento".
                        openCasaDpto.setText(items[which]);
                    }
                });

            }
        });

        openRegion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ProgressDialog p = new ProgressDialog(getActivity());
                // Non-cancelable so the user cannot dismiss it while regions load; onFinal below
                // dismisses it.
                p.setCancelable(false);
                p.show();
                Network.ListarRegiones(getActivity(), new Callback<Region>(Region.class) {


                    @Override
                    public void onError(String error) {

                    }

                    @Override
                    public void onFailureNetwork(String error) {

                    }

                    @Override
                    public void onFinal() {

                        // The isShowing check keeps dismiss from running on a dialog that is
                        // already gone.
                        if (p.isShowing())
                            p.dismiss();
                    }

                    @Override
                    public void onSuccess(final Region result) {
                        // Labels are shifted by one against Regiones: label i shows Regiones[i +
                        // 1]. With 16 regions returned there are 15 labels, and tapping label 0
                        // means Regiones[1].
                        final String[] items = new String[result.Regiones.length - 1];

                        // the first region is a placeholder entry and is not listed
                        for (int i = 0; i < result.Regiones.length - 1; i++) {
                            items[i] = result.Regiones[i + 1].Descripcion;
                        }

                        GenericAlertList.build(getActivity(), "Seleccione Regi\u00f3n", items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, final int which) {
                                openRegion.setText(items[which]);

                                // The comuna button is only usable once a region has been chosen.
                                if (!openComuna.isEnabled())
                                    openComuna.setEnabled(true);

                                // Resetting the label drops a comuna picked under the previous
                                // region.
                                openComuna.setText("Seleccionar Comuna");

                                // Each region choice installs a new listener that captures this
                                // result and which, so comunas are always fetched for the most
                                // recent region.
                                openComuna.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        final ProgressDialog pd = new ProgressDialog(getActivity());
                                        pd.setCancelable(false);
                                        pd.show();

                                        // which + 1 undoes the placeholder offset, sending the
                                        // chosen region's IdPais and Id.
                                        Network.ObtenerComunas(getActivity(), false, result.Regiones[which + 1].IdPais, result.Regiones[which + 1].Id, 0, 0, new Callback<Comuna>(Comuna.class) {
                                            @Override
                                            public void onSuccess(Comuna result) {
                                                if (!openComuna.isEnabled())
                                                    openComuna.setEnabled(true);

                                                // Unlike regions, every comuna returned is listed,
                                                // with no offset.
                                                final String[] items = new String[result.Comunas.length];

                                                for (int i = 0; i < result.Comunas.length; i++) {
                                                    items[i] = result.Comunas[i].Descripcion;
                                                }

                                                GenericAlertList.build(getActivity(), "Seleccione Comuna", items, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        openComuna.setText(items[which]);
                                                    }
                                                });

                                            }

                                            @Override
                                            public void onError(String error) {

                                            }

                                            @Override
                                            public void onFailureNetwork(String error) {

                                            }

                                            @Override
                                            public void onFinal() {
                                                // Dismisses only this comuna dialog; the region
                                                // dialog was already closed by its own onFinal.
                                                if (pd.isShowing())
                                                    pd.dismiss();

                                            }
                                        });

                                    }
                                });


                            }
                        });

                    }
                });


            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated without attaching, since the fragment framework adds the returned view to
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_publicar, container, false);
        configUI(rootView);

        return rootView;
    }
}
