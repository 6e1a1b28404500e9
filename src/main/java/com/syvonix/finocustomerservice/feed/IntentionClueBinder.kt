/*
 * Fills one feed row from an Intention: it writes a sentence naming the customer and the old and
 * new intention values, shades both values red, loads the customer's avatar by retail id, and
 * shows the operation time before the info text.
 */
package com.syvonix.finocustomerservice.feed

import android.graphics.Color
import android.widget.TextView
import com.syvonix.finochat.components.recyclerview.BaseAdapter
import com.syvonix.finochat.components.view.color
import com.syvonix.finochat.repository.image.loader.ImageLoaders
import com.syvonix.finocustomerservice.R
import com.syvonix.finocustomerservice.model.Intention
import com.makeramen.roundedimageview.RoundedImageView
import java.text.SimpleDateFormat
import java.util.Locale

object IntentionClueBinder : (BaseAdapter.ViewHolder, Intention, Int) -> Unit {
    override fun invoke(p1: BaseAdapter.ViewHolder, p2: Intention, p3: Int) {

        (p1.itemView.findViewById(R.id.tv_clue_index) as TextView).apply {
            // For example, source 3 and target 5 give a sentence ending "从3提升至5！", which the next
            // two steps colour.
            text = "客户" + "${p2.retailName}" + "的意向值" +
                    "从" + "${p2.sourceIntention}" + "提升至" + "${p2.targetIntention}" + "！"
        }

        // Highlight the old and new intention values in red
        (p1.itemView.findViewById(R.id.tv_clue_index) as TextView).apply {
            color("${p2.sourceIntention}", Color.parseColor("#ea4335"))
        }

        (p1.itemView.findViewById(R.id.tv_clue_index) as TextView).apply {
            color("${p2.targetIntention}", Color.parseColor("#ea4335"))
        }

        (p1.itemView.findViewById(R.id.riv_avatar) as RoundedImageView).apply {
            val userId = p2.retailId
            ImageLoaders.userAvatarLoader().loadByUserId(this.context, userId, this)
        }

        // The pattern starts with a space and another space is added before info, so 14:30 on 5
        // March shows as " 03/05 14:30 " then info.
        val sdf = SimpleDateFormat(" MM/dd HH:mm", Locale.SIMPLIFIED_CHINESE)
        val date = sdf.format(p2.operationTime)
        (p1.itemView.findViewById(R.id.tv_clue) as TextView).apply {
            text = "$date " + p2.info
        }
    }
}
