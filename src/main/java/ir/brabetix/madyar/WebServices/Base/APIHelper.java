package ir.brabetix.madyar.WebServices.Base;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import ir.brabetix.madyar.Activities.StartActivity;
import ir.brabetix.madyar.WebServices.MadyarAPI;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The school server's address and the app's one Retrofit client of MadyarAPI.
 * The address is a setting: the system property "madyar.baseUrl", read on each call.
 */
public class APIHelper {

    private static final String BASE_URL_PROPERTY = "madyar.baseUrl";
    private static final String DEFAULT_BASE_URL = "http://127.0.0.1:8080/";

    private static MadyarAPI madyarApi;
    private static String madyarApiBaseUrl;

    /** Built once per base URL. Callbacks are posted to the main thread, as on a device. */
    public static synchronized MadyarAPI getMadyarApi() {
        String baseUrl = getBaseUrl();
        if (madyarApi == null || !baseUrl.equals(madyarApiBaseUrl)) {
            // Lenient, so a Call<String> also reads an answer that is a bare word.
            Gson gson = new GsonBuilder().setLenient().create();
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(new OkHttpClient())
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
                    .build();
            madyarApi = retrofit.create(MadyarAPI.class);
            madyarApiBaseUrl = baseUrl;
        }
        return madyarApi;
    }

    /** The school server's address, always ending with "/". */
    public static String getBaseUrl() {
        String baseUrl = System.getProperty(BASE_URL_PROPERTY, "").trim();
        if (baseUrl.isEmpty())
            baseUrl = DEFAULT_BASE_URL;
        return baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
    }

    /** The user's online class server when the account names one, otherwise the school server. */
    public static String getOnlineClassBaseUrl() {
        if (StartActivity.USER != null && StartActivity.USER.getBaseUrlOnlineClass() != null
                && !StartActivity.USER.getBaseUrlOnlineClass().trim().isEmpty())
            return StartActivity.USER.getBaseUrlOnlineClass();
        return getBaseUrl();
    }
}
