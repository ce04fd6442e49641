/*
 * Sets up process-wide state when the app starts and provides static helpers that the rest of the
 * app calls. onCreate opens the database, a main-thread Handler and a private preferences file. It
 * then registers the app user with the server if no user id is stored, and once that finishes on
 * the main thread it fetches the Firebase instance token and registers the device. Network tasks
 * run on a two-thread pool and block on their Futures there, database lookups run on a
 * single-thread executor, and dialogs and activity launches are posted back through the handler.
 * The static accessors rely on sharedPref and instance, which are only assigned in onCreate.
 */
package com.example;

import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.example.api.AddDeviceRequest;
import com.example.api.Api;
import com.example.api.Config;
import com.example.db.Channel;
import com.example.db.DBHelper;
import com.example.senator_app.ActivityWebViewer;
import com.example.senator_app.FullscreenSenatorPlayerActivity;
import com.example.senator_app.R;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class Senator extends Application {
    /**
     * Created in onCreate; launchResourceView reads channel rows from it on executorDb.
     */
    public static DBHelper              db                               = null;
    /**
     * One worker thread, so database tasks submitted here run one at a time in submission order.
     */
    public static ExecutorService       executorDb                       = Executors.newSingleThreadExecutor();
    /**
     * Tasks here block on Futures returned by Api, so two slow calls fill the pool and later tasks
     * wait in its queue.
     */
    public static ExecutorService       executorService                  = Executors.newFixedThreadPool(2);
    /**
     * Bound to the main looper in onCreate; worker tasks post callbacks and UI work through it.
     */
    private static Handler              handler                          = null;
    private static final String         TAG                              = "Senator";
    /**
     * The "senator_cfg" file that holds ids, token, flags and URLs. The device identifier lives in
     * the default preferences instead.
     */
    private static SharedPreferences    sharedPref                       = null;
    private static Senator              instance                         = null;
    /**
     * Keys inside sharedPref; each one pairs with one setter/getter below.
     */
    private static String               FCM_TOKEN_KEY                    = "firebase_messaging_token";
    private static String               TERMS_AND_CONDITIONS_KEY         = "terms_and_conditions";
    private static String               HAS_NEW_NOTIFICATION_KEY         = "has_new_notification";
    private static String               WITH_NOTIFICATION_KEY            = "with_notification";
    private static String               APP_USER_UUID_KEY                = "app_user_uuid";
    private static String               APP_DEVICE_UUID_KEY              = "app_device_uuid";
    private static String               URL_INSTAGRAM                    = "url_instagram";
    private static String               URL_FACEBOOK                     = "url_facebook";
    private static String               URL_YOUTUBE                      = "url_youtube";


    @Override
    public void onCreate() {
        super.onCreate();
        // instance and sharedPref must be assigned before registerAppUser, because it reads
        // preferences and getUniqueDeviceIdentifier uses instance as its Context.
        instance = this;
        handler  = new Handler(Looper.getMainLooper());
        db       = new DBHelper(this, null);
        sharedPref = getSharedPreferences("senator_cfg", Context.MODE_PRIVATE);


        // The token step runs as the registration callback, so addDevice sends the freshly stored
        // user uuid. After a failed registration the callback still runs, and getAppUserUUID then
        // returns its empty default.
        registerAppUser(() -> {
            FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener( task -> {
                    // A failed token lookup is only logged, so no device registration happens on
                    // this start.
                    if (!task.isSuccessful()) {
                        Log.w(TAG, "getInstanceId failed", task.getException());
                        return ;
                    }
                    String token = task.getResult().getToken();
                    // Without force, this sends the token only when none is stored yet.
                    Senator.updateFirebaseMsgToken(token);
                });
        });

    }


    private void registerAppUser(Runnable doneCallback ) {
        String app_user_uuid = Senator.getAppUserUUID();
        if ( app_user_uuid == null || app_user_uuid.isEmpty()) {
            executorService.execute(() -> {
                Future<String> user_id_future = Api.registerUser(Senator.getUniqueDeviceIdentifier());
                try {
                    // get blocks this pool thread until the server answers. Exceptions from either
                    // call are caught below so the callback is still posted.
                    String user_uuid = user_id_future.get();
                    if (user_uuid!= null) {
                        Log.i(TAG, String.format("app user uuid: %s", user_uuid));
                        Senator.setAppUserUUID(user_uuid);
                        // Waits for the category update to finish before the callback runs. A
                        // failure here is logged, but the uuid has already been saved.
                        Api.updateUserCategories(user_uuid, new String[] { "Todos" }).get();
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }

                // Placed after the try/catch so it runs on success, on a null uuid and on an
                // exception alike.
                handler.post(doneCallback);
            });

        } else {
            Log.i(TAG, String.format("current app user uuid: %s", app_user_uuid));
            handler.post(doneCallback);
        }

    }

    /**
     * Fetches the server config on the pool, caches the four URLs, then posts a dialog to the main
     * thread: forceUpdate 2 shows the mandatory dialog, 1 the optional one, and any other value
     * shows nothing. local_context builds an AlertDialog, so it needs to be an Activity context
     * that is still showing when the reply arrives.
     */
    public static void validateAppVersion(Context local_context) {
        executorService.execute(() -> {
            Future<Config> future = Api.getConfig(local_context);
            try {
                Config config = future.get();
                // A null config leaves the cached URLs at their previous values and shows no
                // dialog.
                if (config != null ) {
                    Senator.setTermsAndConditionsURI(config.getTermsCondition());
                    Senator.setInstagramURI(config.getInstagramURL());
                    Senator.setFacebookURI(config.getFacebookURL());
                    Senator.setYoutubeURI(config.getYoutubeURL());

                    // Dialogs must be created on the main thread, hence the post from the worker.
                    handler.post(() -> {
                        if (config.getForceUpdate() == 2) {
                            showMandatoryUpdate(local_context.getPackageName(), local_context);
                        } else if(config.getForceUpdate() == 1) {
                            showNewUpdate(local_context.getPackageName(), local_context);
                        }
                    });


                }

            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }
        });
    }

    public static void updateFirebaseMsgToken(String newToken) {
        updateFirebaseMsgToken(newToken, false);
    }

    /**
     * force true sends even when a token is already stored. The stored-token check runs on the
     * caller's thread before the task is queued.
     */
    public static void updateFirebaseMsgToken(String newToken, Boolean force) {
        String app_device_token = Senator.getFirebaseMsgToken();
        if ( app_device_token == null || app_device_token.isEmpty() || force ) {
            executorService.execute(() -> {
                try {
                    // The request carries the new token, the stored user uuid and the local device
                    // identifier.
                    Future<String> future = Api.addDevice(new AddDeviceRequest(newToken,
                                                                          Senator.getAppUserUUID(),
                                                                          Senator.getUniqueDeviceIdentifier()));
                    String device_uuid = future.get();
                    if (device_uuid != null ) {
                        // The token is saved only once the server has registered the device, so a
                        // failed addDevice is sent again at the next start.
                        Senator.setFirebaseMsgToken(newToken);
                        Log.i(TAG, String.format("app device uuid: %s", device_uuid));
                        // The server-issued device uuid is stored separately from the token.
                        Senator.setAppDeviceUUID(device_uuid);
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            });
        }
    }

    /**
     * Like the other setters, apply updates the in-memory map at once and writes to disk in the
     * background, so the getters see the value immediately.
     */
    public static void setAppDeviceUUID(String app_user_uuid) {
        sharedPref.edit().putString(APP_DEVICE_UUID_KEY, app_user_uuid).apply();
    }

    public static String getAppDeviceUUID() {
        return sharedPref.getString(APP_DEVICE_UUID_KEY, "");
    }

    public static void setAppUserUUID(String app_user_uuid) {
        sharedPref.edit().putString(APP_USER_UUID_KEY, app_user_uuid).apply();
    }

    /**
     * Returns "" rather than null when unset; registerAppUser relies on isEmpty for that case.
     */
    public static String getAppUserUUID() {
        return sharedPref.getString(APP_USER_UUID_KEY, "");
    }

    public static void setWithNotification(Boolean withNotification) {
        sharedPref.edit().putBoolean(WITH_NOTIFICATION_KEY, withNotification).apply();
    }

    /**
     * Defaults to true, so notifications count as enabled until set to false.
     */
    public static Boolean getWithNotification() {
        return sharedPref.getBoolean(WITH_NOTIFICATION_KEY, true);
    }

    public static void setHasNewNotification(Boolean hasNewNotification) {
        sharedPref.edit().putBoolean(HAS_NEW_NOTIFICATION_KEY, hasNewNotification).apply();
    }

    /**
     * Defaults to false until a notification sets it.
     */
    public static Boolean getHasNewNotification() {
        return sharedPref.getBoolean(HAS_NEW_NOTIFICATION_KEY, false);
    }

    public static void setTermsAndConditionsURI(String url) {
        sharedPref.edit().putString(TERMS_AND_CONDITIONS_KEY, url).apply();
    }

    /**
     * The URL getters return "" until validateAppVersion stores values from a config reply.
     */
    public static String getTermsAndConditionsURI() {
        return sharedPref.getString(TERMS_AND_CONDITIONS_KEY, "");
    }

    public static void setInstagramURI(String url) {
        sharedPref.edit().putString(URL_INSTAGRAM, url).apply();
    }

    public static String getInstagramURI() {
        return sharedPref.getString(URL_INSTAGRAM, "");
    }

    public static void setFacebookURI(String url) {
        sharedPref.edit().putString(URL_FACEBOOK, url).apply();
    }

    public static String getFacebookURI() {
        return sharedPref.getString(URL_FACEBOOK, "");
    }

    public static void setYoutubeURI(String url) {
        sharedPref.edit().putString(URL_YOUTUBE, url).apply();
    }

    public static String getYoutubeURI() {
        return sharedPref.getString(URL_YOUTUBE, "");
    }

    public static void setFirebaseMsgToken(String token) {
        sharedPref.edit().putString(FCM_TOKEN_KEY, token).apply();
    }

    public static String getFirebaseMsgToken() {
        return sharedPref.getString(FCM_TOKEN_KEY, "");
    }


    /**
     * Generates a random UUID on first use and keeps it in the default preferences, so later calls
     * and later starts return the same value until app data is cleared. contains tells an absent
     * key apart from a stored value.
     */
    public static String getUniqueDeviceIdentifier() {
        SharedPreferences default_shared_preferences = PreferenceManager.getDefaultSharedPreferences(instance);
        if (default_shared_preferences.contains("device_unique_identifier")) {
            return default_shared_preferences.getString("device_unique_identifier", "");
        }
        String new_device_uuid = UUID.randomUUID().toString();
        SharedPreferences.Editor prefEdit = default_shared_preferences.edit();
        prefEdit.putString("device_unique_identifier", new_device_uuid);
        // apply updates memory immediately, so a second call in the same process finds the key
        // even before the disk write completes.
        prefEdit.apply();

        return new_device_uuid;
    }

    /**
     * Returns the package versionCode, or 0 if the lookup throws.
     */
    private int getAppVersion() {
        int version = 0;
        try {
            version = instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0 ).versionCode;
        } catch (Exception e) {
            Log.e(getClass().getName(), e.getMessage(), e );
        }

        return version;
    }


    /**
     * Shows an optional-update dialog that back and outside taps cannot dismiss, so the user must
     * pick a button. Follow opens the store listing and ends the process; cancel only closes the
     * dialog.
     */
    private static void showNewUpdate(final String PACKAGE_NAME, final Context context) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(context.getString(R.string.new_version_title));
        alert.setCancelable(false);
        alert.setMessage(context.getString(R.string.new_version_msg));
        alert.setPositiveButton(context.getString(R.string.new_version_btn_follow),
                (dialog, id) -> {
                    try {
                        // ActivityNotFoundException means no installed app handles the market
                        // scheme, so the web listing is opened instead.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PACKAGE_NAME)));
                    } catch (ActivityNotFoundException anfe) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + PACKAGE_NAME)));
                    }
                    dialog.cancel();
                    // Ends the process after the store is launched so the old version does not
                    // keep running behind it.
                    android.os.Process.killProcess(android.os.Process.myPid());
                });

        alert.setNegativeButton(context.getString(R.string.new_version_btn_cancel),
                (dialog, id) -> dialog.cancel());
        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

    /**
     * The only button opens the store and ends the process, and the dialog cannot be cancelled, so
     * the user cannot continue in this version.
     */
    private static void showMandatoryUpdate(final String PACKAGE_NAME, final Context context) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(context.getString(R.string.mandatory_update_title));
        alert.setCancelable(false);
        alert.setMessage(context.getString(R.string.mandatory_update_msg));
        alert.setPositiveButton(context.getString(R.string.mandatory_update_btn),
                (dialog, id) -> {
                    dialog.cancel();
                    try {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PACKAGE_NAME)));
                    } catch (ActivityNotFoundException anfe) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + PACKAGE_NAME)));
                    }
                    android.os.Process.killProcess(android.os.Process.myPid());
                });
        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

    /**
     * Splits on "#" and uses only the first two parts. For example, "stream#90" gives
     * streamBaseUrl "stream" and streamTime 90000. A path without "#" does nothing, and
     * non-numeric seconds throw NumberFormatException, which is caught and printed.
     */
    public static void launchUriView(Context context, String resourcePath) {
        if (resourcePath != null && !resourcePath.isEmpty()) {
            try {
                // expected form: <stream url>#<seconds>
                String parts[] = resourcePath.split("#");
                if (parts.length >= 2) {
                    String streamBaseUrl = parts[0];
                    long streamTime   = Long.parseLong(parts[1]);

                    Intent playerActivityIntent = new Intent(context, FullscreenSenatorPlayerActivity.class);
                    playerActivityIntent.putExtra("streamBaseUrl", streamBaseUrl);
                    // Seconds are converted to the milliseconds the player extra carries.
                    playerActivityIntent.putExtra("streamTime", streamTime * 1000);
                    context.startActivity(playerActivityIntent);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void launchResourceView(Context context, String resourcePath) {
        if (resourcePath != null && !resourcePath.isEmpty()) {
            if (resourcePath.matches("channel/.*")) {
                // expected form: channel/<channel id>/<seconds>
                String parts[] = resourcePath.split("/");
                // Parsing happens inside the database task, so a short path or a non-numeric part
                // is caught and logged there rather than thrown to the caller.
                Senator.executorDb.execute( () -> {
                    try {
                        int channelId = Integer.parseInt(parts[1]);
                        long streamTime   = Long.parseLong(parts[2]);
                        // The database read runs on executorDb, off the main thread; only the
                        // launch is posted back.
                        Channel chn = db.getChannelRowById(channelId);

                        handler.post( () -> {
                            // When no channel row is found, or the context is null, no activity is
                            // started.
                            if (context != null && chn != null )
                            {

                                Intent playerActivityIntent = new Intent(context, FullscreenSenatorPlayerActivity.class);
                                playerActivityIntent.putExtra("streamBaseUrl", chn.getStream());
                                playerActivityIntent.putExtra("shareBaseUrl", chn.getShare());
                                playerActivityIntent.putExtra("streamName", chn.getName());
                                playerActivityIntent.putExtra("streamChannel", chn.getChannel() );
                                playerActivityIntent.putExtra("streamTime", streamTime * 1000);

                                context.startActivity(playerActivityIntent);
                            }
                        });

                    } catch(Exception e) {
                        Log.e(TAG, e.getMessage(), e);
                    }
                });
            } else if( resourcePath.matches("http://.*") || resourcePath.matches("https://.*")) {
                Intent webViewerActivityIntent = new Intent(context,  ActivityWebViewer.class);
                webViewerActivityIntent.putExtra("uri_web_viewer", resourcePath);
                context.startActivity(webViewerActivityIntent);

            }
        }
    }



    /**
     * Picks the intent by SDK level. API 26 and later use the notification-settings action with
     * the package extra. Lollipop through API 25 use the same action by its literal string with
     * "app_package" and "app_uid" extras. Older versions open the general app-details screen
     * through a package: URI.
     */
    public static void showApplicationSettings(Context context) {
        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("app_package", context.getPackageName());
            intent.putExtra("app_uid", context.getApplicationInfo().uid);
        } else {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("package:" + context.getPackageName()));
        }
        context.startActivity(intent);
    }
}
