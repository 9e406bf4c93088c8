package app.lambdas

import android.content.Context
import android.database.sqlite.SQLiteOpenHelper
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.BaseInputConnection
import android.view.inputmethod.InputMethodManager
import androidx.lifecycle.T_2
import androidx.lifecycle.f0_2
import app.appcontext.ContextServices
import app.dbref.DatabaseRef
import app.deferred.DeferredSource
import app.geometry.Size
import app.maps.LatLngMarker
import app.navigation.NavController
import app.navigation.NavInflater
import app.popup.PopupLayout
import app.reflectsupport.PropertyDescriber
import app.reflectsupport.VisibilityOrdering
import app.spans.ShaderSpan
import app.speech.NavLogger
import app.sqlite.SqliteHelperFactory
import app.sqlite.SqliteOpenHelperImpl
import app.textboundary.WordBoundary
import app.textinput.InputMethodManagerImpl
import app.textinput.TextInputService
import app.textlayout.LayoutHelper
import app.textlayout.TextLayout
import app.tiles.TileViewFactory
import app.util.persistent.ComparatorAdapter
import app.voice.VoiceViewModel
import com.google.android.gms.maps.model.LatLng
import java.io.File
import java.lang.reflect.AccessibleObject
import java.lang.reflect.Field
import java.lang.reflect.Method
import kotlin.jvm.internal.Lambda
import kotlin.reflect.full.IllegalPropertyDelegateAccessException
import kotlin.reflect.jvm.KCallablesJvm
import kotlin.reflect.jvm.internal.KDeclarationContainerImpl
import kotlin.reflect.jvm.internal.KPackageImpl
import kotlin.reflect.jvm.internal.KProperty0Impl
import kotlin.reflect.jvm.internal.KProperty1Impl
import kotlin.reflect.jvm.internal.KProperty2Impl
import kotlin.reflect.jvm.internal.KPropertyImpl
import kotlin.reflect.jvm.internal.KTypeImpl
import kotlin.reflect.jvm.internal.KTypeParameterImpl
import kotlin.reflect.jvm.internal.KotlinReflectionInternalError
import kotlin.reflect.jvm.internal.RuntimeTypeMapper
import kotlin.reflect.jvm.internal.UtilKt
import kotlin.reflect.jvm.internal.calls.InlineClassAwareCallerKt
import kotlin.reflect.jvm.internal.impl.builtins.StandardNames
import kotlin.reflect.jvm.internal.impl.builtins.jvm.JvmBuiltInsCustomizer
import kotlin.reflect.jvm.internal.impl.descriptors.ModuleDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.ScopesHolderForClass
import kotlin.reflect.jvm.internal.impl.descriptors.annotations.BuiltInAnnotationDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.impl.CompositePackageFragmentProvider
import kotlin.reflect.jvm.internal.impl.descriptors.impl.ModuleDescriptorImpl
import kotlin.reflect.jvm.internal.impl.load.java.Jsr305Settings
import kotlin.reflect.jvm.internal.impl.name.Name
import kotlin.reflect.jvm.internal.impl.resolve.scopes.MemberScope

/**
 * Each id selects one branch, which casts captured to the type that branch needs. A captured value
 * of the wrong type throws ClassCastException, and any id above 28 falls to the Jsr305Settings
 * branch.
 */
class MultiLambda(@JvmField val captured: Any?, @JvmField val id: Int) : Lambda<Any?>(0), () -> Any? {
	override operator fun invoke(): Any?
	{
		return when (id) {
			0 -> (captured as Paragraph).let { WordBoundary(it.paragraphIntrinsics.textPaint.textLocale, it.layout.layout.text) }
			1 -> LayoutHelper((captured as TextLayout).layout)
			2 -> (captured as InputMethodManagerImpl).view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
			3 -> BaseInputConnection((captured as TextInputService).view, false)
			4 -> (captured as ShaderSpan).let {
				// This yields null while the size is unspecified or empty, and the brush shader
				// otherwise.
				if ((it.sizeState.value as Size).packedValue == Size.UNSPECIFIED || Size.isEmpty((it.sizeState.value as Size).packedValue)) null else it.brush.shader
			}
			// This is true only when both the parent coordinates and the popup content size are
			// known.
			5 -> if ((PopupLayout.parentLayoutCoordinates(captured as PopupLayout) == null) || (captured.popupContentSize == null)) false else true
			6 -> View.inflate((captured as TileViewFactory).context, 2131361840, null) as ViewGroup
			7 -> T_2.e(captured as f0_2)
			8 -> (captured as NavController).let { NavInflater(it.context, it.navigatorProvider) }
			9 -> ContextServices.from((captured as Context))
			10 -> (captured as DeferredSource).produce()
			11 -> (captured as SqliteHelperFactory).let {
				val helper: SQLiteOpenHelper = SqliteOpenHelperImpl(it.context, it.name, DatabaseRef(null), it.callback)
				// The helper is configured here, before any caller opens the database through it.
				helper.setWriteAheadLoggingEnabled(it.writeAheadLoggingEnabled)
				helper
			}
			12 -> {
				(captured as VoiceViewModel).selectedPoi.setValue(null)
				// Unit is returned so this branch still yields a value.
				Unit
			}
			13 -> File((captured as NavLogger).context.getExternalFilesDir(null), "raltadex_nav.log")
			14 -> LatLngMarker((captured as LatLng))
			15 -> (captured as Array<*>).iterator()
			16 -> ((captured as Iterable<*>).iterator())
			17 -> (kotlin.reflect.jvm.internal.E_2((captured as KPackageImpl)))
			18 -> {
				val impl = (captured as KProperty0Impl<*>)
				val field = impl.Q()
				try {
					val instance = KPropertyImpl.x
					// Without a bound instance and without an extension receiver there is nothing
					// to pass, so this fails early.
					if (instance == null && impl.N().U() == null) throw RuntimeException("'$impl' is not an extension property and thus getExtensionDelegate() is not going to work, use getDelegate() instead")
					val receiver = if (impl.P()) InlineClassAwareCallerKt.a(
						impl.u,
						impl.N()
					) else null
					// When the receiver is the same object as the instance, null is passed
					// instead.
					val actualInstance = if (receiver === instance) null else receiver
					impl.P()
					(field as? AccessibleObject)?.isAccessible = KCallablesJvm.a(impl)
					when (field) {
						null ->
							return null
						is Field ->
							return field.get(actualInstance)
						is Method -> return when (field.parameterTypes.size) {
							0 -> field.invoke(null)
							1 -> field.invoke(null, actualInstance ?: UtilKt.e(field.parameterTypes[0]))
							2 -> field.invoke(
								null,
								actualInstance,
								UtilKt.e(field.parameterTypes[1])
							)
							else -> throw AssertionError(
								"delegate method $field should take 0, 1, or 2 parameters".toString()
							)
						}
						else ->
							throw AssertionError("delegate field/method $field neither field nor method".toString())
					}
				} catch (e: IllegalAccessException) {
					// Access failures are rethrown as the property-delegate exception, keeping the
					// cause.
					throw IllegalPropertyDelegateAccessException(
						"Cannot obtain the delegate of a non-accessible property. Use \"isAccessible = true\" to make the property accessible", e
					)
				}
			}
			19 -> (captured as KProperty1Impl<*, *>).Q()
			20 -> (captured as KProperty2Impl<*, *, *>).Q()
			21 -> {
				val impl = (captured as KPropertyImpl<*>)
				val container = impl.r
				val name = impl.s
				val signature = impl.t
				// A signature matching this pattern names a local property, and group 1 is the
				// numeric index passed to C.
				val value = KDeclarationContainerImpl.p.matchEntire(signature)
				if (value != null) {
					val id = value.groupValues[1]
					val descriptor = container.C(id.toInt())
					if (descriptor != null) {
						descriptor
					} else {
						throw KotlinReflectionInternalError("Local property #$id not found in ${container.e()}")
					}
				} else {
					// Otherwise the property is looked up by name, keeping only candidates whose
					// mapped JVM signature equals the stored one.
					val properties = app.db.schema.J(Name.k(name)).filter {
						RuntimeTypeMapper.b(it).a() == signature
					}
					if (properties.isEmpty()) {
						throw KotlinReflectionInternalError("Property '$name' (JVM signature: $signature) not resolved in $container")
					} else if (properties.size == 1) {
						return properties.single()
					} else {
						// keep only the group with the highest visibility
						val mostVisible = properties.groupBy { it.g() }.toSortedMap(ComparatorAdapter(VisibilityOrdering.INSTANCE, 3)).values.last()
						if (mostVisible.size == 1) {
							return mostVisible.first()
						} else {
							val message = app.db.schema.J(Name.k(name)).joinToString("\n", transform = PropertyDescriber.INSTANCE)
							throw KotlinReflectionInternalError("Property '${name}' (JVM signature: $signature) not resolved in ${container}:${if (message.isEmpty()) " no members found" else "\n" + message}")
						}
					}
				}
			}
			22 -> ((captured as KTypeParameterImpl).n.upperBounds.map { x -> KTypeImpl(x, null) })
			23 -> {
				// Each entry adds (127 * key hash) xor value hash. Addition ignores order, so maps
				// with equal entries hash alike. With key hash 1 and value hash 2, the entry adds
				// 127 xor 2 = 125.
				var hc = 0
				for ((k, v) in (captured as Map<String, Any>)) {
					hc += (k.hashCode() * 127) xor when (v) {
						is BooleanArray -> v.contentHashCode()
						is CharArray -> v.contentHashCode()
						is ByteArray -> v.contentHashCode()
						is ShortArray -> v.contentHashCode()
						is IntArray -> v.contentHashCode()
						is FloatArray -> v.contentHashCode()
						is LongArray -> v.contentHashCode()
						is DoubleArray -> v.contentHashCode()
						is Array<*> -> v.contentHashCode()
						else -> v.hashCode()
					}
				}
				hc
			}
			24 -> (captured as ModuleDescriptor).q0(StandardNames.h).z()
			25 -> (captured as JvmBuiltInsCustomizer).a.t().e()
			26 -> (captured as ScopesHolderForClass).let { it.b.A(it.c) as MemberScope }
			27 -> { with((captured as BuiltInAnnotationDescriptor)) { a.i(b).o() } }
			28 -> {
				with(captured as ModuleDescriptorImpl) {
					val dependencies = t
					// Module content can only be built after dependencies are set. The !! below
					// also throws if any expected-by module has no provider.
					if (dependencies == null) {
						val name = captured.name
						throw AssertionError("Dependencies of module $name were not set before querying module content")
					}
					val expectedByModules = dependencies.b()
					y0()
					expectedByModules.contains(this)
					CompositePackageFragmentProvider(
						"CompositeProvider@ModuleDescriptor for ${captured.name}",
						expectedByModules.map { m -> (m as ModuleDescriptorImpl).u!! })
				}
			}
			else -> {
				val captured = (captured as Jsr305Settings)
				// The global level comes first, then the optional migration level, then one entry
				// per annotation in the map's iteration order.
				buildList {
					add(captured.a.n)
					captured.b?.let { add("under-migration:${it.n}") }
					for ((annotation, level) in captured.c)
						add("@$annotation:${level.n}")
				}.toTypedArray()
			}
		}
	}
}
