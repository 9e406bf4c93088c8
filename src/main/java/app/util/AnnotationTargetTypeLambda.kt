/*
 * Given a module descriptor, returns the type of the allowed-targets parameter of the built-in
 * Target annotation class, finding the parameter by the name the Java annotation mapper uses.
 */
package app.util

import kotlin.reflect.jvm.internal.impl.builtins.StandardNames
import kotlin.reflect.jvm.internal.impl.descriptors.ModuleDescriptor
import kotlin.reflect.jvm.internal.impl.load.java.components.DescriptorResolverUtils
import kotlin.reflect.jvm.internal.impl.load.java.components.JavaAnnotationMapper
import kotlin.reflect.jvm.internal.impl.types.KotlinType
import kotlin.reflect.jvm.internal.impl.types.error.ErrorTypeKind
import kotlin.reflect.jvm.internal.impl.types.error.ErrorUtils

// Tipo del parámetro de la anotación Target, o un tipo de error si no se encuentra
object AnnotationTargetTypeLambda : (ModuleDescriptor) -> KotlinType {
    override fun invoke(module: ModuleDescriptor): KotlinType {
        // The Target class is resolved through the given module's built-ins, so each module gets
        // its own parameter type.
        val parameter = DescriptorResolverUtils.getAnnotationParameterByName(
            JavaAnnotationMapper.INSTANCE.`getTARGET_ANNOTATION_ALLOWED_TARGETS$descriptors_jvm`(),
            module.builtIns.getBuiltInClassByFqName(StandardNames.FqNames.target)
        )
        // The result is never null, so callers always receive a type they can inspect.
        return parameter?.type ?: ErrorUtils.createErrorType(ErrorTypeKind.UNMAPPED_ANNOTATION_TARGET_TYPE)
    }
}
