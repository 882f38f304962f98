/*
 * Shows the "what do you want to do" menu as a list of actions. Each ListOption carries its own
 * run(), and onItemClick runs the one at the clicked position. The profile and contact options go
 * through Network.registerFirst, and their screen starts only from the isUserOk callback. The two
 * search options first switch the host MainActivity's pager to page 0, and several options cast
 * the activity to MainActivity.
 */
package io.braneren.toctoc.com.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import io.braneren.toctoc.com.BaseFragment;
import io.braneren.toctoc.com.R;
import io.braneren.toctoc.com.filter.FilterActivity;
import io.braneren.toctoc.com.models.ListOption;
import io.braneren.toctoc.com.models.OptionAdapter;
import io.braneren.toctoc.com.network.Network;
import io.braneren.toctoc.com.publicar.PublicarActivity;
import io.braneren.toctoc.com.settings.ContactUsActivity;
import io.braneren.toctoc.com.settings.FAQActivity;
import io.braneren.toctoc.com.settings.ProfileActivity;

import java.util.ArrayList;
import java.util.Arrays;

public class QueHacerFragment extends BaseFragment implements AdapterView.OnItemClickListener {


	/**
	 * Returns a new instance of this fragment.
	 */
	public static QueHacerFragment newInstance() {
		QueHacerFragment fragment = new QueHacerFragment();
		return fragment;
	}
	
	public QueHacerFragment() {
	}

    @Override
    public void configUI(View view) {
        setToolbar(view, "¿Qué Quiero Hacer?", false);

        // The first argument of each ListOption is its id; 2 is not used. The order of this array,
        // not the ids, decides the order of the rows.
        ListOption[] quehacers = {
                new ListOption(0L, "Buscar Propiedades", R.drawable.icon_quehacer_buscar) {
                    @Override
                    public void run() {
                        ((MainActivity)getActivity()).pager.setCurrentItem(0);
                        ((MainActivity)getActivity()).onClickSearch(null);
                    }
                },
                new ListOption(1L, "Busqueda Avanzada", R.drawable.icon_quehacer_filtro) {
                    @Override
                    public void run() {
                        ((MainActivity)getActivity()).pager.setCurrentItem(0);
                        // Opens the filter screen with three fixed string arguments, after the
                        // pager has been moved to page 0.
                        FilterActivity.StartFilterActivity(getActivity(), "t_qhacer", "s_all", "n_result");
                    }
                },
                new ListOption(3L, "Publicar", 0) {
                    @Override
                    public void run() {
                        startActivity(new Intent(getActivity(), PublicarActivity.class));
                    }
                },
                new ListOption(4L, "Ir a Mi Perfil", 0) {
                    @Override
                    public void run() {
                        // The profile screen opens only once registerFirst calls isUserOk, so it
                        // is never reached without going through that check.
                        Network.registerFirst(getActivity(), new Network.NoUser() {
                            @Override
                            public void isUserOk() {
                                startActivity(new Intent(getActivity(), ProfileActivity.class));
                            }
                        });
                    }
                },
		        new ListOption(5L, "Contáctanos", 0) {
                    @Override
                    public void run() {
                        Network.registerFirst(getActivity(), new Network.NoUser() {
                            @Override
                            public void isUserOk() {
                                Intent intent = new Intent(getActivity(), ContactUsActivity.class);
                                // The "source" extra tells ContactUsActivity which entry point
                                // opened it: 1 here and 3 for the "No Encuentro mi Casa" option.
                                intent.putExtra("source", 1);

                                startActivity(intent);
                            }
                        });
                    }
                },
                new ListOption(6L, "No Encuentro mi Casa", 0) {
                    @Override
                    public void run() {
                        Network.registerFirst(getActivity(), new Network.NoUser() {
                            @Override
                            public void isUserOk() {
                                Intent contactIntent = new Intent(getActivity(), ContactUsActivity.class);
                                // Sends this option's fixed message text together with the contact
                                // request.
                                contactIntent.putExtra("message", "No encuentro mi casa");
                                contactIntent.putExtra("source", 3);
                                startActivity(contactIntent);
                            }
                        });
                    }
                },
                new ListOption(7L, "Compartir Aplicación", 0) {
                    @Override
                    public void run() {
                        ((MainActivity)getActivity()).shareApp();
                    }
                },
                new ListOption(8L, "Preguntas Frecuentes", 0) {
                    @Override
                    public void run() {
                        startActivity(new Intent(getActivity(), FAQActivity.class));
                    }
                }
        };

        ListView listView = (ListView) view.findViewById(R.id.quehacer_listView);
        // The array is copied into an ArrayList in the same order. onItemClick relies on that
        // order when it fetches an item by position.
        listView.setAdapter(new OptionAdapter(getActivity(), new ArrayList<ListOption>(Arrays.asList(quehacers))));
        listView.setOnItemClickListener(this);
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_que_hacer, container, false);

		this.configUI(rootView);
		return rootView;
	}

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The option is fetched by row position rather than by id, so the ids in ListOption don't
        // decide which action runs.
        ListOption listItem = (ListOption) parent.getAdapter().getItem(position);
        listItem.run();
    }

}
