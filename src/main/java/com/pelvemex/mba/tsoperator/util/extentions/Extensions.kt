package com.pelvemex.mba.tsoperator.util.extentions

import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import android.widget.Toast

/**
 * Small helpers the screens share. Each one is written in both forms the code calls it in:
 * as a plain function (toast(context, text)) and as an extension (context.toast(text)).
 */
fun Context.toast(message: String?) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
}

@JvmName("toastIn")
fun toast(context: Context, message: String?) = context.toast(message)

fun Context.isNetworkAvailable(): Boolean {
    val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    @Suppress("DEPRECATION")
    return connectivityManager.activeNetworkInfo?.isConnected == true
}

@JvmName("isNetworkAvailableIn")
fun isNetworkAvailable(context: Context): Boolean = context.isNetworkAvailable()

fun Context.noNetworkToast() = toast("No internet connection")

@JvmName("noNetworkToastIn")
fun noNetworkToast(context: Context) = context.noNetworkToast()

fun View.gone() {
    visibility = View.GONE
}

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.invisible() {
    visibility = View.INVISIBLE
}

@JvmName("goneView")
fun gone(view: View) = view.gone()

@JvmName("visibleView")
fun visible(view: View) = view.visible()

@JvmName("invisibleView")
fun invisible(view: View) = view.invisible()
