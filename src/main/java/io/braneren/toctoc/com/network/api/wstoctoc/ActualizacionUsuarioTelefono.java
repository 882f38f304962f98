/*
 * Maps a SOAP telephone record with three integer fields onto a KvmSerializable, so ksoap2 can
 * read it from a response and write it into a request. The constructor reads the fields by
 * property name. getPropertyCount, getProperty and getPropertyInfo expose the same fields by
 * position 0 to 2, with matching names and integer types.
 */
package io.braneren.toctoc.com.network.api.wstoctoc;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class ActualizacionUsuarioTelefono implements KvmSerializable{
public int idTelefono;
public int idCodigoArea;
public int numero;
public ActualizacionUsuarioTelefono()
{
}
/**
 * A null root, or a property that is absent or null, leaves that field at 0. A SoapPrimitive is
 * parsed from its text, so non-numeric text throws NumberFormatException. A boxed Number is cast
 * to Integer.
 */
public ActualizacionUsuarioTelefono(SoapObject root)
{
	if(root==null)
		return;
	if (root.hasProperty("IdTelefono"))
	{
		Object j = root.getProperty("IdTelefono");
		if (j!=null)
		{
			if (j.getClass().equals(SoapPrimitive.class))
			{
				idTelefono = Integer.parseInt(j.toString());
			}
			else if (j instanceof Number) {
				idTelefono = (Integer) j;
			}
		}
	}
	if (root.hasProperty("IdCodigoArea"))
	{
		Object j = root.getProperty("IdCodigoArea");
		if (j!=null)
		{
			if (j.getClass().equals(SoapPrimitive.class))
			{
				idCodigoArea = Integer.parseInt(j.toString());
			}
			else if (j instanceof Number) {
				idCodigoArea = (Integer) j;
			}
		}
	}
	if (root.hasProperty("Numero"))
	{
		Object j = root.getProperty("Numero");
		if (j!=null)
		{
			if (j.getClass().equals(SoapPrimitive.class))
			{
				numero = Integer.parseInt(j.toString());
			}
			else if (j instanceof Number) {
				numero = (Integer) j;
			}
		}
	}
}
/**
 * Index order must match getPropertyInfo: 0 is IdTelefono, 1 is IdCodigoArea, 2 is Numero. Any
 * other index returns null.
 */
public Object getProperty(int arg0) {
	switch(arg0)
	{
		case 0:
		return idTelefono;
		case 1:
		return idCodigoArea;
		case 2:
		return numero;
	}
	return null;
}

public int getPropertyCount() {
	return 3;
}

/**
 * An index outside 0 to 2 leaves info unchanged.
 */
@SuppressWarnings("rawtypes")
public void getPropertyInfo(int index, Hashtable arg1, PropertyInfo info) {
	switch(index)
	{
		case 0:
		info.type =  PropertyInfo.INTEGER_CLASS;
		info.name = "IdTelefono";
		break;
		case 1:
		info.type =  PropertyInfo.INTEGER_CLASS;
		info.name = "IdCodigoArea";
		break;
		case 2:
		info.type =  PropertyInfo.INTEGER_CLASS;
		info.name = "Numero";
		break;
	}
}

public void setProperty(int index, Object arg1) {
}

}
