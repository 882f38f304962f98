/*
 * Shared base for the panel lists of properties: subclasses fill the propiedades array and show it
 * through a SortableAdapter, and this class sorts that array in place, adds the sort menu item and
 * sends a tapped row to a detail screen. The code 0x4221 ties three steps together: it is the id
 * of the added menu item, the request code for SortActivity, and the code onActivityResult checks
 * before it reads the chosen label. The label is kept in sortBy so a subclass can apply it again
 * after each reload. Which detail screen a tap opens depends on the subclass's getIconId and on
 * the row's operation and state ids.
 */
package io.braneren.toctoc.com.mypanel;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;

import io.braneren.toctoc.com.BaseActivity;
import io.braneren.toctoc.com.R;
import io.braneren.toctoc.com.filter.SortableAdapter;
import io.braneren.toctoc.com.models.BuscarPropiedad;
import io.braneren.toctoc.com.models.ComentariosBienesRaices;
import io.braneren.toctoc.com.models.PropiedadListada;
import io.braneren.toctoc.com.network.Callback;
import io.braneren.toctoc.com.network.Network;
import io.braneren.toctoc.com.properties.PropiedadAmarillaActivity;
import io.braneren.toctoc.com.properties.PropiedadBlancaActivity;
import io.braneren.toctoc.com.properties.PropiedadRojaActivity;
import io.braneren.toctoc.com.properties.PropiedadVerdeActivity;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

public abstract class BasePanelActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Shared by the subclass adapters, which read rows from it by position, and by sortData, which
     * reorders it in place. Only a subclass's successful load assigns it, so it is null before
     * then.
     */
    PropiedadListada[] propiedades;
    /**
     * Label of the current order. It only takes effect when it matches one of sortData's cases.
     * The default sorts newest first, and onActivityResult replaces it with the picker's choice.
     */
    public String sortBy = "Fecha de Publicación más nuevo a más antiguo";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A matching result is expected to carry a data intent, and the label is read from its
        // "option" extra. Sorting only runs when the list holds a SortableAdapter. A pick made
        // while the loading or empty adapter is shown is only stored, and the next successful load
        // applies it.
        if (requestCode == 0x4221 && resultCode == Activity.RESULT_OK) {
            sortBy = data.getStringExtra("option");
            ListView vista = (ListView)findViewById(R.id.panel_listview);
            if (vista.getAdapter() instanceof SortableAdapter) {
                sortData(sortBy, (SortableAdapter) vista.getAdapter());
            }
        }
    }

    /**
     * Each panel inflates its own menu without calling super, so the "Ordenar" item is added here,
     * once, with the sort picker's request code as its id.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (menu.findItem(0x4221) == null)
            menu.add(Menu.NONE, 0x4221, Menu.NONE, "Ordenar");
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Opens the sort picker, whose answer comes back through onActivityResult under the same
        // code. Any other item falls through to the superclass.
        if (item.getItemId() == 0x4221) {
            startActivityForResult(new Intent(this, SortActivity.class), 0x4221);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The label must match a case character for character, including "Supeficie Menor a Mayor". An
     * unknown label leaves the order as it is but still notifies the adapter. If a comparator
     * throws, a toast says so and notifyDataSetChanged is skipped.
     */
    public void sortData(String result, final SortableAdapter adapter) {
        try {
            // Each case sorts propiedades in place. The adapters read that same array by position,
            // so they show the new order once notified.
            switch (result) {
                case "Precio Mayor a Menor":
                    Arrays.sort(propiedades, new Comparator<PropiedadListada>() {

                        @Override
                        public int compare(PropiedadListada lhs, PropiedadListada rhs) {
                            // A row's price is PrecioValorizacion when it is set and
                            // PrecioDespliegue otherwise. Comparing the two strings is left to the
                            // adapter's helpers.
                            String r = ((rhs.PrecioValorizacion == null) ? rhs.PrecioDespliegue : rhs.PrecioValorizacion);
                            String l = ((lhs.PrecioValorizacion == null) ? lhs.PrecioDespliegue : lhs.PrecioValorizacion);
                            return adapter.mayorMenorAsInt(l, r);
                        }
                    });
                    break;
                case "Precio Menor a Mayor":
                    Arrays.sort(propiedades, new Comparator<PropiedadListada>() {

                        @Override
                        public int compare(PropiedadListada lhs, PropiedadListada rhs) {
                            String r = ((rhs.PrecioValorizacion == null) ? rhs.PrecioDespliegue : rhs.PrecioValorizacion);
                            String l = ((lhs.PrecioValorizacion == null) ? lhs.PrecioDespliegue : lhs.PrecioValorizacion);

                            return adapter.menorMayorAsInt(l, r);
                        }
                    });
                    break;
                case "Superficie Mayor a Menor":
                    Arrays.sort(propiedades, new Comparator<PropiedadListada>() {

                        @Override
                        public int compare(PropiedadListada lhs, PropiedadListada rhs) {
                            // Both area orders compare MetrosConstruidosUtiles through the
                            // adapter's float helpers.
                            return adapter.mayorMenorAsFloat(lhs.MetrosConstruidosUtiles, rhs.MetrosConstruidosUtiles);
                        }
                    });
                    break;
                case "Supeficie Menor a Mayor":
                    Arrays.sort(propiedades, new Comparator<PropiedadListada>() {

                        @Override
                        public int compare(PropiedadListada lhs, PropiedadListada rhs) {
                            return adapter.menorMayorAsFloat(lhs.MetrosConstruidosUtiles, rhs.MetrosConstruidosUtiles);
                        }
                    });
                    break;
                case "Fecha de Publicación más nuevo a más antiguo":
                    Arrays.sort(propiedades, new Comparator<PropiedadListada>() {
                        @Override
                        public int compare(PropiedadListada lhs, PropiedadListada rhs) {
                            // Each call makes fresh SimpleDateFormat instances with the
                            // day-month-year hour:minute pattern. Any string that does not follow
                            // the pattern keeps this epoch-zero default.
                            Date l = new Date(0);
                            Date r = new Date(0);
                            if (lhs.FechaCreacion != null) {
                                try {
                                    // A null or unparsable FechaCreacion counts as the oldest date.
                                    l = new SimpleDateFormat("dd-MM-yyyy HH:mm").parse(lhs.FechaCreacion);
                                } catch (Exception e) {

                                }
                            }
                            if (rhs.FechaCreacion != null) {
                                try {
                                    r = new SimpleDateFormat("dd-MM-yyyy HH:mm").parse(rhs.FechaCreacion);
                                } catch (Exception e) {

                                }
                            }
                            // The reversed compare gives newest first. If lhs parses to time 200
                            // and rhs to 100, r.compareTo(l) is negative, so lhs comes first.
                            return r.compareTo(l);
                        }
                    });
                    break;
                case "Fecha de Publicación más antiguo a más nuevo":
                    Arrays.sort(propiedades, new Comparator<PropiedadListada>() {
                        @Override
                        public int compare(PropiedadListada lhs, PropiedadListada rhs) {
                            Date l = new Date(0);
                            Date r = new Date(0);
                            if (lhs.FechaCreacion != null) {
                                try {
                                    l = new SimpleDateFormat("dd-MM-yyyy HH:mm").parse(lhs.FechaCreacion);
                                } catch (Exception e) {

                                }
                            }
                            if (rhs.FechaCreacion != null) {
                                try {
                                    r = new SimpleDateFormat("dd-MM-yyyy HH:mm").parse(rhs.FechaCreacion);
                                } catch (Exception e) {

                                }
                            }
                            // Natural order gives oldest first, so rows without a usable date lead
                            // the list.
                            return l.compareTo(r);
                        }
                    });
                    break;
            }

            // Reached after any case, or after none, so the list always redraws from the array.
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            Toast.makeText(this, "No se puede ordenar", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns a drawable id for a row. onItemClick compares it with the red filter and red marker
     * drawables to choose the detail screen.
     */
    public abstract int getIconId(PropiedadListada propiedadListada);

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads the row from the list's own adapter, so that adapter must return PropiedadListada
        // items.
        BaseAdapter adapter = (BaseAdapter)parent.getAdapter();
        PropiedadListada item = (PropiedadListada)adapter.getItem(position);
        int iconID = getIconId(item);
        int idProp;
        // The id sent to the detail screen is Id when present, else IdPropiedad, else IdBienRaiz.
        if (item.Id != null)
            idProp = item.Id.intValue();
        else if (item.IdPropiedad != null)
            idProp = item.IdPropiedad;
        else
            idProp = item.IdBienRaiz;
        // The checks run in this order, so a red icon wins over the operation ids: a red row opens
        // PropiedadRojaActivity even when IdTipoOperacion is 2. Otherwise operation 2 opens the
        // yellow screen, operation 1 with state 2 opens the green one, and every other row opens
        // the white one.
        if (iconID == R.drawable.icon_filtro_rojo || iconID == R.drawable.marker_depa_rojo) {
            Intent intent = new Intent(this, PropiedadRojaActivity.class);
            intent.putExtra("__PROPERTY_ID__", idProp);
            startActivity(intent);
        } else if (item.IdTipoOperacion != null && item.IdTipoOperacion.doubleValue() == 2.0) {
            Intent intent = new Intent(this, PropiedadAmarillaActivity.class);
            intent.putExtra("__PROPERTY_ID__", idProp);
            startActivity(intent);
        } else if (item.IdTipoOperacion != null && item.IdEstadoPropiedad != null && item.IdTipoOperacion.doubleValue() == 1.0 && item.IdEstadoPropiedad.doubleValue() == 2.0) {
            Intent intent = new Intent(this, PropiedadVerdeActivity.class);
            intent.putExtra("__PROPERTY_ID__", idProp);
            startActivity(intent);
        } else {
            // The white screen needs the full record first. A dialog that cannot be cancelled
            // blocks the panel while BuscarBienRaiz fetches the record by idProp.
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Cargando Propiedad...");
            progressDialog.setCancelable(false);
            progressDialog.show();
            Network.BuscarBienRaiz(this, idProp, new Callback<BuscarPropiedad>(BuscarPropiedad.class) {
                @Override
                public void onSuccess(BuscarPropiedad result) {
                    Log.d("BASEPANEL", "GETTING WHITE");
                    final ComentariosBienesRaices.BienesRaicesC item = result.BienRaiz;
                    // The whole BienRaiz goes along as JSON under "all_data", and selected fields
                    // are also passed as separate extras.
                    Intent intent = new Intent(BasePanelActivity.this.getApplicationContext(), PropiedadBlancaActivity.class);
                    intent.putExtra("all_data", new Gson().toJson(item));
                    intent.putExtra("__BR_ID__", item.IdBienRaiz.intValue());
                    intent.putExtra("__BR_DIRECCION__", item.Direccion);
                    intent.putExtra("__BR_IMG_SV__", item.ImagenStreetView);
                    intent.putExtra("__BR_COMUNA__", item.Comuna);
                    intent.putExtra("__BR_REGION__", item.Region);
                    intent.putExtra("__BR_ROL__", item.RolPropiedad);
                    intent.putExtra("__BR_HIST__", item.HistoriaConstruccion);
                    intent.putExtra("__BR_VAL__", item.PrecioValorizacion);
                    BasePanelActivity.this.startActivity(intent);
                }

                @Override
                public void onError(String localizedMessage) {
                    Toast.makeText(BasePanelActivity.this, localizedMessage, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFailureNetwork(String localizedMessage) {
                    Toast.makeText(BasePanelActivity.this, localizedMessage, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFinal() {
                    Log.d("BASEPANEL", "FINAL WHITE");
                    // Dismisses the loading dialog only if it is still showing.
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                }
            });
        }
    }
}
