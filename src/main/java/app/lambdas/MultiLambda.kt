/*
 * Runs one of many small, unrelated computations, chosen by the id fixed at construction, on the
 * single value captured with it. The computations cover several areas: text helpers from Compose
 * paragraphs and layouts, Android input and navigation objects, a map marker state, iterators,
 * Kotlin reflection lookups of property fields and descriptors, a content-aware hash of a
 * string-keyed map, and a string rendering of Jsr305Settings. invoke takes no arguments, so
 * everything a branch needs must already be reachable from captured. The suppression at the top
 * lets the branches reach internal members of the reflection and Compose libraries.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.lambdas

import android.content.Context
import android.database.sqlite.SQLiteOpenHelper
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.BaseInputConnection
import android.view.inputmethod.InputMethodManager
import androidx.lifecycle.savedStateHandlesVM
import androidx.lifecycle.ViewModelStoreOwner
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.geometry.isUnspecified
import androidx.compose.ui.text.AndroidParagraph
import com.google.maps.android.compose.MarkerState
import androidx.navigation.NavController
import androidx.navigation.NavInflater
import androidx.compose.ui.text.platform.style.ShaderBrushSpan
import app.speech.NavLogger
import androidx.compose.ui.text.android.selection.WordIterator
import androidx.compose.ui.text.input.TextInputServiceAndroid
import androidx.compose.ui.text.android.LayoutHelper
import androidx.compose.ui.text.android.TextLayout
import app.voice.VoiceViewModel
import com.google.android.gms.maps.model.LatLng
import java.io.File
import java.lang.reflect.AccessibleObject
import java.lang.reflect.Field
import java.lang.reflect.Method
import kotlin.jvm.internal.Lambda
import kotlin.reflect.full.IllegalPropertyDelegateAccessException
import kotlin.reflect.jvm.isAccessible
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
import kotlin.reflect.jvm.internal.defaultPrimitiveValue
import kotlin.reflect.jvm.internal.impl.descriptors.DescriptorVisibilities
import kotlin.reflect.jvm.internal.impl.builtins.StandardNames
import kotlin.reflect.jvm.internal.impl.builtins.jvm.JvmBuiltInsCustomizer
import kotlin.reflect.jvm.internal.impl.descriptors.ModuleDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.ScopesHolderForClass
import kotlin.reflect.jvm.internal.impl.descriptors.annotations.BuiltInAnnotationDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.impl.CompositePackageFragmentProvider
import kotlin.reflect.jvm.internal.impl.descriptors.impl.ModuleDescriptorImpl
import kotlin.reflect.jvm.internal.impl.load.java.Jsr305Settings
import kotlin.reflect.jvm.internal.impl.name.Name
import kotlin.reflect.jvm.internal.impl.renderer.DescriptorRenderer
import kotlin.reflect.jvm.internal.impl.resolve.scopes.MemberScope

/**
 * Each id selects one branch, which casts captured to the type that branch needs. A captured value
 * of the wrong type throws ClassCastException, and any id without a branch of its own (above 28,
 * or one of those dropped for reaching only private library state) falls to the Jsr305Settings branch.
 */
class MultiLambda(@JvmField val captured: Any?, @JvmField val id: Int) : Lambda<Any?>(0), () -> Any? {
	/**
	 * Nothing is cached, so each call builds a fresh result, for example a new WordIterator or
	 * NavInflater.
	 */
	override operator fun invoke(): Any?
	{
		return when (id) {
			// The iterator spans the whole text, from index 0 to its length, and uses the paint's
			// locale for word boundaries.
			0 -> (captured as AndroidParagraph).paragraphIntrinsics.let { WordIterator(it.charSequence, 0, it.charSequence.length, it.textPaint.textLocale) }
			1 -> LayoutHelper((captured as TextLayout).layout)
			// The false argument creates the connection as a non-full editor for the captured
			// view.
			3 -> BaseInputConnection((captured as TextInputServiceAndroid).view, false)
			4 -> (captured as ShaderBrushSpan).let {
				// A shader needs a concrete size, so an unspecified size or one with a zero or
				// negative side yields null instead of a shader.
				if (it.size.isUnspecified || it.size.isEmpty()) null else it.shaderBrush.createShader(it.size)
			}
			7 -> (captured as ViewModelStoreOwner).savedStateHandlesVM
			8 -> (captured as NavController).let { NavInflater(it.context, it.navigatorProvider) }
			// The selection is cleared as a side effect, and Unit is returned so the branch still
			// yields a value.
			12 -> {
				(captured as VoiceViewModel).selectedPoi.value = null
				Unit
			}
			// getExternalFilesDir returns null when external storage is unavailable, and the File
			// then resolves the name alone as a relative path.
			13 -> File((captured as NavLogger).context.getExternalFilesDir(null), "raltadex_nav.log")
			14 -> MarkerState((captured as LatLng))
			15 -> (captured as Array<*>).iterator()
			16 -> ((captured as Iterable<*>).iterator())
			18 -> {
				val impl = (captured as KProperty0Impl<*>)
				// A property with no Java field gives null here, and the null branch below returns
				// null for it.
				val fieldOrMethod: java.lang.reflect.Member? = impl.javaField
				try {
					val instance = KPropertyImpl.EXTENSION_PROPERTY_DELEGATE
					if (instance == null && impl.descriptor.extensionReceiverParameter == null) throw RuntimeException("'$impl' is not an extension property and thus getExtensionDelegate() is not going to work, use getDelegate() instead")
					val receiver = if (impl.isBound) impl.boundReceiver else null
					// A bound receiver that is the same object as the extension delegate marker
					// counts as no receiver, so the field or method gets null in its place.
					val actualInstance = if (receiver === instance) null else receiver
					impl.isBound
					(fieldOrMethod as? AccessibleObject)?.isAccessible = impl.isAccessible
					when (fieldOrMethod) {
						null ->
							return null
						is Field ->
							return fieldOrMethod.get(actualInstance)
						is Method -> return when (fieldOrMethod.parameterTypes.size) {
							0 -> fieldOrMethod.invoke(null)
							1 -> fieldOrMethod.invoke(null, actualInstance ?: defaultPrimitiveValue(fieldOrMethod.parameterTypes[0]))
							2 -> fieldOrMethod.invoke(
								null,
								actualInstance,
								defaultPrimitiveValue(fieldOrMethod.parameterTypes[1])
							)
							else -> throw AssertionError(
								"delegate method $fieldOrMethod should take 0, 1, or 2 parameters".toString()
							)
						}
						else ->
							throw AssertionError("delegate field/method $fieldOrMethod neither field nor method".toString())
					}
				} catch (e: IllegalAccessException) {
					// Only access failures are wrapped, and every other exception from get or
					// invoke propagates unchanged.
					throw IllegalPropertyDelegateAccessException(
						e
					)
				}
			}
			19 -> (captured as KProperty1Impl<*, *>).javaField
			20 -> (captured as KProperty2Impl<*, *, *>).javaField
			21 -> {
				val impl = (captured as KPropertyImpl<*>)
				val container = impl.container
				val name = impl.name
				val signature = impl.signature
				// A signature matching this pattern names a local property, and group 1 is the
				// numeric index passed to getLocalProperty.
				val match = KDeclarationContainerImpl.LOCAL_PROPERTY_SIGNATURE.matchEntire(signature)
				if (match != null) {
					val index = match.groupValues[1]
					val descriptor = container.getLocalProperty(index.toInt())
					if (descriptor != null) {
						descriptor
					} else {
						throw KotlinReflectionInternalError("Local property #$index not found in ${container.jClass}")
					}
				} else {
					// A candidate is kept only when its mapped JVM signature string equals the
					// property's signature exactly, so overloads with the same name are told
					// apart.
					val properties = container.getProperties(Name.identifier(name)).filter {
						RuntimeTypeMapper.mapPropertySignature(it).asString() == signature
					}
					if (properties.isEmpty()) {
						throw KotlinReflectionInternalError("Property '$name' (JVM signature: $signature) not resolved in $container")
					} else if (properties.size == 1) {
						return properties.single()
					} else {
						// keep only the group with the highest visibility
						val mostVisible = properties.groupBy { it.visibility }.toSortedMap { first, second -> DescriptorVisibilities.compare(first, second) ?: 0 }.values.last()
						// Several properties sharing the top visibility cannot be told apart, so
						// the branch fails instead of picking one.
						if (mostVisible.size == 1) {
							return mostVisible.first()
						} else {
							// The message lists every property with this name, not just the
							// signature matches, each followed by its mapped signature.
							val message = container.getProperties(Name.identifier(name)).joinToString("\n") { DescriptorRenderer.DEBUG_TEXT.render(it) + " | " + RuntimeTypeMapper.mapPropertySignature(it).asString() }
							throw KotlinReflectionInternalError("Property '${name}' (JVM signature: $signature) not resolved in ${container}:${if (message.isEmpty()) " no members found" else "\n" + message}")
						}
					}
				}
			}
			// Each declared upper bound becomes its own KTypeImpl, with null passed as the second
			// argument.
			22 -> ((captured as KTypeParameterImpl).descriptor.upperBounds.map { x -> KTypeImpl(x, null) })
			23 -> {
				var hc = 0
				// Each entry adds (key hash * 127) xor value hash. Addition makes the total
				// independent of iteration order, and Int overflow wraps. For example, a key with
				// hash 1 mapped to an empty IntArray contributes 127 xor 1 = 126.
				for ((k, v) in (captured as Map<String, Any>)) {
					// Arrays are hashed by content, so two maps holding equal arrays in separate
					// instances get the same code.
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
			// Returns the member scope of the kotlin.reflect package as this module sees it.
			24 -> (captured as ModuleDescriptor).getPackage(StandardNames.KOTLIN_REFLECT_FQ_NAME).memberScope
			else -> {
				// Every id without its own branch arrives here, so its captured value must be
				// Jsr305Settings.
				val settings = (captured as Jsr305Settings)
				// The global level always comes first, then the migration level when it is set,
				// then one entry per annotation. For example, settings with a migration level and
				// two annotations give four strings.
				buildList {
					add(settings.globalLevel.description)
					settings.migrationLevel?.let { add("under-migration:${it.description}") }
					for ((annotation, level) in settings.userDefinedLevelForSpecificAnnotation)
						add("@$annotation:${level.description}")
				}.toTypedArray()
			}
		}
	}
}
