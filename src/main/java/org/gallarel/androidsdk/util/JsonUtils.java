package org.gallarel.androidsdk.util;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import org.gallarel.androidsdk.rest.model.BaseConvoMessage;
import org.gallarel.androidsdk.rest.model.EventContent;
import org.gallarel.androidsdk.rest.model.MatrixError;
import org.gallarel.androidsdk.rest.model.User;
import org.gallarel.androidsdk.rest.model.message.*;

import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * JSON of the SDK: one Gson (snake_case fields on the wire) and the content-to-message conversions.
 */
public class JsonUtils {
    private static final String LOG_TAG = "JsonUtils";
    private static final Gson gson = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .excludeFieldsWithModifiers(Modifier.PRIVATE, Modifier.STATIC, Modifier.TRANSIENT)
            .create();

    private static final Map<String, Class<? extends Message>> MESSAGE_CLASSES = new HashMap<>();

    static {
        MESSAGE_CLASSES.put(Message.MSGTYPE_IMAGE, ImageMessage.class);
        MESSAGE_CLASSES.put(Message.MSGTYPE_VIDEO, VideoMessage.class);
        MESSAGE_CLASSES.put(Message.MSGTYPE_AUDIO, AudioMessage.class);
        MESSAGE_CLASSES.put(Message.MSGTYPE_FILE, FileMessage.class);
        MESSAGE_CLASSES.put(Message.MSGTYPE_LOCATION, LocationMessage.class);
        MESSAGE_CLASSES.put("m.url", UrlMessage.class);
        MESSAGE_CLASSES.put("m.webview", WebViewMessage.class);
        MESSAGE_CLASSES.put("m.list", ListMessage.class);
        MESSAGE_CLASSES.put("m.textcard", TextCardMessage.class);
        MESSAGE_CLASSES.put("m.image_text", ImageTextMessage.class);
        MESSAGE_CLASSES.put("m.businesscard", BusinessCardMessage.class);
        MESSAGE_CLASSES.put("m.combine_forward", CombineForwardMessage.class);
        MESSAGE_CLASSES.put("m.swan.product", ProductMessage.class);
        MESSAGE_CLASSES.put("m.wallet.redpacket", WalletRedPacketMessage.class);
        MESSAGE_CLASSES.put("m.wallet.transfer", WalletTransferMessage.class);
        MESSAGE_CLASSES.put("fc.applet", AppletMessage.class);
        MESSAGE_CLASSES.put("fc.tangram", TangramMessage.class);
        MESSAGE_CLASSES.put("fc.investmentCollection", InvestmentCollectionMessage.class);
        MESSAGE_CLASSES.put("fc.convo.reply", BaseConvoMessage.class);
        MESSAGE_CLASSES.put("org.gallarel.android.sdk.sticker", StickerMessage.class);
    }

    public static Gson getGson() {
        return gson;
    }

    public static JsonObject toJson(Object object) {
        return gson.toJsonTree(object).getAsJsonObject();
    }

    /** The string member of the object, or null. */
    public static String getString(JsonObject object, String key) {
        JsonElement element = object != null ? object.get(key) : null;
        return element != null && element.isJsonPrimitive() ? element.getAsString() : null;
    }

    public static String getMessageMsgType(JsonElement content) {
        return content != null && content.isJsonObject() ? getString(content.getAsJsonObject(), "msgtype") : null;
    }

    /**
     * The message of an m.room.message content, of the class its msgtype names; the app's
     * Injection.MessageParser is asked first. A null or unreadable content gives a plain Message.
     */
    public static Message toMessage(JsonElement content) {
        if (content == null || !content.isJsonObject()) {
            return new Message();
        }
        Injection.MessageParser parser = Injection.get(Injection.MessageParser.class);
        if (parser != null) {
            Message message = parser.parse(content.getAsJsonObject());
            if (message != null) {
                return message;
            }
        }
        Class<? extends Message> type = MESSAGE_CLASSES.get(getMessageMsgType(content));
        Message message = type != null ? toClass(content, type) : toClass(content, Message.class);
        return message != null ? message : new Message();
    }

    /** The element as the class, or null when it doesn't fit. */
    public static <T> T toClass(JsonElement element, Class<T> type) {
        try {
            return gson.fromJson(element, type);
        } catch (Exception e) {
            Log.e(LOG_TAG, "toClass " + type.getSimpleName() + " failed", e);
            return null;
        }
    }

    /** The JSON text as the class, or null when it doesn't fit. */
    public static <T> T toClass(String json, Class<T> type) {
        try {
            return gson.fromJson(json, type);
        } catch (Exception e) {
            Log.e(LOG_TAG, "toClass " + type.getSimpleName() + " failed", e);
            return null;
        }
    }

    public static Map<String, Object> toMap(String json) {
        try {
            return gson.fromJson(json, new TypeToken<Map<String, Object>>() { }.getType());
        } catch (Exception e) {
            Log.e(LOG_TAG, "toMap failed", e);
            return null;
        }
    }

    public static EventContent toEventContent(JsonElement element) { return toClass(element, EventContent.class); }
    public static MatrixError toMatrixError(JsonElement element) { return toClass(element, MatrixError.class); }
    public static User toUser(JsonElement element) { return toClass(element, User.class); }
    public static ImageMessage toImageMessage(JsonElement element) { return toClass(element, ImageMessage.class); }
    public static VideoMessage toVideoMessage(JsonElement element) { return toClass(element, VideoMessage.class); }
    public static AudioMessage toAudioMessage(JsonElement element) { return toClass(element, AudioMessage.class); }
    public static FileMessage toFileMessage(JsonElement element) { return toClass(element, FileMessage.class); }
    public static LocationMessage toLocationMessage(JsonElement element) { return toClass(element, LocationMessage.class); }
    public static UrlMessage toUrlMessage(JsonElement element) { return toClass(element, UrlMessage.class); }
    public static WebViewMessage toWebViewMessage(JsonElement element) { return toClass(element, WebViewMessage.class); }
    public static ListMessage toListMessage(JsonElement element) { return toClass(element, ListMessage.class); }
    public static TextCardMessage toTextCardMessage(JsonElement element) { return toClass(element, TextCardMessage.class); }
    public static ImageTextMessage toImageTextMessage(JsonElement element) { return toClass(element, ImageTextMessage.class); }
    public static TangramMessage toTangramMessage(JsonElement element) { return toClass(element, TangramMessage.class); }
    public static AppletMessage toAppletMessage(JsonElement element) { return toClass(element, AppletMessage.class); }
    public static BusinessCardMessage toBusinessCardMessage(JsonElement element) { return toClass(element, BusinessCardMessage.class); }
    public static CombineForwardMessage toCombineForwardMessage(JsonElement element) { return toClass(element, CombineForwardMessage.class); }
    public static ProductMessage toProductMessage(JsonElement element) { return toClass(element, ProductMessage.class); }
    public static InvestmentCollectionMessage toInvestmentCollection(JsonElement element) { return toClass(element, InvestmentCollectionMessage.class); }
    public static WalletRedPacketMessage toWalletRedPacketMessage(JsonElement element) { return toClass(element, WalletRedPacketMessage.class); }
    public static WalletTransferMessage toWalletTransferMessage(JsonElement element) { return toClass(element, WalletTransferMessage.class); }
}
