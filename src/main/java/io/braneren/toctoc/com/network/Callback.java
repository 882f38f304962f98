/*
 * Abstract handler for a network request result; it stores a parser class and receives success,
 * error, network-failure and final callbacks.
 */
package io.braneren.toctoc.com.network;

public abstract class Callback<T> {

  public final Class parser;

  protected Callback(Class parser) {
    this.parser = parser;
  }

  public abstract void onSuccess(T object);

  public abstract void onError(String e);

  public abstract void onFailureNetwork(String e);

  public abstract void onFinal();
}
