/*
 * Supplies overridable hooks for customising how room events are parsed, filtered, shown, clicked
 * and notified. The class is abstract yet declares no abstract method, and every hook has a
 * default that does nothing or returns null, 0 or false, so a subclass overrides only the hooks it
 * needs. RoomMessageViewHolder lets a subclass declare extra message view types, each tied to a
 * layout resource and a factory for its view holder.
 */
package com.syvonix.finochat.sdk;

import android.content.Context;
import android.view.Menu;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;

import java.util.List;

import kotlin.jvm.functions.Function1;

import org.gallarel.androidsdk.data.Room;
import org.gallarel.androidsdk.data.RoomState;
import org.gallarel.androidsdk.rest.model.Event;
import org.gallarel.androidsdk.rest.model.bingrules.BingRule;
import org.gallarel.androidsdk.rest.model.message.Message;

public abstract class RoomEventHandler {

    /**
     * Returns a boxed Boolean so the null default can differ from an explicit true or false.
     */
    public Boolean isDisplayableEvent(Event event, RoomState state) {
        return null;
    }

    public Message onParseEvent(JsonElement jsonElement) {
        return null;
    }

    public Message preProcessMessage(Room room, Message message){ return null; }

    public void onReceivedEvent(Event event, RoomState roomState) {}

    /**
     * The default view type is 0.
     */
    public int getMessageViewType(Event event, RoomState roomState) {
        return 0;
    }

    public List<RoomMessageViewHolder> onRegisterMessageViewHolder() {
        return null;
    }

    public void onRegisterMessageOptionMenu(Context context, Menu menu, List messages, Room room, Event event, org.gallarel.androidsdk.data.RoomState roomState, Message selectedMessage, RecyclerView.ViewHolder viewHolder) {}

    /**
     * The click, long-click and notify hooks all return false unless overridden.
     */
    public boolean onMessageClick(Context context, Event event, Message message) {
        return false;
    }

    public boolean onMessageLongClick(Context context, Menu menu, Room room, Event event, org.gallarel.androidsdk.data.RoomState roomState) {
        return false;
    }

    public boolean onMessageNotify(Event event, RoomState roomState, BingRule rule) { return false; }

    public void onMessageSended(Room room, Message message, Event event) {}

    public CharSequence getTextualDisplay(Context context, Event event, RoomState roomState) {return null;}

    /**
     * Not static, so each instance needs an enclosing RoomEventHandler, for example one created
     * inside a subclass's onRegisterMessageViewHolder.
     */
    public class RoomMessageViewHolder{
        public int viewType;
        public int layoutRes;
        /**
         * A Kotlin function that, given a View, returns a RecyclerView.ViewHolder.
         */
        public Function1<View, RecyclerView.ViewHolder> viewHolder;

        public RoomMessageViewHolder(int viewType, int layoutRes, Function1<View, RecyclerView.ViewHolder>
                viewHolder){
            this.viewType = viewType;
            this.layoutRes = layoutRes;
            this.viewHolder = viewHolder;
        }
    }
}
