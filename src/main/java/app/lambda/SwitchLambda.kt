/*
 * Bundles many unrelated single-argument callbacks into one class: collecting modifier elements,
 * drawing a node, resolving fonts, filtering deep-link keys, building navigation, updating
 * settings, voice text and permissions, formatting collections, and Kotlin reflection steps such
 * as type projections, module packages and Java member filtering. An instance holds one captured
 * object and a kind, and invoke casts both its argument and that captured object to the types the
 * chosen branch expects. A kind paired with a captured object of another type fails with
 * ClassCastException. The suppressions let this code reach internal members such as
 * NodeCoordinator drawing and requireOwner.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(com.google.accompanist.permissions.ExperimentalPermissionsApi::class)

package app.lambda

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.collection.MutableVector
import androidx.compose.ui.Modifier.Element
import androidx.compose.ui.graphics.Canvas
import androidx.compose.ui.node.NodeCoordinator
import androidx.compose.ui.node.requireOwner
import androidx.compose.ui.text.font.FontFamilyResolverImpl
import androidx.compose.ui.text.font.TypefaceRequest
import androidx.navigation.NavDeepLink
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import app.ui.compose2.BookmarkItemHelper
import app.navigation.ui3.MapDestinationNavigation
import app.data.prefs.UserPreferences
import app.settings.TollPreference
import com.google.accompanist.permissions.MutablePermissionState
import app.voice.VoiceViewModel
import java.lang.reflect.Method
import java.util.Arrays
import java.util.LinkedHashMap
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.TypeReference
import kotlin.reflect.KTypeProjection
import kotlin.reflect.jvm.internal.impl.builtins.KotlinBuiltIns
import kotlin.reflect.jvm.internal.impl.descriptors.CallableMemberDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.ModuleDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.NotFoundClasses
import kotlin.reflect.jvm.internal.impl.descriptors.ValueParameterDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.impl.EmptyPackageFragmentDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.impl.ModuleDescriptorImpl
import kotlin.reflect.jvm.internal.impl.descriptors.runtime.structure.ReflectJavaClass
import kotlin.reflect.jvm.internal.impl.load.java.NullabilityAnnotationStatesImpl
import kotlin.reflect.jvm.internal.impl.load.java.components.JavaAnnotationMapper
import kotlin.reflect.jvm.internal.impl.load.java.lazy.ContextKt
import kotlin.reflect.jvm.internal.impl.load.java.lazy.LazyJavaAnnotations
import kotlin.reflect.jvm.internal.impl.load.java.lazy.LazyJavaResolverContext
import kotlin.reflect.jvm.internal.impl.load.java.lazy.LazyJavaTypeParameterResolver
import kotlin.reflect.jvm.internal.impl.load.java.lazy.descriptors.ClassDeclaredMemberIndex
import kotlin.reflect.jvm.internal.impl.load.java.lazy.descriptors.LazyJavaClassDescriptor
import kotlin.reflect.jvm.internal.impl.load.java.lazy.descriptors.LazyJavaClassMemberScope
import kotlin.reflect.jvm.internal.impl.load.java.lazy.descriptors.LazyJavaTypeParameterDescriptor
import kotlin.reflect.jvm.internal.impl.load.java.structure.JavaAnnotation
import kotlin.reflect.jvm.internal.impl.load.java.structure.JavaClass
import kotlin.reflect.jvm.internal.impl.load.java.structure.JavaClassifierType
import kotlin.reflect.jvm.internal.impl.load.java.structure.JavaMethod
import kotlin.reflect.jvm.internal.impl.load.java.structure.JavaTypeParameter
import kotlin.reflect.jvm.internal.impl.name.FqName
import kotlin.reflect.jvm.internal.impl.name.FqNamesUtilKt
import kotlin.reflect.jvm.internal.impl.types.Variance
import kotlin.reflect.jvm.internal.impl.types.checker.KotlinTypeRefiner
import kotlin.reflect.jvm.internal.impl.utils.SmartSet

// Several single-argument lambdas merged into one class; `kind` selects the body that runs.
class SwitchLambda(@JvmField val captured: Any?, @JvmField val kind: Int) : Lambda<Any?>(1), Function1<Any?, Any?> {

    /**
     * Adds the value to the captured SmartSet. The when has only an else branch, so every kind
     * that reaches this method does the same thing.
     */
    fun emit(value: Any?): Unit {
        when (kind) {
            else -> {
                (captured as SmartSet<Any?>).add(value)
                return
            }
        }
    }

    /**
     * While the effect is active, the screen is kept on for the hosting window, and disposing the
     * effect clears that flag again.
     */
    fun onEffect(scope: DisposableEffectScope): DisposableEffectResult {
        when (kind) {
            else -> {
                // A view whose context is not itself an Activity yields a null activity, so
                // neither the flag nor its removal happens.
                val activity = (captured as View).context as? Activity
                val window = activity?.window?.apply { addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) }
                // The window is captured once, so dispose clears the flag on the same window that
                // received it.
                return scope.onDispose { window?.clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) }
            }
        }
    }

    /**
     * Dispatches on kind and returns that branch's result, or Unit for branches that only act.
     * Kinds with no branch here fall through to emit.
     */
    override fun invoke(p1: Any?): Any? {
        val value = p1
        when (kind) {
            0 -> {
                // The element is appended to the captured vector, and true is returned in every
                // case.
                val item = value as Element
                (captured as MutableVector<Element>).add(item)
                return true
            }
            1 -> {
                val canvas = value as Canvas
                val coordinator = captured as NodeCoordinator
                // When the node is attached, reads made during the update are observed so a later
                // change can rerun it.
                if (coordinator.layoutNode.isAttached) {
                    val snapshotObserver = coordinator.layoutNode.requireOwner().snapshotObserver
                    // The change callback invalidates the coordinator's layer. When the node is
                    // detached, nothing is drawn and Unit is still returned.
                    snapshotObserver.observeReads(coordinator, { it.invalidateLayer() }) { coordinator.performDraw(canvas, null) }
                }
                return Unit
            }
            5 -> {
                val request = value as TypefaceRequest
                val fontFamilyResolver = captured as FontFamilyResolverImpl
                val fontWeight = request.fontWeight; val fontStyle = request.fontStyle; val fontSynthesis = request.fontSynthesis
                // The family is passed as null, so only the request's weight, style and synthesis
                // steer resolution; the resolved state's current value is returned.
                return fontFamilyResolver.resolve(null, fontWeight, fontStyle, fontSynthesis).value
            }
            8 -> {
                val key = value as String
                val deepLink = captured as NavDeepLink
                // true when the key is not among any of the known arguments
                return !deepLink.argumentsNames.contains(key)
            }
            9 -> {
                val bundle = value as Bundle?
                val context = captured as Context
                val navController = BookmarkItemHelper.createNavController(context)
                // With a null bundle, the freshly created navController is returned with no state
                // restored.
                if (bundle != null) {
                    // Restoration happens after creation so the saved state lands on this new
                    // controller.
                    navController.restoreState(bundle)
                }
                return navController
            }
            10 -> {
                val builder = value as NavGraphBuilder
                val navController = captured as NavHostController
                // Three routes are registered in order, each wrapping MapDestinationNavigation
                // over the same navController with a distinct index: 0, 1 and 2.
                builder.composable("map") { MapDestinationNavigation(navController, 0)(this, it) }
                builder.composable("search") { MapDestinationNavigation(navController, 1)(this, it) }
                builder.composable("settings") { MapDestinationNavigation(navController, 2)(this, it) }
                return Unit
            }
            // Kind 11 delegates to onEffect, which owns the keep-screen-on logic.
            11 -> return onEffect(value as DisposableEffectScope)
            12 -> {
                val options = value as UserPreferences
                // Only avoidanceMode is replaced by the toll preference; every other option keeps its
                // value.
                return options.copy(avoidanceMode = (captured as TollPreference).type)
            }
            13 -> {
                val text = value as String
                val viewModel = captured as VoiceViewModel
                // Each text change is forwarded as it arrives, with no filtering here.
                viewModel.onTextChanged(text)
                return Unit
            }
            14 -> {
                value as Boolean
                val permissionState = captured as MutablePermissionState
                // The permission status is re-read every time this callback fires, whatever
                // Boolean it receives.
                permissionState.refreshPermissionStatus()
                return Unit
            }
            // Comparing by identity lets an element that is the collection itself print as a
            // marker, so toString does not recurse into itself.
            16 -> return if (value === (captured as AbstractCollection<*>)) "(this Collection)" else value.toString()
            17 -> {
                val entry = value as Map.Entry<*, *>
                val map = captured as AbstractMap<*, *>
                // A null key becomes "null" through Kotlin's nullable toString. Example: key "a"
                // whose value is the map itself gives "a=(this Map)".
                val key = (if (entry.key === map) "(this Map)" else entry.key).toString()
                val entryValue = if (entry.value === map) "(this Map)" else entry.value
                return "$key=$entryValue"
            }
            18 -> {
                val projection = value as KTypeProjection
                captured as TypeReference
                // A null variance marks a star projection, which prints as "*".
                val variance = projection.variance ?: return "*"
                val type = projection.type
                val typeString = (if (type is TypeReference) type else null)
                    ?.toString() ?: type.toString()
                // Ordinals follow KVariance order (INVARIANT, IN, OUT). Example: an OUT projection
                // of String gives "out kotlin.String".
                when (variance.ordinal) {
                    0 -> return typeString
                    1 -> return "in $typeString"
                    2 -> return "out $typeString"
                    else -> throw NoWhenBranchMatchedException()
                }
            }
            20 -> {
                val module = value as ModuleDescriptor
                // Builds an invariant Array<String> type, taking the array type from the argument
                // module's built-ins and the String type from the captured built-ins.
                return module.builtIns.getArrayType(Variance.INVARIANT, (captured as KotlinBuiltIns).stringType)
            }
            21 -> {
                val fqName = value as FqName
                val moduleImpl = captured as ModuleDescriptorImpl
                // Looks up the package view for the given name in the captured module.
                return moduleImpl.getPackage(fqName)
            }
            22 -> {
                val method = value as Method
                // an enum's own values() and valueOf(String) are left out
                return ((!method.isSynthetic) && (if ((captured as ReflectJavaClass).isEnum) (if (method.name == "values") method.parameterTypes.isNotEmpty() else !(method.name == "valueOf" && Arrays.equals(method.parameterTypes, arrayOf(String::class.java)))) else true))
            }
            23 -> {
                val name = value as FqName
                // Returns whatever state the captured table holds for this annotation name.
                return (captured as NullabilityAnnotationStatesImpl<*>).get(name)
            }
            25 -> {
                val parameter = value as JavaTypeParameter
                val resolver = captured as LazyJavaTypeParameterResolver
                // Resolution is delegated to the captured resolver for the given Java type
                // parameter.
                return resolver.resolveTypeParameter(parameter)
            }
            26 -> {
                val javaMethod = value as JavaMethod
                val owner = captured as ClassDeclaredMemberIndex
                // interface methods that only redeclare equals/hashCode/toString of java.lang.Object are skipped
                if (javaMethod.containingClass.isInterface) {
                    when (javaMethod.name.asString()) {
                        "equals" -> {
                            // equals is skipped only with exactly one parameter whose classifier
                            // is java.lang.Object; an interface's equals(String) is kept.
                            val type = javaMethod.valueParameters.singleOrNull()?.type
                            if (type is JavaClassifierType) {
                                val classifier = type.classifier
                                if (classifier is JavaClass && classifier.fqName?.asString() == "java.lang.Object") return false
                            }
                        }
                        "hashCode", "toString" -> if (javaMethod.valueParameters.isEmpty()) return false
                    }
                }
                return true
            }
            27 -> {
                value as KotlinTypeRefiner
                val descriptor = captured as LazyJavaClassDescriptor
                // Returns the descriptor's unsubstituted member scope, the same for whatever
                // refiner is passed.
                return descriptor.unsubstitutedMemberScope
            }
            // Takes the type of the parameter at the captured parameter's index in the given
            // callable. Example: index 2 gives the third parameter's type. A callable with fewer
            // parameters makes the list lookup throw IndexOutOfBoundsException.
            28 -> return ((value as CallableMemberDescriptor).valueParameters[(captured as ValueParameterDescriptor).index].type)
            else -> {
                // Every kind without its own branch, such as 2, 3 or 4, goes through emit and
                // returns Unit.
                emit(p1)
                return Unit
            }
        }
    }
}
