package com.zenvelia.hummart.model;

/**
 * One media entry of a product; file is a path under the product media folder.
 */
public class MediaGalleryEntryModel {

    private String media_type, file;

    public String getMedia_type() {
        return media_type;
    }

    /**
     * A relative path, so prepend the product media base before loading it.
     */
    public String getFile() {
        return file;
    }
}
