/*
 * Encodes replies sent back to JavaScript through a jsbridge CallBackFunction as JSON, and parses
 * JSON strings from the page into string maps. Every reply carries a "code" key: 0 for success,
 * optionally with "data", or the caller's code together with an "error" text.
 */
package com.syvonix.finchat;

import com.syvonix.finochat.components.utils.gson.GsonKt;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 原生API和JS之间的回调结果处理类
 */
public final class BridgeUtils {
    /**
     * 解析 JSON 字符串为字符串键值对
     *
     * @param json JSON 字符串
     * @return 解析得到的键值对
     */
    public final static Map parseParams(String json) {
        // Delegates to parseStringMap, so for example {"roomId":"r1"} gives a one-entry map.
        // Callers still check the result for null before using it.
        return parseStringMap(json);
    }
    /**
     * 返回错误信息
     *
     * @param code 错误码
     * @param error 错误信息
     */
    public static final void respondError(CallBackFunction function, int code, @NotNull String error) {

        // Example: code 100 with an empty error serializes to {"code":100,"error":""}.
        Map temp = MapsKt.mapOf(new Pair[]{TuplesKt.to("code", code), TuplesKt.to("error", error)});
        String result = GsonKt.toJson(temp);
        function.onCallBack(result);
    }

    // 默认参数重载：错误信息取空字符串
    public static void respondError(CallBackFunction function, int code) {
        // Sends an empty error text, so the page still receives an "error" key.
        respondError(function, code, "");
    }

    /**
     * 返回成功信息
     *
     * @param data 返回到 JS 的数据
     */
    public static final void respondSuccess(CallBackFunction function, @Nullable Object data) {
        // The map must be mutable because "data" is added afterwards, and a null data leaves only
        // {"code":0}.
        Map temp = MapsKt.mutableMapOf(new Pair[]{TuplesKt.to("code", 0)});
        if(data != null) {
            temp.put("data", data);
        }
        String result = GsonKt.toJson(temp);
        function.onCallBack(result);
    }

    // 默认参数重载：数据取 null
    public static void respondSuccess(CallBackFunction function) {
        respondSuccess(function, null);
    }


    private static final Map<String,String > parseStringMap(@NotNull String json) {

        // The anonymous TypeToken subclass carries the generic map type, so Gson builds string
        // values instead of its default object types.
        return (Map)(GsonKt.getGson()).fromJson(json, (new TypeToken<Map<String, ? extends String>>() {}).getType());
    }
}
