package com.syvonix.finochat.model.forward;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Parcel;

import com.google.gson.JsonObject;

import java.util.Collections;

import org.gallarel.androidsdk.rest.model.message.Signal;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ForwardModelTest {

    private static <T> T throughParcel(Intent intent, String key) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent read = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        read.setExtrasClassLoader(ForwardModelTest.class.getClassLoader());
        return read.getParcelableExtra(key);
    }

    /** The forward screens get back the kind, its content and the chosen targets. */
    @Test
    public void forwardsKeepKindContentAndTargetsThroughAnIntent() {
        ForwardContent content = new ForwardContent("{\"msgtype\":\"m.text\",\"body\":\"hi\"}", "!r:localhost");
        content.setDestination("Room");
        content.getRoomsList().add("!to:localhost");
        BaseForwardModel read = throughParcel(new Intent().putExtra("FORWARD_KEY_BASE_MODEL", content), "FORWARD_KEY_BASE_MODEL");
        assertEquals(content, read);
        assertEquals("Room", read.getDestination());
        assertEquals(Collections.singletonList("!to:localhost"), read.getRoomsList());

        JsonObject channel = new JsonObject();
        channel.addProperty("roomId", "!c:localhost");
        ForwardText text = new ForwardText("#news", Collections.singletonList(new Signal("#", channel, 0, 5)));
        ForwardText textRead = throughParcel(new Intent().putExtra("k", text), "k");
        assertEquals("#news", textRead.getText());
        assertEquals("!c:localhost", textRead.getSignals().get(0).val.getAsJsonObject().get("roomId").getAsString());

        Forward knowledge = new KnowledgeForward("b", "t", "d", "h", "https://h/a", null, "kb");
        Forward knowledgeRead = throughParcel(new Intent().putExtra("k", knowledge), "k");
        assertEquals("FORWARD_TYPE_KNOWLEDGE", knowledgeRead.type);
        assertEquals("https://h/a", ((KnowledgeForward) knowledgeRead).url);
    }
}
