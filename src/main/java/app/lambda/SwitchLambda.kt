package app.lambda

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.compose.ui.node.a_2
import app.action.ItemClickAction
import app.channel.UpdateChannel
import app.collections.CollectionExtensionsKt
import app.collections.CollectionMutations
import app.common.EffectCleanup
import app.effect.EffectHandle
import app.effect.NavSource
import app.filter.FilterItem
import app.font.FontLoader
import app.font.FontRequest
import app.font.FontResult
import app.graphics.UpdateRequest
import app.handler.FilterHandler
import app.layout.LayoutEvent
import app.map.MapState
import app.map.MarkerOverlay
import app.marker.MarkerId
import app.navcontroller.NavControllerHolder
import app.navigation.NavBackStackEntryState
import app.navigation.NavGraphBuilder
import app.navigation.NavHostState
import app.navigation.SavedEntry
import app.navigation.SavedState
import app.navigation.ui2.NavigationUiUtils
import app.navigation.ui3.MapDestinationNavigation
import app.data.prefs.RouteOptions
import app.runtime.ComposableLambda
import app.settings.TollPreference
import app.surface.SurfaceConfig
import app.surface.SurfaceEffects
import app.surface.SurfaceHolder
import app.ui.ComposeState
import app.ui.SnapshotHost
import app.ui.SnapshotSignal
import app.view.ViewState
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
import kotlin.reflect.jvm.internal.impl.load.java.structure.JavaValueParameter
import kotlin.reflect.jvm.internal.impl.name.FqName
import kotlin.reflect.jvm.internal.impl.name.FqNamesUtilKt
import kotlin.reflect.jvm.internal.impl.types.checker.KotlinTypeRefiner
import kotlin.reflect.jvm.internal.impl.utils.SmartSet

// Several single-argument lambdas merged into one class; `kind` selects the body that runs.
class SwitchLambda(@JvmField val captured: Any?, @JvmField val kind: Int) : Lambda<Any?>(1), Function1<Any?, Any?> {

    fun emit(value: Any?): Unit {
        when (kind) {
            3 -> {
                // Only the call that flips the flag from false to true sends. Repeated or
                // concurrent calls while it is set send nothing.
                if (SnapshotSignal.sent.compareAndSet(false, true)) (captured as UpdateChannel).send(Unit)
                return
            }
            else -> {
                (captured as SmartSet<Any?>).add(value)
                return
            }
        }
    }

    fun onEffect(scope: NavSource): EffectHandle {
        when (kind) {
            2 -> {
                val state = captured as ComposeState
                return EffectCleanup(state, 7)
            }
            else -> {
                // A context that is not an Activity leaves window null. The cleanup handle is
                // still built, with a null window.
                val activity = (captured as View).context as? Activity
                val window = activity?.window?.apply { addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) }
                return EffectCleanup(window, 10)
            }
        }
    }

    override fun invoke(p1: Any?): Any? {
        val value = p1
        when (kind) {
            0 -> {
                val item = value as FilterItem
                (captured as FilterHandler).handle(item)
                // Returning true reports the item as handled.
                return true
            }
            1 -> {
                val request = value as UpdateRequest
                val processor = captured as ProcessorState
                // When the node is attached, reads made during the update are observed so a later
                // change can rerun it. When it is not attached, the update is only marked pending.
                if (processor.node.isAttached()) {
                    val snapshotObserver = (AtomicFlags.requireHost(processor.node) as SnapshotHost).getSnapshotObserver()
                    snapshotObserver.observeReads(processor, VerbosityAction.INSTANCE, ItemClickAction(9, processor, request))
                    processor.updatePending = false
                } else {
                    processor.updatePending = true
                }
                return Unit
            }
            2 -> return onEffect(value as NavSource)
            3 -> {
                emit(p1)
                return Unit
            }
            4 -> {
                SurfaceEffects.applyConfig(value as SurfaceHolder, (captured as SurfaceConfig).settings)
                return Unit
            }
            5 -> {
                val request = value as FontRequest
                val loader = captured as FontLoader
                val provider = request.provider; val query = request.query; val isDarkTheme = request.isDarkTheme; val asyncFontListener = request.asyncFontListener
                // The request is rebuilt with its first field set to null; the other four fields
                // carry over unchanged.
                return (loader.load(FontRequest(null, provider, query, isDarkTheme, asyncFontListener)) as FontResult).value
            }
            7 -> {
                val event = value as LayoutEvent
                (captured as a_2).T(event)
                return Unit
            }
            8 -> {
                val key = value as String
                val savedState = captured as SavedState
                val arguments = savedState.arguments
                val list = ArrayList<Any?>()
                // Arguments from every saved entry are gathered first, then the state's own
                // arguments, then the extra arguments. The key counts as unknown only if it is in
                // none of them.
                for (entry in (savedState.argumentMap.value as Map<*, *>).values) {
                    CollectionMutations.addAll((entry as SavedEntry).arguments, list)
                }
                val combined = CollectionExtensionsKt.concat(list, arguments)
                // true when the key is not among any of the known arguments
                return !CollectionExtensionsKt.concat(savedState.extraArguments.value as List<*>, combined).contains(key)
            }
            9 -> {
                val bundle = value as Bundle?
                val context = captured as Context
                val controller = NavControllerHolder.createController(context)
                // With a null bundle, the freshly created controller is returned with no state
                // restored.
                if (bundle != null) {
                    // The class loader is set before any parcelable is read, so saved entries are
                    // unpacked with the controller's loader.
                    bundle.classLoader = controller.context.classLoader
                    controller.navigatorState = bundle.getBundle("android-support-nav:controller:navigatorState")
                    controller.backStackState = bundle.getParcelableArray("android-support-nav:controller:backStack")
                    val savedStates = controller.backStackStates
                    // This is cleared before refilling, so no stack from an earlier state survives
                    // the restore.
                    savedStates.clear()

                    val backStackDestIdArray = bundle.getIntArray("android-support-nav:controller:backStackDestIds")
                    val backStackIdArray = bundle.getStringArrayList("android-support-nav:controller:backStackIds")
                    // Destination ids and back-stack ids are paired by position, with i and l
                    // advancing together, so the id list must be at least as long as the
                    // destination id array. Nothing is restored unless both are present.
                    if (backStackDestIdArray != null && backStackIdArray != null) {
                        var i = 0; var l = 0
                        while (i < backStackDestIdArray.size) {
                            val destId = backStackDestIdArray[i]
                            controller.backStackMap[destId] = backStackIdArray[l]
                            i++; l++
                        }
                    }

                    val backStackStates = bundle.getStringArrayList("android-support-nav:controller:backStackStates")
                    if (backStackStates != null) {
                        for (id in backStackStates) {
                            // Each saved stack is stored under the base key plus ":" plus its id.
                            // For id "x" that is
                            // "android-support-nav:controller:backStackStates:x". Ids whose array
                            // is missing are skipped.
                            val states = bundle.getParcelableArray("android-support-nav:controller:backStackStates:" + id)
                            if (states != null) {
                                val size = states.size
                                val mList = ArrayDeque<NavBackStackEntryState>(size)
                                var i = 0
                                while (i < states.size) {
                                    mList.addLast((states[i] as NavBackStackEntryState))
                                    i++
                                }
                                savedStates[id] = mList
                            }
                        }
                    }
                    // getBoolean yields false when the key is absent.
                    controller.deepLinkHandled = bundle.getBoolean("android-support-nav:controller:deepLinkHandled")
                }
                return controller
            }
            10 -> {
                val builder = value as NavGraphBuilder
                val state = captured as NavHostState
                // Three routes are registered in order, each wrapping MapDestinationNavigation
                // over the same state with a distinct index: 0, 1 and 2.
                NavigationUiUtils.addSemanticsNode(builder, "map", ComposableLambda(1959431149, MapDestinationNavigation(state, 0), true))
                NavigationUiUtils.addSemanticsNode(builder, "search", ComposableLambda(-641140394, MapDestinationNavigation(state, 1), true))
                NavigationUiUtils.addSemanticsNode(builder, "settings", ComposableLambda(-471996619, MapDestinationNavigation(state, 2), true))
                return Unit
            }
            // Kinds 2 and 11 share onEffect. Kind 11 takes its keep-screen-on branch.
            11 -> return onEffect(value as NavSource)
            12 -> {
                val options = value as RouteOptions
                // Only avoidanceMode is replaced by the toll preference; every other option keeps its
                // value.
                return options.copy(avoidanceMode = (captured as TollPreference).type)
            }
            13 -> {
                val text = value as String
                val viewModel = captured as VoiceViewModel
                viewModel.input.update(text)
                return Unit
            }
            14 -> {
                value as Boolean
                val viewState = captured as ViewState
                // The state is reassigned from currentState(), whatever the Boolean value.
                val current = viewState.currentState()
                viewState.state.value = current
                return Unit
            }
            15 -> {
                val markerId = value as MarkerId
                // This returns the first marker overlay whose marker equals the id, or null when
                // there is none.
                val overlay = (captured as MapState).overlays.find { it is MarkerOverlay && it.marker == markerId } as? MarkerOverlay
                return overlay
            }
            // Printing the collection itself as a placeholder prevents endless recursion when a
            // collection contains itself.
            16 -> return if (value === (captured as AbstractCollection<*>)) "(this Collection)" else value.toString()
            17 -> {
                val entry2 = value as Map.Entry<*, *>
                val mapHolder = captured as AbstractMap<*, *>
                // The same self-reference guard is applied separately to key and value. An entry
                // whose value is the map prints as "k=(this Map)".
                val key = (if (entry2.key === mapHolder) "(this Map)" else entry2.key).toString()
                val value2 = if (entry2.value === mapHolder) "(this Map)" else entry2.value
                return "$key=$value2"
            }
            18 -> {
                val projection = value as KTypeProjection
                captured as TypeReference
                // A null variance marks a star projection, rendered as "*".
                val kVariance = projection.variance ?: return "*"
                val classReferenceHolder = projection.type
                val valueOf = (if (classReferenceHolder is TypeReference) classReferenceHolder else null)
                    ?.e(true) ?: classReferenceHolder.toString()
                // Ordinals follow KVariance order: invariant, in, out. An out projection of a type
                // rendered "T" gives "out T".
                when (kVariance.ordinal) {
                    0 -> return valueOf
                    1 -> return "in $valueOf"
                    2 -> return "out $valueOf"
                    else -> throw NoWhenBranchMatchedException()
                }
            }
            19 -> {
                val name = value as FqName
                val module = (captured as NotFoundClasses).b
                return EmptyPackageFragmentDescriptor(module, name)
            }
            20 -> {
                val module = value as ModuleDescriptor
                return module.t().g((captured as KotlinBuiltIns).u())
            }
            21 -> {
                val fqName = value as FqName
                val moduleImpl = captured as ModuleDescriptorImpl
                return moduleImpl.s.a(moduleImpl, fqName, moduleImpl.p)
            }
            22 -> {
                // Synthetic methods are always rejected. Enum overloads other than the no-argument
                // values() and valueOf(String) are kept.
                val method2 = value as Method
                // an enum's own values() and valueOf(String) are left out
                return ((!method2.isSynthetic) && (if ((captured as ReflectJavaClass).a.isEnum) (if (method2.name == "values") method2.parameterTypes.isNotEmpty() else !(method2.name == "valueOf" && Arrays.equals(method2.parameterTypes, arrayOf(String::class.java)))) else true))
            }
            23 -> {
                val name = value as FqName
                val states = (captured as NullabilityAnnotationStatesImpl<*>).b
                // An insertion-ordered map keeps the state order, so on a tie in tail length
                // minByOrNull returns the earlier entry. No match returns null.
                val matching = LinkedHashMap<Any?, Any?>()
                for (entry in states.entries) {
                    val key = entry.key as FqName
                    if (name == key || (if (name.d()) null else name.e()) == key) {
                        matching[entry.key] = entry.value
                    }
                }
                // among the matches, the one with the shortest tail relative to the name wins
                return matching.takeIf { it.isNotEmpty() }?.entries
                    ?.minByOrNull { FqNamesUtilKt.a(it.key as FqName, name).b().length }?.value
            }
            24 -> {
                val annotation = value as JavaAnnotation
                val annotations = captured as LazyJavaAnnotations
                return JavaAnnotationMapper.b(annotations.n, annotation, annotations.p)
            }
            25 -> {
                val parameter = value as JavaTypeParameter
                val resolver = captured as LazyJavaTypeParameterResolver
                // A parameter missing from the resolver's map yields null. Otherwise the position
                // is offset by resolver.c; for example, c = 2 and index 1 give 3.
                val index = resolver.d.get(parameter) as Int?
                if (index != null) {
                    val outer = resolver.a
                    val context = LazyJavaResolverContext(outer.a, resolver, outer.c)
                    val owner = resolver.b
                    val childContext = ContextKt.b(context, owner.p())
                    return LazyJavaTypeParameterDescriptor(childContext, parameter, resolver.c + index, owner)
                }
                return null
            }
            26 -> {
                val javaMethod = value as JavaMethod
                val owner = captured as ClassDeclaredMemberIndex
                // Methods rejected by the owner's own filter are dropped before the Object-method
                // check.
                if (!(owner.b.invoke(javaMethod) as Boolean)) return false
                // interface methods that only redeclare equals/hashCode/toString of java.lang.Object are skipped
                if (javaMethod.t().a.isInterface) {
                    when (javaMethod.name.f()) {
                        "equals" -> {
                            val type = (CollectionExtensionsKt.singleOrNull(javaMethod.k()) as JavaValueParameter?)?.b()
                            if (type is JavaClassifierType) {
                                val classifier = type.h()
                                if (classifier is JavaClass && classifier.e().b() == "java.lang.Object") return false
                            }
                        }
                        "hashCode", "toString" -> if ((javaMethod.k() as ArrayList<*>).isEmpty()) return false
                    }
                }
                return true
            }
            27 -> {
                value as KotlinTypeRefiner
                val descriptor = captured as LazyJavaClassDescriptor
                return LazyJavaClassMemberScope(descriptor.y, descriptor, descriptor.w, descriptor.x != null, descriptor.F)
            }
            // The parameter at the same index is taken from the other callable, so that callable
            // must have at least that many parameters.
            28 -> return (((value as CallableMemberDescriptor).k()[(captured as ValueParameterDescriptor).index] as ValueParameterDescriptor).b())
            else -> {
                // Every kind without its own branch, including 6, ends here and adds the value to
                // the captured set.
                emit(p1)
                return Unit
            }
        }
    }
}
