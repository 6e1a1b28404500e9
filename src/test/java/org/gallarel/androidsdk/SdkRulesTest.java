package org.gallarel.androidsdk;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.gallarel.androidsdk.crypto.MXEncryptedAttachments;
import org.gallarel.androidsdk.data.store.MXMemoryStore;
import org.gallarel.androidsdk.rest.model.Event;
import org.gallarel.androidsdk.rest.model.ReceiptData;
import org.gallarel.androidsdk.rest.model.login.Credentials;
import org.gallarel.androidsdk.rest.model.message.ImageMessage;
import org.gallarel.androidsdk.rest.model.message.Message;
import org.gallarel.androidsdk.util.Injection;
import org.gallarel.androidsdk.util.JsonUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the SDK's jobs rest on: content parsing, attachment crypto, receipts. */
@RunWith(RobolectricTestRunner.class)
public class SdkRulesTest {
    @After
    public void tearDown() {
        Injection.registerProvider(Injection.MessageParser.class, () -> null);
    }

    @Test
    public void messagesParseByTypeWithTheAppsParserFirst() {
        JsonObject image = JsonParser.parseString("{\"msgtype\":\"m.image\",\"body\":\"a\",\"url\":\"mxc://h/1\",\"info\":{\"thumbnail_url\":\"mxc://h/t\"}}").getAsJsonObject();
        Message parsed = JsonUtils.toMessage(image);
        assertTrue(parsed instanceof ImageMessage);
        assertEquals("mxc://h/t", ((ImageMessage) parsed).getThumbnailUrl());
        assertEquals(Message.class, JsonUtils.toMessage(JsonParser.parseString("{\"msgtype\":\"x.unknown\"}")).getClass());

        Message custom = new Message();
        Injection.registerProvider(Injection.MessageParser.class, () -> content -> "fc.convo.ui".equals(JsonUtils.getString(content, "msgtype")) ? custom : null);
        assertEquals(custom, JsonUtils.toMessage(JsonParser.parseString("{\"msgtype\":\"fc.convo.ui\"}")));
        assertTrue(JsonUtils.toMessage(image) instanceof ImageMessage);
    }

    @Test
    public void attachmentsDecryptOnlyUntouched() throws Exception {
        byte[] plain = "the quarterly report".getBytes("UTF-8");
        MXEncryptedAttachments.EncryptionResult result = MXEncryptedAttachments.encryptAttachment(new ByteArrayInputStream(plain), "text/plain");
        byte[] cipher = new byte[plain.length];
        assertEquals(plain.length, result.mEncryptedStream.read(cipher));
        assertFalse(java.util.Arrays.equals(plain, cipher));

        InputStream decrypted = MXEncryptedAttachments.decryptAttachment(new ByteArrayInputStream(cipher), result.mEncryptedFileInfo);
        byte[] back = new byte[plain.length];
        assertEquals(plain.length, decrypted.read(back));
        assertArrayEquals(plain, back);

        cipher[0] ^= 1;
        assertNull(MXEncryptedAttachments.decryptAttachment(new ByteArrayInputStream(cipher), result.mEncryptedFileInfo));
    }

    private static Event event(String id) {
        Event event = new Event();
        event.eventId = id;
        event.roomId = "!r";
        return event;
    }

    @Test
    public void receiptsOnlyMoveForwardAndCoverEarlierEvents() {
        Credentials me = new Credentials();
        me.userId = "@me:h";
        MXMemoryStore store = new MXMemoryStore(me);
        store.storeLiveRoomEvent(event("$1"));
        store.storeLiveRoomEvent(event("$2"));
        store.storeLiveRoomEvent(event("$3"));

        assertTrue(store.storeReceipt(new ReceiptData("@bob:h", "$2", 10), "!r"));
        assertFalse(store.storeReceipt(new ReceiptData("@bob:h", "$1", 20), "!r"));
        assertTrue(store.storeReceipt(new ReceiptData("@me:h", "$3", 30), "!r"));

        assertTrue(store.isEventRead("!r", "@bob:h", "$1"));
        assertFalse(store.isEventRead("!r", "@bob:h", "$3"));
        assertEquals(1, store.getEventReceipts("!r", "$2", true, true).size());
        assertEquals(2, store.getEventReceipts("!r", "$1", false, true).size());
        assertEquals("@me:h", store.getEventReceipts("!r", "$1", false, true).get(0).userId);
    }
}
