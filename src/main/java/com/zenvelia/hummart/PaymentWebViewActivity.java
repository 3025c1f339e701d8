/*
 * Runs a web checkout for an order that has already been placed, then hands off to
 * OrderSuccessActivity. init reads the order, shipping, amount and payment-method extras. It
 * builds the gateway URL from orderID, a suffix returned by a native method picked by payment
 * type, and "/type/<paymentType>". It then loads that URL in a WebView with JavaScript, DOM
 * storage and cookies enabled. MyWebViewClient watches each navigation and decides success from
 * the redirect URL, and every exit path goes through navigateToOrderResultScreen. That method
 * forwards the extras and the shared isSuccessOperation flag.
 */
package com.zenvelia.hummart;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;

import com.zenvelia.hummart.model.ShippingInfoPOJO;
import com.zenvelia.hummart.model.ShippingResponsePaymentMethodPOJO;
import com.zenvelia.hummart.util.Helper;

public class PaymentWebViewActivity extends BaseActivity {
    // Loads the native library that provides the payment URL suffixes.
    static {
        // A static initializer runs once when the class loads, before init() can call the native
        // methods; if the library cannot be loaded, the class fails to initialize.
        System.loadLibrary("native-lib");
    }

    private static final String TAG = PaymentWebViewActivity.class.getName();
    private static final String TAG_TEST = "TEST_PAYMENT";
    private String url;
    Context mContext;
    String orderID;
    String mDeliveryTime;
    /**
     * Starts false; only shouldOverrideUrlLoading sets it, so the back, error and SSL exits report
     * whatever value it already has.
     */
    private boolean isSuccessOperation;
    /**
     * Stays 0 when the extra is absent, and is forwarded unchanged.
     */
    private int billAmount;
    private String paymentMethodSelected;
    private ShippingInfoPOJO shippingInfoPOJO;
    private ShippingResponsePaymentMethodPOJO paymentMethodModel;
    private String paymentType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_web_view);
        init();
    }

    void init() {
        mContext = this;
        setupToolbarAddAddress();

        if (getIntent().hasExtra("paymentMethodSelectedModel")) {
            paymentMethodModel = (ShippingResponsePaymentMethodPOJO) getIntent().getExtras().get("paymentMethodSelectedModel");

            if (paymentMethodModel != null) {
                if (paymentMethodModel.getTitle() != null) {
                    lbl_title.setText(paymentMethodModel.getTitle());
                } else {
                    lbl_title.setText("");
                }
            }
        }

        btn_back.setOnClickListener((View v) -> navigateToOrderResultScreen());

        if (getIntent().hasExtra("shippingInfoPOJO")) {
            shippingInfoPOJO = (ShippingInfoPOJO) getIntent().getExtras().get("shippingInfoPOJO");
        }

        if (getIntent().hasExtra("mDeliveryTime")) {
            mDeliveryTime = getIntent().getExtras().getString("mDeliveryTime");
        }

        if (getIntent().hasExtra("billAmount")) {
            billAmount = getIntent().getExtras().getInt("billAmount");
        }

        if (getIntent().hasExtra("paymentMethodSelected")) {
            paymentMethodSelected = getIntent().getExtras().getString("paymentMethodSelected");

            // paymentType mirrors the selected method; it picks the URL path and the rule used to
            // detect success on redirect.
            paymentType = paymentMethodSelected;
        }

        if (getIntent().hasExtra("mSuccessOrderId")) {
            orderID = getIntent().getExtras().getString("mSuccessOrderId");
        }

        // The URL is only built when there is a non-empty order ID and a payment type; otherwise
        // url keeps its null default.
        if (orderID != null && !orderID.isEmpty() && paymentType != null) {
            if (paymentType.equalsIgnoreCase("jazz_cashm")) {
                // Example: order "1001" with type "jazz_cashm" gives
                // ".../jazzcash/Index/App/id/1001", then the native suffix, then
                // "/type/jazz_cashm".
                url = "https://shop.example/jazzcash/Index/App/id/" + orderID + getJazzCashPayUrlIi();
            } else {
                // Any type other than "jazz_cashm", compared ignoring case, uses the easypay path.
                url = "https://shop.example/easypay/Index/App/id/" + orderID + getEasyPayUrlIi();
            }

            url = url + "/type/" + paymentType;
        }

        WebView payment_web_view = findViewById(R.id.webViewPayment);

        if (payment_web_view.getSettings() != null) {
            payment_web_view.getSettings().setJavaScriptEnabled(true);
            payment_web_view.getSettings().setDomStorageEnabled(true);
        }

        // From API 21 (Lollipop) on, third-party cookies must be allowed for each WebView; before
        // that only the global accept-cookie switch exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Chromium, enable third-party cookies
            CookieManager.getInstance().setAcceptThirdPartyCookies(payment_web_view, true);
        } else {
            // Old webview
            CookieManager.getInstance().setAcceptCookie(true);
        }

        // The spinner stays visible and the web container hidden until onPageFinished swaps them.
        findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        findViewById(R.id.webViewContainer).setVisibility(View.GONE);

        payment_web_view.setWebViewClient(new MyWebViewClient());

        Log.d(TAG, "Payment URL made");

        payment_web_view.loadUrl(url);
    }

    void showErrorDialog(final Context context, String errorMessage) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(context.getString(R.string.error));
        alertDialogBuilder.setMessage(errorMessage);
        alertDialogBuilder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The OK handler skips dismissing the dialog and navigating once the
                        // activity is finishing.
                        if (!isFinishing() && dialog != null) {
                            dialog.dismiss();
                            navigateToOrderResultScreen();
                        }
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();

        // Showing a dialog for a finishing activity can fail, so it is skipped in that case.
        if (!isFinishing()) {
            alertDialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        navigateToOrderResultScreen();
    }

    /**
     * Starts the result screen first, then calls finishAffinity(), which closes this activity and
     * the ones below it that share its affinity; the newly started screen sits above and stays.
     */
    void navigateToOrderResultScreen() {
        Intent intent = new Intent(mContext, OrderSuccessActivity.class);
        intent.putExtra("mSuccessOrderId", orderID);
        intent.putExtra("mDeliveryTime", mDeliveryTime);
        intent.putExtra("isSuccess", isSuccessOperation);
        intent.putExtra("shippingInfoPOJO", shippingInfoPOJO);
        intent.putExtra("billAmount", billAmount);
        intent.putExtra("paymentMethodSelected", paymentMethodSelected);
        intent.putExtra("paymentMethodSelectedModel", paymentMethodModel);
        startActivity(intent);

        try {
            finishAffinity();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

            String message = getString(R.string.ssl_certificate_error);
            switch (error.getPrimaryError()) {
                case SslError.SSL_UNTRUSTED:
                    message = getString(R.string.ssl_error_message_untrusted);
                    break;
                case SslError.SSL_EXPIRED:
                    message = getString(R.string.ssl_error_message_expired);
                    break;
                case SslError.SSL_IDMISMATCH:
                    message = getString(R.string.ssl_error_message_mismatch);
                    break;
                case SslError.SSL_NOTYETVALID:
                    message = getString(R.string.ssl_error_message_not_valid);
                    break;
            }
            message += getString(R.string.continue_anyway);

            builder.setTitle(getString(R.string.ssl_certificate_error));
            builder.setMessage(message);
            builder.setPositiveButton(R.string.continue_btn_label, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();

                    navigateToOrderResultScreen();
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();

                    navigateToOrderResultScreen();
                }
            });

            final AlertDialog dialog = builder.create();

            // Showing the dialog is wrapped in a try block because the callback can arrive after
            // the window is gone.
            try {
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String urlResponse) {
            Log.d(TAG, "Payment URL ----- " + urlResponse);

            if ("jazz_cashm".equalsIgnoreCase(paymentType)) {
                // a redirect to the result message page means the transaction is completed.
                if (urlResponse.contains("index/rmessage/")) {
                    // parse the data.
                    String data = urlResponse.substring(urlResponse.lastIndexOf("/?") + 4);
                    // lastIndexOf("/?") + 4 skips "/?" and the next two characters. For example,
                    // "…/rmessage/?r=XYZ&a=b" becomes "XYZ&a=b", and cutting at "&" leaves "XYZ".
                    if (data.contains("&")) {
                        data = data.substring(0, data.indexOf("&"));
                    }

                    // Anything from the first "%" on is dropped too, so "XYZ%3D" becomes "XYZ".
                    if (data.contains("%")) {
                        data = data.substring(0, data.indexOf("%"));
                    }

                    Log.d(TAG_TEST, "After sub-string: " + data);

                    // Success for this type depends only on what Helper.isSucessAfterDecode
                    // returns for the trimmed value.
                    isSuccessOperation = Helper.isSucessAfterDecode(data);

                    // we are simply handling navigation flow to order result screen.
                    navigateToOrderResultScreen();
                }
            } else {
                // For other types only an exact match with the site root, ignoring case and with
                // the trailing slash, counts as success.
                if ("https://shop.example/".equalsIgnoreCase(urlResponse)) {
                    isSuccessOperation = true;

                    navigateToOrderResultScreen();
                }
            }

            return false; // let the WebView load the URL itself
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // This fires for every page that finishes loading, so the same view swap simply
            // repeats.
            Log.i(TAG, "Payment URL Finished loading: " + url);

            findViewById(R.id.progressBar).setVisibility(View.GONE);
            findViewById(R.id.webViewContainer).setVisibility(View.VISIBLE);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.e(TAG, "Payment URL Error: " + description);

            // show alert to user.
            showErrorDialog(mContext, description);
        }
    }

    /**
     * The native methods return the path suffixes added after the order ID; their values are not
     * visible from Java.
     */
    static native String getEasyPayUrlIi();
    static native String getJazzCashPayUrlIi();
}
