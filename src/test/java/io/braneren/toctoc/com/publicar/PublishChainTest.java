/*
 * Walks the publish chain end to end under Robolectric against Loopback. PublicarActivity picks
 * type, region and comuna from list dialogs, PublicarBuscarDireccionActivity lists the units found
 * at the address, and FilterActivity sets operation and price. The specific-data, photo and
 * preview screens follow, each built by hand from the intent the previous one started. Failing
 * steps are produced by pointing the "ws.base" and "geocoding.base" system properties at
 * Loopback's "/caido" path or at a local gate server. Toasts, the latest dialog and the next
 * started intent are how each step is checked.
 */
package io.braneren.toctoc.com.publicar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.braneren.toctoc.com.Loopback;
import io.braneren.toctoc.com.R;
import io.braneren.toctoc.com.filter.FilterActivity;
import io.braneren.toctoc.com.filter.SortableAdapter;
import io.braneren.toctoc.com.landing.LoginActivity;
import io.braneren.toctoc.com.main.MainActivity;
import io.braneren.toctoc.com.models.BienRaiz;
import io.braneren.toctoc.com.models.BuscarPropiedades;
import io.braneren.toctoc.com.models.FiltroBusqueda;
import io.braneren.toctoc.com.models.PropiedadListada;
import io.braneren.toctoc.com.mypanel.MyPublicationsActivity;
import io.braneren.toctoc.com.network.Callback;
import io.braneren.toctoc.com.network.Network;
import io.braneren.toctoc.com.util.EmptyAdapter;
import io.braneren.toctoc.com.util.LoadingAdapter;

@RunWith(RobolectricTestRunner.class)
public class PublishChainTest {

    @Before
    public void setUp() {
        Loopback.start();
    }

    @After
    public void tearDown() {
        Loopback.stop();
    }

    /** Waits for a list dialog (GenericAlertList) and taps its item. */
    private static void pick(int item) {
        // ProgressDialog is a subclass of AlertDialog, so without the instanceof check a showing
        // progress dialog would satisfy the wait and clickOnItem would act on it instead of the
        // list.
        Loopback.await(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && !(d instanceof ProgressDialog);
        });
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    /**
     * Takes the next started intent, checks that it targets cls and builds that activity through
     * setup(). The intent is consumed, so a second call on the same screen looks at the following
     * one.
     */
    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    /** Geocoded address → units of the nearest point → filter → details → photos → preview. */
    private static PublicarPreviewActivity toPreview(String precioVenta) throws Exception {
        PublicarActivity start = Robolectric.buildActivity(PublicarActivity.class).setup().get();
        start.findViewById(R.id.openCasaDpto).performClick();
        // The second entry is chosen as the property type; the first region and the first comuna
        // are taken next, and that comuna must read "Providencia".
        pick(1);
        start.findViewById(R.id.openRegion).performClick();
        pick(0);
        start.findViewById(R.id.openComuna).performClick();
        pick(0);
        assertEquals("Providencia", ((TextView) start.findViewById(R.id.openComuna)).getText().toString());
        ((EditText) start.findViewById(R.id.pub_calle)).setText("Nueva Providencia");
        ((EditText) start.findViewById(R.id.pub_num)).setText("1860");
        start.findViewById(R.id.buscar).performClick();

        PublicarBuscarDireccionActivity search = next(start, PublicarBuscarDireccionActivity.class);
        ListView units = (ListView) search.findViewById(R.id.listView);
        // A LoadingAdapter means the unit lookup is still running; any other adapter means it has
        // ended.
        Loopback.await(() -> units.getAdapter() != null && !(units.getAdapter() instanceof LoadingAdapter));
        assertEquals(2, units.getAdapter().getCount()); // 502 and 504; 503 is for rent
        TextView title = (TextView) units.getAdapter().getView(1, null, units).findViewById(R.id.title_search);
        assertEquals("Nueva Providencia 1860, Depto 73", title.getText().toString());
        // Clicks position 1, the "Depto 73" unit whose row title was checked just above.
        units.performItemClick(null, 1, 1);

        FilterActivity filter = next(search, FilterActivity.class);
        filter.findViewById(R.id.buttonFilter).performClick();
        // The first tap is refused with the toast and starts nothing, because more than one
        // operation is selected. Turning switch_arriedo off leaves only the sale operation.
        assertEquals("Debes seleccionar sólo un tipo de operación", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(filter).getNextStartedActivity());
        ((Switch) filter.findViewById(R.id.switch_arriedo)).setChecked(false);
        ((EditText) filter.findViewById(R.id.precio_venta)).setText(precioVenta);
        filter.findViewById(R.id.buttonFilter).performClick();

        PublicarDatosEspecificosActivity datos = next(filter, PublicarDatosEspecificosActivity.class);
        assertEquals("Nueva Providencia 1860, Depto 73", ((TextView) datos.findViewById(R.id.pub_titulo)).getText().toString());
        ((EditText) datos.findViewById(R.id.pub_descripcion)).setText("Luminoso");
        // The click handler is called directly with a null View, which works only while the
        // handler does not use its argument.
        datos.clickContinue(null);

        PublicarImagenesActivity fotos = next(datos, PublicarImagenesActivity.class);
        // A real 8x8 JPEG is written to the app cache so that the Uri handed back as the pick
        // result points to a decodable file.
        File jpeg = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        // Each round calls agregarFoto, checks that it asks for ACTION_GET_CONTENT and feeds back
        // RESULT_OK with the file Uri. After two rounds the grid holds two copies of the same
        // picture.
        for (int k = 0; k < 2; k++) {
            fotos.agregarFoto(null);
            Intent pickIntent = shadowOf(fotos).getNextStartedActivity();
            assertEquals(Intent.ACTION_GET_CONTENT, pickIntent.getAction());
            shadowOf(fotos).receiveResult(pickIntent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg)));
        }
        GridView grid = (GridView) fotos.findViewById(R.id.listView);
        assertEquals(2, grid.getAdapter().getCount());
        // Tapping close on the second cell removes it, so only one path reaches the preview's
        // "__IMG_LIST__" extra.
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.close).performClick();
        assertEquals(1, grid.getAdapter().getCount());
        fotos.clickContinue(null);

        PublicarPreviewActivity preview = next(fotos, PublicarPreviewActivity.class);
        assertEquals(1, preview.getIntent().getStringArrayExtra("__IMG_LIST__").length);
        // The preview reads "Venta: " because arriendo was switched off. The price appears as the
        // raw typed string, "5200", while the panel below formats the same value as "UF 5.200".
        assertEquals("Venta: ", ((TextView) preview.findViewById(R.id.arriendoVenta)).getText().toString());
        assertEquals(precioVenta, ((TextView) preview.findViewById(R.id.precio)).getText().toString());
        assertEquals("Luminoso", ((TextView) preview.findViewById(R.id.descripcion)).getText().toString());
        return preview;
    }

    private static BienRaiz pointB() {
        // A one-element array lets the anonymous callback hand its result back to the waiting
        // test.
        final BuscarPropiedades[] r = new BuscarPropiedades[1];
        // The search box spans latitudes -33.425 to -33.426 and longitudes -70.6105 to -70.6115.
        // It contains point -33.4255/-70.6110, the coordinates the last test gives for Nueva
        // Providencia 1860, and exactly one property must fall inside.
        Network.BusquedaPropiedades(RuntimeEnvironment.getApplication(), null, -33.425, -70.6105, -33.426, -70.6115,
                new Callback<BuscarPropiedades>(BuscarPropiedades.class) {
                    public void onSuccess(BuscarPropiedades o) { r[0] = o; }
                    // The error callbacks do nothing, so a failed search leaves r[0] null and the
                    // await condition below unmet.
                    public void onError(String e) { }
                    public void onFailureNetwork(String e) { }
                    public void onFinal() { }
                });
        Loopback.await(() -> r[0] != null);
        assertEquals(1, r[0].EstadisticasBienesRaices.length);
        return r[0].EstadisticasBienesRaices[0];
    }

    @Test
    public void publishesAUnitForSaleWithAPhoto() throws Exception {
        Loopback.login("demo@example.cl");
        // Point B is counted as "Arriendo" before publishing and as "Venta" afterwards, so the
        // published sale shows up in that building's statistics.
        assertEquals("Arriendo", pointB().TO);
        PublicarPreviewActivity preview = toPreview("5200");

        // The service fails once the draft is sent; the same screen then publishes on a second tap.
        preview.clickContinue(null);
        System.setProperty("ws.base", Loopback.server.baseUrl() + "/caido");
        // The wait is on the dialog closing, and only then is the failure toast read. ws.base is
        // restored before the second tap on the same preview.
        Loopback.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Error de red", ShadowToast.getTextOfLatestToast());
        System.setProperty("ws.base", Loopback.server.baseUrl());

        preview.clickContinue(null);
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity on the next
        // line can still read it.
        Loopback.await(() -> shadowOf(preview).peekNextStartedActivity() != null);
        Intent main = shadowOf(preview).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("Has publicado exitosamente", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        MyPublicationsActivity panel = Robolectric.buildActivity(MyPublicationsActivity.class).setup().get();
        ListView rows = (ListView) panel.findViewById(R.id.panel_listview);
        // The panel is read only once its list holds a SortableAdapter.
        Loopback.await(() -> rows.getAdapter() instanceof SortableAdapter);
        boolean shown = false;
        // The new publication is found by its address rather than by position, and its row must
        // show the "5200" typed as "UF 5.200" with a main image under /img/.
        for (int k = 0; k < rows.getAdapter().getCount(); k++) {
            android.view.View row = rows.getAdapter().getView(k, null, rows);
            String dir = ((TextView) row.findViewById(R.id.lista_titulo)).getText().toString();
            if (dir.equals("Nueva Providencia 1860, Depto 73")) {
                shown = true;
                assertEquals("UF 5.200", ((TextView) row.findViewById(R.id.lista_precio)).getText().toString());
                assertTrue(((PropiedadListada) rows.getAdapter().getItem(k)).ImagenPrincipal.contains("/img/"));
            }
        }
        assertTrue(shown);
        assertEquals("Venta", pointB().TO);
    }

    @Test
    public void anAddressThatIsNoHouseFindsNothing() {
        // Both "Callao" without a number and "xyz" must end with the same toast, the dialog closed
        // and no next screen.
        for (String calle : new String[] {"Callao", "xyz"}) {
            Intent i = new Intent().putExtra(PublicarFragment.PUBLICAR_CALLE, calle).putExtra(PublicarFragment.PUBLICAR_NUMERO, "")
                    .putExtra(PublicarFragment.PUBLICAR_COMUNA, "");
            // Clearing the toasts first makes the wait see this round's toast rather than the
            // previous round's.
            ShadowToast.reset();
            PublicarBuscarDireccionActivity search = Robolectric.buildActivity(PublicarBuscarDireccionActivity.class, i).setup().get();
            Loopback.await(() -> ShadowToast.getLatestToast() != null);
            assertEquals("No se encontraron propiedades", ShadowToast.getTextOfLatestToast());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertNull(shadowOf(search).getNextStartedActivity());
        }
    }

    /** A failed geocoding, property search or unit lookup says so, and no "Cargando..." is left. */
    @Test
    public void aFailedStepOfTheAddressSearchSaysSo() throws Exception {
        String base = Loopback.server.baseUrl(), down = base + "/caido";
        // Passes the property search on to the service and refuses the rest.
        HttpServer gate = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        gate.createContext("/", ex -> {
            byte[] body = new byte[0];
            // Only /BusquedaPropiedades is forwarded to the working base with the same content
            // type and body. Any other path, or an empty forwarded answer, gets a 404 with no
            // body, so the unit lookup that follows the property search fails.
            if (ex.getRequestURI().getPath().equals("/BusquedaPropiedades")) {
                HttpURLConnection c = (HttpURLConnection) new URL(base + "/BusquedaPropiedades").openConnection();
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", ex.getRequestHeaders().getFirst("Content-Type"));
                c.getOutputStream().write(ex.getRequestBody().readAllBytes());
                body = c.getInputStream().readAllBytes();
            }
            ex.sendResponseHeaders(body.length > 0 ? 200 : 404, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        gate.start();
        Intent i = new Intent().putExtra(PublicarFragment.PUBLICAR_CALLE, "Nueva Providencia")
                .putExtra(PublicarFragment.PUBLICAR_NUMERO, "1860").putExtra(PublicarFragment.PUBLICAR_COMUNA, "Providencia");
        // Each pair is {geocoding.base, ws.base}. In the first pair geocoding fails, in the second
        // the property search fails, and in the third the gate passes the search and refuses the
        // unit lookup.
        String[][] bases = {{down, base}, {base, down}, {base, "http://127.0.0.1:" + gate.getAddress().getPort()}};
        for (String[] b : bases) {
            System.setProperty("geocoding.base", b[0]);
            System.setProperty("ws.base", b[1]);
            ShadowToast.reset();
            PublicarBuscarDireccionActivity search = Robolectric.buildActivity(PublicarBuscarDireccionActivity.class, i).setup().get();
            ListView units = (ListView) search.findViewById(R.id.listView);
            Loopback.await(() -> ShadowToast.getLatestToast() != null);
            assertEquals("Error de red", ShadowToast.getTextOfLatestToast());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            // When geocoding itself failed, the adapter is not checked. Otherwise the list must
            // hold exactly an EmptyAdapter, with the class compared directly, so a LoadingAdapter
            // or any subclass fails the check.
            assertTrue(b[0].equals(down) || units.getAdapter().getClass() == EmptyAdapter.class);
        }
        gate.stop(0);
    }

    @Test
    public void previewAsksToLogInAndRefusesADraftWithoutPrice() {
        FiltroBusqueda f = new FiltroBusqueda();  // PrecioVenta stays "0": the price was forgotten
        f.setUsadoEnVenta(true);
        f.setArriendo(false);
        f.IdMoneda = 2;
        f.IdTipoPropiedad = 2;
        f.CantidadBanosDesde = 2;
        f.CantidadDormitoriosDesde = 3;
        Bundle datos = new Bundle();
        datos.putString(PublicarDatosEspecificosActivity.PUB_SPECIFIC_TITULO, "Depto 73");
        // The intent carries what the earlier screens pass on: the filter as Gson JSON, the
        // specific-data bundle with only a title, an empty image list, and the chosen unit as a
        // JSON-like string with single quotes.
        Intent i = new Intent().putExtra("PUBLISH_FILTER_KEY", new Gson().toJson(f))
                .putExtra(PublicarDatosEspecificosActivity.PUB_SPECIFIC_BUNDLE, datos).putExtra("__IMG_LIST__", new String[0])
                .putExtra("SELECTED", "{IdBienRaiz:504,IdComuna:44,DireccionCalle:'Nueva Providencia',DireccionNumero:'1860',"
                        + "Latitud:'-33.4255',Longitud:'-70.6110'}");

        PublicarPreviewActivity anonymous = Robolectric.buildActivity(PublicarPreviewActivity.class, i).setup().get();
        // Without a user, the tap opens LoginActivity with justFinish set to true and shows no
        // dialog at all.
        anonymous.clickContinue(null);
        Intent login = shadowOf(anonymous).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("justFinish", false));
        assertNull(ShadowDialog.getLatestDialog());

        Loopback.login("demo@example.cl");
        PublicarPreviewActivity preview = Robolectric.buildActivity(PublicarPreviewActivity.class, i).setup().get();
        // Once logged in, the same intent passes the login check and is stopped by the price
        // check: the toast appears, the dialog is closed again and no next screen starts.
        preview.clickContinue(null);
        Loopback.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Ingresa un precio", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(preview).getNextStartedActivity());
    }
}
