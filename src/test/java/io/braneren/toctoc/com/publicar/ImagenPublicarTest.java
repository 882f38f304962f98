/*
 * Checks two small pieces of the publishing flow. An ImagenPublicar written with generate_string
 * and read back with restore_from_string must keep its image path, thumbnail path and caption,
 * with ExternalURL left null. Tapping "buscar" on PublicarActivity must record a tracker hit whose
 * event category is "acciones" and whose action is "usar_publicar".
 */
package io.braneren.toctoc.com.publicar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.Uri;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.braneren.toctoc.com.R;
import io.braneren.toctoc.com.TocTocApp;

@RunWith(RobolectricTestRunner.class)
public class ImagenPublicarTest {

    @Test
    public void stringRoundTripKeepsThePathsThePreviewReads() {
        ImagenPublicar imagen = new ImagenPublicar();
        imagen.setImg_publicacion(Uri.parse("/data/cache/foto_1.jpg"), Uri.parse("/data/cache/foto_1_s.jpg"));
        imagen.setImg_publicacion_texto("Fachada");

        ImagenPublicar back = new ImagenPublicar();
        back.restore_from_string(imagen.generate_string());
        assertEquals("/data/cache/foto_1.jpg", back.getImg_publicacion().toString());
        assertEquals("/data/cache/foto_1_s.jpg", back.getThubmnail().toString());
        assertEquals("Fachada", back.getImg_publicacion_texto());
        assertNull(back.ExternalURL);
    }

    @Test
    public void searchingTheAddressSendsTheUsarPublicarEvent() {
        PublicarActivity start = Robolectric.buildActivity(PublicarActivity.class).setup().get();
        // Counting the hits before the click fixes the index of the new hit, so hits recorded
        // during setup do not shift it.
        int before = TocTocApp.tracker.getHits().size();
        start.findViewById(R.id.buscar).performClick();

        Map<String, String> hit = TocTocApp.tracker.getHits().get(before);
        assertEquals("acciones", hit.get("&ec"));
        assertEquals("usar_publicar", hit.get("&ea"));
    }
}
