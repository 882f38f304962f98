/*
 * Keeps the publication's photos in the imagenes list, which the grid's adapter reads directly, so
 * each add or remove is followed by notifyDataSetChanged. agregarFoto opens the system picker, and
 * onActivityResult copies the picked file into the cache folder and appends it. clickContinue
 * branches on whether the publishing bundle extra is present. With it, each photo's
 * generate_string result goes to PublicarPreviewActivity. Without it, subirFotos uploads each
 * file's bytes to the unit and counts the callbacks down before finishing.
 */
package io.braneren.toctoc.com.publicar;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import io.braneren.toctoc.com.BaseActivity;
import io.braneren.toctoc.com.R;
import io.braneren.toctoc.com.models.SimpleNetworkCall;
import io.braneren.toctoc.com.network.Callback;
import io.braneren.toctoc.com.network.Network;
import io.braneren.toctoc.com.network.api.wstoctoc.VectorByte;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Photo step of publishing: photos are added with the system picker and removed with each cell's
 * close button. Continue forwards every earlier extra plus "__IMG_LIST__" to the preview. Opened
 * from a unit's screen instead (source "propiedad foto", "__BR_ID__"), continue sends each photo
 * to that unit, shows the outcome and closes the screen.
 */
public class PublicarImagenesActivity extends BaseActivity {
    /**
     * Request code checked in onActivityResult to tell the picker's answer apart from other
     * results.
     */
    static final int PICK_IMAGE = 1;

    /**
     * Shared by the adapter, the picker result and the close buttons, and each change to it is
     * followed by notifyDataSetChanged.
     */
    ArrayList<ImagenPublicar> imagenes = new ArrayList<>();
    BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publicar_imagenes);
        configUI();
    }

    @Override
    public void configUI() {
        setTitle("Fotos");
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return imagenes.size();
            }

            @Override
            public ImagenPublicar getItem(int position) {
                return imagenes.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // A recycled cell is reused as it is, and its image and close listener are reset
                // below for the new position.
                if (convertView == null)
                    convertView = getLayoutInflater().inflate(R.layout.cell_image, parent, false);
                ((ImageView) convertView.findViewById(R.id.imageView)).setImageURI(getItem(position).getThubmnail());
                convertView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is rebound on every getView call, so it removes the
                        // position the cell shows now.
                        imagenes.remove(position);
                        notifyDataSetChanged();
                    }
                });
                return convertView;
            }
        };
        ((GridView) findViewById(R.id.listView)).setAdapter(adapter);
    }

    public void agregarFoto(View v) {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.setType("image/*");
        startActivityForResult(i, PICK_IMAGE);
    }

    /**
     * The picked image is copied into the cache folder, because PublicarPreviewActivity decodes
     * the image's Uri string as a file path. That bare path serves as the thumbnail too.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other request codes, a cancelled picker (resultCode not RESULT_OK) and a result
        // without a content Uri.
        if (requestCode != PICK_IMAGE || resultCode != RESULT_OK || data == null || data.getData() == null)
            return;
        // The timestamp in the name keeps each copy distinct, for example foto_<millis>.jpg under
        // getCacheDir().
        File file = new File(getCacheDir(), "foto_" + System.currentTimeMillis() + ".jpg");
        try {
            InputStream in = getContentResolver().openInputStream(data.getData());
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream, and the loop stops on any count that is
            // not positive.
            for (int n; (n = in.read(buffer)) > 0; )
                out.write(buffer, 0, n);
            in.close();
            out.close();
        } catch (Exception e) {
            // On a read or write error nothing is added to the list.
            Toast.makeText(this, "No se pudo leer la imagen", Toast.LENGTH_SHORT).show();
            return;
        }
        ImagenPublicar imagen = new ImagenPublicar();
        // Uri.parse of a bare path gives a Uri without a scheme whose toString is the path again,
        // which subirFotos turns back into a File.
        Uri uri = Uri.parse(file.getAbsolutePath());
        imagen.setImg_publicacion(uri, uri);
        imagenes.add(imagen);
        adapter.notifyDataSetChanged();
    }

    public void clickContinue(View v) {
        // Without the publishing bundle the screen belongs to an existing unit, so the photos are
        // uploaded instead of previewed, and a missing __BR_ID__ becomes 0.
        if (!getIntent().hasExtra(PublicarDatosEspecificosActivity.PUB_SPECIFIC_BUNDLE)) {
            subirFotos(getIntent().getIntExtra("__BR_ID__", 0));
            return;
        }
        String[] lista = new String[imagenes.size()];
        for (int k = 0; k < lista.length; k++)
            lista[k] = imagenes.get(k).generate_string();
        Intent i = new Intent(this, PublicarPreviewActivity.class);
        // Copies every earlier step's extra, so the preview gets the whole form together with the
        // image list.
        i.putExtras(getIntent().getExtras());
        i.putExtra("__IMG_LIST__", lista);
        startActivity(i);
    }

    /**
     * One SubirImagenBienRaiz per photo; once every call has answered, the last error or
     * "Fotos enviadas" is shown and the screen closes.
     */
    void subirFotos(int idBienRaiz) {
        // With no photos no call is made, so no onFinal would ever close the screen, hence the
        // direct finish.
        if (imagenes.isEmpty()) {
            finish();
            return;
        }
        // One-element arrays let the anonymous callbacks update the shared countdown and the last
        // error.
        final int[] pendientes = {imagenes.size()};
        final String[] error = {null};
        for (ImagenPublicar imagen : imagenes) {
            File file = new File(imagen.getImg_publicacion().toString());
            // The buffer is sized to the file length. If reading fails, the bytes become null and
            // the call is still made with them.
            byte[] bytes = new byte[(int) file.length()];
            try {
                DataInputStream in = new DataInputStream(new FileInputStream(file));
                in.readFully(bytes);
                in.close();
            } catch (Exception e) {
                bytes = null;
            }
            Network.SubirImagenBienRaiz(this, idBienRaiz, file.getName(), new VectorByte(bytes), new Callback<SimpleNetworkCall>(SimpleNetworkCall.class) {
                @Override
                public void onSuccess(SimpleNetworkCall result) {
                }

                @Override
                public void onError(String e) {
                    error[0] = e;
                }

                @Override
                public void onFailureNetwork(String e) {
                    error[0] = e;
                }

                @Override
                public void onFinal() {
                    // Counts down on each onFinal. For example, three photos give 3, 2, 1, 0, and
                    // only the call that reaches 0 shows the toast and closes the screen.
                    if (--pendientes[0] == 0) {
                        Toast.makeText(PublicarImagenesActivity.this, error[0] != null ? error[0] : "Fotos enviadas", Toast.LENGTH_LONG).show();
                        finish();
                    }
                }
            });
        }
    }
}
