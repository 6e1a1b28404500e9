package org.gallarel.androidsdk.rest.model.message;

public class ProductInfo {
    public String code;
    public String name;
    public String rate;
    public String url;

    public ProductInfo deepCopy() {
        ProductInfo copy = new ProductInfo();
        copy.code = code;
        copy.name = name;
        copy.rate = rate;
        copy.url = url;
        return copy;
    }
}
