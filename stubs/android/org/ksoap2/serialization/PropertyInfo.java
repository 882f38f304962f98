// Stand-in for ksoap2's PropertyInfo: the name and type of one SOAP property.
package org.ksoap2.serialization;

/**
 * Name and type of a property, filled by KvmSerializable.getPropertyInfo.
 */
public class PropertyInfo {

    public static final Class<?> INTEGER_CLASS = Integer.class;

    public String name;
    public Object type;
}
