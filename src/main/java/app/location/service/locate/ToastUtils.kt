/*
 * Shows short toasts through the application context, so no activity is needed.
 */
package app.location.service.locate

import android.widget.Toast
import com.faerqwr.rqwrwe.cxarerw.AppHolder

object ToastUtils {

    fun show(text: CharSequence?) {
        Toast.makeText(AppHolder.appContext(), text, Toast.LENGTH_SHORT).show()
    }
}
