package org.gallarel.androidsdk.rest.model.message;

public class InvestmentCollectionInfo {
    public String portfolioName;
    public java.util.List<String> characteristic;
    public String income;
    public String monthIncome;
    public String totalIncome;
    public String maxRetracement;
    public String winRate;
    public String url;
    public String staffUrl;

    public InvestmentCollectionInfo deepCopy() {
        InvestmentCollectionInfo copy = new InvestmentCollectionInfo();
        copy.portfolioName = portfolioName;
        copy.characteristic = characteristic;
        copy.income = income;
        copy.monthIncome = monthIncome;
        copy.totalIncome = totalIncome;
        copy.maxRetracement = maxRetracement;
        copy.winRate = winRate;
        copy.url = url;
        copy.staffUrl = staffUrl;
        return copy;
    }
}
