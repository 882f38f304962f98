/*
 * Base for property detail screens. It shares a listing or a real-estate entry through the system
 * chooser, dials telefono, and toggles favorites. The favorite toggle in onClick reads the current
 * state from User, and inside isUserOk it flips the icon at once and calls add or remove. On
 * success it refetches favorites; on error it puts the icon back. Subclasses supply isBienRaiz,
 * idProp, idBR and telefono.
 */
package io.braneren.toctoc.com.properties;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import io.braneren.toctoc.com.BaseActivity;
import io.braneren.toctoc.com.R;
import io.braneren.toctoc.com.models.BuscarPropiedad;
import io.braneren.toctoc.com.models.ComentariosBienesRaices;
import io.braneren.toctoc.com.models.User;
import io.braneren.toctoc.com.network.Callback;
import io.braneren.toctoc.com.network.Network;
import io.braneren.toctoc.com.network.analytics.Analytics;
import io.braneren.toctoc.com.util.LinkGenerator;

public abstract class BasePropiedadActivity extends BaseActivity implements View.OnClickListener {

    public static final String SELECTED_PROPERTY = "__SELECTED_PROPERTY__";

    /**
     * Chooses whether onClick sends idBR or idProp.
     */
    boolean isBienRaiz = false;

    /**
     * The number "Llamar" dials; each screen keeps the one it shows when its property loads.
     */
    String telefono = "";

    /**
     * Only swaps the icon to the favorite drawable; no request is made.
     */
    public void favorite(View view) {
        ((ImageView) view).setImageDrawable(getResources().getDrawable(R.drawable.icon_fav));
    }

    /**
     * Holds both kinds of entry, but only reads the one that matches isBienRaiz, so the other may
     * be null. Any exception, such as a null id, is caught and printed, and then no chooser
     * appears.
     */
    public class OnShareClickListener implements View.OnClickListener {

        boolean isBienRaiz;
        BuscarPropiedad.PropiedadSeleccionada propiedad;
        ComentariosBienesRaices.BienesRaicesC bienRaiz;

        public OnShareClickListener(boolean isBienRaiz,
                              BuscarPropiedad.PropiedadSeleccionada propiedad,
                                    ComentariosBienesRaices.BienesRaicesC bienRaiz) {
            this.isBienRaiz = isBienRaiz;
            this.propiedad = propiedad;
            this.bienRaiz = bienRaiz;
        }

        @Override
        public void onClick(View v) {

            if (isBienRaiz == true) {
                try {
                    Analytics.Track__usar_compartir_bien_raiz__(BasePropiedadActivity.this);
                    // Here type 2 gives "Departamento" and any other value gives "Casa". The
                    // listing branch below maps 1 to "Casa" and any other value to "Departamento",
                    // so a type of 3 gives "Casa" here and "Departamento" there.
                    String shareMessage = LinkGenerator.shareBienRaiz(
                            (bienRaiz.IdTipoPropiedad.intValue() == 2) ? "Departamento" : "Casa",
                            bienRaiz.Comuna,
                            bienRaiz.Direccion,
                            bienRaiz.IdBienRaiz.toString());

                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "TocToc - Toda propiedad tiene su precio");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                    startActivity(Intent.createChooser(shareIntent, "TocToc.com"));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                try {
                    // A state of exactly 1 is tracked as a project share. Null or any other value
                    // is tracked as a listing share.
                    if ((propiedad.IdEstadoPropiedad != null) && (propiedad.IdEstadoPropiedad.doubleValue() == 1.0)) {
                        Analytics.Track__usar_compartir_proyecto__(BasePropiedadActivity.this);
                    } else {
                        Analytics.Track__usar_compartir_ficha__(BasePropiedadActivity.this);
                    }
                    String shareMessage = LinkGenerator.sharePropiedad(propiedad.TipoOperacion,
                            (propiedad.IdTipoPropiedad.intValue() == 1) ? "Casa" : "Departamento",
                            propiedad.Comuna,
                            propiedad.Titulo,
                            Integer.toString(propiedad.Id.intValue()));

                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "TocToc - Toda propiedad tiene su precio");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                    startActivity(Intent.createChooser(shareIntent, "TocToc.com"));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * ACTION_CALL dials directly and needs the CALL_PHONE permission. With telefono left at "",
     * the URI is just "tel:".
     */
    public void call(View view) {
        Intent i = new Intent(Intent.ACTION_CALL,
                Uri.parse("tel:" + telefono));
        startActivity(i);
    }

    public void write(View view) {
    }

    /**
     * The id of the kind not in use is sent as -1 in its slot.
     */
    int idProp, idBR;
    @Override
    public void onClick(View view) {

        final User user = User.getUser();

        boolean isFav = false;
        // With no signed-in user, isFav stays false. For example, isBienRaiz true with idBR in the
        // user's favorites gives true, so the click calls QuitarPropiedadFavorito.
        if (((user != null && isBienRaiz) && user.checkIfFavorite(idBR)) ||
                (user != null && !isBienRaiz) && user.checkIfFavorite(idProp))
            isFav = true;
        // Captured as final so the callbacks below can see the state from before the click.
        final boolean isFavorite = isFav;

        // Success refetches the favorites so the next click reads the new state. An error shows
        // its message and puts the icon back to the pre-click state.
        final Callback set_fav = new Callback<Object>(Object.class) {
            @Override
            public void onSuccess(Object bool) {
                user.fetchFavorites(BasePropiedadActivity.this);
            }

            @Override
            public void onError(String error) {
                Toast.makeText(BasePropiedadActivity.this, error, Toast.LENGTH_SHORT).show();
                ((ImageView) view).setImageDrawable(getResources().getDrawable(isFavorite ? R.drawable.icon_fav : R.drawable.button_fav));
            }

            @Override
            public void onFailureNetwork(String error) {
                Toast.makeText(BasePropiedadActivity.this, error, Toast.LENGTH_SHORT).show();
                ((ImageView) view).setImageDrawable(getResources().getDrawable(isFavorite ? R.drawable.icon_fav : R.drawable.button_fav));
            }

            @Override
            public void onFinal() {

            }
        };

        // Nothing changes unless registerFirst calls isUserOk.
        Network.registerFirst(this, new Network.NoUser() {
            @Override
            public void isUserOk() {
                // The icon flips before the request, so the new state shows at once; set_fav
                // reverts it on error or network failure.
                Analytics.Track__usar_favorito__(BasePropiedadActivity.this);
                ((ImageView) view).
                        setImageDrawable(getResources().getDrawable((isFavorite) ? R.drawable.button_fav :
                                R.drawable.icon_fav));

                if (isBienRaiz) {
                    if (isFavorite) {
                        Network.QuitarPropiedadFavorito(BasePropiedadActivity.this, -1, idBR, set_fav);
                    } else {
                        Network.AgregarPropiedadFavorito(BasePropiedadActivity.this, -1, idBR, set_fav);
                    }
                } else {
                    if (isFavorite) {
                        Network.QuitarPropiedadFavorito(BasePropiedadActivity.this, idProp, -1, set_fav);
                    } else {
                        Network.AgregarPropiedadFavorito(BasePropiedadActivity.this, idProp, -1, set_fav);
                    }
                }
            }
        });
    }
}
