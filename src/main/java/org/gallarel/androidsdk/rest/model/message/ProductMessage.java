package org.gallarel.androidsdk.rest.model.message;

public class ProductMessage extends Message {

    /**
     * Product info
     */
    public ProductInfo info;

    public ProductMessage() {
        // Tags this content as m.swan.product.
        msgtype = "m.swan.product";
    }

    /**
     * Provides a deep copy of the ProductMessage
     * @return a deep copied object.
     */
    public ProductMessage deepCopy() {
        ProductMessage copy = new ProductMessage();
        copy.msgtype = msgtype;
        copy.body = body;
        // info is cloned only when present; body is shared because it is an immutable string.
        if (null != info) copy.info = info.deepCopy();

        return copy;
    }
}
