package com.brareno.purchase.model;

import com.google.gson.annotations.SerializedName;

/**
 * Kind of in-app product. The server names the types in lower case (PayPossibleResult's
 * product_type), so Gson reads both spellings.
 */
public enum ProductType {
    @SerializedName(value = "consumable", alternate = {"CONSUMABLE"})
    CONSUMABLE("consumable"),
    @SerializedName(value = "subscription", alternate = {"SUBSCRIPTION"})
    SUBSCRIPTION("subscription");

    private final String name;

    ProductType(String name) {
        this.name = name;
    }

    /**
     * The server's name of the type (product_type in error values).
     */
    public String getName() {
        return name;
    }
}
