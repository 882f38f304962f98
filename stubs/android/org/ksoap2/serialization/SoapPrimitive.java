// Stand-in for ksoap2's SoapPrimitive: a SOAP element holding only text, which toString gives.
package org.ksoap2.serialization;

/**
 * A text-only SOAP element.
 */
public class SoapPrimitive {

    private final String namespace;
    private final String name;
    private final String value;

    public SoapPrimitive(String namespace, String name, String value) {
        this.namespace = namespace;
        this.name = name;
        this.value = value;
    }

    /** The element's text. */
    @Override
    public String toString() {
        return value;
    }
}
