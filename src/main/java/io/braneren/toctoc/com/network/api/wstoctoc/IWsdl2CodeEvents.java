/*
 * Callbacks a SOAP client raises around a request: start, end, result by method name, or
 * exception.
 */
package io.braneren.toctoc.com.network.api.wstoctoc;

public interface IWsdl2CodeEvents
    {
    void Wsdl2CodeFinished(String methodName,Object Data);
    void Wsdl2CodeFinishedWithException(Exception ex);
    void Wsdl2CodeEndedRequest();
    void Wsdl2CodeStartedRequest();
    }
