/*
 * Runs a place search screen: each edit of the text field posts a message to a main-thread
 * Handler, which calls searchPlace with a rising id. searchPlace sends the current text to
 * GoogleGeocodingService and keeps only results whose formatted address contains "chile". The
 * matches are listed, and tapping one saves its location and passes its coordinates on according
 * to the "next" extra given at launch. The fields search_msg_id and last_msg_id are shared between
 * the text listener and the geocoding callbacks so that a late reply to older text cannot replace
 * a newer list.
 */
package io.braneren.toctoc.com.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import io.braneren.toctoc.com.BaseActivity;
import io.braneren.toctoc.com.R;
import io.braneren.toctoc.com.filter.FilterActivity;
import io.braneren.toctoc.com.models.BuscarDireccion;
import io.braneren.toctoc.com.models.FiltroBusqueda;
import io.braneren.toctoc.com.models.User;
import io.braneren.toctoc.com.network.analytics.Analytics;
import io.braneren.toctoc.com.network.google.GoogleGeocodingService;
import io.braneren.toctoc.com.util.EmptyAdapter;
import io.braneren.toctoc.com.util.LoadingAdapter;

import java.util.LinkedList;

public class SearchActivity extends BaseActivity {
    /**
     * Each NEXT_ value is compared with the "next" extra, in createInstance and again in the item
     * click handler, to choose where a picked result goes.
     */
    public static final String NEXT_MAP = "map";
    public static final String NEXT_COMPRAR = "comprar";
    public static final String NEXT_ARRENDAR = "arrendar";
    public static final String NEXT_ENCUENTRA_TU_CASA = "find";
    /**
     * Used as the Message what value, so the text listener can find and remove a search message
     * that has not run yet.
     */
    public static final int MSG_ID_SEARCH = 6465;
    /**
     * Request code used only when next is NEXT_MAP, so the caller gets the picked result back
     * through onActivityResult.
     */
    public static final int SEARCH_RESULT = 12613;
    /**
     * Static and shared with other code: it holds the raw query text while typing, then the first
     * comma segment of the picked address.
     */
    public static String search_string = "";

    //////////////////
    // region Static
    //////////////////

    public static void createInstance(Activity activity, String next, Bundle b) {
        // The extras in b are copied before "next" is set, so a "next" key inside b is replaced by
        // the next argument.
        Intent i = new Intent(activity, SearchActivity.class);
        if (b != null) {
            i.putExtras(b);
        }
        i.putExtra("next", next);
        // next is dereferenced here, so it must not be null, even though the click handler allows
        // a null "next".
        if (next.equals(NEXT_MAP)) {
            activity.startActivityForResult(i, SEARCH_RESULT);
        } else {
            activity.startActivity(i);
        }
    }

    /**
     * Launches with no extra bundle.
     */
    public static void createInstance(Activity activity, String next) {
        createInstance(activity, next, null);
    }

//endregion
    //////////////////
    // region Activity
    //////////////////

    private int search_msg_id = 0;
    /**
     * search_msg_id counts messages sent by the text listener, and last_msg_id is the id of the
     * newest reply shown so far. Both start at 0, and the first sent id is 1.
     */
    private int last_msg_id = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        // configUI must run after setContentView, because it looks up views from the inflated
        // layout.
        configUI();
    }

//endregion
    //////////////////
    // region Public Methods
    //////////////////

    @Override
    public void configUI() {
        ListView listView = (ListView) findViewById(R.id.search_listview);
        listView.setAdapter(new EmptyAdapter(this));

        // The Handler is created on the main thread and bound to its looper, so searchPlace and
        // the UI changes it makes run there. arg1 carries the request id.
        final Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                searchPlace(msg.arg1);
                return false;
            }
        });

        EditText editText = (EditText) findViewById(R.id.edittext_search);
        // The hint changes only for the buy and rent routes. Any other value, or a missing extra,
        // keeps the layout's hint.
        String next = getIntent().getStringExtra("next");
        if (next != null) {
            switch (next) {
                case NEXT_COMPRAR:
                case NEXT_ARRENDAR:
                    editText.setHint("Busca por Comuna o Sector");
                    break;
            }
        }
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Debounce: only the latest pending search message is kept
                if (handler.hasMessages(MSG_ID_SEARCH)) {
                    handler.removeMessages(MSG_ID_SEARCH);
                }
                // The id is raised before sending, so every message carries a unique id larger
                // than any earlier one. arg2 is not read.
                search_msg_id++;
                // The message is sent with no delay. It runs on a later pass of the looper, so a
                // keystroke that comes before then removes it.
                handler.sendMessage(Message.obtain(handler, MSG_ID_SEARCH, search_msg_id, -1));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        ((ListView)findViewById(R.id.search_listview)).setAdapter(new EmptyAdapter(this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_search, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

//endregion
    //////////////////
    // region @IB- Actions
    //////////////////

    public void searchPlace(int id) {
        // Ids come from search_msg_id, which rises by one per keystroke, so a larger id always
        // means newer text. last_msg_id moves when a reply is shown, empty or not. For example,
        // typing three letters sends ids 1, 2 and 3; if the reply for 3 lands first, last_msg_id
        // becomes 3 and the later reply for 2 is dropped.
        if (id >= last_msg_id) {
            EditText editText = (EditText) findViewById(R.id.edittext_search);
            // The text is read when the message runs, not when it was sent, so the query always
            // uses the field's contents at that moment.
            final String address = editText.getText().toString();
            Log.d("SEARCH_ADRESS", address);
            // Stores the raw query. A tap on a result replaces it with the picked address's first
            // segment.
            search_string = address;
            ((ListView)findViewById(R.id.search_listview)).setAdapter(new LoadingAdapter(this));
            // The callback captures id, and each reply checks it against last_msg_id. Several
            // requests can be in flight at once, and their replies can arrive in any order.
            GoogleGeocodingService.run(SearchActivity.this, address, new io.braneren.toctoc.com.network.Callback<BuscarDireccion>(BuscarDireccion.class) {
                @Override
                public void onSuccess(BuscarDireccion result) {
                    Log.d("SEARCH", new Gson().toJson(result));
                    BuscarDireccion.Direccion[] resultadosArray = result.results;
                    final LinkedList<BuscarDireccion.Direccion> resultados = new LinkedList<>();
                    for (BuscarDireccion.Direccion direccion : resultadosArray) {
                        // The match is case-insensitive, because the address is lowercased before
                        // the check. Results without "chile" anywhere in the address are dropped.
                        if (direccion.formatted_address.toLowerCase().contains("chile")) {
                            resultados.add(direccion);
                        }
                    }
                    final ListView listView = (ListView) findViewById(R.id.search_listview);
                    // Both branches require id to be strictly greater than last_msg_id. A reply
                    // whose id is not newer falls through both, and the list keeps whatever it
                    // last showed, including a loading adapter.
                    if (resultados.size() == 0 && id > last_msg_id) {
                        last_msg_id = id;
                        ((ListView)findViewById(R.id.search_listview)).setAdapter(new EmptyAdapter(SearchActivity.this));
                    } else if (id > last_msg_id) {
                        last_msg_id = id;
                        // A new adapter is built around the final resultados list for this reply,
                        // so each list shows exactly one reply's matches.
                        listView.setAdapter(new BaseAdapter() {
                            @Override
                            public int getCount() {
                                return resultados.size();
                            }

                            @Override
                            public BuscarDireccion.Direccion getItem(int position) {
                                return resultados.get(position);
                            }

                            @Override
                            public long getItemId(int position) {
                                return position;
                            }

                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                // A recycled row is reused as is, so every text view below is set
                                // on each call to clear out values from a previous row.
                                if (convertView == null) {
                                    convertView = getLayoutInflater().inflate(R.layout.cell_search, parent, false);
                                }

                                // The trimmed address is split on commas, and later segments keep
                                // their leading space. For "Av. Uno 100, Santiago, Chile", the
                                // title is "Av. Uno 100" and segments[1] is " Santiago".
                                String[] segments = resultados.get(position).formatted_address.trim().split(",");
                                TextView typeSearch = (TextView) convertView.findViewById(R.id.type_search);
                                // With no types, or an unknown type, the label is cleared.
                                if (resultados.get(position).types.length > 0) {
                                    switch (resultados.get(position).types[0]) {
                                        case "street_address":
                                            typeSearch.setText("Dirección");
                                            break;
                                        case "route":
                                            typeSearch.setText("Calle");
                                            break;
                                        case "administrative_area_level_3":
                                            typeSearch.setText("Comuna");
                                            break;
                                        case "administrative_area_level_1":
                                            typeSearch.setText("Región");
                                            break;
                                        case "country":
                                            typeSearch.setText("País");
                                            break;
                                        case "administrative_area_level_2":
                                            typeSearch.setText("Provincia");
                                            break;
                                        case "locality":
                                            typeSearch.setText("Localidad");
                                            break;
                                        default:
                                            typeSearch.setText("");
                                            break;
                                    }
                                } else {
                                    typeSearch.setText("");
                                }
                                ((TextView) convertView.findViewById(R.id.title_search)).setText(segments[0]);
                                // With fewer segments than indexed, the subtitle is left empty.
                                try {
                                    // The subtitle skips segments[1] only when it is empty or all
                                    // digits, and then uses segments[2]. For "Calle
                                    // 5,123,Santiago", the subtitle is "Santiago".
                                    if (segments[1].matches("^[0-9]*$")) {
                                        ((TextView) convertView.findViewById(R.id.subtitle_search)).setText(segments[2]);
                                    } else {
                                        ((TextView) convertView.findViewById(R.id.subtitle_search)).setText(segments[1]);
                                    }
                                } catch (Exception ex) {
                                    ((TextView) convertView.findViewById(R.id.subtitle_search)).setText("");
                                }
                                return convertView;
                            }
                        });
                        // The listener is replaced with each new list, so a position always
                        // indexes the resultados list that is currently shown.
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                hideKeyboard();
                                // A result may come with no types; it then goes on with an empty type.
                                String type = resultados.get(position).types.length > 0 ? resultados.get(position).types[0] : "";
                                // The analytics event is sent before any navigation, on every
                                // route.
                                Analytics.Track__usar_busqueda__(SearchActivity.this);
                                // Keeps only the first comma segment, the same text shown as the
                                // row's title.
                                SearchActivity.search_string = resultados.get(position).formatted_address.trim().split(",")[0];
                                // The point, the type and both viewport corners are saved through
                                // User before the result is passed on.
                                User.saveSavedLocation(
                                        new LatLng(
                                                resultados.get(position).geometry.location.lat,
                                                resultados.get(position).geometry.location.lng
                                        ),
                                        type,
                                        resultados.get(position).geometry.viewport.northeast.lat,
                                        resultados.get(position).geometry.viewport.northeast.lng,
                                        resultados.get(position).geometry.viewport.southwest.lat,
                                        resultados.get(position).geometry.viewport.southwest.lng
                                        );
                                // The same keys are used in every route: "search", "lat", "lon",
                                // "type" and the four viewport corners.
                                Intent i = new Intent();
                                i.putExtra("search", resultados.get(position).formatted_address);
                                i.putExtra("lat", resultados.get(position).geometry.location.lat);
                                i.putExtra("lon", resultados.get(position).geometry.location.lng);
                                i.putExtra("type", type);
                                i.putExtra("ne_lat", resultados.get(position).geometry.viewport.northeast.lat);
                                i.putExtra("ne_lon", resultados.get(position).geometry.viewport.northeast.lng);
                                i.putExtra("sw_lat", resultados.get(position).geometry.viewport.southwest.lat);
                                i.putExtra("sw_lon", resultados.get(position).geometry.viewport.southwest.lng);

                                String next = getIntent().getStringExtra("next");
                                // With no "next" extra, the intent goes back as the result and the
                                // screen closes at once.
                                if (next == null) {
                                    SearchActivity.this.setResult(Activity.RESULT_OK,i);
                                    SearchActivity.this.finish();
                                } else {
                                    switch (next){
                                        // For the map route, the result is set here, and the
                                        // screen is closed at the end of the switch.
                                        case NEXT_MAP:
                                            SearchActivity.this.setResult(Activity.RESULT_OK,i);
                                            break;
                                        case NEXT_ARRENDAR:
                                            // The rent and buy routes copy the same values into a
                                            // Bundle with putFloat, then hand it to
                                            // FilterActivity.
                                            Bundle rentExtras = new Bundle();
                                            rentExtras.putString("search", resultados.get(position).formatted_address);
                                            rentExtras.putFloat("lat", resultados.get(position).geometry.location.lat);
                                            rentExtras.putFloat("lon", resultados.get(position).geometry.location.lng);
                                            rentExtras.putString("type", type);
                                            rentExtras.putFloat("ne_lat", resultados.get(position).geometry.viewport.northeast.lat);
                                            rentExtras.putFloat("ne_lon", resultados.get(position).geometry.viewport.northeast.lng);
                                            rentExtras.putFloat("sw_lat", resultados.get(position).geometry.viewport.southwest.lat);
                                            rentExtras.putFloat("sw_lon", resultados.get(position).geometry.viewport.southwest.lng);
                                            // useCustomFilter is set and resetFiltroBusqueda is
                                            // called before FilterActivity starts, so both are
                                            // done before it opens.
                                            MapFragment.useCustomFilter = true;
                                            FilterActivity.resetFiltroBusqueda(false,false,false,false);
                                            FilterActivity.StartFilterActivity(SearchActivity.this,"t_arrendar","s_arriendo","n_arrendar",rentExtras);
                                            break;
                                        case NEXT_COMPRAR:
                                            Bundle buyExtras = new Bundle();
                                            buyExtras.putString("search", resultados.get(position).formatted_address);
                                            buyExtras.putFloat("lat", resultados.get(position).geometry.location.lat);
                                            buyExtras.putFloat("lon", resultados.get(position).geometry.location.lng);
                                            buyExtras.putString("type", type);
                                            buyExtras.putFloat("ne_lat", resultados.get(position).geometry.viewport.northeast.lat);
                                            buyExtras.putFloat("ne_lon", resultados.get(position).geometry.viewport.northeast.lng);
                                            buyExtras.putFloat("sw_lat", resultados.get(position).geometry.viewport.southwest.lat);
                                            buyExtras.putFloat("sw_lon", resultados.get(position).geometry.viewport.southwest.lng);
                                            MapFragment.useCustomFilter = true;
                                            FilterActivity.resetFiltroBusqueda(false,false,false,false);
                                            FilterActivity.StartFilterActivity(SearchActivity.this,"t_comprar","s_venta","n_comrpar",buyExtras);
                                            break;
                                        case NEXT_ENCUENTRA_TU_CASA:
                                            // Builds a search filter with rent and used-for-sale
                                            // turned off, NoEnVenta on and NuevoEnVenta off. It is
                                            // serialized with Gson into the "filter" extra.
                                            FiltroBusqueda fb = new FiltroBusqueda();
                                            fb.setArriendo(false);
                                            fb.setUsadoEnVenta(false);
                                            fb.NoEnVenta = true;
                                            fb.NuevoEnVenta = false;
                                            Intent mapIntent = new Intent(SearchActivity.this, MainActivity.class);
                                            mapIntent.putExtra("filter", new Gson().toJson(fb, FiltroBusqueda.class));
                                            mapIntent.putExtra("search", resultados.get(position).formatted_address);
                                            mapIntent.putExtra("lat", resultados.get(position).geometry.location.lat);
                                            mapIntent.putExtra("lon", resultados.get(position).geometry.location.lng);
                                            mapIntent.putExtra("type", type);
                                            mapIntent.putExtra("ne_lat", resultados.get(position).geometry.viewport.northeast.lat);
                                            mapIntent.putExtra("ne_lon", resultados.get(position).geometry.viewport.northeast.lng);
                                            mapIntent.putExtra("sw_lat", resultados.get(position).geometry.viewport.southwest.lat);
                                            mapIntent.putExtra("sw_lon", resultados.get(position).geometry.viewport.southwest.lng);
                                            MapFragment.useCustomFilter = true;
                                            // NEW_TASK together with CLEAR_TASK clears the current
                                            // task, so MainActivity starts as the root of a fresh
                                            // task.
                                            mapIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            startActivity(mapIntent);
                                            break;

                                    }
                                    // Every non-null next ends here, including values no case
                                    // matches. In that case the screen closes without setting a
                                    // result.
                                    SearchActivity.this.finish();
                                }

                            }
                        });
                    }
                }

                // Nothing happens when no view has focus. HIDE_NOT_ALWAYS hides the keyboard only
                // if the user did not force it open.
                private void hideKeyboard() {
                    try {
                        View view = getCurrentFocus();
                        if (view != null) {
                            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The toast and log show for every error, even one for older text. Only a newer id
                // clears the list and moves last_msg_id.
                @Override
                public void onError(String error) {
                    // Google answers a query with no results as an error: an older one is ignored too.
                    if (id > last_msg_id) {
                        last_msg_id = id;
                        ((ListView)findViewById(R.id.search_listview)).setAdapter(new EmptyAdapter(SearchActivity.this));
                    }
                    Toast.makeText(SearchActivity.this, error, Toast.LENGTH_SHORT).show();
                    Log.d("SEARCH", error);
                }

                // Unlike the other replies, this one ignores the id: it always clears the list and
                // never moves last_msg_id.
                @Override
                public void onFailureNetwork(String error) {
                    ((ListView)findViewById(R.id.search_listview)).setAdapter(new EmptyAdapter(SearchActivity.this));
                    Toast.makeText(SearchActivity.this, "Error de red", Toast.LENGTH_SHORT).show();
                    Log.d("SEARCH", "Error de red");
                }

                // Only logs.
                @Override
                public void onFinal() {
                    Log.d("SEARCH", "final");
                }

            });
        }
    }
//endregion

}
