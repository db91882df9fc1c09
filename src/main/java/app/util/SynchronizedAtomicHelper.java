/*
 * Provides the same AtomicHelper operations with plain field access, making each compare-and-set
 * atomic by holding the FutureState's monitor while it checks and writes.
 */
package app.util;

import concurrent.AtomicHelper;

public final class SynchronizedAtomicHelper extends AtomicHelper {
    @Override
    public final void putThread(Waiter waiter, Thread newValue) {
        // These puts take no lock, so other threads see them only through later synchronization.
        waiter.thread = newValue;
    }

    @Override
    public final void putNext(Waiter waiter, Waiter newValue) {
        waiter.next = newValue;
    }

    @Override
    public final boolean casWaiters(FutureState state, Waiter expect, Waiter update) {
        // Only callers that lock this same state object are excluded while the field is compared
        // and replaced.
        synchronized (state) {
            if (state.waiters != expect) {
                return false;
            }
            state.waiters = update;
            return true;
        }
    }

    @Override
    public final boolean casListeners(FutureState state, Listeners expect) {
        synchronized (state) {
            if (state.listeners != expect) {
                return false;
            }
            state.listeners = Listeners.NULL;
            return true;
        }
    }

    @Override
    public final boolean casValue(FutureState state, Object expect, Object update) {
        synchronized (state) {
            if (state.value != expect) {
                return false;
            }
            state.value = update;
            return true;
        }
    }
}
