// Stand-in for RuStore billing's product, as the store's console lists it.
package ru.rustore.sdk.billingclient.model.product;

public class Product {
    private final String productId;
    private final String title;
    private final String description;
    private final Integer price;
    private final String priceLabel;
    private final String currency;

    public Product(String productId, String title, String description, Integer price, String priceLabel, String currency) {
        this.productId = productId;
        this.title = title;
        this.description = description;
        this.price = price;
        this.priceLabel = priceLabel;
        this.currency = currency;
    }

    public String getProductId() {
        return productId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public Integer getPrice() {
        return price;
    }

    public String getPriceLabel() {
        return priceLabel;
    }

    public String getCurrency() {
        return currency;
    }
}
