/*
 * Keeps a Matrix room topic as a mutable Gson JsonObject. The constructor parses the raw topic
 * string, or wraps non-object text under the "topic" key. Every typed accessor reads or writes one
 * key of that object: reads go through getElement and a Gson fromJson call, and writes go through
 * set, which converts the value with toJsonTree. toString serializes the current object. update
 * sends that string as the room's new topic, so setter changes reach the room only once update's
 * Completable is subscribed.
 */
package com.syvonix.finochat.repository.matrix;

import com.syvonix.finochat.components.utils.gson.GsonKt;
import com.syvonix.finochat.utils.Log;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Completable;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.ReadWriteProperty;
import kotlin.reflect.KProperty;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.data.Room;
import org.gallarel.androidsdk.rest.callback.ApiCallback;
import org.gallarel.androidsdk.rest.model.MatrixError;

/**
 * Room topic kept as a JSON object; a plain-text topic is stored under the "topic" key.
 */
public final class RoomTopic {

    @NotNull
    public static final String SMART = "smart";

    @NotNull
    public static final String ASSIST = "assist";

    /**
     * JsonObject matches keys case-sensitively, so "hiddenInputbox" with a lowercase b and a
     * differently cased spelling would be separate entries.
     */
    private static final String HIDDEN_INPUTBOX = "hiddenInputbox";
    private static final String JSON_KEY_TOPIC = "topic";
    private static final String JSON_KEY_IS_DIRECT = "isDirect";
    private static final String JSON_KEY_IS_WATER_MARK = "isWaterMark";
    private static final String JSON_KEY_IS_SEND_ENTER_ROOM = "isSendEnterRoom";
    private static final String JSON_KEY_CUST_SERVICE = "custService";
    private static final String JSON_KEY_GROUP_PROPERTY = "group_property";
    private static final String SWAN_BOT_TYPE = "swanBotType";

    /**
     * Raw constructor input kept as given. All reads and writes use topicJson, so this string does
     * not follow later setter calls.
     */
    private final String topicString;

    /**
     * Null or blank input, non-object JSON and text that fails to parse all become a fresh object
     * holding the raw string under "topic"; only a JSON object is used as it is. For example,
     * "{\"isDirect\":true}" keeps isDirect, "Team chat" becomes {"topic":"Team chat"}, and null
     * becomes {"topic":null}.
     */
    public RoomTopic(@Nullable String topicString) {
        this.topicString = topicString;
        JsonObject object;
        try {
            // A whitespace-only string such as "  " is stored verbatim, not trimmed. A null topic
            // is stored as JSON null by addProperty.
            if (topicString == null || StringsKt.isBlank(topicString)) {
                object = new JsonObject();
                object.addProperty(JSON_KEY_TOPIC, topicString);
            } else {
                // The parser is lenient, so a bare number or quoted string parses to a primitive
                // and takes the else branch. Leftover text, as in "Team chat", throws and is
                // handled by the catch.
                JsonElement element = new JsonParser().parse(topicString);
                if (element.isJsonObject()) {
                    object = element.getAsJsonObject();
                    if (object == null) {
                        throw new NullPointerException();
                    }
                } else {
                    object = new JsonObject();
                    object.addProperty(JSON_KEY_TOPIC, topicString);
                }
            }
        } catch (Exception e) {
            Log.Companion.e("RoomTopic", "Exception", e);
            object = new JsonObject();
            object.addProperty(JSON_KEY_TOPIC, topicString);
        }
        topicJson = object;
    }

    // Reified in Kotlin: only usable when inlined at the call site
    private <T> ReadWriteProperty<Object, T> jsonProperty(String key) {
        Intrinsics.needClassReification();
        throw null;
    }

    // Reified in Kotlin: only usable when inlined at the call site
    @Nullable
    public final <T> T get(@NotNull String key) {
        GsonKt.getGson();
        getElement(key);
        Intrinsics.needClassReification();
        throw null;
    }

    /**
     * Returns null when the key is absent and JsonNull when it was stored as null; the delegates
     * turn both into a null result.
     */
    @Nullable
    public final JsonElement getElement(@NotNull String key) {
        return topicJson.get(key);
    }

    /**
     * Replaces any existing entry for the key with Gson's tree form of the value. A null value
     * becomes JsonNull, so toString still shows "key":null rather than dropping the key. Changes
     * stay local until update sends them.
     */
    public final <V> void set(@NotNull String key, V value) {
        topicJson.add(key, GsonKt.getGson().toJsonTree(value));
    }

    /**
     * The single object behind every accessor: assigned once in the constructor, then changed in
     * place by set.
     */
    private JsonObject topicJson;

    /**
     * Each delegate here ties one key to one type. getValue decodes the element with Gson, and a
     * missing or null key gives null; setValue stores the value through set. Both methods ignore
     * thisRef and property.
     */
    private final ReadWriteProperty topicDelegate = new ReadWriteProperty<Object, String>() {

        @Nullable
        @Override
        public String getValue(@NotNull Object thisRef, @NotNull KProperty<?> property) {
            return GsonKt.getGson().fromJson(getElement(JSON_KEY_TOPIC), new TypeToken<String>() {}.getType());
        }

        @Override
        public void setValue(@NotNull Object thisRef, @NotNull KProperty<?> property, @Nullable String value) {
            set(JSON_KEY_TOPIC, value);
        }
    };

    private final ReadWriteProperty isDirectDelegate = new ReadWriteProperty<Object, Boolean>() {

        @Nullable
        @Override
        public Boolean getValue(@NotNull Object thisRef, @NotNull KProperty<?> property) {
            // Gson's Boolean adapter also accepts the string "true". A missing key yields null,
            // not false.
            return GsonKt.getGson().fromJson(getElement(JSON_KEY_IS_DIRECT), new TypeToken<Boolean>() {}.getType());
        }

        @Override
        public void setValue(@NotNull Object thisRef, @NotNull KProperty<?> property, @Nullable Boolean value) {
            set(JSON_KEY_IS_DIRECT, value);
        }
    };

    private final ReadWriteProperty isSendEnterRoomDelegate = new ReadWriteProperty<Object, Boolean>() {

        @Nullable
        @Override
        public Boolean getValue(@NotNull Object thisRef, @NotNull KProperty<?> property) {
            return GsonKt.getGson().fromJson(getElement(JSON_KEY_IS_SEND_ENTER_ROOM), new TypeToken<Boolean>() {}.getType());
        }

        @Override
        public void setValue(@NotNull Object thisRef, @NotNull KProperty<?> property, @Nullable Boolean value) {
            set(JSON_KEY_IS_SEND_ENTER_ROOM, value);
        }
    };

    private final ReadWriteProperty isWaterMarkDelegate = new ReadWriteProperty<Object, Boolean>() {

        @Nullable
        @Override
        public Boolean getValue(@NotNull Object thisRef, @NotNull KProperty<?> property) {
            return GsonKt.getGson().fromJson(getElement(JSON_KEY_IS_WATER_MARK), new TypeToken<Boolean>() {}.getType());
        }

        @Override
        public void setValue(@NotNull Object thisRef, @NotNull KProperty<?> property, @Nullable Boolean value) {
            set(JSON_KEY_IS_WATER_MARK, value);
        }
    };

    /**
     * Read by isBotCustomService, which treats any non-empty value as a bot customer-service room.
     */
    private final ReadWriteProperty swanBotTypeDelegate = new ReadWriteProperty<Object, String>() {

        @Nullable
        @Override
        public String getValue(@NotNull Object thisRef, @NotNull KProperty<?> property) {
            return GsonKt.getGson().fromJson(getElement(SWAN_BOT_TYPE), new TypeToken<String>() {}.getType());
        }

        @Override
        public void setValue(@NotNull Object thisRef, @NotNull KProperty<?> property, @Nullable String value) {
            set(SWAN_BOT_TYPE, value);
        }
    };

    private final ReadWriteProperty hiddenInputBoxDelegate = new ReadWriteProperty<Object, Boolean>() {

        @Nullable
        @Override
        public Boolean getValue(@NotNull Object thisRef, @NotNull KProperty<?> property) {
            return GsonKt.getGson().fromJson(getElement(HIDDEN_INPUTBOX), new TypeToken<Boolean>() {}.getType());
        }

        @Override
        public void setValue(@NotNull Object thisRef, @NotNull KProperty<?> property, @Nullable Boolean value) {
            set(HIDDEN_INPUTBOX, value);
        }
    };

    /**
     * Decoded into CustRoomProperty by Gson, so the stored object's field names must match that
     * class's mapping.
     */
    private final ReadWriteProperty custServiceDelegate = new ReadWriteProperty<Object, CustRoomProperty>() {

        @Nullable
        @Override
        public CustRoomProperty getValue(@NotNull Object thisRef, @NotNull KProperty<?> property) {
            return GsonKt.getGson().fromJson(getElement(JSON_KEY_CUST_SERVICE), new TypeToken<CustRoomProperty>() {}.getType());
        }

        @Override
        public void setValue(@NotNull Object thisRef, @NotNull KProperty<?> property, @Nullable CustRoomProperty value) {
            set(JSON_KEY_CUST_SERVICE, value);
        }
    };

    /**
     * Uses the literal key "navigationMenus" instead of a constant, so every read and write must
     * spell it the same way.
     */
    private final ReadWriteProperty navigationMenusDelegate = new ReadWriteProperty<Object, NavigationsMenu>() {

        @Nullable
        @Override
        public NavigationsMenu getValue(@NotNull Object thisRef, @NotNull KProperty<?> property) {
            return GsonKt.getGson().fromJson(getElement("navigationMenus"), new TypeToken<NavigationsMenu>() {}.getType());
        }

        @Override
        public void setValue(@NotNull Object thisRef, @NotNull KProperty<?> property, @Nullable NavigationsMenu value) {
            set("navigationMenus", value);
        }
    };


    /**
     * Each accessor passes its own slot of delegatedProperties, with indexes 0 to 7 following the
     * array's order. Keep the array and the indexes in step when a property is added.
     */
    @Nullable
    public final String getTopic() {
        return (String) topicDelegate.getValue(this, delegatedProperties[0]);
    }

    public final void setTopic(@Nullable String topic) {
        topicDelegate.setValue(this, delegatedProperties[0], topic);
    }

    @Nullable
    public final Boolean isDirect() {
        return (Boolean) isDirectDelegate.getValue(this, delegatedProperties[1]);
    }

    public final void setDirect(@Nullable Boolean direct) {
        isDirectDelegate.setValue(this, delegatedProperties[1], direct);
    }

    @Nullable
    public final Boolean isSendEnterRoom() {
        return (Boolean) isSendEnterRoomDelegate.getValue(this, delegatedProperties[2]);
    }

    public final void setSendEnterRoom(@Nullable Boolean sendEnterRoom) {
        isSendEnterRoomDelegate.setValue(this, delegatedProperties[2], sendEnterRoom);
    }

    @Nullable
    public final Boolean isWaterMark() {
        return (Boolean) isWaterMarkDelegate.getValue(this, delegatedProperties[3]);
    }

    public final void setWaterMark(@Nullable Boolean waterMark) {
        isWaterMarkDelegate.setValue(this, delegatedProperties[3], waterMark);
    }

    @Nullable
    public final String getSwanBotType() {
        return (String) swanBotTypeDelegate.getValue(this, delegatedProperties[4]);
    }

    public final void setSwanBotType(@Nullable String swanBotType) {
        swanBotTypeDelegate.setValue(this, delegatedProperties[4], swanBotType);
    }

    @Nullable
    public final Boolean getHiddenInputBox() {
        return (Boolean) hiddenInputBoxDelegate.getValue(this, delegatedProperties[5]);
    }

    public final void setHiddenInputBox(@Nullable Boolean hiddenInputBox) {
        hiddenInputBoxDelegate.setValue(this, delegatedProperties[5], hiddenInputBox);
    }

    @Nullable
    public final CustRoomProperty getCustService() {
        return (CustRoomProperty) custServiceDelegate.getValue(this, delegatedProperties[6]);
    }

    public final void setCustService(@Nullable CustRoomProperty custService) {
        custServiceDelegate.setValue(this, delegatedProperties[6], custService);
    }

    @Nullable
    public final NavigationsMenu getNavigationMenus() {
        return (NavigationsMenu) navigationMenusDelegate.getValue(this, delegatedProperties[7]);
    }

    public final void setNavigationMenus(@Nullable NavigationsMenu navigationMenus) {
        navigationMenusDelegate.setValue(this, delegatedProperties[7], navigationMenus);
    }

    /**
     * The Completable is cold, so nothing is sent until subscription. The topic string is read
     * from toString at that moment, so setter calls made between update and subscribe are
     * included, and each new subscription sends the topic again.
     */
    @NotNull
    public final Completable update(@NotNull Room room) {
        Completable completable = Completable.create((it) -> {
            room.updateTopic(RoomTopic.this.toString(), new ApiCallback<Void>() {
                @Override
                public void onMatrixError(@NotNull MatrixError p0) {
                    // A Matrix error becomes a MatrixException carrying the error as a JSON tree
                    // and an empty message. Network and unexpected errors are passed on as they
                    // are.
                    it.onError(new MatrixException(GsonKt.getGson().toJsonTree(p0), ""));
                }

                @Override
                public void onNetworkError(@NotNull Exception p0) {
                    it.onError(p0);
                }

                @Override
                public void onSuccess(@Nullable Void aVoid) {
                    it.onComplete();
                }

                @Override
                public void onUnexpectedError(@NotNull Exception p0) {
                    it.onError(p0);
                }
            });
        });
        return completable;
    }

    /**
     * True for any non-empty swanBotType, including whitespace such as " ". False when it is
     * missing, JSON null or "".
     */
    public final boolean isBotCustomService() {
        CharSequence swanBotType = getSwanBotType();
        return !(swanBotType == null || swanBotType.length() == 0);
    }

    /**
     * Compares meta.proxied_chat_with.role_name with "fino_team". For example,
     * {"meta":{"proxied_chat_with":{"role_name":"fino_team"}}} gives true, and a missing key at
     * any level gives false.
     */
    public final boolean isFinoTeam() {
        JsonElement meta = topicJson.get("meta");
        JsonObject metaObject;
        JsonElement proxiedChatWith;
        JsonObject proxiedObject;
        JsonElement roleName;
        String role;
        // getAsJsonObject throws IllegalStateException when meta or proxied_chat_with is present
        // but is not an object, JSON null included. Otherwise it returns the object itself, so the
        // null checks on its result always pass.
        if (meta != null && (metaObject = meta.getAsJsonObject()) != null
                && (proxiedChatWith = metaObject.get("proxied_chat_with")) != null
                && (proxiedObject = proxiedChatWith.getAsJsonObject()) != null
                && (roleName = proxiedObject.get("role_name")) != null) {
            // getAsString also turns a numeric or boolean role_name into text.
            role = roleName.getAsString();
        } else {
            role = null;
        }
        // areEqual accepts a null role and returns false for it.
        return Intrinsics.areEqual(role, "fino_team");
    }

    /**
     * Compact JSON of the current object. Passing it back to the constructor rebuilds the same
     * keys and values, which is the string update sends.
     */
    @NotNull
    @Override
    public String toString() {
        return topicJson.toString();
    }

    /**
     * Kotlin property references for the eight delegated properties, built once when the class
     * loads. Each entry's name and getter signature match the public accessor that uses its index.
     */
    static final KProperty[] delegatedProperties = new KProperty[]{
            mutableProperty("topic", "getTopic()Ljava/lang/String;"),
            mutableProperty("isDirect", "isDirect()Ljava/lang/Boolean;"),
            mutableProperty("isSendEnterRoom", "isSendEnterRoom()Ljava/lang/Boolean;"),
            mutableProperty("isWaterMark", "isWaterMark()Ljava/lang/Boolean;"),
            mutableProperty("swanBotType", "getSwanBotType()Ljava/lang/String;"),
            mutableProperty("hiddenInputBox", "getHiddenInputBox()Ljava/lang/Boolean;"),
            mutableProperty("custService", "getCustService()Lcom/syvonix/finochat/repository/matrix/CustRoomProperty;"),
            mutableProperty("navigationMenus", "getNavigationMenus()Lcom/syvonix/finochat/repository/matrix/NavigationsMenu;"),
    };

    public static final Companion Companion = new Companion();

    /**
     * Builds a mutable property reference on RoomTopic's Kotlin class. The value returned by
     * Reflection.mutableProperty1 is not kept; the plain reference is returned instead.
     */
    private static KProperty mutableProperty(String name, String signature) {
        MutablePropertyReference1Impl property = new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(RoomTopic.class), name, signature);
        Reflection.mutableProperty1(property);
        return property;
    }

    /**
     * Holds no members; its only instance is the static Companion field.
     */
    public static final class Companion {

        private Companion() {
        }
    }
}
