@file:JvmName("ViewVisibilityKt")

package platform.android.extension

import android.view.View

/**
 * setVisible called as a plain function, setVisible(view, true); its own file, since its JVM name
 * would clash with the extension form's.
 */
fun setVisible(view: View, visible: Boolean) {
    view.visible = visible
}
