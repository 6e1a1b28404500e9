package com.syvonix.finochatmessage.model.convo.assist;

import com.syvonix.finochatmessage.model.convo.widget.Widget;

/**
 * One assist-bar item: a title and a widget's params (href, action).
 */
public class AssistItem extends Widget {
}
