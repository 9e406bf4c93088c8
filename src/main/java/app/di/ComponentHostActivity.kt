/*
 * Gives MainActivity its billing repository from the application object before creation proceeds;
 * other subclasses get nothing assigned.
 */
package app.di

import android.os.Bundle
import androidx.activity.ComponentActivity
import com.raltadex.app.MainActivity
import di.BaseApplication

/** The activities' base: fills their @Inject fields from the app's objects before onCreate runs. */
abstract class ComponentHostActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        val app = application as BaseApplication
        // Set before super.onCreate, so code run from there already sees the field.
        if (this is MainActivity) billingRepository = app.billingRepository
        super.onCreate(savedInstanceState)
    }
}
