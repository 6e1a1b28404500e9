package org.gallarel.androidsdk.rest.model.message;

public class WalletRedPacketInfo {
    public String id;
    public String amount;
    public String title;
    public String description;
    public String symbol;

    public WalletRedPacketInfo deepCopy() {
        WalletRedPacketInfo copy = new WalletRedPacketInfo();
        copy.id = id;
        copy.amount = amount;
        copy.title = title;
        copy.description = description;
        copy.symbol = symbol;
        return copy;
    }
}
