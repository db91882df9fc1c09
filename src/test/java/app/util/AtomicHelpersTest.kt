/*
 * Runs the same compare-and-set and write checks on two AtomicHelper implementations, one built on
 * AtomicReferenceFieldUpdater and one on synchronization, so both must behave the same way on
 * FutureState and Waiter fields. Each test loops over both helpers with a fresh state per helper.
 */
package app.util

import concurrent.AtomicHelper
import concurrent.AtomicHelper.FutureState
import concurrent.AtomicHelper.Listeners
import concurrent.AtomicHelper.Waiter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater.newUpdater

class AtomicHelpersTest {
    /**
     * newUpdater binds by field name and type and throws at construction if a field is missing,
     * has another type, or is not volatile, so the names here must match the fields of Waiter and
     * FutureState.
     */
    private val helpers = listOf<AtomicHelper>(
        FieldUpdaterAtomicHelper(
            newUpdater(Waiter::class.java, Thread::class.java, "thread"),
            newUpdater(Waiter::class.java, Waiter::class.java, "next"),
            newUpdater(FutureState::class.java, Waiter::class.java, "waiters"),
            newUpdater(FutureState::class.java, Listeners::class.java, "listeners"),
            newUpdater(FutureState::class.java, Any::class.java, "value"),
        ),
        SynchronizedAtomicHelper(),
    )

    @Test
    fun aCasSucceedsOnlyOnTheExpectedValue() = helpers.forEach { helper ->
        val state = FutureState()
        val waiter = Waiter()
        assertTrue(helper.casWaiters(state, null, waiter))
        // Fails because waiters now holds the first waiter rather than null, and the field keeps
        // that first waiter.
        assertFalse(helper.casWaiters(state, null, Waiter()))
        assertSame(waiter, state.waiters)
        assertTrue(helper.casValue(state, null, "done"))
        // value is already "done", so a second compare against null fails and the first value
        // stays.
        assertFalse(helper.casValue(state, null, "again"))
        assertEquals("done", state.value)
        val listeners = Listeners()
        state.listeners = listeners
        // casListeners takes only the expected instance; a different Listeners object fails, while
        // the one in place succeeds and the field becomes Listeners.NULL.
        assertFalse(helper.casListeners(state, Listeners()))
        assertTrue(helper.casListeners(state, listeners))
        assertSame(Listeners.NULL, state.listeners)
    }

    @Test
    fun putThreadAndPutNextWriteTheWaiter() = helpers.forEach { helper ->
        val waiter = Waiter()
        val next = Waiter()
        // Both plain writes must be visible when read straight back from the fields.
        helper.putThread(waiter, Thread.currentThread())
        helper.putNext(waiter, next)
        assertSame(Thread.currentThread(), waiter.thread)
        assertSame(next, waiter.next)
    }
}
