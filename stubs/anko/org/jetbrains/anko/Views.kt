// Stand-in for JetBrains Anko (anko-commons), which no served registry has: only the members
// the app calls. Views: a typed findViewById.
@file:JvmName("ViewsKt")

package org.jetbrains.anko

import android.app.Activity
import android.view.View

inline fun <reified T : View> View.find(id: Int): T = findViewById(id)

inline fun <reified T : View> Activity.find(id: Int): T = findViewById(id)
