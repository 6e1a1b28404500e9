package org.gallarel.androidsdk.rest.model.message;

public class WalletTransferMessage extends Message {

    /**
     * WalletTransfer info
     */
    public WalletTransferInfo info;

    public WalletTransferMessage() {
        // Tags this content as m.wallet.transfer.
        msgtype = "m.wallet.transfer";
    }

    /**
     * Provides a deep copy of the WalletTransferMessage
     * @return a deep copied object.
     */
    public WalletTransferMessage deepCopy() {
        WalletTransferMessage copy = new WalletTransferMessage();
        copy.msgtype = msgtype;
        copy.body = body;
        // body is shared because it is an immutable string; info is cloned only when present.
        if (null != info) copy.info = info.deepCopy();

        return copy;
    }
}
