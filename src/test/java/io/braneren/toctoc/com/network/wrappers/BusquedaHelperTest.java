/*
 * Runs BusquedaHelper searches against the Loopback service over one fixed map rectangle and
 * reduces each answer to a sorted string that can be compared. A Filter (or null) and the eight
 * slider flags go into the helper, and the answer comes back through a Callback that stores it.
 * The test then waits on Loopback until the answer is there. The cases show which flags bring back
 * properties and which bring back statistics points, and how a property-type or price bound
 * removes entries.
 */
package io.braneren.toctoc.com.network.wrappers;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.braneren.toctoc.com.Loopback;
import io.braneren.toctoc.com.models.BuscarPropiedades;
import io.braneren.toctoc.com.network.Callback;

@RunWith(RobolectricTestRunner.class)
public class BusquedaHelperTest {

    @Before
    public void setUp() {
        Loopback.start();
    }

    @After
    public void tearDown() {
        Loopback.stop();
    }

    /** Flags in BusquedaHelper.Slider order: nuevo, usado, publicadas, arriendo, todas, amigos, últimas, oportunidades. */
    private static boolean[] flags(int... on) {
        boolean[] f = new boolean[8];
        // An index outside 0–7 throws ArrayIndexOutOfBoundsException, so callers must stay within
        // the eight slider positions.
        for (int k : on) f[k] = true;
        return f;
    }

    /** "Propiedad ids | point ids" found in the first map view (corners given NE then SW). */
    private static String search(BusquedaHelper.Filter filter, boolean[] flags) {
        // A one-element array lets the anonymous Callback store the answer, because a local
        // captured by it must be effectively final.
        final BuscarPropiedades[] r = new BuscarPropiedades[1];
        new BusquedaHelper(filter, flags).search(RuntimeEnvironment.getApplication(),
                -33.4116, -70.5892, -33.4416, -70.6292, new Callback(BuscarPropiedades.class) {
                    public void onSuccess(Object o) { r[0] = (BuscarPropiedades) o; }
                    // An error or a network failure becomes an AssertionError instead of a wait
                    // for a result that never comes.
                    public void onError(String e) { throw new AssertionError(e); }
                    public void onFailureNetwork(String e) { throw new AssertionError(e); }
                    public void onFinal() { }
                });
        Loopback.await(() -> r[0] != null);
        // Ids and points are sorted as strings, so the service's order does not matter. An empty
        // side becomes an empty string, which is why "1001 | " keeps its trailing space.
        return Arrays.stream(r[0].Propiedades).map(p -> String.valueOf(p.Id.intValue())).sorted().collect(Collectors.joining(","))
                + " | " + Arrays.stream(r[0].EstadisticasBienesRaices).map(b -> b.Id).sorted().collect(Collectors.joining(","));
    }

    @Test
    public void searchFindsEverythingInTheArea() {
        assertEquals("1001,1002,1003 | -33.4185:-70.6005,-33.4255:-70.611,-33.429:-70.603,-33.4345:-70.614",
                search(new BusquedaHelper.Filter(-1, -1, -1, -1, -1, -1, "Ambos", "UF"), flags(0, 1, 3, 4)));
    }

    @Test
    public void flagsAndFilterPickWhatIsSearched() {
        // With a null filter each single flag picks one kind: nuevo gives 1001, usado 1002 and
        // arriendo 1003.
        assertEquals("1001 | ", search(null, flags(0)));
        assertEquals("1002 | ", search(null, flags(1)));
        assertEquals("1003 | ", search(null, flags(3)));
        // Flag 2 (publicadas) gives points only and leaves out -33.429:-70.603, while flag 7
        // (oportunidades) returns all four points.
        assertEquals(" | -33.4185:-70.6005,-33.4255:-70.611,-33.4345:-70.614", search(null, flags(2)));
        assertEquals(" | -33.4185:-70.6005,-33.4255:-70.611,-33.429:-70.603,-33.4345:-70.614", search(null, flags(7)));
        // houses only: the new project (flats) drops out
        assertEquals("1002 | ", search(new BusquedaHelper.Filter(-1, -1, -1, -1, -1, -1, "Casa", "UF"), flags(0, 1)));
        // up to $ 1.000.000: the UF 12.500 house drops out, the UF 22 rent stays
        assertEquals("1003 | ", search(new BusquedaHelper.Filter(-1, 1000000, -1, -1, -1, -1, "Ambos", "PESOS"), flags(1, 3)));
    }
}
