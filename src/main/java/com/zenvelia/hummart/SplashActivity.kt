/*
 * Startup screen that signs in to the shop backend, fills the app-wide caches, and then routes the
 * user to the main screen or to the target of a tapped push notification. The admin login in
 * adminLogin runs first and stores a bearer token, then runs a customer login if one is saved, and
 * then calls prepareCache. prepareCache starts the category load, the attribute load and the cart
 * sync side by side, and each sets its own flag. Each finished load calls startApp, which waits
 * until all three flags are set before it posts redirectionDecision. Any failure shows a toast and
 * hides the progress bar, and the flow stops there.
 */
package com.zenvelia.hummart

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View

import com.zenvelia.hummart.model.CategoryModel
import com.zenvelia.hummart.model.HomePageBannerModel
import com.zenvelia.hummart.model.LoginCredentialModel
import com.zenvelia.hummart.model.NotificationPOJO
import com.zenvelia.hummart.model.Product
import com.zenvelia.hummart.model.ProductAttributeResponse
import com.zenvelia.hummart.network.ApiClient
import com.zenvelia.hummart.network.ApiInterface
import com.zenvelia.hummart.util.AppConstant
import com.zenvelia.hummart.util.AppSharedPref
import com.zenvelia.hummart.util.CartManager
import com.zenvelia.hummart.util.CartManagerListener
import com.zenvelia.hummart.util.FireBaseAnalyticsUtil
import com.zenvelia.hummart.util.Helper
import com.zenvelia.hummart.util.LoginCustomerTask

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SplashActivity : BaseActivity() {

    /**
     * Readiness flags for the three parallel loads started in prepareCache; startApp checks that
     * all of them are true before redirecting.
     */
    private var categoriesCacheBuild = false
    private var productAttributeCacheBuild = false
    private var cartLoaded = false
    private var mFireBaseAnalyticsUtil: FireBaseAnalyticsUtil? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        mFireBaseAnalyticsUtil = FireBaseAnalyticsUtil(this)
        // The device ID is stored before any network call, so it is saved even when startup stops
        // on a missing connection.
        AppSharedPref.write("DEVICE_ID", Helper.getDeviceID(this))

        analyticsLogging()
        // Starts the whole login, cache and redirect chain with the credentials MainActivity
        // supplies.
        adminLogin(MainActivity.getUsername(), MainActivity.getPassword())
    }

    private fun analyticsLogging() {
        // Only the presence of the extra is checked here, so an open is logged even when the flag
        // is false; redirectionDecision also reads its value.
        if (intent.hasExtra("isPushNotification")) {
            mFireBaseAnalyticsUtil!!.logCustomNotificationEvent(AppConstant.NOTIFICATION_OPENED, null)
        }
        if (intent.hasExtra("campaign_name")) {
            val campaignName: String? = intent.getStringExtra("campaign_name")
            mFireBaseAnalyticsUtil!!.logNotificationCampaignEvent(campaignName, "Push", "Android")
        }
    }

    /**
     * Held in a field so startApp posts the same redirect action each time it is called.
     */
    private val mRunnable: Runnable = Runnable { redirectionDecision() }

    private fun redirectionDecision() {
        // Routing depends on the notification's banner_type: a category opens the product list, a
        // product opens its detail page, and any other value opens the product list driven by a
        // banner model.
        if (this.intent.hasExtra("isPushNotification") && this.intent.extras!!.getBoolean("isPushNotification")) {
            val notificationModel: NotificationPOJO = intent.extras!!.get(AppConstant.PARAM_NOTIFICATION_MODEL) as NotificationPOJO
            val bannerType: String? = notificationModel.banner_type
            val referenceID: String? = notificationModel.refrence_id
            if (bannerType.equals(AppConstant.BANNER_TYPE_CATEGORY, ignoreCase = true)) {
                val intent = Intent(this, ProductListActivity::class.java)
                // The reference ID must be numeric here; otherwise parseInt throws
                // NumberFormatException.
                val categoryID = Integer.parseInt(referenceID)
                // Looks the category up in the cache built by prepareCache, which is always filled
                // before this runs.
                val category: CategoryModel? = Helper.getCategoryById(categoryID)
                intent.putExtra("category", category)
                if (category == null) {// Category not found locally, pass its ID instead
                    intent.putExtra("categoryID", categoryID)
                }
                // Clearing the task removes the splash from the back stack, so Back does not
                // return to it.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
                return
            }
            if (bannerType.equals(AppConstant.BANNER_TYPE_PRODUCT, ignoreCase = true)) {
                val intent = Intent(this, ProductDetailActivity::class.java)
                // For product banners the reference ID is used as a SKU, not a numeric ID.
                intent.putExtra("productSku", referenceID)
                intent.putExtra("isBanner", true)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
                return
            }
            val intent = Intent(this, ProductListActivity::class.java)
            var bannerURL: String = notificationModel.image ?: ""
            // Images with names longer than five characters get the shop base address as a prefix,
            // and anything shorter becomes an empty URL. For example, "ab.jpg" (6) is prefixed,
            // but "a.jpg" (5) gives "".
            bannerURL = if (bannerURL.length > 5) "https://shop.example/" + bannerURL else ""
            val bannerModel = HomePageBannerModel(bannerURL, notificationModel.refrence_id, notificationModel.banner_type)
            intent.putExtra("bannerModel", bannerModel)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
            return
        }
        val intent = Intent(this, MainActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }

    internal fun customerLogin() {
        // Logs in with the email saved in shared preferences; a true result continues to
        // prepareCache.
        val customerTask = LoginCustomerTask(AppSharedPref.read("EMAIL", ""))
        customerTask.execute()
        customerTask.addOnResultListener { msg, value ->
            if (value) {
                prepareCache()
            } else {
                this@SplashActivity.showToastLong(msg)
                findViewById<View>(R.id.progressBar).visibility = View.GONE
            }
        }
    }

    internal fun startApp() {

        // Each async load calls this when it finishes, so the redirect is posted only by the call
        // that finds all three flags set. If any load fails, its flag stays false and the splash
        // stays on screen.
        if (categoriesCacheBuild && productAttributeCacheBuild && cartLoaded) {
            Handler().postDelayed(mRunnable, 1000)
        }
    }

    internal fun adminLogin(userName: String, password: String) {

        // With no connection the flow stops here and only the dialog is shown.
        if (!Helper.isNetworkAvailable(this)) {
            Helper.showInternetErrorDialog(this)
            findViewById<View>(R.id.progressBar).visibility = View.GONE
            return
        }

        findViewById<View>(R.id.progressBar).visibility = View.VISIBLE

        val apiService = ApiClient.getClient().create(ApiInterface::class.java)

        val call = apiService.adminAuthorize(LoginCredentialModel(userName, password))
        call.enqueue(object : Callback<String> {
            override fun onResponse(call: Call<String>, response: Response<String>) {
                if (response.isSuccessful) {
                    val authorizationToken = response.body()!!
                    // The "Bearer " prefix is stored with the token, so later calls can pass the
                    // value straight in as the authorization header.
                    AppSharedPref.write("ADMIN_AUTH_TOKEN", "Bearer $authorizationToken")
                    // Customers who are logged in must be re-authenticated before the caches load;
                    // guests skip to prepareCache.
                    if (AppSharedPref.read("IS_CUSTOMER_LOGIN", false)) {
                        customerLogin()
                    } else {
                        prepareCache()
                    }
                } else {
                    var errorMessage = getString(R.string.error_general)
                    try {
                        // The server's "message" field replaces the generic error text when the
                        // error body parses as JSON. Otherwise the generic string is kept.
                        errorMessage = JSONObject(response.errorBody()!!.string()).getString("message")
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    Log.e("RESPONSE", errorMessage)
                    this@SplashActivity.showToastLong(errorMessage)
                    findViewById<View>(R.id.progressBar).visibility = View.GONE
                }
            }

            override fun onFailure(call: Call<String>, t: Throwable) {
                if (t.message != null) {
                    Log.e("RESPONSE", t.message!!)
                    this@SplashActivity.showToastLong(t.message!!)
                }
                findViewById<View>(R.id.progressBar).visibility = View.GONE
            }
        })
    }

    internal fun prepareCache() {
        if (!Helper.isNetworkAvailable(this)) {
            Helper.showInternetErrorDialog(this)
            return
        }

        val apiService = ApiClient.getClient().create(ApiInterface::class.java)

        val call = apiService.getAllCategories("https://shop.example/rest/V1/category/2/3", AppSharedPref.read("ADMIN_AUTH_TOKEN", ""))
        call.enqueue(object : Callback<List<CategoryModel>> {
            override fun onResponse(call: Call<List<CategoryModel>>, response: Response<List<CategoryModel>>) {
                if (response.isSuccessful) {

                    // Only a non-empty list marks categories as ready. A null or empty body leaves
                    // the flag false, and no error is shown.
                    if (response.body() != null && !response.body()!!.isEmpty()) {

                        val subCategories = response.body()!!

                        // Wraps the fetched list in a synthetic active root with id 2, so the
                        // app-wide cache holds a single tree.
                        val categoryModel = CategoryModel()
                        categoryModel.id = 2
                        categoryModel.is_active = 1
                        categoryModel.children = subCategories

                        App.getInstance().categories = categoryModel
                        categoriesCacheBuild = true
                        startApp()
                    }
                } else {
                    var errorMessage = getString(R.string.error_general)
                    try {
                        errorMessage = JSONObject(response.errorBody()!!.string()).getString("message")
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    this@SplashActivity.showToastLong(errorMessage)
                    findViewById<View>(R.id.progressBar).visibility = View.GONE
                }
            }

            override fun onFailure(call: Call<List<CategoryModel>>, t: Throwable) {
                if (t.message != null) {
                    this@SplashActivity.showToastLong(t.message!!)
                }
                findViewById<View>(R.id.progressBar).visibility = View.GONE
            }
        })

        // Requests only attributes whose frontend input type is select or multiselect.
        val productAttributeCall = apiService.getProductAttributes("https://shop.example/rest/V1/products/attributes?searchCriteria[filterGroups][0][filters][0][field]=frontend_input&searchCriteria[filterGroups][0][filters][0][value]=select,multiselect&searchCriteria[filterGroups][0][filters][0][conditionType]=in", AppSharedPref.read("ADMIN_AUTH_TOKEN", ""))

        productAttributeCall.enqueue(object : Callback<ProductAttributeResponse> {
            override fun onResponse(apiCall: Call<ProductAttributeResponse>, response: Response<ProductAttributeResponse>) {
                if (response.isSuccessful) {

                    // The body is assumed non-null on success; a null body throws here.
                    App.getInstance().productAttributes = response.body()!!.items
                    productAttributeCacheBuild = true
                    startApp()
                } else {
                    var errorMessage = getString(R.string.error_general)
                    try {
                        errorMessage = JSONObject(response.errorBody()!!.string()).getString("message")
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    this@SplashActivity.showToastLong(errorMessage)
                    findViewById<View>(R.id.progressBar).visibility = View.GONE
                }
            }

            override fun onFailure(call: Call<ProductAttributeResponse>, t: Throwable) {
                if (t.message != null) {
                    this@SplashActivity.showToastLong(t.message!!)
                }
                findViewById<View>(R.id.progressBar).visibility = View.GONE
            }
        })
        // Cart sync runs only for logged-in customers. Guests mark the cart as loaded at once.
        if (AppSharedPref.read("IS_CUSTOMER_LOGIN", false)) {
            CartManager.getInstance().syncLocalCartFromServer()
            CartManager.getInstance().addCartItemsAddRemoveListener(object : CartManagerListener {
                // The listener's callbacks set cartLoaded through this activity instance.
                override fun cartProducts(cartProducts: List<Product>) {
                    cartLoaded = true
                    startApp()
                }

                override fun productAddedToCart(product: Product) {

                }

                override fun productRemoveFromCart(product: Product) {

                }

                // A cart error still counts as loaded, so a failed sync does not block startup.
                override fun error(message: String?) {
                    cartLoaded = true
                    startApp()
                }
            })
        } else {
            cartLoaded = true
            startApp()
        }
    }
}
