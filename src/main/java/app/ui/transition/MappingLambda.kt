/*
 * Adapts a one-argument mapper to several value shapes chosen by kind. Kinds 0 to 3 map one axis
 * of an IntSize, and kinds 4 and 5 turn an IntSize's height into the y of an IntOffset. Kinds 6
 * and 8 pass a time as a Long, kinds 12 to 14 forward a PlaceResult and return Unit, kind 15
 * stringifies the mapped result, and any kind without a case of its own maps a Throwable. invoke
 * picks the branch, and the helpers unpack and repack the 64-bit packed values.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.ui.transition

import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.util.packInts
import java.util.Objects
import com.raltadex.app.domain.model.PlaceResult
import kotlin.jvm.internal.Lambda
import kotlin.reflect.jvm.internal.impl.types.KotlinType

class MappingLambda constructor(
    val kind: Int,
    val mapper: (Any?) -> Any?,
) : Lambda<Any?>(1), (Any?) -> Any? {
    override fun invoke(x: Any?): Any? {
        return when (kind) {
            0, 1, 2, 3 -> {
                val size = mapSize((x as IntSize).packedValue)
                IntSize(size)
            }

            4, 5 -> {
                val offset = mapIntOffset((x as IntSize).packedValue)
                IntOffset(offset)
            }

            6, 8 -> {
                val time = (x as Number).toLong()
                // Kind 8 divides by 1000000 with truncation before mapping, so 3500000 becomes 3;
                // kind 6 passes the Long unchanged.
                if (kind == 6) mapper(time) else mapper(time / 1000000L)
            }

            7 -> {
                Objects.requireNonNull(x)
                throw NullPointerException()
            }

            12, 13, 14 -> {
                forwardPlace(x as PlaceResult)
                Unit
            }

            15 -> {
                val type = x as KotlinType
                mapper(type)!!.toString()
            }

            // kind 11 has no case of its own and maps a throwable like the remaining kinds
            else -> {
                val throwable = x as Throwable
                // Any failure of the mapper is caught and yields null, including a null or
                // non-Throwable result failing the cast. A mapped throwable is kept only if its
                // message equals the original's message or the original's toString().
                try {
                    val result = mapper(throwable) as Throwable
                    if (throwable.message != result.message && result.message != throwable.toString()) {
                        null
                    } else result
                } catch (e: Throwable) {
                    null
                }
            }
        }
    }

    fun forwardPlace(place: PlaceResult) {
        mapper(place)
    }

    /**
     * Width sits in the high 32 bits and height in the low 32. Kinds 0 and 2 map the width and the
     * rest map the height, so kind 1 with a doubling mapper turns 100x40 into 100x80.
     */
    fun mapSize(packedSize: Long): Long {
        return when (kind) {
            0 -> {
                val x = (packedSize shr 32).toInt()
                val y = (packedSize and 0xFFFFFFFFL).toInt()
                val mappedX = (mapper(x) as Number).toInt()
                packInts(mappedX, y)
            }

            1 -> {
                val x = (packedSize shr 32).toInt()
                val y = (packedSize and 0xFFFFFFFFL).toInt()
                val mappedY = (mapper(y) as Number).toInt()
                packInts(x, mappedY)
            }

            2 -> {
                val x = (packedSize shr 32).toInt()
                val y = (packedSize and 0xFFFFFFFFL).toInt()
                val mappedX = (mapper(x) as Number).toInt()
                packInts(mappedX, y)
            }

            else -> {
                val x = (packedSize shr 32).toInt()
                val y = (packedSize and 0xFFFFFFFFL).toInt()
                val mappedY = (mapper(y) as Number).toInt()
                packInts(x, mappedY)
            }
        }
    }

    fun mapIntOffset(packedSize: Long): Long {
        return when (kind) {
            // Both branches run the low 32 bits (the height) through the mapper and use the result
            // as y, with x fixed at 0; a height of 40 mapped to -40 yields IntOffset(0, -40).
            4 -> IntOffset(0, (mapper((packedSize and 0xFFFFFFFFL).toInt()) as Number).toInt()).packedValue

            else -> IntOffset(0, (mapper((packedSize and 0xFFFFFFFFL).toInt()) as Number).toInt()).packedValue
        }
    }
}
