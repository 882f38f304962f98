// Stand-in for ksoap2's SoapObject: a SOAP element with named properties in order (values are
// SoapPrimitives, nested SoapObjects or plain objects).
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/**
 * A SOAP element and its properties.
 */
public class SoapObject {

    private final String namespace;
    private final String name;
    private final List<String> names = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    /** Adds a property after the others; returns this. */
    public SoapObject addProperty(String name, Object value) {
        names.add(name);
        values.add(value);
        return this;
    }

    public boolean hasProperty(String name) {
        return names.contains(name);
    }

    /**
     * The first property of that name.
     *
     * @throws RuntimeException when there is none
     */
    public Object getProperty(String name) {
        int index = names.indexOf(name);
        if (index < 0) {
            throw new RuntimeException("illegal property: " + name + " in " + namespace + ":" + this.name);
        }
        return values.get(index);
    }
}
