/*
 * For case 0 it returns whether the argument equals captured; any other caseId ignores the
 * argument and returns captured.
 */
package app.ui.transition

class ValueLambda(
    val captured: Any?,
    val caseId: Int,
) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        return when (caseId) {
            0 -> {
                p1 == captured
            }
            else -> {
                captured
            }
        }
    }

}
