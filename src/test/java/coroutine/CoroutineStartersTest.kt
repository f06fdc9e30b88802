/*
 * Runs startCoroutineUndispatched and undispatchedResult with three blocks. adding finishes at
 * once, failing throws, and suspending parks its continuation in suspended and finishes only when
 * that continuation is resumed. Every run reports to the one completion, which overwrites
 * completed, so each assertion reads the outcome of the latest finished run.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package coroutine

import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.internal.ScopeCoroutine
import org.junit.Assert.assertEquals
import org.junit.Test

class CoroutineStartersTest {
    private var completed: Result<Int>? = null
    /**
     * Each call of this continuation replaces completed, so it holds only the latest outcome.
     */
    private val completion = Continuation<Int>(EmptyCoroutineContext) { completed = it }
    private lateinit var suspended: Continuation<Int>
    /**
     * The result is the resumed value plus the argument: an argument of 3 resumed with 4 gives 7.
     */
    private val suspending: suspend (Int) -> Int = { suspendCoroutine { c -> suspended = c } + it }
    private val failing: suspend (Int) -> Int = { error("bad $it") }
    private val adding: suspend (Int) -> Int = { it + 3 }

    @Test
    fun startCoroutineUndispatchedCompletesAtOnceOrWhenResumed() {
        adding.startCoroutineUndispatched(1, completion)
        assertEquals(Result.success(4), completed)
        failing.startCoroutineUndispatched(3, completion)
        assertEquals("bad 3", completed?.exceptionOrNull()?.message)
        suspending.startCoroutineUndispatched(3, completion)
        // completed still holds the earlier failure, which shows that a suspended block does not
        // complete during the start call.
        assertEquals("bad 3", completed?.exceptionOrNull()?.message)
        suspended.resume(4)
        assertEquals(Result.success(7), completed)
    }

    @Test
    fun undispatchedResultReturnsThrowsOrSuspends() {
        // The block returns 2 + 3 = 5 without suspending, so the value comes back directly.
        assertEquals(5, scope().undispatchedResult(2, adding))
        assertEquals("bad 2", runCatching { scope().undispatchedResult(2, failing) }.exceptionOrNull()?.message)
        assertEquals(COROUTINE_SUSPENDED, scope().undispatchedResult(2, suspending))
        // Resuming with 8 makes the block return 8 + 2 = 10, and the scope passes this on to
        // completion.
        suspended.resume(8)
        assertEquals(Result.success(10), completed)
    }

    /**
     * A job completes only once, so each call gets a new scope.
     */
    private fun scope() = ScopeCoroutine(EmptyCoroutineContext, completion)
}
