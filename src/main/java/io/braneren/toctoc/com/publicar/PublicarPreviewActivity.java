/*
 * Shows a read-only preview of a listing, built from Intent extras: an image list, a JSON
 * FiltroBusqueda and a bundle with title and description. On continue it runs a callback chain.
 * Network.registerFirst comes first, then the draft is stored under a fresh UUID. Each image is
 * then uploaded one at a time under that UUID, and finally PublicarDesdePublicacionIncompleta runs
 * and, on success, restarts MainActivity as a new task. The image_index field carries progress
 * between the recursive uploadThenPublish calls. One ProgressDialog spans the whole chain.
 */
package io.braneren.toctoc.com.publicar;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import io.braneren.toctoc.com.BaseActivity;
import io.braneren.toctoc.com.R;
import io.braneren.toctoc.com.main.MainActivity;
import io.braneren.toctoc.com.models.ComentariosBienesRaices;
import io.braneren.toctoc.com.models.FiltroBusqueda;
import io.braneren.toctoc.com.models.SimpleNetworkCall;
import io.braneren.toctoc.com.network.Callback;
import io.braneren.toctoc.com.network.Network;
import io.braneren.toctoc.com.network.api.wstoctoc.VectorByte;

import java.io.ByteArrayOutputStream;
import java.util.UUID;

public class PublicarPreviewActivity extends BaseActivity {
    GridView listView;
    TextView titulo;
    TextView arriendoVenta;
    TextView tipoMoneda;
    TextView precio;
    TextView dormitorios;
    TextView bannos;
    TextView m2;
    TextView descripcion;
    /**
     * Parsed in configUI and read again in clickContinue, so configUI must have run first, as
     * onCreate ensures.
     */
    FiltroBusqueda filtroBusqueda;
    /**
     * Index of the next image to upload. Each attempt starts it at 0, and it advances after each
     * upload attempt finishes, whether or not it succeeded.
     */
    int image_index;

    {
        image_index = 0;
    }

    @Override
    public void configUI() {

        setTitle("Publicar");
        listView = (GridView) findViewById(R.id.listView);
        titulo = (TextView) findViewById(R.id.titulo);
        arriendoVenta = (TextView) findViewById(R.id.arriendoVenta);
        tipoMoneda = (TextView) findViewById(R.id.tipoMoneda);
        precio = (TextView) findViewById(R.id.precio);
        dormitorios = (TextView) findViewById(R.id.dormitorios);
        bannos = (TextView) findViewById(R.id.bannos);
        m2 = (TextView) findViewById(R.id.m2);
        descripcion = (TextView) findViewById(R.id.descripcion);

        Intent i = getIntent();
        // Each string is a serialized ImagenPublicar, turned back into an object with
        // restore_from_string.
        final String[] img = i.getStringArrayExtra("__IMG_LIST__");
        filtroBusqueda = new Gson().fromJson(i.getStringExtra("PUBLISH_FILTER_KEY"), FiltroBusqueda.class);
        final Bundle bundle = i.getBundleExtra("__PUB_SPECIFIC_BUNDLE__");

        titulo.setText(bundle.getString("__PUB_SPECIFIC_TITULO__"));
        descripcion.setText(bundle.getString("__PUB_SPECIFIC_DESCRIPCION__"));
        // IdMoneda 1 shows "$"; any other value shows "UF ".
        tipoMoneda.setText(filtroBusqueda.IdMoneda == 1 ? "$" : "UF ");
        // The same getUsadoEnVenta flag picks both the label and the price field, so "Venta: "
        // always pairs with PrecioVenta.
        arriendoVenta.setText(filtroBusqueda.getUsadoEnVenta() ? "Venta: " : "Arriendo: ");
        precio.setText(filtroBusqueda.getUsadoEnVenta() ? filtroBusqueda.PrecioVenta : filtroBusqueda.PrecioArriendo);
        m2.setText(filtroBusqueda.ConstruidoM2);
        dormitorios.setText(filtroBusqueda.CantidadDormitoriosDesde.toString());
        bannos.setText(filtroBusqueda.CantidadBanosDesde.toString());

        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return img.length;
            }

            @Override
            public String getItem(int position) {
                return img[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                // A recycled cell is reused as is; only a null convertView is inflated.
                if (convertView == null) {

                    convertView = getLayoutInflater().inflate(R.layout.cell_image, parent, false);
                }

                ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView);

                ImagenPublicar imagen = new ImagenPublicar();
                // The image string is restored again on every getView call; nothing is cached per
                // position.
                imagen.restore_from_string(getItem(position));

                imageView.setImageURI(imagen.getThubmnail());
                // The per-image close button is hidden because this grid only previews.
                convertView.findViewById(R.id.close).setVisibility(View.GONE);

                return convertView;
            }
        });


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before configUI, whose findViewById calls need it.
        setContentView(R.layout.activity_publicar_preview);

        configUI();
    }

    public void clickContinue(View v) {

        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage("Espera mientras publicamos tu propiedad...");
        pd.setCancelable(false);
        // This dialog stays up through the whole chain: storing the draft, every image upload and
        // the final publish. It is shown once the user is known, and dismissed on a failed draft
        // store or in the final publish's onFinal.

        final Intent i = getIntent();
        // SELECTED holds the chosen property as JSON, supplying address, coordinates, comuna and
        // IdBienRaiz.
        final ComentariosBienesRaices.BienesRaicesC br = new Gson().fromJson(i.getStringExtra("SELECTED"), ComentariosBienesRaices.BienesRaicesC.class);
        // Operation type is 2 for arriendo and 1 otherwise.
        final int tipoOperacion = filtroBusqueda.getArriendo() ? 2 : 1;
        // A new UUID per tap keys the draft, its image uploads and the final publish together.
        final UUID guid = UUID.randomUUID();
        final Context activity = this;

        // The progress dialog is only shown once registerFirst reports a usable user.
        Network.registerFirst(this, new Network.NoUser() {
            @Override
            public void isUserOk() {
                pd.show();

                // ConstruidoM2 and the chosen price go through Integer.parseInt, so they must hold
                // plain integers: "85" gives 85. Each parsed value is passed twice, and IdMoneda
                // three times.
                Network.AlmacenarPublicacionIncompleta(activity, guid.toString(),
                        br.DireccionCalle, br.DireccionNumero, filtroBusqueda.CantidadBanosDesde,
                        filtroBusqueda.CantidadDormitoriosDesde, descripcion.getText().toString(), 1, br.IdBienRaiz, br.IdComuna,
                        filtroBusqueda.IdMoneda, filtroBusqueda.IdMoneda, filtroBusqueda.IdMoneda, tipoOperacion,
                        filtroBusqueda.IdTipoPropiedad, br.Latitud, br.Longitud, Integer.parseInt(filtroBusqueda.ConstruidoM2),
                        Integer.parseInt(filtroBusqueda.ConstruidoM2),
                        filtroBusqueda.getUsadoEnVenta() ? Integer.parseInt(filtroBusqueda.PrecioVenta) : Integer.parseInt(filtroBusqueda.PrecioArriendo),
                        filtroBusqueda.getUsadoEnVenta() ? Integer.parseInt(filtroBusqueda.PrecioVenta) : Integer.parseInt(filtroBusqueda.PrecioArriendo),
                        titulo.getText().toString(), new Callback<SimpleNetworkCall>(SimpleNetworkCall.class) {
                            @Override
                            public void onSuccess(SimpleNetworkCall result) {
                                final String[] imagenes = i.getStringArrayExtra("__IMG_LIST__");
                                // Reset so a repeated tap on continue starts again from the first
                                // image.
                                image_index = 0;
                                // pd is handed on so the final publish step can dismiss it.
                                uploadThenPublish(activity,guid.toString(),imagenes,br, pd);
                                //hay que subir la imagenes y terminar con publicar desde publicacion incompleta
                            }

                            @Override
                            public void onError(String error) {
                                Toast.makeText(activity, error, Toast.LENGTH_LONG).show();

                                if (pd.isShowing())
                                    pd.dismiss();
                            }

                            @Override
                            public void onFailureNetwork(String error) {
                                Toast.makeText(activity, error, Toast.LENGTH_LONG).show();

                                if (pd.isShowing())
                                    pd.dismiss();
                            }

                            // Left empty so the dialog stays up on success while the upload chain
                            // continues.
                            @Override
                            public void onFinal() {

                            }
                        });

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_publicar_preview, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed with no action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Uploads imagenes[image_index]; that upload's onFinal advances the index and either recurses
     * or publishes. With 3 images it uploads 0, 1 and 2, then publishes. A null or empty list
     * publishes straight away.
     */
    private void uploadThenPublish(final Context context, final String guid, final String[] imagenes, final ComentariosBienesRaices.BienesRaicesC br, final ProgressDialog pd) {
        if (imagenes == null || imagenes.length == 0) {
            Network.PublicarDesdePublicacionIncompleta(context, guid, new Callback<PublicarResponse>(PublicarResponse.class) {
                @Override
                public void onSuccess(PublicarResponse result) {


                    Toast.makeText(context, "Has publicado exitosamente", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(PublicarPreviewActivity.this,MainActivity.class);
                    intent.putExtra("pubID",br.IdBienRaiz);
                    // NEW_TASK with CLEAR_TASK empties the back stack, so MainActivity becomes the
                    // only screen, receiving the property id as pubID.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }

                @Override
                public void onError(String error) {
                    Toast.makeText(context, error, Toast.LENGTH_LONG).show();
                }

                @Override
                public void onFailureNetwork(String error) {
                    Toast.makeText(context, error, Toast.LENGTH_LONG).show();
                }

                @Override
                public void onFinal() {
                    if (pd.isShowing())
                        pd.dismiss();
                }
            });
            return;

        }


        ImagenPublicar imagen = new ImagenPublicar();
        imagen.restore_from_string(imagenes[image_index]);

        // The bitmap is decoded from the file path stored in the restored ImagenPublicar.
        Bitmap bm = BitmapFactory.decodeFile(imagen.getImg_publicacion().toString());
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Re-encoded as JPEG at quality 80 before wrapping in VectorByte for the upload.
        bm.compress(Bitmap.CompressFormat.JPEG, 80, baos); //bm is the bitmap object
        byte[] byteArrayImage = baos.toByteArray();
        VectorByte encodedImage = new VectorByte(byteArrayImage);
        final String pathToImg = imagen.getImg_publicacion().toString();
        // The uploaded file name is the last path segment, so "a/b/c.jpg" gives "c.jpg".
        String[] pathSegments = pathToImg.split("/");
        Network.SubirImagenPropiedadIncompleta(context, guid, pathSegments[pathSegments.length - 1], encodedImage, new Callback<SimpleNetworkCall>(SimpleNetworkCall.class) {
            @Override
            public void onSuccess(SimpleNetworkCall result) {

                Log.d("IMG UPLOAD", "Imagen subida correctamente:" + pathToImg);
            }

            @Override
            public void onError(String error) {
                Log.d("IMG UPLOAD", error);
                Toast.makeText(context, error, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailureNetwork(String error) {
                Log.d("IMG UPLOAD", error);
                Toast.makeText(context, error, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinal() {
                // Advancing in onFinal means a failed upload only shows a toast and the chain
                // still moves to the next image and then publishes.
                image_index++;
                if (image_index < imagenes.length)
                    uploadThenPublish(context, guid, imagenes, br, pd);
                else {
                    // Same publish step as the empty-list branch, reached after the last image's
                    // upload finishes.
                    Network.PublicarDesdePublicacionIncompleta(context, guid, new Callback<PublicarResponse>(PublicarResponse.class) {
                        @Override
                        public void onSuccess(PublicarResponse result) {


                            Toast.makeText(context, "Has publicado exitosamente", Toast.LENGTH_LONG).show();
                            Intent intent = new Intent(PublicarPreviewActivity.this,MainActivity.class);
                            intent.putExtra("pubID",br.IdBienRaiz);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);

                        }

                        @Override
                        public void onError(String error) {
                            Toast.makeText(context, error, Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onFailureNetwork(String error) {
                            Toast.makeText(context, error, Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onFinal() {
                            if (pd.isShowing())
                                pd.dismiss();
                        }
                    });

                }
            }
        });
    }

    /**
     * Result type for both publish callbacks; their onSuccess handlers do not read its fields.
     */
    public static class PublicarResponse {
        public Boolean Exitosa;
        public Integer IdPropiedad;
        public String Mensaje;
    }
}
