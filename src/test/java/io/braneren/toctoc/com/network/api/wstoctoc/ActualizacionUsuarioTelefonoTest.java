/*
 * Checks that ActualizacionUsuarioTelefono, built from a SOAP Telefono object, lists its three
 * fields through its index-based property methods in its own fixed order, whatever order the SOAP
 * properties arrived in.
 */
package io.braneren.toctoc.com.network.api.wstoctoc;

import static org.junit.Assert.assertEquals;

import java.util.Hashtable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActualizacionUsuarioTelefonoTest {

    @Test
    public void readsThePhoneFromSoapAndListsItInOrder() {
        // The properties are added as Numero, IdCodigoArea, IdTelefono, the reverse of the
        // expected listing, so simply keeping the SOAP order would not pass.
        SoapObject root = new SoapObject("http://tempuri.org/", "Telefono")
                .addProperty("Numero", new SoapPrimitive("http://tempuri.org/", "Numero", "987654321"))
                .addProperty("IdCodigoArea", new SoapPrimitive("http://tempuri.org/", "IdCodigoArea", "9"))
                .addProperty("IdTelefono", new SoapPrimitive("http://tempuri.org/", "IdTelefono", "1"));
        ActualizacionUsuarioTelefono t = new ActualizacionUsuarioTelefono(root);

        StringBuilder s = new StringBuilder();
        for (int k = 0; k < t.getPropertyCount(); k++) {
            PropertyInfo info = new PropertyInfo();
            // getPropertyInfo fills info.name for index k while getProperty(k) gives the value, so
            // the loop checks that both methods agree on every index.
            t.getPropertyInfo(k, new Hashtable(), info);
            s.append(info.name).append('=').append(t.getProperty(k)).append(' ');
        }
        // Each name=value pair is followed by a space, so the expected string ends with one.
        assertEquals("IdTelefono=1 IdCodigoArea=9 Numero=987654321 ", s.toString());
    }
}
