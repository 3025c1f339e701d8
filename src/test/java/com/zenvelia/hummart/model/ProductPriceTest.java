package com.zenvelia.hummart.model;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import org.junit.Test;

/** The price rules of a product as the server sends it (list, detail and cart totals rest on them). */
public class ProductPriceTest {
    static Product product(String json) {
        return new Gson().fromJson(json, Product.class);
    }

    @Test
    public void specialPriceCountsOnlyWhileMarkedValid() {
        String attributes = "\"custom_attributes\":[{\"attribute_code\":\"special_price\",\"value\":\"450.0000\"}]";
        // The special price counts only while special_price_valid is 1.
        assertEquals(450, product("{" + attributes + ",\"extension_attributes\":{\"special_price_valid\":1}}").getSpecialPrice(), 0);
        // With the flag at 0, the special price reads as 0.
        assertEquals(0, product("{" + attributes + ",\"extension_attributes\":{\"special_price_valid\":0}}").getSpecialPrice(), 0);
        // a product built from a search hit has no extension attributes: its special price stands
        assertEquals(450, product("{" + attributes + "}").getSpecialPrice(), 0);
    }

    @Test
    public void bundleAndCataloguePricesComeFromTheExtensionAttributes() {
        // Prices arrive as strings. The unparsable catalogue price reads as 0 instead of throwing.
        Product bundle = product("{\"type_id\":\"bundle\",\"extension_attributes\":{\"bundle_min_price\":\"300\","
                + "\"bundle_max_price\":\"520.5\",\"catalog_rule_price\":\"bad\"}}");
        assertEquals(300, bundle.getBundlePrice("bundle_min_price"), 0);
        // 520.5 is compared with a small delta because of floating-point parsing.
        assertEquals(520.5, bundle.getBundlePrice("bundle_max_price"), 0.001);
        assertEquals(0, bundle.getCataloguePrice(), 0);
    }
}
