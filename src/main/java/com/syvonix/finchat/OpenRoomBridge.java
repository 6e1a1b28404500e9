/*
 * Registers a JavaScript handler on a BridgeWebView that takes a room id, answers the page right
 * away, and then polls every 100 ms until the room can be entered. When it can, the bridge
 * navigates to the room screen through ARouter. Only one poll runs at a time: the disposable field
 * holds the current subscription, and each new request disposes the previous one. The first
 * passing tick disposes the subscription again before opening the room. registerOpenRoomHandler
 * must be called before the page can use the handler.
 */
package com.syvonix.finchat;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.syvonix.finochat.components.utils.ReactiveXKt;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import org.jetbrains.annotations.NotNull;

public final class OpenRoomBridge {

    private final AppCompatActivity activity;
    private final BridgeWebView webView;
    /**
     * Holds the active polling subscription, and stays null until the first valid request.
     */
    private Disposable disposable;

    static {
        new Companion();
    }

    public OpenRoomBridge(@NotNull AppCompatActivity activity, @NotNull BridgeWebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    public final void registerOpenRoomHandler() {
        webView.registerHandler("fin_openRoomWithRoomId", new BridgeHandler() {
            public final void handler(String data, CallBackFunction function) {
                // Null data or a payload that parses to null fall through to the error reply with
                // code 100.
                if (data != null) {

                    Map parsed = BridgeUtils.parseParams(data);
                    if (parsed != null) {

                        String roomId = (String) parsed.get("roomId");
                        // A missing roomId becomes the empty string, and polling still starts
                        // instead of an error being returned.
                        if (roomId == null) {
                            roomId = "";
                        }


                        OpenRoomBridge bridge = OpenRoomBridge.this;
                        // 每 100 毫秒检查一次，直到房间可以进入后再打开
                        Observable<Long> watch = Observable.interval(100L, TimeUnit.MILLISECONDS)
                                .filter(new CanEnterRoomPredicate<Long>(roomId));
                        // The inner Consumer needs a variable that is never reassigned, and roomId
                        // is reassigned above.
                        String targetRoomId = roomId;
                        // Disposing the earlier watch keeps two requests from each opening a room.
                        if (bridge.disposable != null) {
                            bridge.disposable.dispose();
                        }
                        bridge.disposable = ReactiveXKt.asyncIO(watch).subscribe(new Consumer<Long>() {
                            public final void accept(Long it) {
                                // Stopping the interval first matters, because without it every
                                // later tick would pass the filter and open the room again.
                                OpenRoomBridge.this.disposable.dispose();
                                OpenRoomBridge.this.openRoom(targetRoomId);
                            }
                        }, LogErrorConsumer.INSTANCE);
                        // Success is reported as soon as polling starts, not when the room opens,
                        // so the page gets no signal if the room never becomes enterable.
                        BridgeUtils.respondSuccess(function);
                        return;
                    }
                }
                BridgeUtils.respondError(function, 100);
            }
        });
    }

    private final void openRoom(String roomId) {
        Postcard postcard = (ARouter.getInstance().build("/finoroom/roomActivity"));
        postcard.withString("roomId", roomId);
        // With CLEAR_TOP, a room screen already in the task has the screens above it closed
        // instead of a new one being stacked.
        postcard.withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        postcard.navigation(activity);
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
