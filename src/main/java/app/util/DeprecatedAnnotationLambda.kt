/*
 * Builds a one-entry argument map that gives Java-deprecated elements the fixed message
 * "Deprecated in Java" under the mapper's message parameter name.
 */
package app.util

import kotlin.reflect.jvm.internal.impl.load.java.components.JavaAnnotationMapper
import kotlin.reflect.jvm.internal.impl.resolve.constants.StringValue

// Argumentos de la anotación Deprecated mapeada desde Java
object DeprecatedAnnotationLambda : () -> Any? {
    override fun invoke(): Any? =
        mapOf(JavaAnnotationMapper.INSTANCE.`getDEPRECATED_ANNOTATION_MESSAGE$descriptors_jvm`() to StringValue("Deprecated in Java"))
}
