package org.gallarel.androidsdk.rest.model.message;

public class WalletTransferInfo {
    public String id;
    public String amount;
    public String title;
    public String description;
    public String symbol;

    public WalletTransferInfo deepCopy() {
        WalletTransferInfo copy = new WalletTransferInfo();
        copy.id = id;
        copy.amount = amount;
        copy.title = title;
        copy.description = description;
        copy.symbol = symbol;
        return copy;
    }
}
