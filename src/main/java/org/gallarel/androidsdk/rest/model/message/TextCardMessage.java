/*
 * A message under type m.textcard that keeps its card details in info.
 */
package org.gallarel.androidsdk.rest.model.message;

public class TextCardMessage extends Message {

    /**
     * TextCard info
     */
    public TextCardInfo info;

    public TextCardMessage() {
        msgtype = "m.textcard";
    }
}
