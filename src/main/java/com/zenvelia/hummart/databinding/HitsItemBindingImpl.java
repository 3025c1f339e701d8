/*
 * Concrete binding for hits_item: it collects the layout's views into an array, passes them to
 * HitsItemBinding, and fills three of those views from Algolia hit attributes. One dirty bit in
 * mDirtyFlags records whether a rebind is pending. invalidateAll sets the bit and requests a
 * rebind, and executeBindings reads and clears it under the lock before it calls
 * BindingHelper.bindAttribute for the product image, name and option. The layout declares no
 * binding variables and no observable fields, so setVariable and onFieldChange change nothing.
 */
package com.zenvelia.hummart.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.zenvelia.hummart.R;

public class HitsItemBindingImpl extends HitsItemBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view ids to their slots in the bindings array; slots 0 to 3 (card, image, name, unit)
     * are not listed here and are the four views whose tags are cleared in the constructor.
     */
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.txt_off, 4);
        sViewsWithIds.put(R.id.text_name_container, 5);
        sViewsWithIds.put(R.id.imFwdArrow, 6);
        sViewsWithIds.put(R.id.priceContainer, 7);
        sViewsWithIds.put(R.id.llPrice, 8);
        sViewsWithIds.put(R.id.txtPrice, 9);
        sViewsWithIds.put(R.id.txt_price_old, 10);
        sViewsWithIds.put(R.id.expressDeliveryContainer, 11);
        sViewsWithIds.put(R.id.expressDelivery, 12);
        sViewsWithIds.put(R.id.qtyContainer, 13);
        sViewsWithIds.put(R.id.btn_remove, 14);
        sViewsWithIds.put(R.id.txt_cart_qty, 15);
        sViewsWithIds.put(R.id.btn_add, 16);
        sViewsWithIds.put(R.id.btn_add_big, 17);
        sViewsWithIds.put(R.id.imDeleteCart, 18);
    }

    /**
     * Starts with every bit set, so hasPendingBindings reports true even before the constructor
     * calls invalidateAll; executeBindings tests only bit 0x1.
     */
    private long mDirtyFlags = -1L;

    public HitsItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills an array of 19 slots, which covers indices 0 to 18 as they are used in
        // the next constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 19, sIncludes, sViewsWithIds));
    }
    private HitsItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 0 means nothing observable is tracked, and each bindings index is
        // cast to the type that the parent constructor expects.
        super(bindingComponent, root, 0
            , (com.zenvelia.hummart.algolia_views.AddProductButton) bindings[16]
            , (com.zenvelia.hummart.algolia_views.BigAddProductButton) bindings[17]
            , (com.zenvelia.hummart.algolia_views.SubtractProductButton) bindings[14]
            , (androidx.cardview.widget.CardView) bindings[0]
            , (android.widget.ImageView) bindings[12]
            , (com.zenvelia.hummart.algolia_views.ExpressDeliveryContainer) bindings[11]
            , (android.widget.TextView) bindings[18]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[6]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.LinearLayout) bindings[8]
            , (android.widget.RelativeLayout) bindings[7]
            , (android.widget.RelativeLayout) bindings[13]
            , (android.widget.LinearLayout) bindings[5]
            , (com.zenvelia.hummart.algolia_views.ProductQuantityView) bindings[15]
            , (android.widget.TextView) bindings[2]
            , (com.zenvelia.hummart.algolia_views.DiscountedContainerView) bindings[4]
            , (com.zenvelia.hummart.algolia_views.DisplayPriceView) bindings[9]
            , (com.zenvelia.hummart.algolia_views.CutOffPriceView) bindings[10]
            , (android.widget.TextView) bindings[3]
            );
        this.cardView.setTag(null);
        this.imgProduct.setTag(null);
        this.txtName.setTag(null);
        this.txtUnit.setTag(null);
        // Stores this binding on the root view, so the view can later be mapped back to it.
        setRootTag(root);
        // Marks the single binding as dirty and schedules the first bind pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Uses the same lock as executeBindings, so a flag set here is not lost while that method
        // takes and clears the flags.
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero value, including the initial -1, means a bind is still pending.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Returns true for every id without storing anything, because there are no variables to
        // set.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so no field change ever triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Reading and zeroing the flags together means that an invalidateAll arriving after
            // this point sets the bit again and leads to another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        if ((dirtyFlags & 0x1L) != 0) {
            // Each view is bound to a hit attribute by name: image_url for the image, name for the
            // title (with the Boolean argument true) and option for the unit.
            com.algolia.instantsearch.ui.databinding.BindingHelper.bindAttribute(this.imgProduct, "image_url", (java.lang.Boolean) null, (java.lang.Integer) null, (java.lang.String) null, "https:", (java.lang.String) null);
            com.algolia.instantsearch.ui.databinding.BindingHelper.bindAttribute(this.txtName, "name", (java.lang.Boolean) true, (java.lang.Integer) null, (java.lang.String) null, (java.lang.String) null, (java.lang.String) null);
            com.algolia.instantsearch.ui.databinding.BindingHelper.bindAttribute(this.txtUnit, "option", (java.lang.Boolean) null, (java.lang.Integer) null, (java.lang.String) null, (java.lang.String) null, (java.lang.String) null);
        }
    }
}
