/*
 * Lists the child categories of the category tree held by App and opens ProductListActivity for a
 * tapped child. The adapter sends clicks and scroll requests through its item listener; if App has
 * no categories loaded, the list stays empty.
 */
package com.zenvelia.hummart;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvelia.hummart.adapter.CategoryListAdapter;
import com.zenvelia.hummart.adapter.RecyclerViewItemListener;
import com.zenvelia.hummart.model.CategoryModel;

public class CategoryActivity extends BaseActivity {

    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private CategoryListAdapter mAdapter;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        mContext = this;
        setupToolbarProductList();
        setTitle(getString(R.string.all_categories));
        init();
    }

    void init() {
        mRecyclerView = findViewById(R.id.rview);

        mAdapter = new CategoryListAdapter(this);
        // Both checks cover categories that are not loaded yet; the adapter then gets no items.
        if (App.getInstance().getCategories() != null && App.getInstance().getCategories().getChildren() != null) {
            mAdapter.addItems(App.getInstance().getCategories().getChildren());
        }
        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.transparent_divider));
        mRecyclerView.addItemDecoration(itemDecoration);
        mRecyclerView.setAdapter(mAdapter);

        mAdapter.addItemListener(new RecyclerViewItemListener<CategoryModel>() {
            @Override
            public void action(String action) {

            }

            @Override
            public void action(String action, CategoryModel data) {
                // Only "childClick" opens a product list; the category travels as an intent extra,
                // so CategoryModel must be Parcelable or Serializable.
                if (action.contentEquals("childClick")) {
                    Intent intent = new Intent(mContext, ProductListActivity.class);
                    intent.putExtra("category", data);
                    startActivity(intent);
                }
            }

            @Override
            public void action(String action, String data) {

            }


            @Override
            public void action(String action, int position) {
                // "position" scrolls so that item sits 25 pixels below the list's top edge.
                if (action.contentEquals("position")) {
                    mLayoutManager.scrollToPositionWithOffset(position, 25);
                }
            }

            @Override
            public void action(String action, Boolean show) {

            }

            @Override
            public void itemClick(CategoryModel data) {

            }
        });
        updateCartCounter();
    }
}
