/*
 * Contact entity pairing a friend's id with the room used to chat with them, plus a remark and a
 * bot flag; FriendDao stores it, Gson parses it, and it moves between Android components as a
 * Parcelable. getRemark(MXSession) picks a display name: a remark name kept in the room's account
 * data keys first, then the stored remark, then the part of the id between "@" and the first
 * colon. The static helpers classify ids by text only.
 */
package com.syvonix.finochat.model.db;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.data.Room;

import kotlin.text.StringsKt;

/**
 * 好友，对应着群的房间
 */
public class Friend implements Parcelable {

    /**
     * One shared instance with empty id, room and remark and isBot false.
     */
    public static final Friend NULL_FRIEND = new Friend("", "", "", false);

    //好友ID
    @SerializedName("toFcid")
    public String toFcid;

    //房间ID
    @SerializedName("roomId")
    public String roomId;

    //备注
    @SerializedName("remark")
    public String remark;

    @SerializedName("isBot")
    public boolean isBot;

    /**
     * chara and pinyin are neither parcelled nor stored by FriendDao, so a Parcel round trip or a
     * database load leaves them null.
     */
    public String chara;

    public String pinyin;

    public Friend() {
    }

    public Friend(String toFcid, String roomId, String remark, boolean isBot) {
        this.toFcid = toFcid;
        this.roomId = roomId;
        this.remark = remark;
        this.isBot = isBot;
    }

    /**
     * Reads fields in the exact order writeToParcel writes them; the two methods must change
     * together.
     */
    protected Friend(Parcel in) {
        toFcid = in.readString();
        roomId = in.readString();
        remark = in.readString();
        isBot = in.readByte() != 0;
    }

    public static final Creator<Friend> CREATOR = new Creator<Friend>() {
        @Override
        public Friend createFromParcel(Parcel in) {
            return new Friend(in);
        }

        @Override
        public Friend[] newArray(int size) {
            return new Friend[size];
        }
    };

    public boolean getIsBot() {
        return this.isBot;
    }

    public String getRemark() {
        return this.remark;
    }

    public String getRemark(MXSession session) {
        Room room = session.getDataHandler().getRoom(roomId);
        if (room != null) {
            Set<String> keys = room.getAccountData().getKeys();
            if (keys != null) {
                for (String key : keys) {
                    // 16 is the length of "fino.remarkName@", so key "fino.remarkName@Ann" yields
                    // "Ann"; the first matching key in the set's iteration order wins.
                    if (key.startsWith("fino.remarkName@")) {
                        return key.substring(16);
                    }
                }
            }
        }

        if (TextUtils.isEmpty(remark)) {
            // The lazy group stops at the first colon after "@": "@bob:host" gives "bob"; with no
            // match a fixed fallback label is returned.
            Pattern pattern = Pattern.compile("@(.*?):.*");
            Matcher matcher = pattern.matcher(toFcid);
            if (matcher.find()) {
                return matcher.group(1);
            }
            return "无名称";
        } else {
            return remark;
        }
    }

    public String getRoomId() {
        return this.roomId;
    }

    public String getToFcid() {
        return this.toFcid;
    }

    public void setIsBot(boolean isBot) {
        this.isBot = isBot;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setToFcid(String toFcid) {
        this.toFcid = toFcid;
    }

    public static boolean isBot(String fcid) {
        // Example: "@x-bot:host" is a bot; null, empty or "@x:host" is not.
        return fcid != null && !fcid.isEmpty() && fcid.contains("-bot:");
    }

    public static boolean sameDomain(String fcid, String other) {
        if (fcid == null || other == null) {
            return false;
        }
        if (TextUtils.equals(fcid, other)) {
            return true;
        }
        // Text after the last colon, or "" when there is none; so "@a:h" and "@b:h" match, while
        // ids without a colon match only when identical, which the check above already caught.
        String domain = StringsKt.substringAfterLast(fcid, ":", "");
        String otherDomain = StringsKt.substringAfterLast(other, ":", "");
        return !domain.isEmpty() && !otherDomain.isEmpty() && TextUtils.equals(domain, otherDomain);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(toFcid);
        dest.writeString(roomId);
        dest.writeString(remark);
        // The boolean travels as one byte, 1 or 0, and any non-zero byte reads back as true.
        dest.writeByte((byte) (isBot ? 1 : 0));
    }
}
