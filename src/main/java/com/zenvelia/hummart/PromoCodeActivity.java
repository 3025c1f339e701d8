/*
 * Lets the user type a promo code, sends it with the saved auth token to the server and returns
 * the outcome to the calling screen. Each edit of the text field updates the shared promoCode
 * field and enables the apply button from three trimmed characters. The button and the keyboard
 * Done key both lead to apiCallForSetPromoCode. A plain "true" body marks success, logs an
 * analytics event and closes the screen; any other body or error body is read as JSON and its
 * message shown in a dialog. finishCode is the exit path and reports the code only when
 * isPromoCodeApplied was set by a successful call.
 */
package com.zenvelia.hummart;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.zenvelia.hummart.network.ApiClient;
import com.zenvelia.hummart.network.ApiInterface;
import com.zenvelia.hummart.util.AppSharedPref;
import com.zenvelia.hummart.util.FireBaseAnalyticsUtil;
import com.zenvelia.hummart.util.Helper;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PromoCodeActivity extends BaseActivity {

    private AppCompatEditText etPromo;
    /**
     * Trimmed text of the field, rewritten by isValid on every edit and on each submit; finishCode
     * puts this value into the result when a code was applied.
     */
    String promoCode;
    private String TAG_API = "API_CALL";
    KProgressHUD progressDialog;
    Context mContext;
    Button btnApply;
    /**
     * Set true only by a "true" server reply and false by rejected, error and failed replies;
     * finishCode adds the code to the result only while it is true.
     */
    boolean isPromoCodeApplied = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promo_code);

        init();
    }

    void init() {
        mContext = this;
        setupToolbarAddAddress();
        lbl_title.setText(R.string.promo_code);

        etPromo = findViewById(R.id.etPromo);
        btnApply = findViewById(R.id.btnApply);

        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishCode();
            }
        });

        // Runs isValid after every edit so the apply button follows the trimmed length.
        etPromo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                isValid();
            }
        });

        // Prefills a code handed in by the caller; setText fires the watcher, which enables the
        // button for three or more characters, so the button must be disabled after setText for
        // that to stick.
        if (getIntent().hasExtra("successPromoCode")) {
            etPromo.setText("" + getIntent().getExtras().get("successPromoCode"));
            btnApply.setEnabled(false);
        }

        etPromo.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Unlike the apply button, the Done key only rejects empty text, so a one- or
                // two-character code is still sent from here.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    promoCode = etPromo.getText().toString().trim();
                    if (promoCode.isEmpty())
                        etPromo.setError(getString(R.string.enter_promo));
                    else {
                        etPromo.setError(null);
                        apiCallForSetPromoCode(promoCode);
                    }
                    // Returning true for every Done press, even with empty text, keeps the system
                    // from handling that key itself.
                    handled = true;
                }
                return handled;
            }
        });
    }

    /**
     * Enables the apply button only for a trimmed length of at least three: "AB " trims to "AB"
     * and disables it, while "ABC" enables it. It also refreshes promoCode as a side effect.
     */
    private boolean isValid() {
        promoCode = etPromo.getText().toString().trim();
        if (promoCode.length() < 3) {
            btnApply.setEnabled(false);
            return false;
        } else {
            btnApply.setEnabled(true);
            return true;
        }
    }

    /**
     * Button path: empty trimmed text shows an inline error instead of calling the server;
     * otherwise the error is cleared and the code sent.
     */
    public void onClickEnterPromoCode(View view) {
        promoCode = etPromo.getText().toString().trim();

        if (promoCode.isEmpty())
            etPromo.setError(getString(R.string.enter_promo));
        else {
            etPromo.setError(null);
            apiCallForSetPromoCode(promoCode);
        }
    }

    void apiCallForSetPromoCode(String promoCode) {

        // Offline, the dialog is shown and neither the request nor the progress indicator starts.
        if (!Helper.isNetworkAvailable(mContext)) {
            Helper.showInternetErrorDialog(mContext);
            return;
        }

        // The progress indicator is built once and reused across attempts; the isShowing check
        // avoids showing it again when a second submit comes before the first reply.
        if (progressDialog == null) {
            progressDialog = new KProgressHUD(mContext);
            progressDialog.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
            progressDialog.setLabel(getString(R.string.please_wait));
        }

        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
        ApiInterface service = ApiClient.getClient().create(ApiInterface.class);

        String authorizationToken = AppSharedPref.read("AUTH_TOKEN", "");

        // The callbacks below run once the reply arrives, and promoCode inside them is this
        // parameter, not the field.
        Call<String> call = service.putPromoCode(promoCode, authorizationToken);
        //calling the api
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {

                    if (response.body() != null) {
                        // Success is signalled by the raw body text "true", compared ignoring
                        // case; any other successful body is parsed as a JSON object with a
                        // message.
                        if (response.body().equalsIgnoreCase("true")) {
                            isPromoCodeApplied = true;

                            // The analytics event always reports a quantity of one per applied
                            // code.
                            int qty = 1;
                            Bundle bundle = new Bundle();
                            if (promoCode != null) {
                                bundle.putString("promo_code", promoCode);
                                bundle.putInt("promo_code_qty", qty);
                            }
                            FireBaseAnalyticsUtil fbu = new FireBaseAnalyticsUtil(mContext);
                            fbu.logCustomEvent(FireBaseAnalyticsUtil.EVENT_PROMO_CODE_AVAILED, bundle);

                            Toast.makeText(mContext, R.string.promo_applied, Toast.LENGTH_LONG).show();
                            finishCode();
                        } else {
                            try {
                                JSONObject jsonObject = new JSONObject(response.body());
                                showErrorDialog("" + jsonObject.getString("message"));
                                isPromoCodeApplied = false;
                            } catch (JSONException e) {
                                Log.e(TAG_API, e.getMessage());
                                isPromoCodeApplied = false;
                            }
                        }
                    }
                } else {
                    try {
                        if (response.errorBody() != null) {
                            // For HTTP error codes the error body is read as text and parsed for
                            // its message; reading or parsing failures go to the catch and are
                            // only logged.
                            JSONObject jObjError = new JSONObject(response.errorBody().string());
                            Log.e(TAG_API, jObjError.getString("message"));
                            isPromoCodeApplied = false;
                            showErrorDialog("" + jObjError.getString("message"));
                        }

                    } catch (Exception e) {
                        Log.e(TAG_API, e.getMessage());
                        isPromoCodeApplied = false;
                    }
                }
                // Dismissal comes after both branches, so the indicator closes for success,
                // rejection and error replies alike.
                try {
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

                Log.e("RESPONSE", "" + t.getMessage());
                try {
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A network failure gives the user no message; it only dismisses the indicator and
                // clears the applied flag.
                isPromoCodeApplied = false;

            }
        });
    }

    @Override
    public void onBackPressed() {

        finishCode();

        super.onBackPressed();
    }

    /**
     * Builds the result for the caller: promoCodeApplied is put as true on every exit, while
     * successPromoCode is added only after a successful apply, then the activity closes with
     * RESULT_OK.
     */
    void finishCode(){
        Intent intent = new Intent();
        intent.putExtra("promoCodeApplied", true);
        if (isPromoCodeApplied) {
            intent.putExtra("successPromoCode", promoCode);
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Shows a server message in a dialog whose only button closes it.
     */
    private void showErrorDialog(String error) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(error);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
