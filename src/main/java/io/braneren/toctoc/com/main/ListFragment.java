package io.braneren.toctoc.com.main;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import io.braneren.toctoc.com.BaseFragment;
import io.braneren.toctoc.com.R;
import io.braneren.toctoc.com.filter.GenericAlertList;
import io.braneren.toctoc.com.filter.ToctocAdapter;
import io.braneren.toctoc.com.models.PropiedadBase;
import io.braneren.toctoc.com.util.EmptyAdapter;
import io.braneren.toctoc.com.util.LoadingAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * List page. MapFragment pushes each search's results here through updateList; they show as
 * ToctocAdapter rows, sortable by the adapter's labels, and a tap opens the row's preview.
 */
public class ListFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * The labels ToctocAdapter.sortData knows, spelled exactly as its cases.
     */
    static final String[] SORT_LABELS = {"Precio Mayor a Menor",
            "Precio Menor a Mayor",
            "Superficie Mayor a Menor",
            "Supeficie Menor a Mayor",
            "Fecha de Publicación más nuevo a más antiguo",
            "Fecha de Publicación más antiguo a más nuevo",
            "fotos"};

    /**
     * The property behind each row, so a tap still finds it after sorting.
     */
    HashMap<ToctocAdapter.ToctocOption, PropiedadBase> propiedades = new HashMap<>();
    /**
     * The latest results' adapter, kept for a view created after they arrived.
     */
    BaseAdapter adapter;

    public ListFragment() {
    }

    @Override
    public void configUI(View view) {
        final ListView listView = (ListView) view.findViewById(R.id.list_listview);
        listView.setAdapter(adapter != null ? adapter : new LoadingAdapter(getActivity()));
        listView.setOnItemClickListener(this);

        view.findViewById(R.id.list_sort).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GenericAlertList.build(getActivity(), "Ordenar por", SORT_LABELS, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // While a search is loading the list holds no ToctocAdapter to sort.
                        ListAdapter shown = listView.getAdapter();
                        if (shown instanceof ToctocAdapter) {
                            ((ToctocAdapter) shown).sortData(SORT_LABELS[which]);
                        }
                    }
                });
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_list, container, false);
        configUI(rootView);
        return rootView;
    }

    /**
     * Shows the properties in the given order, or the empty row when there are none.
     */
    public void updateList(ArrayList<PropiedadBase> list) {
        propiedades.clear();
        ArrayList<ToctocAdapter.ToctocOption> options = new ArrayList<>();
        for (PropiedadBase p : list) {
            ToctocAdapter.ToctocOption option = new ToctocAdapter.ToctocOption(p.getID(), p.getIconID(),
                    p.getTitle(), p.getTypeOfProperty(), p.getPrice(), p.getImage(true), p.getBRId(),
                    p.getM2(), p.getPubDate(), p.getSubtitle(), p.getCantFotos());
            options.add(option);
            propiedades.put(option, p);
        }
        adapter = options.isEmpty() ? new EmptyAdapter(getActivity()) : new ToctocAdapter(getActivity(), options);

        if (getView() != null) {
            ((ListView) getView().findViewById(R.id.list_listview)).setAdapter(adapter);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only ToctocAdapter rows are enabled; the loading and empty rows take no taps.
        ((MainActivity) getActivity()).summonPreview(propiedades.get(parent.getAdapter().getItem(position)));
    }
}
