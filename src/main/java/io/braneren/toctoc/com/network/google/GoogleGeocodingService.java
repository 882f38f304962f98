/*
 * Geocodes a free-text address through the Google Geocoding JSON API without blocking the caller,
 * and reports to a Callback. It calls onSuccess with the parsed BuscarDireccion, onError with a
 * message, or onFailureNetwork on HTTP failure, then onFinal after each of these. All calls share
 * one static AsyncHttpClient.
 */
package io.braneren.toctoc.com.network.google;

import android.content.Context;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import io.braneren.toctoc.com.models.BuscarDireccion;
import io.braneren.toctoc.com.network.Callback;

import java.net.URLEncoder;

import org.apache.http.Header;
import org.json.JSONObject;

public class GoogleGeocodingService {

    /**
     * The %s slot receives the URL-encoded address, and components=country:CL limits results to
     * Chile. The host is prepended at each call from the system property geocoding.base (default
     * https://maps.googleapis.com).
     */
    private static final String map = "/maps/api/geocode/json?address=%s&components=country:CL&sensor=false";

    /**
     * Headers added with addHeader stay on this shared client, so they apply to every later
     * request made through it.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();

    public static void run(Context context, String address, final Callback<BuscarDireccion> callback) {

        // A null or empty address makes no request. It reports onError and then onFinal right
        // away, on the calling thread.
        if((address != null) && (!address.equals(""))) {

            String address_url;

            try {
                address_url = URLEncoder.encode(address, "utf-8");
            } catch (Exception e) {
                address_url = address;
            }

            client.addHeader("accept-encoding", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8,gzip;q=0,deflate,sdch");

            // For example, "Av Providencia 123" is encoded as Av+Providencia+123, because
            // URLEncoder turns spaces into plus signs.
            client.get(context, System.getProperty("geocoding.base", "https://maps.googleapis.com") + String.format(map, address_url), new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        // The body is decoded with the platform default charset.
                        String response = new String(responseBody);
                        JSONObject r;
                        r = new JSONObject(response);
                        // Only status "OK" reaches onSuccess. Other statuses, such as
                        // ZERO_RESULTS, a missing status or malformed JSON all throw here and end
                        // in onError.
                        if(r.has("status")) {
                            if(r.getString("status").equals("OK"))
                                callback.onSuccess(new Gson().fromJson(response, BuscarDireccion.class));
                            else
                                throw new Exception("Google Maps no disponible");
                        } else throw new Exception("Intente nuevamente");
                    } catch (Exception e) {
                        callback.onError(e.getMessage());
                    } finally {
                        // Because callback.onSuccess runs inside the try, an exception it throws
                        // also triggers onError. onFinal still runs exactly once.
                        callback.onFinal();
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // The status code, body and error are dropped, and the callback gets a fixed
                    // message.
                    callback.onFailureNetwork("Network Error");
                    callback.onFinal();
                }
            });

        } else {
            callback.onError("Debes ingresar una direcci\u00f3n");
            callback.onFinal();
        }
    }
}
