@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package coroutine

import be.d0_2
import be.l0_2
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import wd.z1_2
import wd.z_2

/**
 * Runs the block on the calling thread with no dispatch. A synchronous result or exception reaches
 * completion here; a suspended block resumes completion itself later.
 */
fun <R, T> (suspend (R) -> T).startCoroutineUndispatched(
    receiver: R,
    completion: Continuation<T>
) {
    val actual = probeCoroutineCreated(completion)
    val coroutineResult = try {
        val context = completion.context
        val oldValue = l0_2.c(context, null)
        try {
            (this as Function2<R, Continuation<T>, Any?>).invoke(receiver, actual)
        } finally {
            // Runs even when the block throws, so the value from l0_2.c is put back before
            // completion is resumed.
            l0_2.a(context, oldValue)
        }
    } catch (e: Throwable) {
        actual.resumeWithException(e)
        // Returning stops a second resume of the same continuation.
        return
    }
    if (coroutineResult !== COROUTINE_SUSPENDED)
        actual.resume(coroutineResult as T)
}

internal fun <T, R> d0_2<T>.undispatchedResult(receiver: R, block: suspend (R) -> T): Any? {
    val result = try {
        (block as Function2<R, Continuation<T>, Any?>).invoke(receiver, this)
    } catch (e: Throwable) {
        z_2(e, false)
    }

    // The block suspended, so its result will arrive through this continuation later.
    if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED

    val state = l0(result)

    if (state === z1_2.b) return COROUTINE_SUSPENDED

    if (state is z_2) throw state.a

    return z1_2.h(state)
}
