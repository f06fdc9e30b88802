/*
 * Starts suspend blocks in the caller's thread without dispatching, by invoking each block
 * directly with an explicit continuation. startCoroutineUndispatched forwards the outcome to a
 * completion continuation, while undispatchedResult completes a ScopeCoroutine and hands back its
 * value or a suspension marker.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package coroutine

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.COMPLETING_WAITING_CHILDREN
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext
import kotlinx.coroutines.unboxState

fun <R, T> (suspend (R) -> T).startCoroutineUndispatched(
    receiver: R,
    completion: Continuation<T>
) {
    val actual = probeCoroutineCreated(completion)
    val coroutineResult = try {
        val context = completion.context
        // The completion's thread-context elements are installed around the call so the block sees
        // them while it runs on the current thread.
        val oldValue = updateThreadContext(context, null)
        try {
            (this as Function2<R, Continuation<T>, Any?>).invoke(receiver, actual)
        } finally {
            // Runs even when the block throws, so the value from updateThreadContext is put back
            // before completion is resumed.
            restoreThreadContext(context, oldValue)
        }
    } catch (e: Throwable) {
        actual.resumeWithException(e)
        return
    }
    // A block that suspended resumes completion itself later, so only an immediate value is
    // delivered here.
    if (coroutineResult !== COROUTINE_SUSPENDED)
        actual.resume(coroutineResult as T)
}

internal fun <T, R> ScopeCoroutine<T>.undispatchedResult(receiver: R, block: suspend (R) -> T): Any? {
    val result = try {
        (block as Function2<R, Continuation<T>, Any?>).invoke(receiver, this)
    } catch (e: Throwable) {
        CompletedExceptionally(e, false)
    }

    if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED

    val state = makeCompletingOnce(result)

    // The block finished but children of the scope are still running, so the caller suspends until
    // they complete.
    if (state === COMPLETING_WAITING_CHILDREN) return COROUTINE_SUSPENDED

    if (state is CompletedExceptionally) throw state.cause

    return state.unboxState()
}
