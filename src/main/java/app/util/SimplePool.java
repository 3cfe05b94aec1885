/*
 * Fixed-capacity last-in-first-out pool backed by an array, where size counts the occupied slots 0
 * to size-1; acquire pops the top slot and release pushes onto it.
 */
package app.util;

public class SimplePool<T> implements Pool<T> {
    private int size;
    private final Object[] pool;

    public SimplePool(int maxPoolSize) {
        if (maxPoolSize <= 0) {
            throw new IllegalArgumentException("The max pool size must be > 0");
        }
        this.pool = new Object[maxPoolSize];
    }

    private boolean contains(T t) {
        int i = 0;
        while (i < this.size) {
            // Identity comparison, so an equal but distinct object is not treated as a duplicate;
            // each release scans every stored slot.
            if (this.pool[i] == t) {
                return true;
            }
            i++;
        }
        return false;
    }

    @Override
    public T acquire() {
        if (this.size <= 0) {
            // An empty pool hands out null rather than creating an instance.
            return null;
        }
        int last = this.size - 1;
        Object obj = this.pool[last];
        // Clearing the slot drops the pool's reference to the object being handed out.
        this.pool[last] = null;
        this.size--;
        return (T) obj;
    }

    @Override
    public boolean release(T t) {
        if (contains(t)) {
            throw new IllegalStateException("Already in the pool!");
        } else if (this.size >= this.pool.length) {
            return false;
        } else {
            this.pool[this.size] = t;
            this.size++;
            return true;
        }
    }
}
