/*
 * Tracks whether one category, identified by an id and a position index, has been loaded. Only the
 * loaded flag can change after construction.
 */
package com.zenvelia.hummart.model;

public class SimpleCategoryLoaderModel {
    private int categoryId;
    private int index;
    /**
     * Boxed Boolean, so a null passed in is returned by isLoaded and throws NullPointerException
     * when unboxed.
     */
    private Boolean loaded = false;

    public SimpleCategoryLoaderModel(int categoryId, int index, Boolean loaded) {
        this.categoryId = categoryId;
        this.index = index;
        this.loaded = loaded;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public int getIndex() {
        return index;
    }

    public Boolean isLoaded() {
        return loaded;
    }

    public void setIsLoaded(Boolean loaded) {
        this.loaded = loaded;
    }
}
