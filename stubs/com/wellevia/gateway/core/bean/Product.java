// Stand-in for the payment gateway SDK's product; the price is in the channel's scaled units.
package com.wellevia.gateway.core.bean;

public class Product {
    private String productId;
    private String desc;
    private String currency;
    private String price;
    private String symbolPrice;
    private String title;

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setSymbolPrice(String symbolPrice) {
        this.symbolPrice = symbolPrice;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return "Product{" + productId + ", " + title + ", " + desc + ", " + price + " " + currency + ", " + symbolPrice + "}";
    }
}
