/*
 * Performs AtomicHelper's field writes and compare-and-set steps on waiter and future-state
 * objects through five caller-supplied AtomicReferenceFieldUpdater instances. Plain puts use
 * lazySet. Each CAS method retries until it succeeds or it sees the field holding something other
 * than the expected reference.
 */
package app.util;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import concurrent.AtomicHelper;

public final class FieldUpdaterAtomicHelper extends AtomicHelper {
    public final AtomicReferenceFieldUpdater listenersUpdater;
    public final AtomicReferenceFieldUpdater valueUpdater;
    public final AtomicReferenceFieldUpdater waitersUpdater;
    public final AtomicReferenceFieldUpdater threadUpdater;
    public final AtomicReferenceFieldUpdater nextUpdater;

    /**
     * Arguments arrive as thread, next, waiters, listeners, value; a caller must follow this
     * order, not the field order, or updaters land on the wrong fields.
     */
    public FieldUpdaterAtomicHelper(AtomicReferenceFieldUpdater threadUpdater, AtomicReferenceFieldUpdater nextUpdater, AtomicReferenceFieldUpdater waitersUpdater, AtomicReferenceFieldUpdater listenersUpdater, AtomicReferenceFieldUpdater valueUpdater) {
        this.listenersUpdater = listenersUpdater;
        this.valueUpdater = valueUpdater;
        this.waitersUpdater = waitersUpdater;
        this.threadUpdater = threadUpdater;
        this.nextUpdater = nextUpdater;
    }

    @Override
    public final void putThread(Waiter waiter, Thread newValue) {
        // lazySet makes an ordered write without a full fence, so other threads may see the new
        // value later than after a volatile set.
        this.threadUpdater.lazySet(waiter, newValue);
    }

    @Override
    public final void putNext(Waiter waiter, Waiter newValue) {
        this.nextUpdater.lazySet(waiter, newValue);
    }

    // Retries while the field still holds the expected value, so a spurious CAS failure is not reported
    @Override
    public final boolean casWaiters(FutureState state, Waiter expect, Waiter update) {
        do {
            boolean compareAndSet = this.waitersUpdater.compareAndSet(state, expect, update);
            if (compareAndSet) {
                return true;
            }
        } while (this.waitersUpdater.get(state) == expect);
        return false;
    }

    @Override
    public final boolean casListeners(FutureState state, Listeners expect) {
        do {
            // The expected listeners are always replaced with Listeners.NULL, never with a
            // caller-chosen value.
            boolean compareAndSet = this.listenersUpdater.compareAndSet(state, expect, Listeners.NULL);
            if (compareAndSet) {
                return true;
            }
        } while (this.listenersUpdater.get(state) == expect);
        return false;
    }

    @Override
    public final boolean casValue(FutureState state, Object expect, Object update) {
        do {
            if (this.valueUpdater.compareAndSet(state, expect, update)) {
                return true;
            }
        } while (this.valueUpdater.get(state) == expect);
        return false;
    }
}
