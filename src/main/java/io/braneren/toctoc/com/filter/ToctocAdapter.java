/*
 * Backs a list of property listings. Each ToctocOption holds the display text for one listing.
 * getView fills a recycled cell_list row from it and loads the photo and icon with Picasso.
 * sortData takes a sort label and sorts a copy of the list with a SortableAdapter helper, a text
 * comparison or a photo count. It then replaces the list and calls notifyDataSetChanged so the
 * view redraws. If an exception is thrown before the list is replaced, the order is left unchanged
 * and a toast is shown.
 */
package io.braneren.toctoc.com.filter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import io.braneren.toctoc.com.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class ToctocAdapter extends SortableAdapter
{

    private Context context;
    /**
     * Starts as the caller's own list. After the first sortData it is a new list, so later changes
     * to the caller's list no longer appear here.
     */
    private ArrayList<ToctocOption> innerClassOptionArray;


    /**
     * One listing row. fotos is the only field derived in the constructor; every other field is
     * stored as passed.
     */
    public static class ToctocOption
    {
        public int id;
        public int iconId;
        public String title;
        public String subtitle;
        public String price;
        public String img;
        public String BRId;
        public String m2;
        public String fechaPub;
        public String comuna;
        public Integer fotos;

        public ToctocOption(int id, int iconId, String title, String subtitle, String price, String img, String BRId, String m2, String fechaPub, String comuna, String cantFotos)
        {
            this.id = id;
            this.iconId = iconId;
            this.title = title;
            this.subtitle = subtitle;
            this.price = price;
            this.img = img;
            this.BRId = BRId;
            this.m2 = m2;
            this.fechaPub = fechaPub;
            this.comuna = comuna;
            // cantFotos must not be null. "Sin fotos" gives 0; otherwise the first space-separated
            // word is parsed, so "12 fotos" gives 12. A first word that isn't an integer makes the
            // constructor throw NumberFormatException.
            if (cantFotos.equals("Sin fotos"))
            {
                this.fotos = 0;
            }
            else
            {
                this.fotos = Integer.parseInt(cantFotos.split(" ")[0]);
            }
        }

    }

    public ToctocAdapter(Context context, ArrayList<ToctocOption> innerClassOptionArray)
    {
        this.context = context;
        this.innerClassOptionArray = innerClassOptionArray;

    }

    @Override
    public int getCount() { return innerClassOptionArray.size(); }
    @Override
    public ToctocOption getItem(int position) { return innerClassOptionArray.get(position); }
    @Override
    public long getItemId(int position) { return position; }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled row is reused as it is. Every view in it is overwritten below, the price
        // included in both branches, so no value from the previous listing is left behind.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.cell_list, parent, false);
        }

        ToctocAdapter.ToctocOption option = getItem(position);

        TextView titulo = (TextView) convertView.findViewById(R.id.lista_titulo);
        titulo.setText(option.title);

        TextView subtitulo = (TextView) convertView.findViewById(R.id.lista_subtitulo);
        subtitulo.setText(option.subtitle);


        // A price of exactly "UF 0" is shown as blank.
        if(!option.price.equals("UF 0")){
            TextView precio = (TextView) convertView.findViewById(R.id.lista_precio);
            precio.setText(option.price);
        } else {
            ((TextView) convertView.findViewById(R.id.lista_precio)).setText("");
        }
        ImageView imagen = (ImageView) convertView.findViewById(R.id.lista_image);


        // The placeholder is shown while the listing photo loads, so a recycled row doesn't keep
        // showing the earlier photo in the meantime.
        Picasso.with(context).load(option.img).placeholder(R.drawable.image_placeholder).into(imagen);
        ImageView icono = (ImageView) convertView.findViewById(R.id.icono);
        // iconId is a resource id, so this uses Picasso's resource overload rather than a URL.
        Picasso.with(context).load(option.iconId).into(icono);
        TextView superficie = (TextView) convertView.findViewById(R.id.superficie);
        TextView comuna = (TextView) convertView.findViewById(R.id.comuna);

        superficie.setText(option.m2);
        comuna.setText(option.comuna);

        return convertView;
    }

    /**
     * result must match one of the case labels exactly as written. Any other text falls to
     * default: the order stays the same, but the list is still rebuilt and the view refreshed.
     */
    public void sortData(String result){

       try{
           // The sort runs on a copy, so a comparator that throws part way leaves
           // innerClassOptionArray in its old order.
           ToctocAdapter.ToctocOption[] array = new ToctocAdapter.ToctocOption[innerClassOptionArray.size()];
           innerClassOptionArray.toArray(array);
            switch (result) {
                case "Precio Mayor a Menor":
                    Arrays.sort(array, new Comparator<ToctocOption>() {
                        @Override
                        public int compare(ToctocOption lhs, ToctocOption rhs) {
                            // Prices are compared by their digits, with "UF" amounts scaled by
                            // 25000. For example, "UF 2.000" becomes 50000000 and sorts above "$
                            // 45.000.000" (45000000).
                            return mayorMenorAsInt(lhs.price, rhs.price);
                        }
                    });
                    break;
                case "Precio Menor a Mayor":
                    Arrays.sort(array, new Comparator<ToctocOption>() {
                        @Override
                        public int compare(ToctocOption lhs, ToctocOption rhs) {
                            return menorMayorAsInt(lhs.price, rhs.price);
                        }
                    });
                    break;
                case "Superficie Mayor a Menor":

                    Arrays.sort(array, new Comparator<ToctocOption>() {
                        @Override
                        public int compare(ToctocOption lhs, ToctocOption rhs) {
                            // The split has to happen first because the helper strips every
                            // non-digit. The whole "120 m2" would read as 1202, while "120" reads
                            // as 120.
                            return mayorMenorAsFloat(lhs.m2.split(" ")[0], rhs.m2.split(" ")[0]);
                        }
                    });
                    break;
                case "Supeficie Menor a Mayor":

                    Arrays.sort(array, new Comparator<ToctocOption>() {
                        @Override
                        public int compare(ToctocOption lhs, ToctocOption rhs) {
                            return menorMayorAsFloat(lhs.m2.split(" ")[0], rhs.m2.split(" ")[0]);
                        }
                    });
                    break;
                case "Fecha de Publicación más nuevo a más antiguo":
                    Arrays.sort(array, new Comparator<ToctocOption>() {
                        @Override
                        public int compare(ToctocOption lhs, ToctocOption rhs) {
                            // fechaPub is compared as plain text, so newest-first only holds when
                            // the date format puts the most significant part first.
                            return rhs.fechaPub.compareTo(lhs.fechaPub);
                        }
                    });
                    break;
                case "Fecha de Publicación más antiguo a más nuevo":
                    Arrays.sort(array, new Comparator<ToctocOption>() {
                        @Override
                        public int compare(ToctocOption lhs, ToctocOption rhs) {
                            return lhs.fechaPub.compareTo(rhs.fechaPub);
                        }
                    });
                    break;
                case "fotos":
                    Arrays.sort(array, new Comparator<ToctocOption>() {
                        @Override
                        public int compare(ToctocOption lhs, ToctocOption rhs) {
                            // Most photos first. The constructor sets fotos in both branches, so
                            // rows built through it compare without unboxing a null.
                            return rhs.fotos.compareTo(lhs.fotos);
                        }
                    });
                    break;
                default:
                    break;
            }
           // A new ArrayList now backs the adapter, detached from the list passed to the
           // constructor.
           innerClassOptionArray = new ArrayList<>(Arrays.asList(array));
           notifyDataSetChanged();

       }catch(Exception e){
           // Reached when a comparator throws, for example on a null m2 or fechaPub. A null price
           // does not throw, because the helpers catch that case and treat it as unparseable.
           e.printStackTrace();
           Toast.makeText(context, "No se puede ordenar", Toast.LENGTH_SHORT).show();
       }

    }

}
