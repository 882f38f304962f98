/*
 * Drives favourites from end to end. A logged-in User loads its favourites; the heart on a Blanca
 * unit (501) adds one and the heart on a Verde property (1002) removes one; MyFavoritesActivity
 * lists the result. The heart icon switches at once, so each step waits on Loopback for the User's
 * own view of its favourites to change. The test also checks that a recycled list row drops the
 * unpublished styling.
 */
package io.braneren.toctoc.com.properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import io.braneren.toctoc.com.Loopback;
import io.braneren.toctoc.com.R;
import io.braneren.toctoc.com.filter.SortableAdapter;
import io.braneren.toctoc.com.models.PropiedadListada;
import io.braneren.toctoc.com.models.User;
import io.braneren.toctoc.com.mypanel.MyFavoritesActivity;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    @Before public void setUp() { Loopback.start(); }
    @After public void tearDown() { Loopback.stop(); }

    static int icon(ImageView v) {
        // Returns the resource id the drawable was created from, so the heart state can be
        // compared with R.drawable.button_fav (empty) or R.drawable.icon_fav (filled).
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    /** The addresses Mis Favoritos shows once ListarFavoritos has answered with count rows. */
    static Set<String> rows(ListView list, int count) {
        // Waiting for a SortableAdapter with exactly count rows skips any earlier adapter or
        // partial load, so the reads below see the finished list.
        Loopback.await(() -> list.getAdapter() instanceof SortableAdapter && list.getAdapter().getCount() == count);
        Set<String> shown = new HashSet<>();
        // Rows are built with a null convertView and collected into a set, so their order on
        // screen is not checked.
        for (int i = 0; i < count; i++)
            shown.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.lista_titulo)).getText().toString());
        return shown;
    }

    /** The heart adds a unit (Blanca) and removes a property (Verde); Mis Favoritos follows. */
    @Test
    public void heartTogglesFavouritesAndMisFavoritosListsThem() {
        User u = Loopback.login("demo@example.cl");
        u.fetchFavorites(RuntimeEnvironment.getApplication());
        // 503 is already a favourite on the service. Waiting for it makes sure fetchFavorites has
        // finished before any heart is touched.
        Loopback.await(() -> u.checkIfFavorite(503));

        ImageView heart = (ImageView) PropiedadBlancaActivityTest.blanca(PropiedadBlancaActivityTest.A, 501).get()
                .findViewById(R.id.button_fav);
        assertEquals(R.drawable.button_fav, icon(heart));
        heart.performClick();
        assertEquals(R.drawable.icon_fav, icon(heart));
        // The icon changes before the service answers, so the test waits until the User itself
        // reports 501 as a favourite.
        Loopback.await(() -> u.checkIfFavorite(501));

        ActivityController<MyFavoritesActivity> c = Robolectric.buildActivity(MyFavoritesActivity.class).setup();
        ListView list = (ListView) c.get().findViewById(R.id.panel_listview);
        assertEquals(new HashSet<>(Arrays.asList("Isidora Goyenechea 3100", "Nueva Providencia 1860, Depto 52",
                "Marchant Pereira 350")), rows(list, 3));
        // A row view recycled from an unpublished favourite shows a published one without the grey.
        ((PropiedadListada) list.getAdapter().getItem(0)).EstaPublicada = false;
        // Item 0's view, built after item 0 was marked unpublished, is passed as convertView for
        // item 1. The adapter must undo any background and scale type that view carried.
        View row = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list);
        ImageView image = (ImageView) row.findViewById(R.id.lista_image);
        assertNull(row.getBackground());
        assertNull(image.getBackground());
        assertEquals(ImageView.ScaleType.CENTER_CROP, image.getScaleType());

        Intent i = new Intent(RuntimeEnvironment.getApplication(), PropiedadVerdeActivity.class).putExtra("__PROPERTY_ID__", 1002);
        PropiedadVerdeActivity verde = Robolectric.buildActivity(PropiedadVerdeActivity.class, i).setup().get();
        heart = (ImageView) verde.findViewById(R.id.button_fav);
        // 1002 starts as a favourite, so its heart opens filled.
        assertEquals(R.drawable.icon_fav, icon(heart));
        heart.performClick();
        assertEquals(R.drawable.button_fav, icon(heart));
        Loopback.await(() -> !u.checkIfFavorite(1002));
        assertTrue(u.checkIfFavorite(501));

        // Pausing and resuming makes the screen reload. Isidora Goyenechea 3100 drops out with
        // 1002, while Marchant Pereira 350, added through 501, stays.
        c.pause().resume();
        Set<String> left = rows(list, 2);
        assertFalse(left.contains("Isidora Goyenechea 3100"));
        assertTrue(left.contains("Marchant Pereira 350"));
    }
}
