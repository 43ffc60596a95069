/*
 * Stand-in for navigation-runtime-ktx's Activity.findNavController (no navigation-runtime-ktx of
 * the 2.3 line is served): the same one-line extension over Navigation.findNavController.
 */
package androidx.navigation

import android.app.Activity
import androidx.annotation.IdRes

fun Activity.findNavController(@IdRes viewId: Int): NavController =
    Navigation.findNavController(this, viewId)
