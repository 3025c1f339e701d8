/*
 * Converts a search response's hits array into Products by handing each object to
 * ProductJsonParser. Null is returned when the response or its hits array is missing, while an
 * empty hits array gives an empty list.
 */
package com.zenvelia.hummart.util.algolia;

import android.content.Context;

import com.zenvelia.hummart.model.Product;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchResultsJsonParser {

    Context context;

    public SearchResultsJsonParser(Context context) {
        this.context = context;
    }

    public List<Product> parseResults(JSONObject response) {

        ProductJsonParser parser = new ProductJsonParser(context);
        if (response == null)
            return null;
        List<Product> products = new ArrayList<>();
        JSONArray hitsArray;

        hitsArray = response.optJSONArray("hits");
        if (hitsArray == null)
            return null;

        // Non-object entries and hits the parser rejects are skipped, so the result can be shorter
        // than hits.
        for (int i = 0; i < hitsArray.length(); i++) {
            JSONObject item = hitsArray.optJSONObject(i);
            if (item != null) {
                Product product = parser.parse(item);
                if (product != null)
                    products.add(product);
            }
        }
        return products;
    }
}
