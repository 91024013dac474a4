/*
 * A one-method callback that is handed a value of type T. A lambda can implement it.
 */
package com.obravan.permission;

public interface Action<T> {
    void onAction(T data);
}
