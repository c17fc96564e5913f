/*
 * Applies the server's verification reply to local state and decides whether recording starts. If
 * the session state is not 2 and verify_status is true, it stores the device and user ids in
 * UserPrefs and copies the server settings and S3 upload form fields into static Config fields. It
 * then checks the network against the upload policy before either starting the service directly or
 * going through a camera-consent dialog whose answer reaches SettingsCallback. If verify_status is
 * false, state becomes 1 and every registered verification listener gets the failure message.
 * Exceptions are logged, not rethrown.
 */
package com.uxcam.verify;

import android.app.AlertDialog;
import android.content.Context;
import android.net.NetworkInfo;
import android.util.Log;

import com.uxcam.SessionManager;
import com.uxcam.UXCam;
import com.uxcam.datamodel.Config;
import com.uxcam.datamodel.UserPrefs;
import com.uxcam.setting.SettingsCallback;
import com.uxcam.setting.SettingsManager;
import com.uxcam.timeline.Timeline;
import com.uxcam.util.AppUtils;
import com.uxcam.util.DialogNegativeListener;
import com.uxcam.util.DialogPositiveListener;
import com.uxcam.util.FileHelper;
import com.uxcam.util.Logger;
import com.uxcam.util.NetworkUtils2;
import com.uxcam.util.RecordingDialog;
import com.uxcam.util.SharedPrefs;
import com.uxcam.video.VideoUploader;

import java.io.File;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class VerificationHandler {

    /**
     * Shared log tag, also used by VerificationCallback.
     */
    public static String TAG = VerificationHandler.class.getSimpleName();
    public Context context;

    public VerificationHandler(Context context) {
        this.context = context;
    }

    /**
     * Called from VerificationCallback.onSuccess with the parsed body. verificationPending is
     * cleared before anything else, so the flag drops even when the reply is ignored or parsing
     * fails later.
     */
    public final void handleVerificationResponse(JSONObject response) {

        boolean selrVerified;
        SessionManager.getInstance().verificationPending = false;
        // When the session state is 2, the reply is ignored entirely and no settings are applied.
        if (SessionManager.getInstance().state != 2) {
            Log.i("UXCam", "UXCam : Settings received");
            Logger.log(TAG, "VERIFICATION SUCCESS, settings received is : " + response.toString());
            try {
                // getBoolean throws if verify_status is missing, which lands in the outer catch
                // and is only logged.
                selrVerified = response.getBoolean("verify_status");

                if (selrVerified) {
                    // app_device_id and video_record are required here, and a missing one throws
                    // to the outer catch before any preference is written.
                    String sAppDeviceId = response.getString("app_device_id");
                    String sUserId = null;
                    if (response.has("user_id")) {
                        sUserId = response.getString("user_id");
                    }
                    boolean selrVideoMode = response.getBoolean("video_record");
                    UserPrefs oUserPrefs = new UserPrefs(context);
                    oUserPrefs.setVerified(selrVerified);
                    Logger.log("VerificationData", "New APP DEVICE ID SET " + sAppDeviceId);
                    oUserPrefs.prefs.putString("app_device_id", sAppDeviceId);
                    // random id until the server sends a real user id
                    String defaultUserId = "" + new Random().nextInt(10000);
                    // The random value from 0 to 9999 is written first and overwritten on the next
                    // line when user_id is present, so some user id is always stored.
                    oUserPrefs.setUserId(defaultUserId);
                    if (sUserId != null) {
                        oUserPrefs.setUserId(sUserId);
                    }
                    // The connection flags are filled in below, and the manager is handed to
                    // SettingsCallback for the consent dialog.
                    SettingsManager oSettingsManager = new SettingsManager();
                    // A JSONException anywhere in this block only prints a stack trace, and Config
                    // fields already assigned keep their new values.
                    try {
                        JSONObject settings = response.getJSONObject("settings");
                        if (settings.has("cc_message")) {
                            Config.cameraConsentMessage = settings.getString("cc_message");
                        }
                        // These are read in order, so if device_url is missing, app_device_id and
                        // domain are not copied either.
                        try {
                            Config.deviceUrl = response.getString("device_url");
                            Config.appDeviceId = response.getString("app_device_id");
                            Config.domain = response.getString("domain");
                        } catch (JSONException e) {
                            // these fields are optional
                        }
                        // From here on each key is required. app_id, appName_icon, the s3 URL and
                        // its eight form fields go into static Config, where VideoUploader reads
                        // them for every S3 post.
                        Config.appId = response.getString("app_id");
                        Config.appNameIcon = response.getBoolean("appName_icon");
                        JSONObject s3 = response.getJSONObject("s3");
                        Config.s3Url = s3.getString("url");
                        Config.acl = s3.getString("acl");
                        Config.successActionStatus = s3.getString("success_action_status");
                        Config.policy = s3.getString("policy");
                        Config.amzAlgorithm = s3.getString("X-amz-algorithm");
                        Config.amzCredential = s3.getString("X-amz-credential");
                        Config.amzDate = s3.getString("X-amz-date");
                        Config.amzExpires = s3.getString("X-amz-expires");
                        Config.amzSignature = s3.getString("X-amz-signature");
                        int screenQuality;
                        int bitRate;
                        // screen_quality may arrive as a number or a string. optInt gives 0 for a
                        // missing, zero or non-numeric value, so those take the string branch: a
                        // value of 5 goes to getBitRate(int), while a word goes to
                        // getBitRate(String).
                        if (settings.optInt("screen_quality") != 0) {
                            screenQuality = settings.getInt("screen_quality");
                            bitRate = SettingsManager.getBitRate(screenQuality);
                        } else {
                            bitRate = SettingsManager.getBitRate(settings.getString("screen_quality"));
                            // In the string branch the quality is derived from the bit rate: under
                            // 2000 gives 10, anything else gives 0. For example, a rate of 1500
                            // yields 10.
                            if (bitRate < 2000) {
                                screenQuality = 10;
                            } else {
                                screenQuality = 0;
                            }
                        }
                        String uploadUrl = settings.getString("url");
                        // The literal N/A, in any letter case, means 0. Any other value must parse
                        // as an int, or getInt throws into the inner catch.
                        int gDataSize = settings.getString("g_data_size").equalsIgnoreCase("N/A") ? 0
                                : settings.getInt("g_data_size");
                        int wifiDataSize = settings.getString("wifi_data_size").equalsIgnoreCase("N/A") ? 0
                                : settings.getInt("wifi_data_size");
                        boolean cameraRecord = settings.getBoolean("camera_record");
                        // A stored make_camera_stop flag turns camera recording off whatever the
                        // server sent.
                        if (new SharedPrefs(context).getBoolean("make_camera_stop")) {
                            cameraRecord = false;
                        }
                        boolean screenRecord = settings.getBoolean("screen_record");
                        // video_record false in the reply disables both screen and camera
                        // recording.
                        if (!selrVideoMode) {
                            screenRecord = false;
                            cameraRecord = false;
                        }
                        boolean mobileDataAllowed = settings.getBoolean("g_status");
                        String cameraQuality = settings.getString("camera_quality");
                        new Config(bitRate, screenQuality, uploadUrl, gDataSize, wifiDataSize, cameraRecord,
                                screenRecord, mobileDataAllowed, cameraQuality);
                        // type 1 is wifi, type 0 is mobile data
                        NetworkInfo wifiInfo = NetworkUtils2.getActiveNetworkInfo(context);
                        // Both flags come from the same active network, so at most one of them can
                        // be true.
                        oSettingsManager.isWifiConnected = wifiInfo != null && wifiInfo.isConnected()
                                && wifiInfo.getType() == 1;
                        NetworkInfo mobileInfo = NetworkUtils2.getActiveNetworkInfo(context);
                        oSettingsManager.isMobileConnected = mobileInfo != null && mobileInfo.isConnected()
                                && mobileInfo.getType() == 0;
                        // Recording proceeds only on wifi, or on mobile data when g_status allows
                        // it. Otherwise, with no network at all the method returns before the
                        // appName_icon step below. With a network the policy forbids, verified is
                        // reset to false and the method continues.
                        if (!oSettingsManager.isWifiConnected
                                && (!oSettingsManager.isMobileConnected || !mobileDataAllowed)) {
                            if (!NetworkUtils2.isNetworkAvailable(context)) {
                                Logger.log(SettingsManager.TAG, "Internet connection not available.");
                                return;
                            }
                            Logger.log(SettingsManager.TAG, "Your upload policy doesnt't allow to start UXCam Service.");
                            new UserPrefs(context).setVerified(false);
                        } else {
                            // The timeline is reset and any earlier consent dialog is dismissed
                            // before a new one is stored in SessionManager.
                            Timeline.getInstance().reset();
                            if (SessionManager.getInstance().recordingDialog != null) {
                                SessionManager.getInstance().recordingDialog.dismiss();
                            }
                            // The consent path runs only when camera recording is enabled and the
                            // camera permission check passes. Otherwise the service starts at
                            // once.
                            if (cameraRecord && AppUtils.hasPermission(AppUtils.cameraPermission, false)) {
                                RecordingDialog recordingDialog = new RecordingDialog(AppUtils.getCurrentActivity(),
                                        new SettingsCallback(oSettingsManager, context));
                                SessionManager.getInstance().recordingDialog = recordingDialog;
                                // ask_dialog_pref holds a past choice: a positive value accepts, a
                                // negative value declines, and 0 (the default) shows the dialog.
                                // For example, a stored 1 calls onAccepted without showing any UI.
                                int askPref = new SharedPrefs(recordingDialog.context).preferences
                                        .getInt("ask_dialog_pref", 0);
                                if (askPref > 0) {
                                    recordingDialog.callback.onAccepted();
                                } else if (askPref < 0) {
                                    recordingDialog.callback.onDeclined();
                                } else {
                                    CharSequence[] options = {"Always ask before recording",
                                            "Don't ask again, Always Record"};
                                    AlertDialog.Builder builder = new AlertDialog.Builder(recordingDialog.context);
                                    String title;
                                    // With no server consent message, the title names the app and
                                    // a separate message line is added. A server message replaces
                                    // the title, and no message line is set.
                                    if (Config.cameraConsentMessage == null || Config.cameraConsentMessage.isEmpty()) {
                                        title = AppUtils.getAppName(recordingDialog.context)
                                                + " would like to record your camera video?";
                                        builder.setMessage("would you like to give access?");
                                    } else {
                                        title = Config.cameraConsentMessage;
                                    }
                                    builder.setTitle(title)
                                            .setPositiveButton("Yes", new DialogPositiveListener(recordingDialog))
                                            .setNegativeButton("No", new DialogNegativeListener(recordingDialog));
                                    recordingDialog.dialog = builder.create();
                                    // Touching outside and the back key cannot close the dialog,
                                    // so only the Yes and No listeners end it.
                                    recordingDialog.dialog.setCanceledOnTouchOutside(false);
                                    recordingDialog.dialog.setCancelable(false);
                                    recordingDialog.dialog.show();
                                }
                            } else {
                                // No dialog is involved on this path, so the stored reference is
                                // cleared before the service starts.
                                SessionManager.getInstance().recordingDialog = null;
                                SettingsManager.startService(context);
                            }
                        }

                        // This runs after either branch above unless the no-network return was
                        // taken. When appName_icon is false, the directory returned by
                        // AppUtils.ensureDirectory is passed to VideoUploader.upload.
                        if (response.has("appName_icon") && !Config.appNameIcon) {
                            final File recordedVideoFile = AppUtils.ensureDirectory(new FileHelper(context).baseDir);
                            new VideoUploader().upload(recordedVideoFile);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    String message;
                    // A rejected verification uses the server's log text when present, or a fixed
                    // message otherwise.
                    if (response.has("log")) {
                        message = response.getString("log");
                    } else {
                        message = "Verification failed";
                    }
                    Log.e("UXCam : ", message);
                    // The unchecked cast expects the listener list to hold only
                    // OnVerificationListener items, and each one gets the same message.
                    SessionManager.getInstance().state = 1;
                    for (UXCam.OnVerificationListener listener
                            : (List<UXCam.OnVerificationListener>) SessionManager.getInstance().verificationListeners) {
                        listener.onVerificationFailed(message);
                    }
                }

            } catch (Exception e) {
                // Any other failure, including a missing required top-level key, is logged under
                // TAG and swallowed.
                Log.e(TAG, "Exception in VerificationHandler.httpVerifyApplication ");
                Log.e(TAG, String.valueOf(e));
            }
        }

    }
}
