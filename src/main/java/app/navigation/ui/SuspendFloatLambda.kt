/*
 * Runs a float value through a three-parameter suspend lambda that completes without suspending.
 * invoke takes the float from its second argument and the continuation from its third. execute
 * then builds a fresh instance with that continuation, puts the value in lastValue and calls
 * invokeSuspend at once. For kind 1, the body passes lastValue to the onValue callback and returns
 * Unit.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST", "EXPOSED_SUPER_CLASS")

package app.navigation.ui

import java.util.Objects
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.throwOnFailure

/**
 * Suspend lambda taking a float value. Kind 1 stores the value and forwards it to the
 * [onValue] callback; kind 0 checks [onValue] and then fails.
 */
class SuspendFloatLambda(
    @JvmField val onValue: Any?,
    completion: Continuation<Any?>?,
    @JvmField val kind: Int,
) : SuspendLambda(3, completion), Function3<Any?, Any?, Any?, Any?> {

    /**
     * execute copies the value in here before invokeSuspend runs, and the body reads it from that
     * new instance, not from the instance invoke was called on.
     */
    @JvmField
    var lastValue: Float = 0f

    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? =
        execute((p2 as Number).toFloat(), p3 as Continuation<Any?>)

    override fun invokeSuspend(result: Result<Any?>): Any? {
        when (kind) {
            0 -> {
                result.throwOnFailure()
                Objects.requireNonNull(onValue)
                throw NullPointerException()
            }

            else -> {
                result.throwOnFailure()
                val value = lastValue
                (onValue as Function1<Any?, Any?>).invoke(value)
                return Unit
            }
        }
    }

    fun execute(value: Float, continuation: Continuation<Any?>): Any? {
        when (kind) {
            0 -> {
                Objects.requireNonNull(onValue)
                val lambda = SuspendFloatLambda(null, continuation, 0)
                lambda.lastValue = value
                return lambda.invokeSuspend(Result.success(Unit))
            }

            else -> {
                val lambda = SuspendFloatLambda(onValue as Function1<*, *>, continuation, 1)
                lambda.lastValue = value
                return lambda.invokeSuspend(Result.success(Unit))
            }
        }
    }
}
