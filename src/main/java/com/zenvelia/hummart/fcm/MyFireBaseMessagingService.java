/*
 * Turns Firebase push messages into tapped-through app screens and keeps the device's push token
 * registered with the app server and WebEngage. Messages whose data has source "webengage" go to
 * the WebEngage SDK, and the inner callback class routes clicks on those. All other data messages
 * become a NotificationPOJO, which getNotification turns into a styled notification.
 * redirectionDecision picks the activity to open from the banner type and reference id, for both
 * the local notifications and the WebEngage clicks. Token upload state is kept in AppSharedPref
 * under "FCM_TOKEN" and "FCM_TOKEN_UPLOADED", and the upload waits until "ADMIN_AUTH_TOKEN" is
 * set.
 */
package com.zenvelia.hummart.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zenvelia.hummart.App;
import com.zenvelia.hummart.MainActivity;
import com.zenvelia.hummart.ProductDetailActivity;
import com.zenvelia.hummart.ProductListActivity;
import com.zenvelia.hummart.R;
import com.zenvelia.hummart.model.CategoryModel;
import com.zenvelia.hummart.model.HomePageBannerModel;
import com.zenvelia.hummart.model.NotificationPOJO;
import com.zenvelia.hummart.model.RegisterFCMTokenRequestModel;
import com.zenvelia.hummart.network.ApiClient;
import com.zenvelia.hummart.network.ApiInterface;
import com.zenvelia.hummart.util.AppConstant;
import com.zenvelia.hummart.util.AppSharedPref;
import com.zenvelia.hummart.util.DeleteIntentReciever;
import com.zenvelia.hummart.util.FireBaseAnalyticsUtil;
import com.zenvelia.hummart.util.Helper;
import com.zenvelia.hummart.util.LandingPageActivity;
import com.zenvelia.hummart.util.NotificationID;
import com.zenvelia.hummart.util.Utils;
import com.webengage.sdk.android.WebEngage;
import com.webengage.sdk.android.actions.render.PushNotificationData;
import com.webengage.sdk.android.callbacks.PushNotificationCallbacks;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyFireBaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = MyFireBaseMessagingService.class.getName();

    /**
     * Server registration runs inside its own try, so a failure there still lets the token reach
     * WebEngage and the log.
     */
    @Override
    public void onNewToken(@NonNull String token) {
        try {
            sendRegistrationToServer(token);
        } catch (Exception e) {
            e.printStackTrace();
        }
        WebEngage.get().setRegistrationID(token);
        Log.d(TAG, "FireBase MyFireBaseMessagingService token: " + token);
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        // Any exception while reading the data or building the notification is printed and
        // dropped, so a bad message shows nothing.
        try {
            Map<String, String> data = remoteMessage.getData();
            if (data != null) {
                // The WebEngage callback is registered before receive is called, so clicks on the
                // notification the SDK shows go through PushNotificationCallbacksImpl and
                // redirectionDecision.
                if (data.containsKey("source") && "webengage".equals(data.get("source"))) {
                    WebEngage.registerPushNotificationCallback(new PushNotificationCallbacksImpl());
                    WebEngage.get().receive(data);
                } else {
                    Log.d(TAG, "Notification Message DATA: " + data);
                    String title = data.get("title");
                    String description = data.get("description");
                    // The data keys are read exactly as written ("refrence_id", "custom",
                    // "campaign_name"), so the sender must use the same spellings or the fields
                    // arrive null.
                    String reference_id = data.get("refrence_id");
                    String banner_type = data.get("banner_type");
                    String redirectUrl = data.get("custom");
                    String imageUrl = data.get("image");
                    String campaign = data.get("campaign_name");
                    // Arguments follow the constructor's order: title, description, image,
                    // reference id, banner type, campaign, redirect URL.
                    NotificationPOJO notificationPOJO = new NotificationPOJO(title, description, imageUrl, reference_id, banner_type, campaign, redirectUrl);
                    sendNotification(notificationPOJO);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the notification first, then makes sure the channel exists on Android O and later,
     * then posts the notification.
     */
    private void sendNotification(NotificationPOJO notificationPOJO) {
        NotificationCompat.Builder notificationBuilder = getNotification(notificationPOJO);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationChannel notificationChannel = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = getString(R.string.default_channel_id);
            String CHANNEL_NAME = getString(R.string.app_name);

            // Creating a channel whose ID already exists only updates its name and description, so
            // importance, vibration and light take effect only the first time the channel is made.
            notificationChannel = new NotificationChannel(CHANNEL_ID,
                    CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_HIGH);

            notificationChannel.setShowBadge(true);

            notificationChannel.setVibrationPattern(new long[]{1000, 1000, 1000});
            notificationChannel.setLightColor(Color.GREEN);

            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
        if (notificationManager != null) {
            notificationManager.notify(NotificationID.getID(), notificationBuilder.build());
        }
    }

    /**
     * Logs analytics events, builds either a text or a picture notification, then attaches the tap
     * and dismiss intents, which carry the model and campaign extras.
     */
    NotificationCompat.Builder getNotification(NotificationPOJO notificationPOJO) {
        FireBaseAnalyticsUtil firebaseUtils = new FireBaseAnalyticsUtil(this);
        Intent intent = redirectionDecision(notificationPOJO);

        NotificationCompat.Builder notificationBuilder = null;
        String CHANNEL_ID = getString(R.string.default_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Two events go out per message: a receive event, then a foreground or background event
        // chosen from whether the app is in the foreground at that moment.
        firebaseUtils.logCustomNotificationEvent(AppConstant.NOTIFICATION_RECEIVE, notificationPOJO);
        firebaseUtils.logCustomNotificationEvent(Utils.INSTANCE.isAppForground(MyFireBaseMessagingService.this) ? AppConstant.NOTIFICATIO_FOREGROUND : AppConstant.NOTIFICATION_BACKGROUND, notificationPOJO);

        logCampaignNotificationEvent(notificationPOJO, firebaseUtils);

        // An image value of five characters or fewer counts as no image; for example "a.png"
        // (length 5) gives the BigTextStyle branch, while "b/a.png" gives the picture branch.
        if (notificationPOJO.getImage() == null || notificationPOJO.getImage().isEmpty() || notificationPOJO.getImage().length() <= 5) {
            notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setSmallIcon(R.mipmap.ic_notification)
                    .setContentTitle(notificationPOJO.getTitle())
                    .setContentText(notificationPOJO.getDescription())
                    .setAutoCancel(true)
                    .setVibrate(new long[]{1000, 1000, 1000})
                    .setLights(Color.GREEN, 3000, 3000)
                    .setShowWhen(true)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(notificationPOJO.getDescription()))
                    .setSound(defaultSoundUri);
        } else {
            // The image is downloaded on the current thread before the notification is built;
            // getBitmapFromUrl returns null on any failure, and that null goes to both
            // setLargeIcon and bigPicture.
            Bitmap bitmapImageView = getBitmapFromUrl("https://shop.example/" + notificationPOJO.getImage());
            notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setShowWhen(true)
                    .setLargeIcon(bitmapImageView)
                    .setSmallIcon(R.mipmap.ic_notification)
                    .setContentTitle(notificationPOJO.getTitle())
                    .setContentText(notificationPOJO.getDescription())
                    .setVibrate(new long[]{1000, 1000, 1000})
                    .setLights(Color.GREEN, 3000, 3000)
                    .setStyle(new NotificationCompat.BigPictureStyle()
                            .bigPicture(bitmapImageView))
                    .setAutoCancel(true)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setSound(defaultSoundUri);
        }

        String type = notificationPOJO.getBanner_type();
        String id = notificationPOJO.getRefrence_id();
        // The model is attached only when both banner type and reference id are non-empty; the
        // WebEngage click path checks only for null.
        if (type != null && !type.isEmpty() && id != null && !id.isEmpty()) {
            intent.putExtra(AppConstant.PARAM_NOTIFICATION_MODEL, notificationPOJO);
        }

        addCampaignEventToIntent(notificationPOJO, intent);

        // CLEAR_TOP is added again here, on top of the flags redirectionDecision already set; for
        // MainActivity it is already present.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("isPushNotification", true);
        // A request code of its own for each notification, so each tap keeps its own target.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, NotificationID.getID(), intent, PendingIntent.FLAG_ONE_SHOT);
        notificationBuilder.setContentIntent(pendingIntent);
        // The dismiss intent carries the same campaign extra as the tap intent, so both outcomes
        // can be traced to one campaign.
        notificationBuilder.setDeleteIntent(getDeleteIntent(notificationPOJO));
        return notificationBuilder;
    }

    private void logCampaignNotificationEvent(NotificationPOJO notificationPOJO, FireBaseAnalyticsUtil firebaseUtils) {
        // Only messages that carry a non-empty campaign name log the campaign event, with fixed
        // medium "Push" and source "Android".
        if (!TextUtils.isEmpty(notificationPOJO.getCampaign())) {
            firebaseUtils.logNotificationCampaignEvent(notificationPOJO.getCampaign(), "Push", "Android");
        }
    }

    /**
     * Builds the broadcast DeleteIntentReciever gets when the notification is swiped away, with
     * action "notification_cancelled"; FLAG_CANCEL_CURRENT replaces any pending intent that
     * matches this one.
     */
    protected PendingIntent getDeleteIntent(NotificationPOJO notificationPOJO) {
        Intent intent = new Intent(getApplicationContext(), DeleteIntentReciever.class);
        intent.setAction("notification_cancelled");
        addCampaignEventToIntent(notificationPOJO, intent);
        return PendingIntent.getBroadcast(getApplicationContext(), NotificationID.getID(), intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    private void addCampaignEventToIntent(NotificationPOJO notificationPOJO, Intent intent) {
        // TextUtils.isEmpty already covers null, so the campaign extra is set only when the name
        // has at least one character.
        if (notificationPOJO.getCampaign() != null && !TextUtils.isEmpty(notificationPOJO.getCampaign())) {
            intent.putExtra("campaign_name", notificationPOJO.getCampaign());
        }
    }

    /**
     * Uses a blocking execute call and decodes the response body stream; any failure, including a
     * missing body or an undecodable image, returns null.
     */
    public Bitmap getBitmapFromUrl(String urlString) {
        try {
            // Through the app's HTTP client, which sends the shop's hosts to the configured server.
            InputStream inputStream = ApiClient.getOkHttpClient().newCall(new okhttp3.Request.Builder().url(urlString).build()).execute().body().byteStream();
            return BitmapFactory.decodeStream(inputStream);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The token is always stored locally first, and it is sent to the server only once an admin
     * auth token exists; until then it stays in "FCM_TOKEN" for a later upload.
     */
    private void sendRegistrationToServer(String token) {
        AppSharedPref.write("FCM_TOKEN", token);
        if (!AppSharedPref.read("ADMIN_AUTH_TOKEN", "").isEmpty())
            apiCallForRegisterFCMToken(token, AppSharedPref.read("PHONE", ""));
    }

    /**
     * Sends device id, token and phone with the admin auth token, and records the outcome in
     * "FCM_TOKEN_UPLOADED".
     */
    private void apiCallForRegisterFCMToken(String token, String phone) {
        // With no network the upload is skipped and the uploaded flag is left as it was.
        if (!Helper.isNetworkAvailable(this)) {
            Helper.showInternetErrorDialog(this);
            return;
        }

        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);

        RegisterFCMTokenRequestModel requestModel = new RegisterFCMTokenRequestModel();
        requestModel.setDevice_id(Helper.getDeviceID(this));
        requestModel.setDevice_token(token);
        requestModel.setMobile_number(phone);

        Call<String> call = apiService.registerFirebaseToken(requestModel, AppSharedPref.read("ADMIN_AUTH_TOKEN", ""));
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Only status 200 counts as success; another 2xx status such as 201 is recorded as
                // not uploaded.
                if (response.isSuccessful() && response.code() == HttpURLConnection.HTTP_OK) {
                    Log.d("RESPONSE", "Register Token Uploaded:" + response.body());
                    AppSharedPref.write("FCM_TOKEN_UPLOADED", true);
                } else {
                    AppSharedPref.write("FCM_TOKEN_UPLOADED", false);
                    try {
                        // The error body is expected to be JSON with a "message" field; a body
                        // that does not parse is printed and the flag stays false.
                        JSONObject jsonObject = new JSONObject(response.errorBody().string());
                        Log.e("RESPONSE", jsonObject.getString("message"));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A transport failure also clears the uploaded flag and shows the throwable's
                // message as a toast.
                Log.e("RESPONSE", "" + t.getMessage());
                AppSharedPref.write("FCM_TOKEN_UPLOADED", false);
                App.getInstance().showToast(t.getMessage());
            }
        });
    }


    /**
     * MainActivity is the fallback for a null model, a missing or empty banner type,
     * "redirectionInfo", or a category whose reference id is not a number. A banner type that
     * matches none of category, product or landing opens ProductListActivity with a banner model.
     */
    private Intent redirectionDecision(NotificationPOJO notificationPOJO) {
        Intent activityIntent = new Intent(this, MainActivity.class);
        activityIntent.putExtra("isPushNotification", true);
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (notificationPOJO == null || notificationPOJO.getBanner_type() == null || notificationPOJO.getBanner_type().isEmpty() || notificationPOJO.getBanner_type().equalsIgnoreCase("redirectionInfo")) {
            return activityIntent;
        }
        String type = notificationPOJO.getBanner_type();
        String id = notificationPOJO.getRefrence_id();
        if (type.equalsIgnoreCase(AppConstant.BANNER_TYPE_CATEGORY)) {
            // The id must be one to nine digits, which keeps parseInt inside int range; "42" opens
            // category 42, while "1234567890" or "12a" falls back to MainActivity.
            if (id == null || !id.matches("\\d{1,9}"))
                return activityIntent;
            activityIntent = new Intent(this, ProductListActivity.class);
            activityIntent.putExtra("isPushNotification", true);
            activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            int categoryId = Integer.parseInt(id);
            // The cached category model is sent as "category" even when the lookup returns null.
            CategoryModel categoryModel = Helper.getCategoryById(categoryId);
            activityIntent.putExtra("category", categoryModel);

            // When no cached category matches, the numeric id is passed as well, so the list
            // screen still has something to load by.
            if (categoryModel == null)
                activityIntent.putExtra("categoryID", categoryId);
        } else if (type.equalsIgnoreCase(AppConstant.BANNER_TYPE_PRODUCT)) {
            activityIntent = new Intent(this, ProductDetailActivity.class);
            activityIntent.putExtra("isPushNotification", true);
            activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // For products the reference id is passed unchanged as the SKU, with no format check.
            activityIntent.putExtra("productSku", id);
            activityIntent.putExtra("isBanner", true);
        } else if (type.equalsIgnoreCase(AppConstant.BANNER_TYPE_LANDING)) {
            activityIntent = new Intent(this, LandingPageActivity.class);
            activityIntent.putExtra("isPushNotification", true);
            activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The banner image URL uses the same more-than-five-characters rule as
            // getNotification, and an empty string stands for no image.
            String bannerImgURL = "";
            if (notificationPOJO.getImage() != null && !notificationPOJO.getImage().isEmpty() && notificationPOJO.getImage().length() > 5)
                bannerImgURL = "https://shop.example/" + notificationPOJO.getImage();
            activityIntent.putExtra("bannerModel", new HomePageBannerModel(bannerImgURL, notificationPOJO.getRefrence_id(), notificationPOJO.getBanner_type(), null, notificationPOJO.getRedirectUrl(), null, null, null));
        } else {
            activityIntent = new Intent(this, ProductListActivity.class);
            activityIntent.putExtra("isPushNotification", true);
            activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            String bannerImgURL = "";
            if (notificationPOJO.getImage() != null && !notificationPOJO.getImage().isEmpty() && notificationPOJO.getImage().length() > 5)
                bannerImgURL = "https://shop.example/" + notificationPOJO.getImage();
            activityIntent.putExtra("bannerModel", new HomePageBannerModel(bannerImgURL, notificationPOJO.getRefrence_id(), notificationPOJO.getBanner_type(), null, notificationPOJO.getRedirectUrl(), null, null, null));
        }

        return activityIntent;
    }

    /**
     * A non-static inner class, so its click handlers can call the service's redirectionDecision
     * and addCampaignEventToIntent; its fields hold the values of the most recent click and are
     * overwritten on each one.
     */
    @SuppressWarnings({"CanBeFinal", "WeakerAccess"})
    public class PushNotificationCallbacksImpl implements PushNotificationCallbacks {
        private NotificationPOJO notificationPOJO;
        String title, description, referenceID, banner_type, campaign, redirectUrl, imageUrl;

        @Override
        public PushNotificationData onPushNotificationReceived(Context context, PushNotificationData pushNotificationData) {
            return null;
        }

        @Override
        public void onPushNotificationShown(Context context, PushNotificationData pushNotificationData) {
        }

        @Override
        public boolean onPushNotificationClicked(Context context, PushNotificationData pushNotificationData) {
            // Builds the model from the WebEngage custom data bundle, with the description taken
            // from the first call-to-action, so the list must hold at least one entry or get(0)
            // throws.
            Bundle bundle = pushNotificationData.getCustomData();
            title = pushNotificationData.getTitle();
            description = pushNotificationData.getCallToActions().get(0).getText();
            // The casts assume each bundle value is a String; a missing key gives null, which
            // redirectionDecision treats as MainActivity when it is the banner type.
            referenceID = (String) bundle.get("refrence_id");
            banner_type = (String) bundle.get("banner_type");
            redirectUrl = (String) bundle.get("custom");
            imageUrl = (String) bundle.get("image");
            campaign = (String) bundle.get("campaign_name");

            notificationPOJO = new NotificationPOJO(title, description, imageUrl, referenceID, banner_type, campaign, redirectUrl);

            Intent activityIntent = redirectionDecision(notificationPOJO);

            String type = notificationPOJO.getBanner_type();
            String id = notificationPOJO.getRefrence_id();
            // A non-null but empty type or id still attaches the model here, unlike the non-empty
            // check in getNotification.
            if (type != null && id != null) {
                activityIntent.putExtra(AppConstant.PARAM_NOTIFICATION_MODEL, notificationPOJO);
            }

            addCampaignEventToIntent(notificationPOJO, activityIntent);

            activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activityIntent.putExtra("isPushNotification", true);

            // The custom data bundle is passed as the second argument of startActivity, the
            // activity options.
            context.startActivity(activityIntent, bundle);
            return true;
        }

        @Override
        public void onPushNotificationDismissed(Context context, PushNotificationData pushNotificationData) {
        }

        @Override
        public boolean onPushNotificationActionClicked(Context context, PushNotificationData pushNotificationData, String actionID) {
            Bundle bundle = pushNotificationData.getCustomData();
            title = pushNotificationData.getTitle();
            description = pushNotificationData.getCallToActions().get(0).getText();
            referenceID = (String) bundle.get("refrence_id");
            banner_type = (String) bundle.get("banner_type");
            redirectUrl = (String) bundle.get("custom");
            imageUrl = (String) bundle.get("image");
            campaign = (String) bundle.get("campaign_name");

            notificationPOJO = new NotificationPOJO(title, description, imageUrl, referenceID, banner_type, campaign, redirectUrl);

            Intent activityIntent = redirectionDecision(notificationPOJO);

            String type = notificationPOJO.getBanner_type();
            String id = notificationPOJO.getRefrence_id();
            if (type != null && id != null) {
                activityIntent.putExtra(AppConstant.PARAM_NOTIFICATION_MODEL, notificationPOJO);
            }

            addCampaignEventToIntent(notificationPOJO, activityIntent);

            activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activityIntent.putExtra("isPushNotification", true);
            context.startActivity(activityIntent, bundle);
            return true;
        }
    }
}
