/*
 * Builds shareable listing URLs by URL-encoding each path segment as UTF-8, then lowercasing the
 * whole URL and turning every "+" (how URLEncoder writes a space) into "-".
 */
package io.braneren.toctoc.com.util;

import java.net.URLEncoder;

public class LinkGenerator {

    private static String encode = "UTF-8";

    public static String shareBienRaiz(String tipoPropiedad, String comuna, String titulo, String id) throws Exception{

        String out = "http://www.listings.example/Propiedades/NoEnVenta/" + URLEncoder.encode(tipoPropiedad, encode) + "/"+ URLEncoder.encode(comuna, encode) + "/"
                + URLEncoder.encode(titulo.replaceAll("[^a-zA-Z0-9 _-]"," "), encode) +"/" + URLEncoder.encode(id, encode);

        // A literal plus in the input has already been escaped as %2B, so only spaces become
        // dashes; for example, the title "Casa 3D" becomes the segment "casa-3d".
        return out.toLowerCase().replace("+", "-");
    }

    public static String sharePropiedad(String tipoOperacion, String tipoPropiedad, String comuna, String calle, String id) throws Exception{
        String out =  "http://www.listings.example/Propiedades/" + URLEncoder.encode(tipoOperacion, encode) + "/"+  URLEncoder.encode(tipoPropiedad, encode) + "/"+
                URLEncoder.encode(comuna, encode) + "/" + URLEncoder.encode(calle.replaceAll("[^a-zA-Z0-9 _-]"," "), encode) +"/" + URLEncoder.encode(id, encode);
        return out.toLowerCase().replace("+", "-");
    }

}
