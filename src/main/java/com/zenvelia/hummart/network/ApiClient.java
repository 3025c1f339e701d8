package com.zenvelia.hummart.network;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.concurrent.Executor;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Retrofit clients of the shop server, over one OkHttpClient.
 * When the system property hummart.server is set, every request
 * for the shop's hosts, whole URLs included, goes to that address instead.
 */
public class ApiClient {

    public static final String BASE_URL = "https://shop.example/";
    public static final String SERVER_PROPERTY = "hummart.server";

    // Callbacks run on the main thread, as Retrofit arranges by itself on a device.
    private static final Executor MAIN_THREAD = command -> new Handler(Looper.getMainLooper()).post(command);

    private static OkHttpClient okHttpClient;
    private static Retrofit retrofit;
    private static Retrofit scalarRetrofit;

    /**
     * Bodies read as JSON; a String answer that is a JSON primitive ("token", 42, true) gives its
     * value, any other String answer its text.
     */
    public static synchronized Retrofit getClient() {
        if (retrofit == null) {
            // StringConverterFactory comes before Gson because Retrofit asks factories in order.
            // Gson would also take String, but it accepts only a quoted JSON string.
            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .client(getOkHttpClient())
                    .callbackExecutor(MAIN_THREAD)
                    .addConverterFactory(new StringConverterFactory())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }

    /**
     * String answers are the raw body text.
     */
    public static synchronized Retrofit getScalarClient() {
        if (scalarRetrofit == null) {
            // Scalars first, so a String answer is the raw body text; only other types reach Gson.
            scalarRetrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .client(getOkHttpClient())
                    .callbackExecutor(MAIN_THREAD)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return scalarRetrofit;
    }

    public static synchronized OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            // Both Retrofit clients share this client, so the redirect applies to every call from
            // either.
            okHttpClient = new OkHttpClient.Builder()
                    .addInterceptor(chain -> chain.proceed(redirect(chain.request())))
                    .build();
        }
        return okHttpClient;
    }

    /**
     * The request sent to the configured server when it is for shop.example or store.example.
     */
    static Request redirect(Request request) {
        // Read on every request, so setting or clearing the property takes effect without
        // rebuilding the clients.
        String server = System.getProperty(SERVER_PROPERTY);
        String host = request.url().host();
        // Requests to any other host pass through unchanged.
        if (server == null || server.isEmpty() || !(host.equals("shop.example") || host.equals("store.example"))) {
            return request;
        }
        // HttpUrl.get throws IllegalArgumentException when the property is not a full http or
        // https URL.
        HttpUrl target = HttpUrl.get(server);
        // Only scheme, host and port change. The request's path and query are kept, and any path
        // in the property is ignored. target.port() gives the scheme's default when the property
        // names none.
        HttpUrl url = request.url().newBuilder()
                .scheme(target.scheme())
                .host(target.host())
                .port(target.port())
                .build();
        return request.newBuilder().url(url).build();
    }

    private static class StringConverterFactory extends Converter.Factory {
        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            // Returning null hands every other type to the next factory.
            if (type != String.class) {
                return null;
            }
            return (Converter<ResponseBody, String>) body -> {
                // The body can be read only once, so the text is kept to return when parsing fails
                // or gives no primitive.
                String text = body.string();
                try {
                    JsonElement element = JsonParser.parseString(text);
                    // A JSON string "abc" gives abc without quotes, and 42 gives "42". Objects,
                    // arrays and JSON null give the raw text.
                    return element.isJsonPrimitive() ? element.getAsString() : text;
                } catch (JsonParseException e) {
                    return text;
                }
            };
        }
    }
}
