/*
 * Holds one value behind Supplier.get, produced either when the container is built (eager) or on
 * the first get call (lazy). The private constructor limits subclasses to the nested Eager and
 * Lazy, and the static factories are the way to create either.
 */
package so.dang.cool.singleton;

import java.util.Objects;
import java.util.function.Supplier;

/**
 * Containers that carry a single referenced object.
 * 
 * @param <E> The object type
 */
public abstract class Singleton<E> implements Supplier<E> {
    private Singleton() { /* restricts sub-classes */ }

    @Override
    public abstract E get();

    static final class Eager<E> extends Singleton<E> {
        private E instance;

        private Eager(E instance) {
            this.instance = instance;
        }

        @Override
        public E get() {
            return this.instance;
        }
    }

    static final class Lazy<E> extends Singleton<E> {
        private Supplier<E> supplier;
        /**
         * Volatile, so a thread that reads false also sees the instance written before it.
         */
        private volatile boolean unresolved;
        private E instance;

        Lazy(Supplier<E> supplier) {
            this.supplier = supplier;
            this.unresolved = true;
        }

        @Override
        public E get() {
            // double-checked locking: the supplier runs at most once
            if (this.unresolved) {
                synchronized (this) {
                    // Rechecked under the lock so a thread that waited here does not call the
                    // supplier again.
                    if (this.unresolved) {
                        this.instance = this.supplier.get();
                        // Cleared only after the instance is stored, and skipped if the supplier
                        // throws, so a later get retries.
                        this.unresolved = false;
                    }
                }
            }

            return this.instance;
        }
    }

    /**
     * A null instance is accepted, and get then returns null.
     */
    public static <E> Singleton<E> eager(E instance) {
        return new Eager<>(instance);
    }

    public static <E> Singleton<E> eager(Supplier<E> supplier) {
        Objects.requireNonNull(supplier, () -> "Supplier must be non-null.");

        // The supplier runs right away, so any exception it throws comes out of this factory.
        return new Eager<>(supplier.get());
    }

    public static <E> Singleton<E> lazy(Supplier<E> supplier) {
        Objects.requireNonNull(supplier, () -> "Supplier must be non-null.");

        return new Lazy<>(supplier);
    }
}
