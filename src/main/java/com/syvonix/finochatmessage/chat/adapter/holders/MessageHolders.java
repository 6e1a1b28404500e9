/*
 * Maps chat events to RecyclerView view types and builds the matching holders. getViewType picks a
 * row type, first from an optional RoomEventHandler and otherwise from the event type and msgtype,
 * and signs it positive for the user's own messages and negative for others. getHolder reverses
 * that sign, looks up a layout and factory registered through registerContentType, and wraps the
 * body in an outgoing or incoming frame; bind then passes the row to the holder's onBind. Convo UI
 * events get distinct types from an id cache held by this instance, so their types stay stable
 * only within one instance.
 */
package com.syvonix.finochatmessage.chat.adapter.holders;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Keep;
import androidx.recyclerview.widget.RecyclerView;

import com.syvonix.finochat.repository.matrix.MessageFlag;
import com.syvonix.finochat.sdk.RoomEventHandler;
import com.syvonix.finochatmessage.R;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.adapters.MessageRow;
import org.gallarel.androidsdk.rest.model.Event;
import org.gallarel.androidsdk.util.JsonUtils;

@Keep
public final class MessageHolders {

    /**
     * Registered layouts and factories, keyed by unsigned row type; all convo UI types share the
     * single key ROW_TYPE_CONVO_UI.
     */
    private final SparseArray<ContentType> customContentTypes = new SparseArray<>();

    /**
     * Built-in row types are absolute view types, and the sign carries the direction. They must
     * stay below 1000, because any type from 1000 up is treated as convo UI.
     */
    public static final int ROW_TYPE_IMAGE = 1;
    public static final int ROW_TYPE_NOTICE = 2;
    public static final int ROW_TYPE_EMOTE = 3;
    public static final int ROW_TYPE_FILE = 4;
    public static final int ROW_TYPE_VIDEO = 5;
    public static final int ROW_TYPE_AUDIO = 6;
    public static final int ROW_TYPE_URL = 7;
    public static final int ROW_TYPE_TEXT = 8;
    public static final int ROW_TYPE_LOCATION = 9;
    public static final int ROW_TYPE_WEBVIEW = 10;
    public static final int ROW_TYPE_TANGRAM = 11;
    public static final int ROW_TYPE_INVESTMENT_COLLECTION = 12;
    public static final int ROW_TYPE_LIST = 13;
    public static final int ROW_TYPE_PRODUCT = 14;
    public static final int ROW_TYPE_APPLET = 15;
    public static final int ROW_TYPE_WALLET_TRANSFER = 16;
    public static final int ROW_TYPE_WALLET_RED_PACKET = 17;
    public static final int ROW_TYPE_CALL = 18;
    public static final int ROW_TYPE_SWAN_LOCAL_DISPATCH = 19;
    public static final int ROW_TYPE_BUSINESS_CARD = 20;
    public static final int ROW_TYPE_DIVIDER = 21;
    public static final int ROW_TYPE_COMBINE_FORWARD = 22;
    public static final int ROW_TYPE_IMAGE_TEXT = 23;

    public static final int ROW_TYPE_TEXTCARD = 24;

    public static final int ROW_TYPE_CONVO_UI = 1000;

    public static final Companion Companion = new Companion(null);

    /**
     * Event ids in the order first seen; an id's index is its offset above 1000. Entries are only
     * added and are kept for the life of this instance.
     */
    private final List<String> convoCachedEventIds = new ArrayList();

    // Each convo UI event gets its own view type, offset from ROW_TYPE_CONVO_UI by its cache index.
    private final int getConvoUIMessageType(String eventId) {
        // Example: the first id "a" gives 1000, a new id "b" is appended at index 1 and gives
        // 1001, and "a" again gives 1000. Lookup uses indexOf, so its cost grows with the number
        // of cached ids.
        int messageType = 1000;
        int cachedIndex = this.convoCachedEventIds.indexOf(eventId);
        if (cachedIndex >= 0) {
            messageType += cachedIndex;
        } else {
            List<String> cachedEventIds = this.convoCachedEventIds;
            cachedEventIds.add(eventId);
            messageType += CollectionsKt.getLastIndex(cachedEventIds);
        }

        return messageType;
    }

    /**
     * Assumes the holder came from getHolder so the cast holds; any other holder type throws
     * ClassCastException.
     */
    public final void bind(@NotNull RecyclerView.ViewHolder holder, @NotNull MessageRow item) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        Intrinsics.checkParameterIsNotNull(item, "item");
        ((BaseMessageViewHolder)holder).onBind(item);
    }

    /**
     * Inverse of getViewType. For example, -1003 gives row type 1003 as an incoming row: the
     * lookup uses key 1000, while the framing step still receives 1003. A view type of zero counts
     * as incoming. Types with nothing registered, built-ins included, fall back to the text layout
     * and TextMessageViewHolder3 with ROW_TYPE_TEXT framing.
     */
    @NotNull
    public final BaseMessageViewHolder getHolder(@NotNull ViewGroup parent, int viewType) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        int rowType = Math.abs(viewType);
        boolean isMine = viewType > 0;
        int contentKey = this.isConvoUI(rowType) ? 1000 : rowType;
        ContentType contentType = (ContentType)this.customContentTypes.get(contentKey);

        return (BaseMessageViewHolder)(contentType != null ? this.getHolder(parent, contentType.getLayoutId(), contentType.getFactory(), rowType, isMine) : this.getHolder(parent, R.layout.fc_item_msg_text, HolderConstructor.INSTANCE, ROW_TYPE_TEXT, isMine));
    }

    /**
     * True for any type from 1000 up, not only for those the cache handed out.
     */
    private final boolean isConvoUI(int viewType) {
        return viewType >= 1000;
    }

    /**
     * A handler type of zero or below is ignored, and a null handler goes straight to the built-in
     * mapping. Built-in results are never zero, since the smallest type is 1, so the sign always
     * carries the direction.
     */
    public final int getViewType(@NotNull MessageRow item, boolean isMine, @Nullable RoomEventHandler eventHandler) {
        Intrinsics.checkParameterIsNotNull(item, "item");

        int rowType = ROW_TYPE_TEXT;
        Event event = item.getEvent();
        String type = event.getType();

        String msgType;
        Integer customViewType;
        if (eventHandler != null) {
            customViewType = eventHandler.getMessageViewType(item.getEvent(), item.getRoomState());
        } else {
            customViewType = null;
        }

        // Handler types are signed like built-in ones, e.g. 30 for an incoming row becomes -30, so
        // they need a registerContentType entry under the positive value.
        if (customViewType != null && customViewType.intValue() > 0) {
            return !isMine ? -customViewType : customViewType;
        } else {
            Integer flag;
            // Reads an integer flag from the content. A missing key gives null, and content that
            // is not a JSON object, or a flag that is not a number, also gives null through the
            // catch instead of failing the row.
            try {
                JsonElement content = event.getContent();
                Intrinsics.checkExpressionValueIsNotNull(content, "event.getContent()");
                if (content.getAsJsonObject().has("flag")) {
                    content = event.getContent();
                    Intrinsics.checkExpressionValueIsNotNull(content, "event.getContent()");
                    int flagValue = content.getAsJsonObject().get("flag").getAsInt();
                    flag = flagValue;
                } else {
                    flag = null;
                }
            } catch (Exception e) {
                flag = null;
            }
            // Only the image, video and audio branches below use this result.
            boolean hasFlag = MessageFlag.INSTANCE.hasFlag(flag, 2);

            // Unknown event types and unknown or missing msgtypes keep ROW_TYPE_TEXT, e.g. an
            // incoming m.text message yields -8.
            if (type != null) {
                switch (type) {
                    case "m.room.message":
                        Event messageEvent = item.getEvent();
                        msgType = JsonUtils.getMessageMsgType(messageEvent.getContent());
                        if (msgType != null) {
                            // Flagged image, video and audio messages are shown as files.
                            switch (msgType) {
                                case "m.emote":
                                    rowType = ROW_TYPE_EMOTE;
                                    break;
                                case "m.image":
                                    if (!hasFlag) {
                                        rowType = ROW_TYPE_IMAGE;
                                    } else {
                                        rowType = ROW_TYPE_FILE;
                                    }
                                    break;
                                case "m.notice":
                                    rowType = ROW_TYPE_NOTICE;
                                    break;
                                case "m.video":
                                    if (!hasFlag) {
                                        rowType = ROW_TYPE_VIDEO;
                                    } else {
                                        rowType = ROW_TYPE_FILE;
                                    }
                                    break;
                                case "m.audio":
                                    if (!hasFlag) {
                                        rowType = ROW_TYPE_AUDIO;
                                    } else {
                                        rowType = ROW_TYPE_FILE;
                                    }
                                    break;
                                case "m.file":
                                    rowType = ROW_TYPE_FILE;
                                    break;
                                case "m.url":
                                    rowType = ROW_TYPE_URL;
                                    break;
                                case "m.location":
                                    rowType = ROW_TYPE_LOCATION;
                                    break;
                                case "m.webview":
                                    rowType = ROW_TYPE_WEBVIEW;
                                    break;
                                case "fc.tangram":
                                    rowType = ROW_TYPE_TANGRAM;
                                    break;
                                case "fc.investmentCollection":
                                    rowType = ROW_TYPE_INVESTMENT_COLLECTION;
                                    break;
                                case "m.list":
                                    rowType = ROW_TYPE_LIST;
                                    break;
                                case "m.swan.product":
                                    rowType = ROW_TYPE_PRODUCT;
                                    break;
                                case "fc.applet":
                                    rowType = ROW_TYPE_APPLET;
                                    break;
                                case "m.wallet.transfer":
                                    rowType = ROW_TYPE_WALLET_TRANSFER;
                                    break;
                                case "m.wallet.redpacket":
                                    rowType = ROW_TYPE_WALLET_RED_PACKET;
                                    break;
                                case "m.businesscard":
                                    rowType = ROW_TYPE_BUSINESS_CARD;
                                    break;
                                case "m.divider":
                                    rowType = ROW_TYPE_DIVIDER;
                                    break;
                                case "m.combine_forward":
                                    rowType = ROW_TYPE_COMBINE_FORWARD;
                                    break;
                                case "m.image_text":
                                    rowType = ROW_TYPE_IMAGE_TEXT;
                                    break;
                                case "fc.convo.ui":
                                    // Each convo UI event gets 1000 plus its cache index, so rows
                                    // stay distinct while sharing one registration.
                                    String eventId = item.getEvent().eventId;
                                    Intrinsics.checkExpressionValueIsNotNull(eventId, "event.eventId");
                                    rowType = this.getConvoUIMessageType(eventId);
                                    break;
                                case "m.textcard":
                                    rowType = ROW_TYPE_TEXTCARD;
                            }
                        }
                        break;
                    // Room state and settings events are all shown as notices.
                    case "m.room.create":
                    case "m.room.encryption":
                    case "m.room.member":
                    case "m.room.topic":
                    case "m.room.name":
                    case "m.room.redaction":
                    case "m.room.power_levels":
                    case "m.room.third_party_invite":
                    case "m.modular.video":
                    case "m.room.history_visibility":
                        rowType = ROW_TYPE_NOTICE;
                        break;
                    case "m.call.hangup":
                    case "m.call.answer":
                    case "m.call.invite":
                        rowType = ROW_TYPE_CALL;

                        break;
                    case "m.modular.swan.dispatch":
                        rowType = ROW_TYPE_SWAN_LOCAL_DISPATCH;
                }
            }

            // Example: an outgoing m.file message returns 4, and an incoming one returns -4.
            return !isMine ? -rowType : rowType;
        }
    }

    /**
     * Notice, divider, webview and list rows are inflated bare. Every other type, custom and convo
     * UI ones included, gets the outgoing or incoming frame, with the body placed inside its
     * msg_container.
     */
    private final BaseMessageViewHolder getHolder(ViewGroup parent, int res, Function1<? super View, ? extends BaseMessageViewHolder> factoryFn, int rowType, boolean isMine) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;
        if (rowType != ROW_TYPE_NOTICE && rowType != ROW_TYPE_DIVIDER && rowType != ROW_TYPE_WEBVIEW && rowType != ROW_TYPE_LIST) {
            View root = inflater.inflate(isMine ? R.layout.item_msg_common_info_outcome : R.layout.item_msg_common_info_income, parent, false);
            LinearLayout container = (LinearLayout)root.findViewById(R.id.msg_container);
            // Inflated against the container without attaching, so the body gets that container's
            // layout params. The msg_body id lets holders find the body inside the frame.
            View body = inflater.inflate(res, (ViewGroup)container, false);
            body.setId(R.id.msg_body);
            // Outgoing bodies go after the frame's existing children and incoming ones go before
            // them.
            int index = 0;
            if (isMine) {
                Intrinsics.checkExpressionValueIsNotNull(container, "container");
                index = container.getChildCount();
            }

            container.addView(body, index);
            view = root;
        } else {
            view = inflater.inflate(res, parent, false);
        }

        View it = view;
        Intrinsics.checkExpressionValueIsNotNull(it, "it");
        // For framed rows the factory receives the frame root, not the body.
        return (BaseMessageViewHolder)factoryFn.invoke(it);
    }

    /**
     * Negative types are rejected because direction lives in the sign; zero is accepted.
     * Registering the same type again replaces the earlier entry. Returns this for chaining.
     */
    @NotNull
    public final MessageHolders registerContentType(int type, int layout, @NotNull Function1<? super View, ? extends BaseMessageViewHolder> factoryFn) {
        Intrinsics.checkParameterIsNotNull(factoryFn, "holder");
        if (type < 0) {
            throw new IllegalArgumentException("Unavailable content type");
        } else {
            this.customContentTypes.put(type, new ContentType(layout, factoryFn));
            return this;
        }
    }

    /**
     * Pairs a layout resource with the function that wraps the inflated view in a holder.
     */
    private final class ContentType {
        private int layoutId;
        @NotNull
        private Function1<? super View, ? extends BaseMessageViewHolder> factory;

        /**
         * Narrows the generic type of the stored factory for callers; the same function object is
         * returned.
         */
        @NotNull
        public final Function1<View, BaseMessageViewHolder> getFactory() {
            return (Function1<View, BaseMessageViewHolder>) factory;
        }

        public final int getLayoutId() {
            return this.layoutId;
        }

        public ContentType(int layoutId, @NotNull Function1<? super View, ? extends BaseMessageViewHolder> factory) {
            Intrinsics.checkParameterIsNotNull(factory, "holder");

            this.layoutId = layoutId;
            this.factory = factory;
        }
    }

    /**
     * Has no members; it exists only as the static Companion instance.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
