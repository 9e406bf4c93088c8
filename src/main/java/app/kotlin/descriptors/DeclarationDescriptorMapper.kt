package app.kotlin.descriptors

import kotlin.reflect.jvm.internal.impl.descriptors.DeclarationDescriptor

object DeclarationDescriptorMapper : Function1<DeclarationDescriptor, Any?> {
    /**
     * Maps each descriptor to the possibly null result of containingDeclaration.
     */
    override fun invoke(it: DeclarationDescriptor): Any? = it.containingDeclaration
}
