package org.gallarel.androidsdk.rest.model.message;

public class WalletRedPacketInfo {
    public String id;
    public String amount;
    public String title;

    public WalletRedPacketInfo deepCopy() {
        WalletRedPacketInfo copy = new WalletRedPacketInfo();
        copy.id = id;
        copy.amount = amount;
        copy.title = title;
        return copy;
    }
}
