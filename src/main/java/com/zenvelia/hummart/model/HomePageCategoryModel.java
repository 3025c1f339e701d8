/*
 * A mutable holder that pairs a category's id and name with the products shown in its slider. It
 * is filled through setters and read through getters, and the setter stores the product list
 * reference itself rather than a copy.
 */
package com.zenvelia.hummart.model;

import java.util.List;

/**
 * A product slider of the home page: a category and the products shown for it.
 */
public class HomePageCategoryModel {

    private String categoryName;
    private int categoryId;
    /**
     * Null until setCategoryProducts is called.
     */
    private List<Product> categoryProducts;

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public List<Product> getCategoryProducts() {
        return categoryProducts;
    }

    public void setCategoryProducts(List<Product> categoryProducts) {
        this.categoryProducts = categoryProducts;
    }
}
