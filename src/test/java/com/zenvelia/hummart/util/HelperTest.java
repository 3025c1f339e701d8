package com.zenvelia.hummart.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;

import com.google.gson.Gson;
import com.zenvelia.hummart.App;
import com.zenvelia.hummart.model.CategoryModel;
import com.zenvelia.hummart.model.Product;
import com.zenvelia.hummart.model.ProductAttributeResponse;
import com.zenvelia.hummart.util.algolia.ProductJsonParser;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the jobs rest on: category and attribute lookups, prices and skus of products and search hits. */
@RunWith(RobolectricTestRunner.class)
public class HelperTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static <T> T gson(String json, Class<T> type) {
        return new Gson().fromJson(json, type);
    }

    private static JSONObject hit(String json) throws Exception {
        return new JSONObject(json.replace('\'', '"'));
    }

    @Test
    public void categoriesAreFoundByIdAndNameAnywhereInTheTree() {
        CategoryModel root = gson("{id:2,is_active:1,children:[{id:10,name:'fresh',is_active:1,children:"
                + "[{id:11,name:'fruits',is_active:1,children:[{id:12,name:'apples',product_count:3}]}]}]}", CategoryModel.class);
        App.getInstance().setCategories(root);

        assertSame(root, Helper.getCategoryById(2));
        assertEquals(11, Helper.getCategoryById(11).getId());
        assertEquals("apples", Helper.getCategoryName(12));
        assertNull(Helper.getCategoryById(99));
        assertEquals("", Helper.getCategoryName(99));
    }

    @Test
    public void attributeLabelsComeFromTheOptionsOfTheNamedAttribute() {
        App.getInstance().setProductAttributes(gson("{items:[{attribute_code:'option',options:[{label:'1 kg',value:'41'},"
                + "{label:'500 g',value:'42'}]},{attribute_code:'brand',options:[{label:'Fresh Farm',value:'42'}]}]}",
                ProductAttributeResponse.class).getItems());

        assertEquals("500 g", Helper.getProductAttributeLabel("option", "42"));
        assertEquals("Fresh Farm", Helper.getProductAttributeLabel("brand", "42"));
        assertEquals("", Helper.getProductAttributeLabel("brand", "43"));
    }

    @Test
    public void searchHitsShowTheSellingPriceAndStrikeTheOldOneOnlyWhenHigher() throws Exception {
        JSONObject regular = hit("{type_id:'simple',regular_price:250,special_price_valid:0,special_price:199}");
        JSONObject special = hit("{type_id:'simple',regular_price:250,special_price_valid:1,special_price:199.5}");
        JSONObject bundle = hit("{type_id:'bundle',bundle_min_price:600,bundle_max_price:800}");
        JSONObject flatBundle = hit("{type_id:'bundle',bundle_min_price:600,bundle_max_price:600}");

        assertEquals(250, Helper.getRelevantPrice(context, regular, true, false));
        assertEquals(0, Helper.getRelevantPrice(context, regular, false, true));
        assertEquals(199, Helper.getRelevantPrice(context, special, true, false));
        assertEquals(250, Helper.getRelevantPrice(context, special, false, true));
        assertEquals(600, Helper.getRelevantPrice(context, bundle, true, false));
        assertEquals(800, Helper.getRelevantPrice(context, bundle, false, true));
        assertEquals(0, Helper.getRelevantPrice(context, flatBundle, false, true));
    }

    @Test
    public void hitsBecomeCartProductsWithTheFirstSkuOfABundleAndTheShownPrice() throws Exception {
        ProductJsonParser parser = new ProductJsonParser(context);
        Product bundle = parser.parse(hit("{objectID:31,type_id:'bundle',sku:['BND001','FRT001','VEG001'],"
                + "bundle_min_price:600,bundle_max_price:800,special_price_valid:1}"));
        Product special = parser.parse(hit("{objectID:7,type_id:'simple',sku:'FRT001',regular_price:250,"
                + "special_price_valid:1,special_price:200}"));

        assertEquals("BND001", bundle.getSku());
        assertEquals(600, bundle.getPrice_display());
        assertEquals(800f, bundle.getBundlePrice(AppConstant.PARAM_BUNDLE_MAX_PRICE), 0);
        assertEquals("FRT001", special.getSku());
        assertEquals(200, special.getPrice_display());
        assertEquals(20f, Helper.calculateDiscountPercentage(special.getPrice(), special.getPrice_display()), 0.001);
    }
}
