package concurrent;

/** The atomic operations on a future's state that app.util's helpers implement. */
public abstract class AtomicHelper {
    public abstract void putThread(Waiter waiter, Thread newValue);

    public abstract void putNext(Waiter waiter, Waiter newValue);

    public abstract boolean casWaiters(FutureState state, Waiter expect, Waiter update);

    public abstract boolean casListeners(FutureState state, Listeners expect);

    public abstract boolean casValue(FutureState state, Object expect, Object update);

    public static final class Waiter {
        public volatile Thread thread;
        public volatile Waiter next;
    }

    public static final class Listeners {
        public static final Listeners NULL = new Listeners();
    }

    public static class FutureState {
        public volatile Waiter waiters;
        public volatile Listeners listeners;
        public volatile Object value;
    }
}
