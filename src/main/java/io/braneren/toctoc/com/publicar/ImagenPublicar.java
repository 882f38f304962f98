/*
 * Holds one image for a listing: its full URI, a thumbnail URI, an external URL and a caption. It
 * can be turned into JSON and back through the private Store holder of plain strings, or written
 * into a Parcel to travel between Android components. The Parcel form carries only the two URIs
 * and the caption, so ExternalURL survives only the JSON round trip.
 */
package io.braneren.toctoc.com.publicar;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

public class ImagenPublicar implements Parcelable {
    public Uri img_publicacion;
    public Uri thubmnail;
    public String ExternalURL;

    public String img_publicacion_texto;

    /**
     * Both URIs must be set, since toString is called on each; the result is a JSON object with
     * the four s_-prefixed keys of Store.
     */
    public String generate_string(){

        Gson gson = new Gson();

        Store store = new Store(img_publicacion.toString()
                , thubmnail.toString()
                , this.ExternalURL
                , this.img_publicacion_texto);

        return gson.toJson(store);
    }

    /**
     * Expects the JSON produced by generate_string; Gson fills Store by field name, and any key
     * absent from the input leaves that field null.
     */
    public void restore_from_string(String s){

        Gson gson = new Gson();

        Store store = gson.fromJson(s, Store.class);

        this.img_publicacion = Uri.parse(store.s_img_publicacion);
        this.thubmnail = Uri.parse(store.s_thubmnail);
        this.ExternalURL = store.s_ExternalURL;
        this.img_publicacion_texto = store.s_img_publicacion_texto;

    }


    /**
     * Keeps each Uri as its string form, so the JSON holds plain text rather than the internals of
     * a Uri object.
     */
    private static class Store{
        public final String s_img_publicacion;
        public final String s_thubmnail;
        public final String s_ExternalURL;
        public final String s_img_publicacion_texto;

        private Store(String s_img_publicacion, String s_thubmnail, String s_externalURL, String s_img_publicacion_texto) {
            this.s_img_publicacion = s_img_publicacion;
            this.s_thubmnail = s_thubmnail;
            s_ExternalURL = s_externalURL;
            this.s_img_publicacion_texto = s_img_publicacion_texto;
        }
    }

    public Uri getImg_publicacion() {
        return img_publicacion;
    }

    /**
     * Sets the image and its thumbnail together; the one-argument overload below changes only the
     * image.
     */
    public void setImg_publicacion(Uri img_publicacion, Uri thumbnail) {
        this.img_publicacion = img_publicacion;
        this.thubmnail = thumbnail;
    }

    public String getImg_publicacion_texto() {
        return img_publicacion_texto;
    }

    public void setImg_publicacion_texto(String img_publicacion_texto) {
        this.img_publicacion_texto = img_publicacion_texto;
    }

    public void setImg_publicacion(Uri img_publicacion) {
        this.img_publicacion = img_publicacion;
    }

    public Uri getImgPublicacion() {
        return img_publicacion;
    }


    public Uri getThubmnail() {
        return thubmnail;
    }

    public void setThubmnail(Uri thubmnail) {
        this.thubmnail = thubmnail;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Write order is the image URI, the thumbnail URI, then the caption; the private
        // constructor reads in that same order, and both must change together.
        dest.writeParcelable(img_publicacion, 0);
        dest.writeParcelable(thubmnail, 0);
        dest.writeString(this.img_publicacion_texto);
    }

    public ImagenPublicar() {
    }

    private ImagenPublicar(Parcel in) {
        this.img_publicacion = in.readParcelable(Uri.class.getClassLoader());
        this.thubmnail = in.readParcelable(Uri.class.getClassLoader());
        this.img_publicacion_texto = in.readString();
    }

    public static final Creator<ImagenPublicar> CREATOR = new Creator<ImagenPublicar>() {
        public ImagenPublicar createFromParcel(Parcel source) {
            return new ImagenPublicar(source);
        }

        public ImagenPublicar[] newArray(int size) {
            return new ImagenPublicar[size];
        }
    };
}
