/*
 * Contract for object pools: acquire hands out a stored instance, and release offers one back.
 */
package app.util;

public interface Pool<T> {
    T acquire();

    boolean release(T t);
}
