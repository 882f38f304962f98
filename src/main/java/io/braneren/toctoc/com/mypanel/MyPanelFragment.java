/*
 * Builds the "Mi Panel" screen as a list of ListOption rows, each carrying its own run() action
 * and shown through an OptionAdapter. onCreateView inflates the layout and hands it to configUI,
 * which assembles the rows and registers the fragment as the click listener. onItemClick then
 * fetches the tapped row and calls its run(). Most rows open an activity only from the isUserOk
 * callback of Network.registerFirst, while the map and settings rows act directly. The map row
 * takes its label from the map type saved in User and, once a new type is chosen, saves it and
 * relaunches MainActivity.
 */
package io.braneren.toctoc.com.mypanel;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;

import io.braneren.toctoc.com.BaseFragment;
import io.braneren.toctoc.com.R;
import io.braneren.toctoc.com.chat.ConversationsActivity;
import io.braneren.toctoc.com.filter.GenericAlertList;
import io.braneren.toctoc.com.main.MainActivity;
import io.braneren.toctoc.com.models.ListOption;
import io.braneren.toctoc.com.models.OptionAdapter;
import io.braneren.toctoc.com.models.User;
import io.braneren.toctoc.com.network.Network;
import io.braneren.toctoc.com.settings.SettingsActivity;
import io.braneren.toctoc.com.zonas.MyZonesActivity;

import java.util.ArrayList;

public class MyPanelFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Labels for the map chooser, with indexes matching maps_v, so the dialog index picks both the
     * label shown and the GoogleMap constant saved; reordering one array without the other would
     * save a type that does not match its label.
     */
    final String[] maps = {"Mapa Normal",
            "Mapa Satélite",
            "Mapa Terreno"};

    final int[] maps_v = {GoogleMap.MAP_TYPE_NORMAL,
            GoogleMap.MAP_TYPE_SATELLITE,
            GoogleMap.MAP_TYPE_TERRAIN};

    /**
     * Takes no arguments; the list is built from scratch in configUI each time the view is
     * created.
     */
    public static MyPanelFragment newInstance() {
        MyPanelFragment fragment = new MyPanelFragment();
        return fragment;
    }

    public MyPanelFragment() {
    }

    @Override
    public void configUI(View view) {
        setTitle(view, "Mi Panel");

        final ListView listView = (ListView) view.findViewById(R.id.mypanel_listView);
        final ArrayList<ListOption> items = new ArrayList<>();

        // Turns the saved map type into its label, e.g. MAP_TYPE_SATELLITE gives "Mapa Satélite";
        // any other value leaves title empty, so the map row shows a blank label until a type is
        // picked.
        int value = User.getMapType();
        String title = "";
        switch (value) {
            case GoogleMap.MAP_TYPE_NORMAL :
                title = maps[0];
                break;
            case GoogleMap.MAP_TYPE_SATELLITE :
                title = maps[1];
                break;
            case GoogleMap.MAP_TYPE_TERRAIN :
                title = maps[2];
                break;
        }

        // The first argument runs 0, 1, 3, 4, and so on, so from the third row on it no longer
        // equals the row's list position; the map dialog below finds its row by position, not by
        // this number.
        items.add(new ListOption(0L, "Mis Favoritos", 0) {
            @Override
            public void run() {
                // The activity starts only inside isUserOk, so whether and when it opens is
                // decided by Network.registerFirst; the same wrapper guards every row except the
                // map and settings rows.
                Network.registerFirst(getActivity(), new Network.NoUser() {
                    @Override
                    public void isUserOk() {
                        startActivity(new Intent(getActivity(), MyFavoritesActivity.class));
                    }
                });

            }
        });

        items.add(new ListOption(1L, "Mis Cotizaciones", 0) {
            @Override
            public void run() {
                Network.registerFirst(getActivity(), new Network.NoUser() {
                    @Override
                    public void isUserOk() {
                        startActivity(new Intent(getActivity(), MyCotizacionesActivity.class));
                    }
                });

            }
        });

        items.add(new ListOption(3L, "Mis Publicaciones", 0) {
            @Override
            public void run() {
                Network.registerFirst(getActivity(), new Network.NoUser() {
                    @Override
                    public void isUserOk() {
                        startActivity(new Intent(getActivity(), MyPublicationsActivity.class));
                    }
                });
            }
        });

        items.add(new ListOption(4L, "Mis Propiedades", 0) {
            @Override
            public void run() {
                Network.registerFirst(getActivity(), new Network.NoUser() {
                    @Override
                    public void isUserOk() {
                        Intent i = new Intent(getActivity(), ConversationsActivity.class);
                        // This row and the comments row open the same ConversationsActivity, told
                        // apart only by the myProperties extra (true here, false below).
                        i.putExtra("myProperties", true);
                        startActivity(i);
                    }
                });
            }
        });

        items.add(new ListOption(5L, "Comentarios a otras propiedades", 0) {
            @Override
            public void run() {
                Network.registerFirst(getActivity(), new Network.NoUser() {
                    @Override
                    public void isUserOk() {
                        Intent i = new Intent(getActivity(), ConversationsActivity.class);
                        i.putExtra("myProperties", false);
                        startActivity(i);                    }
                });
            }
        });
        // The row is the sixth one added, so it sits at index 5, which the dialog callback relies
        // on to rename it after a choice.
        items.add(new ListOption(6L, title, 0) {
            @Override
            public void run() {
                GenericAlertList.build(getActivity(), "Mapa", maps, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // the map option is the sixth entry of the list
                        items.get(5).title = maps[which];
                        // Saves the constant at the same index as the chosen label, e.g. which = 2
                        // stores MAP_TYPE_TERRAIN and the row reads "Mapa Terreno"; the adapter
                        // refresh then redraws the row from the edited items list.
                        User.saveMapType(maps_v[which]);
                        ((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
                        // NEW_TASK together with CLEAR_TASK removes every activity in the current
                        // task, this fragment's host included, and starts MainActivity as the new
                        // root.
                        Intent intent = new Intent(getActivity(),MainActivity.class);

                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                });
            }
        });

        // Opens settings directly, without the registerFirst check used by the account rows.
        items.add(new ListOption(7L, "Configuración", 0) {
            @Override
            public void run() {
                startActivity(new Intent(getActivity(), SettingsActivity.class));
            }
        });

        // Added last so the map option stays at index 5.
        items.add(new ListOption(8L, "Mis Valorizaciones", 0) {
            @Override
            public void run() {
                Network.registerFirst(getActivity(), new Network.NoUser() {
                    @Override
                    public void isUserOk() {
                        startActivity(new Intent(getActivity(), MyValuationsActivity.class));
                    }
                });
            }
        });

        items.add(new ListOption(9L, "Mis Zonas", 0) {
            @Override
            public void run() {
                Network.registerFirst(getActivity(), new Network.NoUser() {
                    @Override
                    public void isUserOk() {
                        startActivity(new Intent(getActivity(), MyZonesActivity.class));
                    }
                });
            }
        });


        // The adapter wraps the same items list that the map callback edits, which is why
        // notifyDataSetChanged there is enough to show the new title.
        listView.setAdapter(new OptionAdapter(getActivity(), items));
        listView.setOnItemClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's container adds the returned view itself;
        // configUI runs after inflation since it looks up the list inside rootView.
        View rootView = inflater.inflate(R.layout.fragment_my_panel, container, false);
        configUI(rootView);
        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The cast assumes the adapter returns the ListOption at that position; what a tap does is
        // decided entirely by that row's run().
        ListOption item = (ListOption)parent.getAdapter().getItem(position);
        item.run();
    }
}
