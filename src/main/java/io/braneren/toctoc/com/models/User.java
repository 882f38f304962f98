/*
 * Keeps the current user and per-device map settings in one private SharedPreferences file. save
 * writes the whole User as Gson JSON, and getUser parses a fresh copy back, so edits to a returned
 * object persist only after save. Favourites, map type and the last camera location live under
 * separate keys in the same file, and logout wipes all of them. needRutAndPhone gates an action on
 * the stored profile having a Rut and phones.
 */
package io.braneren.toctoc.com.models;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.gson.Gson;

import io.braneren.toctoc.com.R;
import io.braneren.toctoc.com.TocTocApp;
import io.braneren.toctoc.com.network.Callback;
import io.braneren.toctoc.com.network.Network;
import io.braneren.toctoc.com.settings.ProfileActivity;

import java.util.HashSet;

public class User {

    public Boolean Exitosa;
    public String Mensaje;
    public String IdFacebook;
    public Usuario Usuario;
    /**
     * Gson builds User through its no-argument constructor, so stored JSON without this key leaves
     * it true. It is persisted with the rest of the object by save.
     */
    public boolean showFlujoGuiado = true;

    public boolean hasRut() {
        // An empty Rut counts as missing, the same as null.
        return this.Usuario != null && this.Usuario.Rut != null && !this.Usuario.Rut.equals("");
    }

    public boolean hasTelefono() {
        // Only null is checked, so an empty Telefonos array still counts as having a phone.
        return this.Usuario != null && this.Usuario.Telefonos != null;
    }

    /**
     * Checks the stored user, not any instance, so unsaved changes are not seen. With a Rut and
     * phones it calls callback.isUserOk at once. Otherwise it shows a dialog whose buttons open
     * ProfileActivity or just close it, and neither calls the callback.
     */
    public static void needRutAndPhone(final Context context, final Network.NoUser callback) {
        User user = User.getUser();
        if (user == null || !user.hasRut() || !user.hasTelefono()) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_rut_phone);

            Button addData = (Button) dialog.findViewById(R.id.btn_registro);
            addData.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opening the profile screen lets the user add the missing data; the gated
                    // action is not retried afterwards.
                    Intent intent = new Intent(context, ProfileActivity.class);
                    context.startActivity(intent);
                    if (dialog.isShowing())
                        dialog.dismiss();
                }
            });

            TextView cancelar = (TextView) dialog.findViewById(R.id.btn_cancelar);
            cancelar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog.isShowing())
                        dialog.dismiss();
                }
            });
            dialog.show();
        } else
            callback.isUserOk();
    }

    private static final String TOCTOC_USER_KEY = "__USER_TOCTOC_KEY__";
    private static final String TOCTOC_USER_STORAGE = "__USER_TOCTOC_STORAGE__";
    private static final String TOCTOC_MAP_TYPE = "__MAP_TYPE_TOCTOC_KEY__";
    private static final String TOCTOC_SAVED_LATITUDE = "__SAVED_LATITUDE_TOCTOC_KEY__";
    private static final String TOCTOC_SAVED_LONGITUDE = "__SAVED_LONGITUDE_TOCTOC_KEY__";
    /**
     * The four bounds keys below are read only when this saved type is set and is not
     * "street_address".
     */
    private static final String TOCTOC_type = "_type__";
    private static final String TOCTOC_northeast_lat = "northeast_lat";
    private static final String TOCTOC_northeast_lng = "northeast_lng";
    private static final String TOCTOC_southwest_lat = "southwest_lat";
    private static final String TOCTOC_southwest_lng = "southwest_lng";
    private static final String TOCTOC_FAVORITES = "__TOCTOC_USR_FAVS__";

    /**
     * Asynchronous: the stored set changes only when onSuccess runs. Failures are only logged,
     * leaving any earlier set in place.
     */
    public void fetchFavorites(final Context context) {
        Network.ListarFavoritos(context, new Callback<ListarFavoritos>(ListarFavoritos.class) {
            @Override
            public void onFailureNetwork(String exception) {
                Log.e("FETCH_FAVORITES", exception);
            }

            @Override
            public void onError(String error) {
                Log.e("FETCH_FAVORITES", error);
            }

            @Override
            public void onFinal() {
            }

            @Override
            public void onSuccess(ListarFavoritos favoritos) {
                // Ids from both lists go into one set, so a property and a real-estate item
                // sharing an Id become one entry. Both lists must be non-null.
                HashSet<String> favSet = new HashSet<>();
                for (PropiedadListada p : favoritos.PropiedadesFavoritos)
                    favSet.add(Integer.toString(p.Id.intValue()));
                for (PropiedadListada b : favoritos.BienRaicesFavoritos)
                    favSet.add(Integer.toString(b.Id.intValue()));
                SharedPreferences userDetails = TocTocApp.getContext().getSharedPreferences(TOCTOC_USER_STORAGE, Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = userDetails.edit();
                // Replaces the whole previous set rather than merging into it.
                edit.putStringSet(TOCTOC_FAVORITES, favSet);
                edit.commit();
            }
        });
    }

    public boolean checkIfFavorite(Integer id) {
        SharedPreferences userDetails = TocTocApp.getContext().getSharedPreferences(TOCTOC_USER_STORAGE, Context.MODE_PRIVATE);
        HashSet<String> favSet = (HashSet<String>) userDetails.getStringSet(TOCTOC_FAVORITES, null);
        // Returns false when no fetch has stored a set yet or when id is null.
        return (id != null && favSet != null && favSet.contains(id.toString()));
    }

    /**
     * Serialises every field, including Exitosa, Mensaje and showFlujoGuiado, replacing the
     * previous JSON.
     */
    public void save() {
        SharedPreferences userDetails = TocTocApp.getContext().getSharedPreferences(TOCTOC_USER_STORAGE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = userDetails.edit();
        Gson gson = new Gson();
        String json = gson.toJson(this);
        edit.putString(TOCTOC_USER_KEY, json);
        edit.commit();
    }

    public static int getMapType() {
        SharedPreferences userDetails = TocTocApp.getContext().getSharedPreferences(TOCTOC_USER_STORAGE, Context.MODE_PRIVATE);
        // MAP_TYPE_NORMAL is the fallback until saveMapType stores a value.
        return userDetails.getInt(TOCTOC_MAP_TYPE, GoogleMap.MAP_TYPE_NORMAL);
    }

    public static void saveMapType(int mapType) {
        SharedPreferences userDetails = TocTocApp.getContext().getSharedPreferences(TOCTOC_USER_STORAGE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = userDetails.edit();
        edit.putInt(TOCTOC_MAP_TYPE, mapType);
        edit.commit();
    }

    public static LatLng getSavedCenter() {
        SharedPreferences userDetails = TocTocApp.getContext().getSharedPreferences(TOCTOC_USER_STORAGE, Context.MODE_PRIVATE);
        // SharedPreferences has no double type, so coordinates are stored as raw long bits to keep
        // full precision. The constants are fallbacks when nothing is saved.
        double latitude = Double.longBitsToDouble(userDetails.getLong(TOCTOC_SAVED_LATITUDE, Double.doubleToRawLongBits(-33.4266266)));
        double longitude = Double.longBitsToDouble(userDetails.getLong(TOCTOC_SAVED_LONGITUDE, Double.doubleToRawLongBits(-70.6092498)));
        return new LatLng(latitude, longitude);
    }

    /**
     * Chooses the camera by saved type: none gives zoom 13 on the centre, "street_address" gives
     * zoom 18, and anything else fits the saved bounds.
     */
    public static CameraUpdate getSavedLocation() {
        SharedPreferences userDetails = TocTocApp.getContext().getSharedPreferences(TOCTOC_USER_STORAGE, Context.MODE_PRIVATE);
        double latitude = Double.longBitsToDouble(userDetails.getLong(TOCTOC_SAVED_LATITUDE, Double.doubleToRawLongBits(-33.4266266)));
        double longitude = Double.longBitsToDouble(userDetails.getLong(TOCTOC_SAVED_LONGITUDE, Double.doubleToRawLongBits(-70.6092498)));
        String type = userDetails.getString(TOCTOC_type, null);
        CameraUpdate update;
        if (type == null)
            update = CameraUpdateFactory.newLatLngZoom(new LatLng(latitude,
                    longitude), 13);
        else {
            if (type.equals("street_address"))
                update = CameraUpdateFactory.newLatLngZoom(new LatLng(latitude,
                        longitude), 18);
            else {
                // Missing bounds read as 0, so these corners are only meaningful after
                // saveSavedLocation.
                float northeast_lat = userDetails.getFloat(TOCTOC_northeast_lat, 0);
                float northeast_lng = userDetails.getFloat(TOCTOC_northeast_lng, 0);
                float southwest_lat = userDetails.getFloat(TOCTOC_southwest_lat, 0);
                float southwest_lng = userDetails.getFloat(TOCTOC_southwest_lng, 0);
                // LatLngBounds rejects a southwest latitude above the northeast latitude with
                // IllegalArgumentException.
                LatLngBounds bounds = new LatLngBounds(new LatLng(southwest_lat, southwest_lng), new LatLng(northeast_lat, northeast_lng));
                // With zero padding and no explicit size, this update must only be applied after
                // the map view has been laid out.
                update = CameraUpdateFactory.newLatLngBounds(bounds, 0);
            }
        }
        return update;
    }

    /**
     * Writes everything in one commit. The centre keeps double precision while the bounds are
     * floats. A null type removes the key, which sends getSavedLocation to the zoom-13 case.
     */
    public static void saveSavedLocation(LatLng latLng, String type, float northeast_lat, float northeast_lng, float southwest_lat,
                                         float southwest_lng) {
        SharedPreferences userDetails = TocTocApp.getContext().getSharedPreferences(TOCTOC_USER_STORAGE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = userDetails.edit();
        edit.putLong(TOCTOC_SAVED_LATITUDE, Double.doubleToRawLongBits(latLng.latitude));
        edit.putLong(TOCTOC_SAVED_LONGITUDE, Double.doubleToRawLongBits(latLng.longitude));
        edit.putString(TOCTOC_type, type);
        edit.putFloat(TOCTOC_northeast_lat, northeast_lat);
        edit.putFloat(TOCTOC_northeast_lng, northeast_lng);
        edit.putFloat(TOCTOC_southwest_lat, southwest_lat);
        edit.putFloat(TOCTOC_southwest_lng, southwest_lng);
        edit.commit();
    }

    public static boolean checkIfShowFlujoGuiado() {
        User user = User.getUser();
        // With no stored user the guided flow is always shown.
        return (user == null || user.showFlujoGuiado);
    }

    public static void saveCheckIfShowFlujoGuiado(boolean showFlujoGuiado) {
        // Without a stored user the choice is dropped, so it cannot be remembered before a user is
        // saved.
        User user = User.getUser();
        if (user != null) {
            user.showFlujoGuiado = showFlujoGuiado;
            user.save();
        }
    }

    public static void logout() {
        SharedPreferences userDetails = TocTocApp.getContext().getSharedPreferences(TOCTOC_USER_STORAGE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = userDetails.edit();
        // After this, getUser returns null and getMapType and getSavedCenter fall back to their
        // defaults.
        edit.clear();
        edit.commit();
    }

    public static User getUser() {
        SharedPreferences userDetails = TocTocApp.getContext().getSharedPreferences(TOCTOC_USER_STORAGE, Context.MODE_PRIVATE);
        String user = userDetails.getString(TOCTOC_USER_KEY, null);
        User usr = null;
        // An empty string is treated like no user. Each call parses anew, so two calls give
        // distinct objects.
        if (user != null && !user.equals("")) {
            Gson gson = new Gson();
            usr = gson.fromJson(user, User.class);
        }
        return usr;
    }

    public static class Usuario {
        public Integer Id;
        public String Nombres;
        public String ApellidoPaterno;
        public String ApellidoMaterno;
        public String NombresApellido;
        public String Rut;
        public Telefonos[] Telefonos;
        public String IdFacebook;
        public Integer IdRegion;
        public String IdComuna;
        public String DireccionDepto;
        public String DireccionNumero;
        public String Direccion;
        public String Email;
        public Boolean AceptaRecibirNovedades;
    }

    public static class Telefonos {
        public Integer IdCodigoArea;
        public Integer Numero;
        public Integer Id;
    }
}
