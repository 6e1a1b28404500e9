package org.gallarel.androidsdk.rest.model.message;

public class InvestmentCollectionMessage extends Message {

    /**
     * Investment collection info
     */
    public InvestmentCollectionInfo info;

    public InvestmentCollectionMessage() {
        // Tags this content as fc.investmentCollection.
        msgtype = "fc.investmentCollection";
    }

    /**
     * Provides a deep copy of the InvestmentCollectionMessage
     * @return a deep copied object.
     */
    public InvestmentCollectionMessage deepCopy() {
        InvestmentCollectionMessage copy = new InvestmentCollectionMessage();
        copy.msgtype = msgtype;
        copy.body = body;
        // body is shared because strings are immutable. info is cloned only when present, so a
        // null info stays null in the copy.
        if (null != info) copy.info = info.deepCopy();

        return copy;
    }
}
