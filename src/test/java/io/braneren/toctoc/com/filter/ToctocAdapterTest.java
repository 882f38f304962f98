/*
 * Exercises ToctocAdapter without any server by building ToctocOption rows directly. sortData
 * takes the exact label shown in the sort menu, and the test reads the resulting row order back
 * through getItem as a string of single-digit ids. A second test checks that a row view passed
 * back to getView is rebound to its new item.
 */
package io.braneren.toctoc.com.filter;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import io.braneren.toctoc.com.R;

@RunWith(RobolectricTestRunner.class)
public class ToctocAdapterTest {

    private static ToctocAdapter.ToctocOption option(int id, String price, String m2, String date, String fotos) {
        // Only the id, price, area, date and photo text vary between rows. Each title is "t"
        // followed by the id.
        return new ToctocAdapter.ToctocOption(id, 0, "t" + id, "", price, null, null, m2, date, "", fotos);
    }

    /**
     * Concatenates the ids in adapter order, so rows 3, 1, 2 read as "312". This works because
     * every id in these tests is a single digit.
     */
    private static String order(ToctocAdapter adapter) {
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            ids.append(adapter.getItem(i).id);
        }
        return ids.toString();
    }

    @Test
    public void sortLabelsOrderRows() {
        ArrayList<ToctocAdapter.ToctocOption> rows = new ArrayList<>();
        rows.add(option(1, "UF 2", "120 M2", "2015-06-10", "5 fotos"));     // UF 2 = $ 50.000
        rows.add(option(2, "$ 30.000", "95 M2", "2016-01-02", "Sin fotos"));
        rows.add(option(3, "$ 650.000", "300 M2", "2014-12-31", "2 fotos"));
        ToctocAdapter adapter = new ToctocAdapter(RuntimeEnvironment.getApplication(), rows);

        // Each pair is a label and the order it gives. For price, UF 2 ranks between $ 650.000 and
        // $ 30.000. For area the order is 300, 120, 95 from largest. Dates from 2016 to 2014 give
        // newest first 213. Photo counts 5, 2 and none give 132. The unknown label "otra" leaves
        // the same order the photo sort produced.
        String[][] expected = {{"Precio Mayor a Menor", "312"}, {"Precio Menor a Mayor", "213"},
                {"Superficie Mayor a Menor", "312"}, {"Supeficie Menor a Mayor", "213"},
                {"Fecha de Publicación más nuevo a más antiguo", "213"},
                {"Fecha de Publicación más antiguo a más nuevo", "312"}, {"fotos", "132"}, {"otra", "132"}};
        for (String[] e : expected) {
            // Sorts accumulate on one adapter, so each label starts from the order the previous
            // one left.
            adapter.sortData(e[0]);
            assertEquals(e[0], e[1], order(adapter));
        }
        // A fresh adapter over the same list still lists 123, so sorting does not reorder the list
        // the adapter was built from.
        assertEquals("123", order(new ToctocAdapter(RuntimeEnvironment.getApplication(), rows)));

        // A row without a date cannot be sorted by date: the order stays and a toast says so.
        rows.add(option(4, "UF 1", "10 M2", null, "Sin fotos"));
        // A fresh adapter is used so the unchanged order can be checked as exactly 1234.
        adapter = new ToctocAdapter(RuntimeEnvironment.getApplication(), rows);
        adapter.sortData("Fecha de Publicación más nuevo a más antiguo");
        assertEquals("1234", order(adapter));
        assertEquals("No se puede ordenar", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRecycledRowShowsItsOwnPrice() {
        ArrayList<ToctocAdapter.ToctocOption> rows = new ArrayList<>();
        for (String price : new String[]{"UF 2", "UF 0"})
            rows.add(new ToctocAdapter.ToctocOption(1, R.drawable.icon_filtro_verde, "", "", price, null, null, "", "", "", "Sin fotos"));
        ToctocAdapter adapter = new ToctocAdapter(RuntimeEnvironment.getApplication(), rows);
        // The view built for position 0 is passed back as the convertView for position 1. Row 1's
        // price UF 0 must then show as empty text rather than keep row 0's price.
        View row = adapter.getView(1, adapter.getView(0, null, null), null);
        assertEquals("", ((TextView) row.findViewById(R.id.lista_precio)).getText().toString());
    }
}
