package com.syvonix.finochatmessage.model.convo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonParser;
import com.syvonix.finochatmessage.model.convo.composite.ConvCompositeLayout;
import com.syvonix.finochatmessage.model.convo.linear.ConvLinearLayout;
import com.syvonix.finochatmessage.model.convo.models.ConvSimpleLayout;
import com.syvonix.finochatmessage.model.convo.models.ConvoMessage;
import com.syvonix.finochatmessage.model.convo.table.ConvTableLayout;
import com.syvonix.finochatmessage.model.convo.widget.CommandParams;
import com.syvonix.finochatmessage.model.convo.widget.ConvButton;
import com.syvonix.finochatmessage.model.convo.widget.ConvRadioButton;
import com.syvonix.finochatmessage.model.convo.widget.RadioButtonReplyParams;
import com.syvonix.finochatmessage.model.convo.widget.ReplyParams;
import com.syvonix.finochatmessage.model.convo.widget.UrlParams;
import com.syvonix.finochatmessage.model.convo.widget.Widget;

import org.junit.Test;

/** The "fc.convo.ui" message content as the room manager turns it into a ConvoMessage. */
public class ConvoLayoutFactoryTest {

    private static ConvoMessage parse(String json) {
        return ConvoLayoutFactory.Companion.toConvMessage(JsonParser.parseString(json));
    }

    @Test
    public void layoutWidgetAndButtonClassesFollowTheirTypeAndAction() {
        ConvoMessage message = parse("{\"msgtype\":\"fc.convo.ui\",\"msgid\":\"m1\",\"receivers\":[\"@bob:localhost\"],"
                + "\"layout\":{\"type\":\"composite\",\"display\":{\"type\":\"inplace\"},\"params\":{\"layouts\":["
                + "{\"type\":\"table\",\"params\":{\"text\":\"Pick one\",\"widgets\":[[{\"type\":\"button\",\"title\":\"Yes\","
                + "\"params\":{\"action\":\"reply\",\"value\":\"y\",\"payload\":{\"k\":1}}},"
                + "{\"type\":\"button\",\"title\":\"Help\",\"params\":{\"action\":\"command\",\"value\":\"help\",\"payload\":[\"a\"]}},"
                + "{\"type\":\"button\",\"title\":\"Site\",\"params\":{\"action\":\"openurl\",\"value\":\"https://example.org\"}},"
                + "{\"type\":\"button\",\"title\":\"Odd\",\"params\":{\"action\":\"unheard\"}}]]}},"
                + "{\"type\":\"linear\",\"params\":{\"widgets\":[{\"type\":\"kvlist\",\"params\":{\"items\":[{\"key\":\"k\",\"value\":\"v\"}]}},"
                + "{\"type\":\"radioButton\",\"title\":\"Good\",\"params\":{\"action\":\"reply\",\"value\":\"5\",\"show\":\"staff\"}}]}},"
                + "{\"type\":\"nosuchlayout\",\"params\":{}}]}}}");
        assertEquals("m1", message.msgid);
        assertTrue(message.isReceiver("@bob:localhost"));
        ConvCompositeLayout composite = (ConvCompositeLayout) message.layout;
        assertEquals("inplace", composite.display.type);

        ConvTableLayout table = (ConvTableLayout) composite.params.layouts.get(0);
        assertEquals("Pick one", table.params.text);
        ConvButton yes = (ConvButton) table.params.widgets.get(0).get(0);
        assertEquals("y", ((ReplyParams) yes.params).value);
        assertTrue(((ReplyParams) yes.params).payload.isJsonObject());
        assertEquals("a", ((CommandParams) ((ConvButton) table.params.widgets.get(0).get(1)).params).payload.get(0));
        assertEquals("https://example.org", ((UrlParams) ((ConvButton) table.params.widgets.get(0).get(2)).params).value);
        // an action of no known kind is a plain reply
        assertTrue(((ConvButton) table.params.widgets.get(0).get(3)).params instanceof ReplyParams);

        ConvLinearLayout linear = (ConvLinearLayout) composite.params.layouts.get(1);
        assertEquals("v", ((Widget) linear.params.widgets.get(0)).params.items.get(0).value);
        RadioButtonReplyParams radio = (RadioButtonReplyParams) ((ConvRadioButton) linear.params.widgets.get(1)).params;
        assertEquals("staff", radio.show);
        // a layout type of no known kind is read as a linear one
        assertTrue(composite.params.layouts.get(2) instanceof ConvLinearLayout);
    }

    @Test
    public void noticeLayoutAndReceivers() {
        ConvoMessage message = parse("{\"msgtype\":\"fc.convo.ui\",\"receivers\":[],\"layout\":{\"type\":\"simple\","
                + "\"params\":{\"type\":\"warning\",\"message\":\"Closing soon\",\"duration\":5}}}");
        ConvSimpleLayout notice = (ConvSimpleLayout) message.layout;
        assertEquals("Closing soon", notice.params.message);
        assertEquals(Integer.valueOf(5), notice.params.duration);
        // an empty receiver list is everyone's; a missing one nobody's
        assertTrue(message.isReceiver("@anyone:localhost"));
        assertTrue(!parse("{\"layout\":{\"type\":\"linear\"}}").isReceiver("@anyone:localhost"));
    }
}
