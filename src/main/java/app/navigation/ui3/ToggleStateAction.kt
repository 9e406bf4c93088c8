/*
 * Mutates one shared, untyped state holder by actionId. Id 0 lazily builds an arrow marker icon,
 * ids 1 to 3 set true, false or null, and any other id negates the current Boolean.
 */
package app.navigation.ui3

import androidx.compose.runtime.MutableState
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import com.google.android.gms.maps.model.BitmapDescriptorFactory

internal class ToggleStateAction(
    private val state: MutableState<Any?>,
    private val actionId: Int,
) : Function0<Unit> {

    override fun invoke() {
        when (actionId) {
        // Lazily builds the arrow marker icon
        0 -> { if (state.value == null) {
            val bitmap = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#5BA4CF"); style = Paint.Style.FILL }
            // Traces a 96-pixel arrowhead: the tip sits at the top centre, the sides run to bottom
            // corners inset by 4 pixels, and a notch sits at 62% of the height, about 59.5 pixels.
            val path = Path().apply {
                val sz = 96f
                moveTo(sz / 2f, 4f)
                lineTo(sz - 4f, sz - 4f)
                lineTo(sz / 2f, sz * 0.62f)
                lineTo(4f, sz - 4f)
                close()
            }
            canvas.drawPath(path, paint)
            state.value = BitmapDescriptorFactory.fromBitmap(bitmap)
        } }
        1    -> { state.value = true }
        2    -> { state.value = false }
        3    -> { state.value = null }
        else -> { state.value = !(state.value as Boolean) }
        }
    }
}
