package com.syvonix.finochatapp.views

import android.content.Context

// LoginWithPswWidget calls the Java static LoginWidgetKt.loginGuest as a function.
internal fun loginGuest(ctx: Context) = LoginWidgetKt.loginGuest(ctx)
