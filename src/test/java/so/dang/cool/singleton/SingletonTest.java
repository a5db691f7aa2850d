/*
 * Tests Singleton's eager and lazy factories: eager ones run their supplier at creation and lazy
 * ones on the first get. Lazy suppliers are retried after a throw and run once across concurrent
 * threads. Both factories refuse a null supplier with a fixed message.
 */
package so.dang.cool.singleton;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Collections;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;
import java.util.function.Supplier;
import org.junit.jupiter.api.Test;

class SingletonTest {
    private final AtomicInteger calls = new AtomicInteger();
    /**
     * Throws on the first call and afterwards returns the running call count, so the first
     * successful call yields 2.
     */
    private final Supplier<Integer> throwsFirst = () -> {
        if (calls.incrementAndGet() == 1) {
            throw new IllegalStateException();
        }
        return calls.get();
    };

    @Test
    void eagerHoldsGivenObject() {
        Object instance = new Object();
        assertSame(instance, Singleton.eager(instance).get());
    }

    @Test
    void eagerRunsSupplierOnceAtCreation() {
        assertThrows(IllegalStateException.class, () -> Singleton.eager(throwsFirst));
        Singleton<Integer> singleton = Singleton.eager(throwsFirst);
        // The failed creation already counted one call, so this creation brings the count to 2,
        // and get must not add a third.
        assertEquals(2, calls.get());
        assertEquals(2, singleton.get());
        assertEquals(2, calls.get());
    }

    @Test
    void lazyRunsSupplierOnFirstGetAndAgainAfterThrow() {
        Singleton<Integer> singleton = Singleton.lazy(throwsFirst);
        assertEquals(0, calls.get());
        assertThrows(IllegalStateException.class, singleton::get);
        assertEquals(2, singleton.get());
        assertEquals(2, singleton.get());
    }

    @Test
    void lazyRunsSupplierOnceAcrossThreads() throws Exception {
        Singleton<Integer> singleton = Singleton.lazy(() -> {
            // The pause keeps the first run busy while the other threads reach get, so a second
            // run would return 2.
            LockSupport.parkNanos(100_000_000L);
            return calls.incrementAndGet();
        });
        CountDownLatch ready = new CountDownLatch(8);
        Callable<Integer> task = () -> {
            ready.countDown();
            // All eight tasks wait here until each has started, so their get calls overlap.
            ready.await();
            return singleton.get();
        };
        ExecutorService pool = Executors.newFixedThreadPool(8);
        for (Future<Integer> result : pool.invokeAll(Collections.nCopies(8, task))) {
            assertEquals(1, result.get());
        }
        pool.shutdown();
    }

    @Test
    void nullSupplierIsRefused() {
        assertEquals("Supplier must be non-null.", assertThrows(NullPointerException.class,
                () -> Singleton.eager((Supplier<Object>) null)).getMessage());
        assertEquals("Supplier must be non-null.", assertThrows(NullPointerException.class,
                () -> Singleton.lazy(null)).getMessage());
    }
}
