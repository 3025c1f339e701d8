/*
 * Holds one category and, recursively, its subcategories, and flattens itself into a Parcel to
 * travel between screens. writeToParcel and the Parcel constructor must list the same fields in
 * the same order and types, ending with the children, which CREATOR rebuilds node by node. A new
 * field must be added at the same place in both methods. Client-only state (parentName, isExpand)
 * is set through setters and travels in the parcel as well.
 */
package com.zenvelia.hummart.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * One node of the category tree, with its children; travels between screens as a Parcelable.
 */
public class CategoryModel implements Parcelable {

    private int id, parent_id, is_active, product_count;
    private String name;
    private String categoryDescription;
    private int discountUpTo;
    private List<CategoryModel> children;
    /**
     * Client state: the parent's text set by the category list, and whether the row is expanded.
     */
    private String parentName;
    private boolean isExpand;

    /**
     * Leaves every field at its default: zeros, null strings, a null child list and false.
     */
    public CategoryModel() {
    }

    /**
     * Reads in the order writeToParcel writes; the children are read recursively with this
     * CREATOR.
     */
    protected CategoryModel(Parcel in) {
        id = in.readInt();
        parent_id = in.readInt();
        is_active = in.readInt();
        product_count = in.readInt();
        name = in.readString();
        categoryDescription = in.readString();
        discountUpTo = in.readInt();
        parentName = in.readString();
        // The flag travels as one byte, and any nonzero byte reads back as true.
        isExpand = in.readByte() != 0;
        // A null child list written by writeTypedList comes back as null, not as an empty list.
        children = in.createTypedArrayList(CREATOR);
    }

    /**
     * Also used for each child entry in createTypedArrayList, which is how the whole subtree is
     * rebuilt.
     */
    public static final Creator<CategoryModel> CREATOR = new Creator<CategoryModel>() {
        @Override
        public CategoryModel createFromParcel(Parcel in) {
            return new CategoryModel(in);
        }

        @Override
        public CategoryModel[] newArray(int size) {
            return new CategoryModel[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getParent_id() {
        return parent_id;
    }

    public String getName() {
        return name;
    }

    /**
     * 0 means inactive.
     */
    public int getIs_active() {
        return is_active;
    }

    public void setIs_active(int is_active) {
        this.is_active = is_active;
    }

    public int getProduct_count() {
        return product_count;
    }

    public List<CategoryModel> getChildren() {
        return children;
    }

    public void setChildren(List<CategoryModel> children) {
        this.children = children;
    }

    public String getCategoryDescription() {
        return categoryDescription;
    }

    public int getDiscountUpTo() {
        return discountUpTo;
    }

    public boolean isExpand() {
        return isExpand;
    }

    public void setIsExpand(boolean isExpand) {
        this.isExpand = isExpand;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(parent_id);
        dest.writeInt(is_active);
        dest.writeInt(product_count);
        dest.writeString(name);
        dest.writeString(categoryDescription);
        dest.writeInt(discountUpTo);
        dest.writeString(parentName);
        // Matches readByte in the constructor: 1 for expanded, 0 otherwise.
        dest.writeByte((byte) (isExpand ? 1 : 0));
        // Written last because the constructor reads it last; each child's writeToParcel runs in
        // turn, so a deep tree is written recursively.
        dest.writeTypedList(children);
    }
}
