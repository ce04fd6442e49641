package com.example.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.example.interfaces.InterfaceConfig;
import com.example.interfaces.InterfaceSNP;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * The calls to the app's backend. Services are built for the base URL that Settings holds at call
 * time. The Futures run on a pool of their own, so a caller may wait on them from any other pool.
 */
public class Api {
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final Gson gson = new Gson();

    /**
     * Enqueued calls answer on the main thread; String bodies are read as text, maps sent as JSON.
     */
    public static <T> T service(Class<T> service, String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .callbackExecutor(mainHandler::post)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(service);
    }

    public static Future<String> registerUser(String deviceId) {
        HashMap<String, Object> postData = new HashMap<>();
        postData.put("device_id", deviceId);
        return executor.submit(() -> uuid(body(snp().registerUser(Settings.SNP_API_KEY, postData))));
    }

    public static Future<String> updateUserCategories(String userUuid, String[] categories) {
        HashMap<String, Object> postData = new HashMap<>();
        postData.put("uuid", userUuid);
        postData.put("categories", Arrays.asList(categories));
        return executor.submit(() -> body(snp().updateUserCategories(Settings.SNP_API_KEY, postData)));
    }

    public static Future<String> addDevice(AddDeviceRequest request) {
        HashMap<String, Object> postData = new HashMap<>();
        postData.put("token", request.getToken());
        postData.put("user_uuid", request.getUserUuid());
        postData.put("device_id", request.getDeviceId());
        return executor.submit(() -> uuid(body(snp().addDevice(Settings.SNP_API_KEY, postData))));
    }

    public static Future<Config> getConfig(Context context) {
        return executor.submit(() -> gson.fromJson(
                body(service(InterfaceConfig.class, Settings.API_BASE_URL).getConfig(Settings.API_BEARER)), Config.class));
    }

    private static InterfaceSNP snp() {
        return service(InterfaceSNP.class, Settings.SNP_BASE_URL);
    }

    /**
     * Runs the call on the calling thread; an HTTP error status throws.
     */
    private static String body(Call<String> call) throws IOException {
        Response<String> response = call.execute();
        if (!response.isSuccessful()) {
            throw new IOException(String.format("HTTP %d for %s", response.code(), call.request().url()));
        }
        return response.body();
    }

    private static String uuid(String body) {
        return gson.fromJson(body, JsonObject.class).get("uuid").getAsString();
    }
}
