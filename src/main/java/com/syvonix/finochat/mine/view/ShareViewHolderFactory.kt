/*
 * Exposes the ShareViewHolder constructor as a function from an item View to its holder.
 */
package com.syvonix.finochat.mine.view

import android.view.View
import com.syvonix.finochat.widget.ShareViewHolder

object ShareViewHolderFactory : Function1<View, ShareViewHolder> by ::ShareViewHolder
