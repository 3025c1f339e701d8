/*
 * Runs an instant product search screen: each edit of the search field sends a query to the
 * searcher built from three native-library values, and the result list updates through the
 * InstantSearch helper. Tapping a result turns its JSON record into extras for the product detail
 * screen, handling a SKU stored as an array and adding bundle prices for bundle products. While
 * the activity is started it listens on the default EventBus for cart actions, refreshing the cart
 * counter or showing an error dialog.
 */
package com.zenvelia.hummart;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;

import com.algolia.instantsearch.helpers.InstantSearch;
import com.algolia.instantsearch.helpers.Searcher;
import com.algolia.instantsearch.ui.views.Hits;
import com.zenvelia.hummart.model.AlgoliaActionModel;
import com.zenvelia.hummart.util.AppConstant;
import com.zenvelia.hummart.util.algolia.FilterResultsWindow;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchAlgoliaActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Loads the native library when the class loads, before the native getters below are first
     * called in onCreate; without it those calls fail with an UnsatisfiedLinkError.
     */
    static
    {
        System.loadLibrary("native-lib");
    }

    public static final String ALGOLIA_LOGS = "ALGOLIA_LOGS";
    private AppCompatEditText txt_search;

    private Context context;
    private Drawable arrowDown;
    static native String getAlgoliaAppId();
    static native String getAlgoliaApiKey();
    static native String getAlgoliaIndexName();



    private Searcher searcher;
    private Hits hits;
    private ProgressBar loadingProgress;
    private Button buttonFilter;
    private AppCompatImageView btnClear;
    private FilterResultsWindow filterResultsWindow;

    /**
     * Action names carried by AlgoliaActionModel events; within this class, onCartUpdate reacts
     * only to ACTION_CART_UPDATE and ACTION_CART_UPDATE_ERROR, and other actions match no case.
     */
    public static final String ACTION_QTY_VISIBLE_NOW = "qty_visible_now";
    public static final String ACTION_QTY_HIDE_NOW = "qty_hide_now";
    public static final String ACTION_ADD_VISIBLE_NOW = "add_visible_now";
    public static final String ACTION_ADD_HIDE_NOW = "add_hide_now";

    public static final String ACTION_CART_UPDATE = "cart_update";
    public static final String ACTION_CART_UPDATE_ERROR = "cart_update_error";
    public static final String ACTION_VIEW_UPDATE = "view_update";
    public static final String ACTION_PRODUCT_ADD_CLICKED = "add_clicked";
    public static final String ACTION_PRODUCT_BIG_ADD_CLICKED = "big_add_clicked";
    public static final String ACTION_BIG_ADD_VISIBLE_NOW = "big_add_visible_now";
    public static final String ACTION_BIG_ADD_HIDE_NOW = "big_add_hide_now";
    public static final String ACTION_PRODUCT_SUBTRACT_CLICKED = "subtract_clicked";
    public static final String ACTION_SUBTRACT_VISIBLE_NOW = "sub_visible_now";
    public static final String ACTION_SUBTRACT_HIDE_NOW = "sub_hide_now";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_algolia);

        context = this;
        init();
        txt_search = findViewById(R.id.txt_search);
        btnClear = findViewById(R.id.btnClear);

        // The searcher is built from the app id, key and index name returned by the native
        // library, and every later search, including onResume, onNewIntent and the clear button,
        // goes through this one instance until onDestroy.
        searcher = Searcher.create(getAlgoliaAppId(), getAlgoliaApiKey(), getAlgoliaIndexName());
        // InstantSearch ties the searcher to the search views in this activity's layout, so
        // results reach the Hits view without a reference to this helper being kept.
        InstantSearch itemSearcher = new InstantSearch(this, searcher);

        hits = findViewById(R.id.hits);
        loadingProgress = findViewById(R.id.progressBar);


        btnClear.setOnClickListener(this);
        txt_search.addTextChangedListener(
                new TextWatcher()
                {
                    public void afterTextChanged(Editable s) {
                    }

                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Text of one character is sent as an empty query: typing "a" searches "",
                        // typing "ab" searches "ab".
                        if(txt_search.getText().toString().length() > 1) {
                            searcher.search(txt_search.getText().toString());
                        }else{
                            searcher.search("");
                        }
                    }
                }
        );

        hits.setOnItemClickListener((itemView, position, itemId) -> {
            // Hits.get returns the hit's JSON record for the tapped row; a null record opens
            // nothing.
            if(hits.get(position) != null) {
                redirectionToDetail(hits.get(position));
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Repeats the current query whenever the screen returns to the front; the text is sent as
        // it stands, so a single character is searched here, unlike in the text watcher.
        searcher.search(String.valueOf(txt_search.getText()));

    }

    void redirectionToDetail(JSONObject hit){
        if(hit != null){
            try {
                // Writes the current query into the hit object itself under "Search Keyword"; a
                // JSON failure is only logged.
                hit.put("Search Keyword", txt_search.getText().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Intent intent = new Intent(context, ProductDetailActivity.class);
            String sku = hit.optString("sku");
            String typeId = hit.optString("type_id");
            // optDouble gives NaN when the key is missing, so a hit without bundle prices passes
            // NaN through the float cast.
            float minPrice = (float) hit.optDouble(AppConstant.PARAM_BUNDLE_MIN_PRICE);
            float maxPrice = (float) hit.optDouble(AppConstant.PARAM_BUNDLE_MAX_PRICE);
            // When "sku" holds a JSON array, optString returns its JSON text, which starts with
            // '['; for ["A1","A2"] the first element "A1" is sent.
            if (!sku.isEmpty() && sku.charAt(0) == '[') {

                JSONArray skuArray = hit.optJSONArray("sku");

                try {

                    sku = skuArray.getString(0);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            intent.putExtra("productSku", sku);
            // Only bundle products get the "isBanner" flag and the min and max prices; other types
            // send just the SKU and category.
            if (typeId.equalsIgnoreCase(AppConstant.PARAM_BUNDLE_KEY)) {  // it is used for bundle Products data
                intent.putExtra("isBanner",true);
                intent.putExtra(AppConstant.PARAM_BUNDLE_MIN_PRICE, minPrice);
                intent.putExtra(AppConstant.PARAM_BUNDLE_MAX_PRICE, maxPrice);
            }
            try {
                // Sends the first entry of "categoryIds"; a missing key or empty array throws
                // JSONException, which is logged, and the detail screen opens without
                // "categoryId".
                intent.putExtra("categoryId", hit.getJSONArray("categoryIds").get(0).toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            startActivity(intent);
        }

    }

    void init(){
        setupToolbarSearch();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        searcher.search(intent);
    }

    @Override
    protected void onDestroy() {
        if (filterResultsWindow != null)
            filterResultsWindow.dismiss();
        // Releases the searcher after any filter window is dismissed; the searcher must not be
        // used after this point.
        searcher.destroy();
        super.onDestroy();
    }


    void showHideProgressBar(boolean showHide){
        // The results container is made visible in both cases; only the progress bar and the hit
        // list swap visibility.
        findViewById(R.id.resultsContainer).setVisibility(View.VISIBLE);
        if (showHide) {
            loadingProgress.setVisibility(View.VISIBLE);
            hits.setVisibility(View.GONE);
        } else {
            loadingProgress.setVisibility(View.GONE);
            hits.setVisibility(View.VISIBLE);
        }

    }


    @Override
    protected void onStop() {
        // Unregistering in onStop pairs with registering in onStart, so cart events are delivered
        // only while the screen is started.
        EventBus.getDefault().unregister(this);
        if (filterResultsWindow != null)
            filterResultsWindow.dismiss();
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    /**
     * Runs on the main thread, so the cart counter and the alert dialog can touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCartUpdate(AlgoliaActionModel algoliaActionModel) {
        switch (algoliaActionModel.getAction()) {
            case ACTION_CART_UPDATE:
                updateCartCounter();
                break;
            case ACTION_CART_UPDATE_ERROR:
                App.getInstance().showExceedItemAlertDialog(context, algoliaActionModel.getError());
                break;
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {
            case R.id.btnClear:
                // Clearing an already empty field does nothing; otherwise setText("") also fires
                // the text watcher, which sends an empty query as well.
                if(!String.valueOf(txt_search.getText()).isEmpty()) {
                    txt_search.setText("");
                    searcher.search(String.valueOf(txt_search.getText()));
                }
                break;

            default:
                break;
        }

    }



}
