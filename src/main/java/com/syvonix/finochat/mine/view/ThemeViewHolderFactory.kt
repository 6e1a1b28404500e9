/*
 * Exposes the ThemeViewHolder constructor as a function from an item View to its holder.
 */
package com.syvonix.finochat.mine.view

import android.view.View

object ThemeViewHolderFactory : Function1<View, ThemeViewHolder> by ::ThemeViewHolder
