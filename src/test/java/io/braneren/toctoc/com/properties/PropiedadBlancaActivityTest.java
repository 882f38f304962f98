/*
 * Exercises the Blanca screens for existing units at three map points. A point with one unit
 * forwards straight to PropiedadBlancaActivity, while a point with several units lists them first
 * in PropiedadBlancaSelectActivity. The select and blanca helpers follow that path, and the
 * favourites test reuses blanca. Most tests log in through Loopback and act through buttons,
 * dialogs or the screen's public handlers called with a null View. They then wait on Loopback for
 * the result, and where state should persist they open a fresh Blanca for the same unit to confirm
 * it.
 */
package io.braneren.toctoc.com.properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.daimajia.slider.library.SliderLayout;
import com.google.gson.Gson;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.braneren.toctoc.com.Loopback;
import io.braneren.toctoc.com.R;
import io.braneren.toctoc.com.chat.ChatActivity;
import io.braneren.toctoc.com.filter.FilterActivity;
import io.braneren.toctoc.com.landing.LoginActivity;
import io.braneren.toctoc.com.main.MainActivity;
import io.braneren.toctoc.com.models.ComentariosBienesRaices.BienesRaicesC;
import io.braneren.toctoc.com.publicar.PublicarImagenesActivity;
import io.braneren.toctoc.com.settings.ContactUsActivity;

@RunWith(RobolectricTestRunner.class)
public class PropiedadBlancaActivityTest {

    /**
     * Points are "lat:lng" strings matching the point ids the search returns. A holds unit 501, B
     * holds units 502, 503 and 504, and C holds unit 510.
     */
    static final String A = "-33.429:-70.603", B = "-33.4255:-70.611", C = "-33.4185:-70.6005";

    @Before public void setUp() { Loopback.start(); }
    @After public void tearDown() { Loopback.stop(); }

    /** Starts PropiedadBlancaSelectActivity for a point and waits for its list or its forward. */
    static PropiedadBlancaSelectActivity select(String point) {
        // The point string travels under BR_ID. The forwarded intent uses the same key but carries
        // the unit id as an int.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PropiedadBlancaSelectActivity.class)
                .putExtra(PropiedadBlancaSelectActivity.BR_ID, point);
        PropiedadBlancaSelectActivity s = Robolectric.buildActivity(PropiedadBlancaSelectActivity.class, i).setup().get();
        ListView list = (ListView) s.findViewById(R.id.bienraizselect_listview);
        // Either outcome ends the wait: a single-unit point finishes the select screen after
        // forwarding, and a multi-unit point sets the list adapter.
        Loopback.await(() -> s.isFinishing() || list.getAdapter() != null);
        return s;
    }

    /** The Blanca screen of unit id at point, reached as the user does (the pick when listed). */
    static ActivityController<PropiedadBlancaActivity> blanca(String point, int id) {
        PropiedadBlancaSelectActivity s = select(point);
        ListView list = (ListView) s.findViewById(R.id.bienraizselect_listview);
        ListAdapter ad = list.getAdapter();
        // When the select screen forwarded by itself, the adapter is null and nothing is clicked.
        // Otherwise the row whose IdBienRaiz equals id is clicked, with its position passed as the
        // row id.
        for (int p = 0; ad != null && p < ad.getCount(); p++)
            if (((BienesRaicesC) ad.getItem(p)).IdBienRaiz == id)
                list.performItemClick(ad.getView(p, null, list), p, p);
        // Callers must ask only for a unit that exists at point; otherwise no activity is started
        // and next is null.
        Intent next = shadowOf(s).getNextStartedActivity();
        assertEquals(PropiedadBlancaActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(id, next.getIntExtra(PropiedadBlancaSelectActivity.BR_ID, 0));
        // setup() runs create, start and resume, so the returned controller already shows the
        // loaded unit.
        return Robolectric.buildActivity(PropiedadBlancaActivity.class, next).setup();
    }

    static int shown(Activity a, int id) {
        // Returns View.VISIBLE, INVISIBLE or GONE, which the assertions compare directly.
        return a.findViewById(id).getVisibility();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static Intent started(Activity a, Class<?> screen) {
        // getNextStartedActivity removes the intent from the queue, so each started intent can be
        // checked only once. The tests use peekNextStartedActivity while they wait.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /** One unit opens Blanca at once; its price is for users only (the button asks to log in first). */
    @Test
    public void singleUnitOpensBlancaWithPriceForUsersOnly() {
        ActivityController<PropiedadBlancaActivity> c = blanca(A, 501);
        PropiedadBlancaActivity b = c.get();
        // A unit's detail text includes its "Rol:" line.
        assertEquals("Marchant Pereira 350", text(b, R.id.textpropiedad_title));
        assertTrue(text(b, R.id.textpropiedad_detalle).contains("Rol:"));
        // For a guest the price is hidden and only the button that asks for log-in is shown.
        assertEquals(View.GONE, shown(b, R.id.textpropiedad_precio));
        b.findViewById(R.id.textpropiedad_precio_btn).performClick();
        assertTrue(started(b, LoginActivity.class).getBooleanExtra("justFinish", false));

        Loopback.login("demo@example.cl");
        // The screen is not rebuilt. Pausing and resuming it is what makes it notice the stored
        // user and swap the button for the price.
        c.pause().resume();
        assertEquals(View.VISIBLE, shown(b, R.id.textpropiedad_precio));
        assertEquals(View.GONE, shown(b, R.id.textpropiedad_precio_btn));
        assertEquals("UF 8.200", text(b, R.id.textpropiedad_precio));
    }

    /** A point with several units lists them, rent (op 10) first, with their icons; a pick opens that unit. */
    @Test
    public void severalUnitsAreListedWithIconsAndAPickOpensIt() {
        PropiedadBlancaSelectActivity s = select(B);
        ListView list = (ListView) s.findViewById(R.id.bienraizselect_listview);
        // B lists three units. Row 0, the rent unit, gets the yellow flat marker and row 2 gets
        // the white one.
        assertEquals(3, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Nueva Providencia 1860, Depto 52", ((TextView) row.findViewById(R.id.text)).getText().toString());
        ImageView icon = row.findViewById(R.id.type_icon);
        assertEquals(R.drawable.marker_depa_amarillo, shadowOf(icon.getDrawable()).getCreatedFromResId());
        icon = list.getAdapter().getView(2, null, list).findViewById(R.id.type_icon);
        assertEquals(R.drawable.marker_depa_blanco, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // 503 is the rent unit, so its screen shows "Arriendo" and a price in pesos.
        PropiedadBlancaActivity b = blanca(B, 503).get();
        assertEquals("Arriendo", text(b, R.id.title_blanca));
        assertEquals("$ 650.000", text(b, R.id.textpropiedad_precio));
    }

    /** Claim ownership (RegistrarYoVivoAqui) and give it up (SoyPropietario false). */
    @Test
    public void claimAndReleaseOwnership() {
        Loopback.login("demo@example.cl");
        PropiedadBlancaActivity b = blanca(A, 501).get();
        // Claiming needs a confirmation in the dialog. The buttons swap only later, so the test
        // waits for nosoypropietario to appear.
        b.findViewById(R.id.soypropietario).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_aceptar).performClick();
        Loopback.await(() -> shown(b, R.id.nosoypropietario) == View.VISIBLE);
        assertEquals(View.GONE, shown(b, R.id.soypropietario));
        // A new Blanca for 501 shows the same state, which proves the claim was kept by the
        // service and not only on this screen.
        assertEquals(View.VISIBLE, shown(blanca(A, 501).get(), R.id.nosoypropietario));

        b.findViewById(R.id.nosoypropietario).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // Releasing also goes through a confirm dialog, which is held in d before its button is
        // clicked.
        d.findViewById(R.id.btn_aceptar).performClick();
        Loopback.await(() -> shown(b, R.id.soypropietario) == View.VISIBLE);
        assertEquals("Ya no eres propietario", ShadowToast.getTextOfLatestToast());
        // A fresh screen for 501 offers claiming again, so the release reached the service.
        assertEquals(View.VISIBLE, shown(blanca(A, 501).get(), R.id.soypropietario));

        // Giving up a unit one does not own is refused by the service; the screen keeps its state.
        b.noSoyPropietario(null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_aceptar).performClick();
        Loopback.await(() -> "No figuras como propietario de esta propiedad".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, shown(b, R.id.soypropietario));
    }

    /** The owner unpublishes an op 8 unit; MainActivity restarts and the unit is op 6 again. */
    @Test
    public void ownerUnpublishes() {
        Loopback.login("demo@example.cl");
        PropiedadBlancaActivity b = blanca(C, 510).get();
        assertEquals("Venta Usado", text(b, R.id.title_blanca));
        b.findViewById(R.id.despublicar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_despublicar).performClick();
        // peek leaves the intent in the queue, so started() below can still take it and check its
        // class.
        Loopback.await(() -> shadowOf(b).peekNextStartedActivity() != null);
        Intent main = started(b, MainActivity.class);
        // Masking with FLAG_ACTIVITY_CLEAR_TASK checks only that bit, so any other flags on the
        // intent do not matter.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);

        PropiedadBlancaActivity again = blanca(C, 510).get();
        // The reopened unit's all_data extra holds the unit as JSON. Its IdTipoOperacion is back
        // to 6, so unpublishing is hidden and publishing is offered.
        assertEquals(6, (int) new Gson().fromJson(again.getIntent().getStringExtra("all_data"), BienesRaicesC.class).IdTipoOperacion);
        assertEquals(View.GONE, shown(again, R.id.despublicar));
        assertEquals(View.VISIBLE, shown(again, R.id.publicarmipropiedad));
    }

    /** A message about the unit opens its chat; an empty one is refused by the service. */
    @Test
    public void writeMessageOpensChat() {
        Loopback.login("demo@example.cl");
        PropiedadBlancaActivity b = blanca(A, 501).get();
        b.escribircorreo(null);
        // The send with an empty text is checked through its toast, and no chat is started.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_send).performClick();
        Loopback.await(() -> "Escribe un mensaje".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(b).getNextStartedActivity());

        b.escribircorreo(null);
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.edit_send)).setText("¿Está disponible?");
        d.findViewById(R.id.btn_send).performClick();
        // Same pattern as before: wait without consuming the intent, then take it and assert its
        // class.
        Loopback.await(() -> shadowOf(b).peekNextStartedActivity() != null);
        // The chat intent carries the conversation as a string in the "chat" extra, which must
        // include the sent text.
        assertTrue(started(b, ChatActivity.class).getStringExtra("chat").contains("¿Está disponible?"));
    }

    /** Correct data (ContactUsActivity source 2, idBR) and upload a photo that then shows among the unit's slides. */
    @Test
    public void correctDataAndUploadPhoto() throws Exception {
        Loopback.login("demo@example.cl");
        PropiedadBlancaActivity b = blanca(A, 501).get();
        b.corregirinfo(null);
        Intent i = started(b, ContactUsActivity.class);
        assertEquals(2, i.getIntExtra("source", 0));
        assertEquals(501, i.getIntExtra("idBR", 0));
        b.subirfoto(null);
        Intent subir = started(b, PublicarImagenesActivity.class);
        assertEquals("propiedad foto", subir.getStringExtra("source"));

        // The photo screen is built from the intent that subirfoto produced, so it keeps the
        // "propiedad foto" source.
        PublicarImagenesActivity fotos = Robolectric.buildActivity(PublicarImagenesActivity.class, subir).setup().get();
        File jpeg = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        // A small 8×8 JPEG is written to the app's cache dir, so there is a real file for the
        // picker result below.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        fotos.agregarFoto(null);
        // agregarFoto started a picker. receiveResult answers it with RESULT_OK and the file's
        // Uri, as if the user had chosen that file.
        shadowOf(fotos).receiveResult(shadowOf(fotos).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg)));
        fotos.clickContinue(null);
        // The test waits for the photo screen to finish after Continue before it checks the toast.
        Loopback.await(fotos::isFinishing);
        assertEquals("Fotos enviadas", ShadowToast.getTextOfLatestToast());

        PropiedadBlancaActivity again = blanca(A, 501).get();
        assertEquals(View.VISIBLE, shown(again, R.id.slider_blanca));
        // The unit's current slide must come from the Loopback server's /img/ path, which shows
        // that the uploaded photo is served back with the unit.
        String url = ((SliderLayout) again.findViewById(R.id.slider)).getCurrentSlider().getUrl();
        assertTrue(url, url.startsWith(Loopback.server.baseUrl() + "/img/"));
    }

    /** Only an owner of an op 6 unit goes on to publish it (FilterActivity t_publish with the unit). */
    @Test
    public void publishIsForOwners() {
        Loopback.login("demo@example.cl");
        PropiedadBlancaActivity other = blanca(B, 504).get();
        // 504 does not belong to the user, so the click only shows a toast and starts nothing.
        other.findViewById(R.id.publicarmipropiedad).performClick();
        assertEquals("Debes ser el propietario para publicar esta propiedad", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(other).getNextStartedActivity());

        PropiedadBlancaActivity mine = blanca(B, 502).get();
        // The visible nosoypropietario button confirms that the user owns 502 before publishing is
        // tried.
        assertEquals(View.VISIBLE, shown(mine, R.id.nosoypropietario));
        mine.findViewById(R.id.publicarmipropiedad).performClick();
        Intent f = started(mine, FilterActivity.class);
        assertEquals(FilterActivity.TYPE_PUBLISH, f.getStringExtra("TYPE"));
        // The SELECTED extra carries the unit as BienesRaicesC JSON, and its IdBienRaiz is read
        // back from it.
        assertEquals(502, (int) new Gson().fromJson(f.getStringExtra("SELECTED"), BienesRaicesC.class).IdBienRaiz);
    }

    /** An op 10 unit shows its contact rows; the contact screen sends a message and opens the chat. */
    @Test
    public void contactScreenSendsMessage() {
        Loopback.login("demo@example.cl");
        PropiedadBlancaActivity b = blanca(B, 503).get();
        // For this op 10 unit the bottom bar is hidden, and contacting goes through the contacto1
        // row.
        assertEquals(View.GONE, shown(b, R.id.bottombar));
        b.findViewById(R.id.contacto1).performClick();
        PropiedadBlancaContactoActivity c = Robolectric.buildActivity(PropiedadBlancaContactoActivity.class,
                started(b, PropiedadBlancaContactoActivity.class)).setup().get();
        assertEquals("Depto luminoso en Nueva Providencia", text(c, R.id.textpropiedad_title));
        assertTrue(text(c, R.id.textpropiedad_detalle).contains("Ana"));
        ((EditText) c.findViewById(R.id.edit_send)).setText("Me interesa el arriendo");
        // On the contact screen, escribircorreo sends the text typed into edit_send, and no dialog
        // is involved before the chat starts.
        c.escribircorreo(null);
        Loopback.await(() -> shadowOf(c).peekNextStartedActivity() != null);
        assertTrue(started(c, ChatActivity.class).getStringExtra("chat").contains("Me interesa el arriendo"));
    }
}
