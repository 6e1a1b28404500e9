package com.syvonix.finochatapp

import android.content.Context
import com.syvonix.finochat.sdk.FinoChatClient

/**
 * The applet key and secret to use with the server at [url]. No server has keys of its own in the
 * app, so the configured options' values stay.
 */
fun getAppKey(context: Context, url: String): String = FinoChatClient.getInstance().options.appletAppKey

fun getAppSecret(context: Context, url: String): String = FinoChatClient.getInstance().options.appletAppSecret
