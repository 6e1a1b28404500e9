package com.syvonix.finochat.model.db;

/**
 * 股票，对应着表 "stock"（见 StockDao）
 */
public class Stock {

    //股票代码，主键
    private String code;

    private String name;

    private String market;

    private String pinyinPrefix;

    private Integer hitCount;

    public Stock() {
    }

    public Stock(String code, String name, String market, String pinyinPrefix, Integer hitCount) {
        this.code = code;
        this.name = name;
        this.market = market;
        this.pinyinPrefix = pinyinPrefix;
        this.hitCount = hitCount;
    }

    public String getCode() {
        return this.code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMarket() {
        return this.market;
    }

    public void setMarket(String market) {
        this.market = market;
    }

    public String getPinyinPrefix() {
        return this.pinyinPrefix;
    }

    public void setPinyinPrefix(String pinyinPrefix) {
        this.pinyinPrefix = pinyinPrefix;
    }

    public Integer getHitCount() {
        return this.hitCount;
    }

    public void setHitCount(Integer hitCount) {
        this.hitCount = hitCount;
    }
}
