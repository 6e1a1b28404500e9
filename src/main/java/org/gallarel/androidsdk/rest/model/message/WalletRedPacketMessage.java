package org.gallarel.androidsdk.rest.model.message;

public class WalletRedPacketMessage extends Message {

    /**
     * WalletRedPacket info
     */
    public WalletRedPacketInfo info;

    public WalletRedPacketMessage() {
        // Tags this content as m.wallet.redpacket.
        msgtype = "m.wallet.redpacket";
    }

    /**
     * Provides a deep copy of the WalletRedPacketMessage
     * @return a deep copied object.
     */
    public WalletRedPacketMessage deepCopy() {
        WalletRedPacketMessage copy = new WalletRedPacketMessage();
        copy.msgtype = msgtype;
        copy.body = body;
        // body is shared because it is an immutable string; info is cloned only when present.
        if (null != info) copy.info = info.deepCopy();

        return copy;
    }
}
