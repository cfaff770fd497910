/*
 * Builds a typed call to the page. of(name) sets only functionName and leaves value null; of(name,
 * value) reuses it and then fills value.
 */
package com.landaria.echatsdk.model;

/** A call to the page: {"functionName":..., "value":...}. */
public class EchatMessage<T> extends Model {
    public String functionName;
    public T value;

    public static <T> EchatMessage<T> of(String functionName) {
        EchatMessage<T> message = new EchatMessage<>();
        message.functionName = functionName;
        return message;
    }

    public static <T> EchatMessage<T> of(String functionName, T value) {
        EchatMessage<T> message = of(functionName);
        message.value = value;
        return message;
    }
}
