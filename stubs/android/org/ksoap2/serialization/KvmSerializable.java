// Stand-in for ksoap2's KvmSerializable: an object whose properties a SOAP layer reads and writes
// by index, as ActualizacionUsuarioTelefono implements it.
package org.ksoap2.serialization;

import java.util.Hashtable;

/**
 * Indexed properties of a SOAP-mapped object.
 */
public interface KvmSerializable {

    Object getProperty(int index);

    int getPropertyCount();

    void setProperty(int index, Object value);

    /** Fills info with the name and type of the property at index. */
    @SuppressWarnings("rawtypes")
    void getPropertyInfo(int index, Hashtable properties, PropertyInfo info);
}
