package app.kotlin.descriptors

import kotlin.reflect.jvm.internal.impl.descriptors.DeclarationDescriptor

object DeclarationDescriptorMapper : Function1<DeclarationDescriptor, Any?> {
    /**
     * Maps each descriptor to the possibly null result of h_4.
     */
    override fun invoke(it: DeclarationDescriptor): Any? = it.containingDeclaration
}
