package org.gallarel.androidsdk.util;

import android.content.Context;

import com.google.gson.JsonObject;

import org.gallarel.androidsdk.data.RoomState;
import org.gallarel.androidsdk.rest.model.Event;
import org.gallarel.androidsdk.rest.model.message.Message;

import java.util.HashMap;
import java.util.Map;

/**
 * Registry through which the app hands the SDK its own pieces (logger, message parser, event
 * display, reporter...): one provider per type.
 */
public class Injection {
    public interface Provider<T> {
        T get();
    }

    public interface Logger {
        void log(int level, String tag, String message, Throwable throwable);
    }

    public interface MessageParser {
        Message parse(JsonObject content);
    }

    public interface EventDisplay {
        CharSequence getTextualDisplay(Context context, Event event, RoomState roomState);
    }

    public interface IEventDisplayStrategy {
        boolean isDisplayableEvent(Event event, RoomState roomState);
    }

    public interface Reporter {
        void onApiInvoke(String api);

        void onMessageReceive(boolean fromSync, String messageId, String sender, String senderName, String type,
                              long originServerTs, long ageLocalTs, String roomId);
    }

    public interface E2eSessionListener {
        void onNewSession(String sessionId, String senderKey);
    }

    private static final Map<Class<?>, Provider<?>> sProviders = new HashMap<>();

    public static synchronized <T> void registerProvider(Class<T> type, Provider<? extends T> provider) {
        sProviders.put(type, provider);
    }

    /** The registered instance of the type, or null when none is registered. */
    @SuppressWarnings("unchecked")
    public static <T> T get(Class<T> type) {
        Provider<?> provider;
        synchronized (Injection.class) {
            provider = sProviders.get(type);
        }
        return provider == null ? null : (T) provider.get();
    }
}
