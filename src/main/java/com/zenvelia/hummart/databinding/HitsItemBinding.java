/*
 * Data-binding holder for the hits_item layout that exposes each view of the layout as a final
 * field, so callers reach them without looking views up. The static inflate overloads create the
 * layout through ViewDataBinding.inflateInternal, and bind wraps a view that has already been
 * inflated. The overloads without a component pass DataBindingUtil.getDefaultComponent() on to the
 * deprecated overloads that take one. Subclasses such as HitsItemBindingImpl find the concrete
 * views and pass them to the protected constructor.
 */
package com.zenvelia.hummart.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zenvelia.hummart.R;
import com.zenvelia.hummart.algolia_views.AddProductButton;
import com.zenvelia.hummart.algolia_views.BigAddProductButton;
import com.zenvelia.hummart.algolia_views.CutOffPriceView;
import com.zenvelia.hummart.algolia_views.DiscountedContainerView;
import com.zenvelia.hummart.algolia_views.DisplayPriceView;
import com.zenvelia.hummart.algolia_views.ExpressDeliveryContainer;
import com.zenvelia.hummart.algolia_views.ProductQuantityView;
import com.zenvelia.hummart.algolia_views.SubtractProductButton;

public abstract class HitsItemBinding extends ViewDataBinding {
  @NonNull
  public final AddProductButton btnAdd;

  @NonNull
  public final BigAddProductButton btnAddBig;

  @NonNull
  public final SubtractProductButton btnRemove;

  /**
   * Root view of the layout; HitsItemBindingImpl fills it from slot 0 of its bindings array.
   */
  @NonNull
  public final CardView cardView;

  @NonNull
  public final ImageView expressDelivery;

  @NonNull
  public final ExpressDeliveryContainer expressDeliveryContainer;

  @NonNull
  public final TextView imDeleteCart;

  @NonNull
  public final AppCompatImageView imFwdArrow;

  /**
   * HitsItemBindingImpl binds this view to the image_url attribute of the hit.
   */
  @NonNull
  public final ImageView imgProduct;

  @NonNull
  public final LinearLayout llPrice;

  @NonNull
  public final RelativeLayout priceContainer;

  @NonNull
  public final RelativeLayout qtyContainer;

  @NonNull
  public final LinearLayout textNameContainer;

  @NonNull
  public final ProductQuantityView txtCartQty;

  /**
   * HitsItemBindingImpl binds this view to the name attribute of the hit.
   */
  @NonNull
  public final TextView txtName;

  @NonNull
  public final DiscountedContainerView txtOff;

  @NonNull
  public final DisplayPriceView txtPrice;

  @NonNull
  public final CutOffPriceView txtPriceOld;

  /**
   * HitsItemBindingImpl binds this view to the option attribute of the hit.
   */
  @NonNull
  public final TextView txtUnit;

  /**
   * Only stores the views it is given; the first three arguments go unchanged to ViewDataBinding,
   * and each view field is assigned exactly once here.
   */
  protected HitsItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AddProductButton btnAdd, BigAddProductButton btnAddBig, SubtractProductButton btnRemove,
      CardView cardView, ImageView expressDelivery, ExpressDeliveryContainer expressDeliveryContainer,
      TextView imDeleteCart, AppCompatImageView imFwdArrow, ImageView imgProduct,
      LinearLayout llPrice, RelativeLayout priceContainer, RelativeLayout qtyContainer,
      LinearLayout textNameContainer, ProductQuantityView txtCartQty, TextView txtName,
      DiscountedContainerView txtOff, DisplayPriceView txtPrice, CutOffPriceView txtPriceOld,
      TextView txtUnit) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnAdd = btnAdd;
    this.btnAddBig = btnAddBig;
    this.btnRemove = btnRemove;
    this.cardView = cardView;
    this.expressDelivery = expressDelivery;
    this.expressDeliveryContainer = expressDeliveryContainer;
    this.imDeleteCart = imDeleteCart;
    this.imFwdArrow = imFwdArrow;
    this.imgProduct = imgProduct;
    this.llPrice = llPrice;
    this.priceContainer = priceContainer;
    this.qtyContainer = qtyContainer;
    this.textNameContainer = textNameContainer;
    this.txtCartQty = txtCartQty;
    this.txtName = txtName;
    this.txtOff = txtOff;
    this.txtPrice = txtPrice;
    this.txtPriceOld = txtPriceOld;
    this.txtUnit = txtUnit;
  }

  /**
   * Follows LayoutInflater rules: with root non-null the card gets layout params from that parent,
   * and attachToRoot decides whether it is also added to it.
   */
  @NonNull
  public static HitsItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static HitsItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<HitsItemBinding>inflateInternal(inflater, R.layout.hits_item, root, attachToRoot, component);
  }

  /**
   * Same as inflate(inflater, null, false): the view is neither attached to a parent nor given
   * layout params from one.
   */
  @NonNull
  public static HitsItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static HitsItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<HitsItemBinding>inflateInternal(inflater, R.layout.hits_item, null, false, component);
  }

  /**
   * Wraps a view already inflated from hits_item instead of inflating a new one.
   */
  public static HitsItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static HitsItemBinding bind(@NonNull View view, @Nullable Object component) {
    // The result of the generic ViewDataBinding.bind is cast here, so this overload is only meant
    // for views from hits_item.
    return (HitsItemBinding)bind(component, view, R.layout.hits_item);
  }
}
