/*
 * Lists the customer's orders, newest first, from a REST orders endpoint. onCreate builds the
 * progress HUD through init, shows it and reads a stored customer id. When no id is stored,
 * CustomerInfoTask runs first and its success callback fills customerID and calls loadOrdersList.
 * loadOrdersList sends a searchCriteria query with the stored admin token through Retrofit; a
 * non-empty result is bound to the RecyclerView, and an empty one shows the no-orders label. The
 * shared HUD is closed by the response, failure, customer-error and no-network paths, and tapping
 * an order opens OrderDetailActivity.
 */
package com.zenvelia.hummart

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.kaopiz.kprogresshud.KProgressHUD
import com.zenvelia.hummart.adapter.MyOrdersListAdapter
import com.zenvelia.hummart.model.CustomerAddressModel
import com.zenvelia.hummart.model.CustomerOrdersModel
import com.zenvelia.hummart.model.CustomerOrdersPOJO
import com.zenvelia.hummart.network.ApiClient
import com.zenvelia.hummart.network.ApiInterface
import com.zenvelia.hummart.util.AppSharedPref
import com.zenvelia.hummart.util.CustomerInfoTask
import com.zenvelia.hummart.util.CustomerInfoTaskListener
import com.zenvelia.hummart.util.FireBaseAnalyticsUtil
import com.zenvelia.hummart.util.Helper
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OrderListActivity : BaseActivity(), MyOrdersListAdapter.OnViewDetailsClickListener,
    CustomerInfoTaskListener {

    private lateinit var mContext: Context
    private var progressDialog: KProgressHUD? = null
    private var ordersPOJO: CustomerOrdersPOJO? = null
    private var rvOrders: RecyclerView? = null
    private var mAdapter: MyOrdersListAdapter? = null
    private var customerOrdersList: ArrayList<CustomerOrdersModel> = ArrayList()
    /**
     * Set either from shared preferences in onCreate or in customerInfoSuccess; loadOrdersList
     * reads it, so it must be set before that call.
     */
    private lateinit var customerID: String
    /**
     * With pageNum 1, this fetches up to 2000 orders in a single request, and no further pages are
     * ever requested.
     */
    private val pageSize: Int = 2000
    private val pageNum: Int = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order)
        init()
        FireBaseAnalyticsUtil(mContext).logCustomEvent(FireBaseAnalyticsUtil.EVENT_PROCEED_TO_ORDER_LIST, null)

        //get customer id to load orders list
        customerID = AppSharedPref.read("CUSTOMER_ID", "")
        // An empty stored id means the customer has to be looked up first. Both branches show the
        // HUD, which is later dismissed by whichever callback ends the request.
        if (customerID.isEmpty()) {
            if (progressDialog != null && !progressDialog!!.isShowing)
                progressDialog!!.show()
            CustomerInfoTask(this).execute()
        } else {
            if (progressDialog != null && !progressDialog!!.isShowing)
                progressDialog!!.show()
            loadOrdersList(pageSize, pageNum)
        }

    }

    internal fun init() {
        mContext = this@OrderListActivity
        setupToolbarAddAddress()
        lbl_title.setText(R.string.my_orders)
        rvOrders = findViewById(R.id.rvOrders)
        // The HUD is created only once; later calls reuse the existing instance.
        if (progressDialog == null) {
            progressDialog = KProgressHUD(mContext)
            progressDialog!!.style = KProgressHUD.Style.SPIN_INDETERMINATE
            progressDialog!!.setLabel(getString(R.string.please_wait))
        }
    }

    private fun loadOrdersList(pageSize: Int, pageNum: Int) {

        // Without a connection, no request is made: the HUD shown by the caller is dismissed and
        // an error dialog appears instead.
        if (!Helper.isNetworkAvailable(mContext)) {
            if (progressDialog != null && progressDialog!!.isShowing)
                progressDialog!!.dismiss()
            Helper.showInternetErrorDialog(mContext)
            return
        }

        // Hides the empty-state label before each load, so an earlier no-orders result does not
        // stay visible while new data is fetched.
        findViewById<View>(R.id.tvNoOrders).visibility = View.GONE

        val apiService = ApiClient.getClient().create(ApiInterface::class.java)
        // Filters on customer_id equal to customerID and sorts by created_at descending. For
        // example, pageSize 2000 and pageNum 1 add searchCriteria[pageSize]=2000 and
        // searchCriteria[currentPage]=1.
        val query = "orders?searchCriteria[filterGroups][0][filters][0][field]=customer_id" +
                "&searchCriteria[filterGroups][0][filters][0][value]=" + customerID +
                "&searchCriteria[filterGroups][0][filters][0][conditionType]=eq" +
                "&searchCriteria[sortOrders][0][field]=created_at" +
                "&searchCriteria[sortOrders][0][direction]=DESC" +
                "&searchCriteria[pageSize]=" + pageSize +
                "&searchCriteria[currentPage]=" + pageNum

        // The full URL goes to the call together with the admin auth token read from shared
        // preferences.
        val responseResult = apiService.getOrdersList("https://store.example/rest/V1/" + query, AppSharedPref.read("ADMIN_AUTH_TOKEN", ""))
        Log.e("QUERY--", "https://store.example/rest/V1/" + query)
        responseResult.enqueue(object : Callback<CustomerOrdersPOJO> {

            override fun onResponse(
                call: Call<CustomerOrdersPOJO>,
                response: Response<CustomerOrdersPOJO>
            ) {
                if (response.isSuccessful) {
                    if (response.body() != null) {
                        // The body is serialised back to JSON and parsed again with Gson, which
                        // gives a new CustomerOrdersPOJO instance rather than the object Retrofit
                        // returned.
                        ordersPOJO = Gson().fromJson(
                            Gson().toJson(response.body()),
                            CustomerOrdersPOJO::class.java
                        )
                        // A null or empty items list shows the no-orders label instead of a list.
                        // A new layout manager and adapter are created on each successful load.
                        if (ordersPOJO!!.items != null && ordersPOJO!!.items.size > 0) {
                            customerOrdersList = ordersPOJO!!.items
                            rvOrders!!.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)
                            mAdapter = MyOrdersListAdapter(mContext, customerOrdersList, this@OrderListActivity)
                            rvOrders!!.adapter = mAdapter
                        } else {
                            findViewById<View>(R.id.tvNoOrders).visibility = View.VISIBLE
                        }
                    }
                } else {
                    //handle response error
                    try {
                        // On an HTTP error, the server's JSON message field is logged. If the
                        // error body is missing or is not JSON, the exception is caught and its
                        // message is logged instead, and the user sees nothing.
                        val msg = JSONObject(response.errorBody()!!.string()).getString("message")
                        Log.e("RESPONSE", msg)
                    } catch (e: Exception) {
                        Log.e("RESPONSE", e.message.toString())
                    }

                }

                // Runs after both successful and error responses, so the HUD closes once any HTTP
                // response arrives.
                try {
                    if (progressDialog != null && progressDialog!!.isShowing)
                        progressDialog!!.dismiss()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            override fun onFailure(call: Call<CustomerOrdersPOJO>, t: Throwable) {
                // Retrofit calls onFailure when no usable response was received, and the
                // throwable's message is shown as a toast.
                showToast(t.message)
                try {
                    if (progressDialog != null && progressDialog!!.isShowing)
                        progressDialog!!.dismiss()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
    }

    override fun customerInfoSuccess(response: CustomerAddressModel?) {
        // Only a non-null customer sets customerID and starts the order load.
        if (response != null) {
            customerID = response.id
            loadOrdersList(pageSize, pageNum)
        }
    }

    override fun customerInfoError(error: String?) {
        // A failed customer lookup shows the error and closes the HUD, and no order request is
        // sent.
        showToast(error)
        try {
            if (progressDialog != null && progressDialog!!.isShowing)
                progressDialog!!.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun OnViewDetailsClick(customerOrdersModel: CustomerOrdersModel) {
        // The tapped order is passed whole as the customerOrderModel extra, so CustomerOrdersModel
        // has to be a type that Intent.putExtra accepts.
        val intent = Intent(mContext, OrderDetailActivity::class.java)
        intent.putExtra("customerOrderModel", customerOrdersModel)
        startActivity(intent)
    }

}
