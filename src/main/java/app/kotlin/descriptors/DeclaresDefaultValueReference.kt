/*
 * A singleton function reference that calls declaresDefaultValue on a value parameter descriptor,
 * with owner, name and signature overrides that let reflection describe it as that method.
 */
package app.kotlin.descriptors

import kotlin.jvm.internal.FunctionReference
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer
import kotlin.reflect.jvm.internal.impl.descriptors.ValueParameterDescriptor

object DeclaresDefaultValueReference : FunctionReference(1),
    Function1<ValueParameterDescriptor, Any?> {
    override fun getOwner(): KDeclarationContainer = Reflection.getOrCreateKotlinClass(
        ValueParameterDescriptor::class.java,
    )

    override val name: String get() = "declaresDefaultValue"

    /**
     * "()Z" is the JVM descriptor for a method that takes no arguments and returns boolean.
     */
    override fun getSignature(): String = "declaresDefaultValue()Z"

    override fun invoke(descriptor: ValueParameterDescriptor): Boolean = descriptor.declaresDefaultValue()
}
