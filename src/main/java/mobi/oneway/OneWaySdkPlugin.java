/*
 * Bridges a Unity game to the OneWay ad SDK on Android: Unity calls configure the SDK, register
 * the rewarded, interstitial and interstitial image ads, ask whether they are ready and show them.
 * SDK listener callbacks are sent back through UnitySendMessage to the Unity object named by
 * MANAGER_NAME. One lazily created instance holds a fallback activity and a flag, so
 * OnewaySdk.init runs once, on the first getActivity call. SDK work is posted to the activity's UI
 * thread; show and metadata calls go through runSafelyOnUiThread, which logs exceptions instead of
 * letting them propagate. Ready, show and close events reach Unity only for ad types whose init
 * method was called.
 */
package mobi.oneway;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.Iterator;

import mobi.oneway.export.Ad.OWInterstitialAd;
import mobi.oneway.export.Ad.OWInterstitialImageAd;
import mobi.oneway.export.Ad.OWRewardedAd;
import mobi.oneway.export.Ad.OnewaySdk;
import mobi.oneway.export.AdListener.OWInterstitialAdListener;
import mobi.oneway.export.AdListener.OWInterstitialImageAdListener;
import mobi.oneway.export.AdListener.OWRewardedAdListener;
import mobi.oneway.export.MetaData;
import mobi.oneway.export.enums.OnewayAdCloseType;
import mobi.oneway.export.enums.OnewaySdkError;

import org.json.JSONException;
import org.json.JSONObject;

public class OneWaySdkPlugin {
    /**
     * Created on the first call to instance() and reused afterwards, so the init flag and the
     * fallback activity are shared by every caller.
     */
    private static OneWaySdkPlugin _instance;

    /**
     * Lazily builds the plugin on first use; each later call returns the same object.
     */
    public static OneWaySdkPlugin instance() {
        if (_instance == null) {
            _instance = new OneWaySdkPlugin();
        }
        return _instance;
    }

    protected static final String TAG = "OneWayAds";
    /**
     * Used both as the name of the Unity GameObject that receives callbacks and as the log tag.
     */
    protected static final String MANAGER_NAME = "OneWaySDK";

    /**
     * Fallback used only when reading UnityPlayer.currentActivity throws; it must be assigned
     * before that happens, or getActivity returns whatever it still holds.
     */
    public Activity _activity;

    /**
     * Becomes true after the first OnewaySdk.init, so later getActivity calls skip init.
     */
    private boolean isSdkInit = false;

    /**
     * Resolves the current activity and, as a side effect, initialises the SDK the first time it
     * runs. Any method that calls it therefore triggers init before its own SDK call.
     * isConfigured, isSupported and the isReady methods do not call it, so on their own they do
     * not start init.
     */
    private Activity getActivity() {
        Activity activity;

        try {
            activity = UnityPlayer.currentActivity;
        }
        catch (Exception e) {
            Log.i(MANAGER_NAME, "error getting currentActivity: " + e.getMessage() );
            activity = _activity;
        }

        // Init uses whichever activity was resolved on that first call, the Unity one or the
        // fallback.
        if(!isSdkInit){
            OnewaySdk.init(activity);
            isSdkInit = true;
        }

        return activity;
    }

    /**
     * Delivers an event to the Unity method of the same name on the MANAGER_NAME object, so these
     * method strings must match the receiver methods on the Unity side. A null payload becomes an
     * empty string, e.g. onRewardedAdReady arrives with "". A failed send is only logged.
     */
    private void UnitySendMessage(String method, String content) {
        if(content == null) {
            content = "";
        }

        try {
            UnityPlayer.UnitySendMessage(MANAGER_NAME, method, content );
        }
        catch (Exception e) {
            Log.i(MANAGER_NAME, "UnitySendMessage: " + MANAGER_NAME + ", " + method + ", " + content );
        }
    }

    /**
     * Posts the work to the UI thread and catches any Exception it throws. configure, debugLog and
     * the init methods post directly with runOnUiThread instead, so an exception there is not
     * caught here.
     */
    private void runSafelyOnUiThread(final Runnable runnable) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                }
                catch(Exception exception) {
                    Log.e(MANAGER_NAME, "Exception running command on UI thread: " + exception.getMessage());
                }
            }
        });
    }

    // Configure OneWay Ads SDK.
    @SuppressLint("DefaultLocale")
    public void configure(final String publishID) {
        // getActivity runs once on the caller's thread before posting, so SDK init has already
        // happened by the time configure runs with the publish ID.
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                OnewaySdk.configure(OneWaySdkPlugin.this.getActivity(), publishID);
            }
        });
    }

    // Set enable/disable debug log.
    public void debugLog(final boolean isDebugLog) {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                OnewaySdk.setDebugMode(isDebugLog);
            }
        });
    }

    // Check if OneWay Ads SDK is configured.
    public boolean isConfigured() {
        // Read synchronously on the calling thread without going through getActivity.
        return OnewaySdk.isConfigured();
    }

    // Check if OneWay Ads SDK is supported with the current device.
    public boolean isSupported() {
        return OnewaySdk.isSupported();
    }

    //Rewarded Ad
    public void initRewardedAd() {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                // Registers the rewarded listener; each callback maps to a Unity method prefixed
                // "onRewardedAd", except errors.
                OWRewardedAd.init(OneWaySdkPlugin.this.getActivity(), new OWRewardedAdListener() {
                    @Override
                    public void onAdReady() {
                        OneWaySdkPlugin.this.UnitySendMessage("onRewardedAdReady", null);
                    }

                    @Override
                    public void onAdShow(String tag) {
                        OneWaySdkPlugin.this.UnitySendMessage("onRewardedAdShow", tag);
                    }

                    @Override
                    public void onAdClick(String tag) {
                        OneWaySdkPlugin.this.UnitySendMessage("onRewardedAdClick", tag);
                    }

                    @Override
                    public void onAdClose(String tag, OnewayAdCloseType type) {
                        // The close payload is a JSON object with "tag" and "state", e.g. tag
                        // "shop" gives {"tag":"shop","state":...}. On Android's org.json a null
                        // tag leaves the key out. If a put throws, the partly built object is
                        // still sent.
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("tag", tag);
                            jsonObject.put("state", type);
                        } catch (Exception e) {
                            Log.i("OneWaySDK", "onAdClose jsonObjectError");
                        }
                        OneWaySdkPlugin.this.UnitySendMessage("onRewardedAdClose", jsonObject.toString());
                    }

                    @Override
                    public void onAdFinish(String tag, OnewayAdCloseType type, String sessionID) {
                        // Same as close, plus "sessionId" from the SDK.
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("tag", tag);
                            jsonObject.put("state", type);
                            jsonObject.put("sessionId", sessionID);
                        } catch (Exception e) {
                            Log.i("OneWaySDK", "onAdFinish jsonObjectError");
                        }
                        OneWaySdkPlugin.this.UnitySendMessage("onRewardedAdFinish", jsonObject.toString());
                    }

                    // SDK errors go to onOneWaySDKDidError for all three ad types, so the Unity
                    // method name alone does not tell which ad type failed; only "error" and
                    // "message" are sent.
                    @Override
                    public void onSdkError(OnewaySdkError error, String message) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("error", error);
                            jsonObject.put("message", message);
                        } catch (Exception e) {
                            Log.i("OneWaySDK", "onSdkError jsonObjectError");
                        }
                        OneWaySdkPlugin.this.UnitySendMessage("onOneWaySDKDidError", jsonObject.toString());
                    }
                });
            }
        });
    }

    /**
     * Synchronous check on the calling thread; the ad may change state before a later show call
     * runs.
     */
    public boolean isRewardedAdReady() {
        return OWRewardedAd.isReady();
    }

    public void showRewardedAd() {
        runSafelyOnUiThread(new Runnable() {
            public void run() {
                // Readiness is checked again on the UI thread when the work runs; if the ad is not
                // ready, nothing is shown and Unity gets no message.
                if (OWRewardedAd.isReady()) {
                    OWRewardedAd.show(OneWaySdkPlugin.this.getActivity());
                }
            }
        });
    }

    /**
     * Same as the untagged show, but passes the tag string to the SDK's show.
     */
    public void showRewardedAd(final String tag) {
        runSafelyOnUiThread(new Runnable() {
            public void run() {
                if (OWRewardedAd.isReady()) {
                    OWRewardedAd.show(OneWaySdkPlugin.this.getActivity(), tag);
                }
            }
        });
    }

    //Interstitial Ad
    public void initInterstitialAd() {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                // Same mapping as the rewarded listener, with the "onInterstitialAd" prefix and
                // the shared error method.
                OWInterstitialAd.init(OneWaySdkPlugin.this.getActivity(), new OWInterstitialAdListener() {
                    @Override
                    public void onAdReady() {
                        OneWaySdkPlugin.this.UnitySendMessage("onInterstitialAdReady", null);
                    }

                    @Override
                    public void onAdShow(String tag) {
                        OneWaySdkPlugin.this.UnitySendMessage("onInterstitialAdShow", tag);
                    }

                    @Override
                    public void onAdClick(String tag) {
                        OneWaySdkPlugin.this.UnitySendMessage("onInterstitialAdClick", tag);
                    }

                    @Override
                    public void onAdClose(String tag, OnewayAdCloseType type) {
                        // Payload layout matches the rewarded close event: "tag" and "state".
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("tag", tag);
                            jsonObject.put("state", type);
                        } catch (Exception e) {
                            Log.i("OneWaySDK", "onAdFinish jsonObjectError");
                        }
                        OneWaySdkPlugin.this.UnitySendMessage("onInterstitialAdClose", jsonObject.toString());
                    }

                    @Override
                    public void onAdFinish(String tag, OnewayAdCloseType type, String sessionID) {
                        // Payload layout matches the rewarded finish event, including "sessionId".
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("tag", tag);
                            jsonObject.put("state", type);
                            jsonObject.put("sessionId", sessionID);
                        } catch (Exception e) {
                            Log.i("OneWaySDK", "onAdFinish jsonObjectError");
                        }
                        OneWaySdkPlugin.this.UnitySendMessage("onInterstitialAdFinish", jsonObject.toString());
                    }

                    @Override
                    public void onSdkError(OnewaySdkError error, String message) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("error", error);
                            jsonObject.put("message", message);
                        } catch (Exception e) {
                            Log.i("OneWaySDK", "onSdkError jsonObjectError");
                        }
                        OneWaySdkPlugin.this.UnitySendMessage("onOneWaySDKDidError", jsonObject.toString());
                    }
                });
            }
        });
    }

    /**
     * Synchronous interstitial readiness check, not routed through the UI thread.
     */
    public boolean isInterstitialAdReady() {
        return OWInterstitialAd.isReady();
    }

    public void showInterstitialAd() {
        runSafelyOnUiThread(new Runnable() {
            public void run() {
                // Not-ready ads are dropped silently, as with the rewarded show.
                if (OWInterstitialAd.isReady()) {
                    OWInterstitialAd.show(OneWaySdkPlugin.this.getActivity());
                }
            }
        });
    }

    /**
     * Tagged variant; the tag is forwarded to the SDK's show unchanged.
     */
    public void showInterstitialAd(final String tag) {
        runSafelyOnUiThread(new Runnable() {
            public void run() {
                if (OWInterstitialAd.isReady()) {
                    OWInterstitialAd.show(OneWaySdkPlugin.this.getActivity(), tag);
                }
            }
        });
    }

    //Interstitial Image Ad
    public void initInterstitialImageAd() {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                // Same mapping again, with the "onInterstitialImageAd" prefix and the shared error
                // method.
                OWInterstitialImageAd.init(OneWaySdkPlugin.this.getActivity(), new OWInterstitialImageAdListener() {
                    @Override
                    public void onAdReady() {
                        OneWaySdkPlugin.this.UnitySendMessage("onInterstitialImageAdReady", null);
                    }

                    @Override
                    public void onAdShow(String tag) {
                        OneWaySdkPlugin.this.UnitySendMessage("onInterstitialImageAdShow", tag);
                    }

                    @Override
                    public void onAdClick(String tag) {
                        OneWaySdkPlugin.this.UnitySendMessage("onInterstitialImageAdClick", tag);
                    }

                    @Override
                    public void onAdClose(String tag, OnewayAdCloseType type) {
                        // Payload layout matches the other close events: "tag" and "state".
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("tag", tag);
                            jsonObject.put("state", type);
                        } catch (Exception e) {
                            Log.i("OneWaySDK", "onAdClose jsonObjectError");
                        }
                        OneWaySdkPlugin.this.UnitySendMessage("onInterstitialImageAdClose", jsonObject.toString());
                    }

                    @Override
                    public void onAdFinish(String tag, OnewayAdCloseType type, String sessionID) {
                        // Payload layout matches the other finish events, including "sessionId".
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("tag", tag);
                            jsonObject.put("state", type);
                            jsonObject.put("sessionId", sessionID);
                        } catch (Exception e) {
                            Log.i("OneWaySDK", "onAdFinish jsonObjectError");
                        }
                        OneWaySdkPlugin.this.UnitySendMessage("onInterstitialImageAdFinish", jsonObject.toString());
                    }

                    @Override
                    public void onSdkError(OnewaySdkError error, String message) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("error", error);
                            jsonObject.put("message", message);
                        } catch (Exception e) {
                            Log.i("OneWaySDK", "onSdkError jsonObjectError");
                        }
                        OneWaySdkPlugin.this.UnitySendMessage("onOneWaySDKDidError", jsonObject.toString());
                    }
                });
            }
        });
    }

    /**
     * Synchronous readiness check for the image interstitial.
     */
    public boolean isInterstitialImageAdReady() {
        return OWInterstitialImageAd.isReady();
    }

    public void showInterstitialImageAd() {
        runSafelyOnUiThread(new Runnable() {
            public void run() {
                // Readiness is rechecked at run time; if the ad is not ready, the call is dropped
                // without a Unity message.
                if (OWInterstitialImageAd.isReady()) {
                    OWInterstitialImageAd.show(OneWaySdkPlugin.this.getActivity());
                }
            }
        });
    }

    /**
     * Tagged variant, forwarding the tag to the SDK's show.
     */
    public void showInterstitialImageAd(final String tag) {
        runSafelyOnUiThread(new Runnable() {
            public void run() {
                if (OWInterstitialImageAd.isReady()) {
                    OWInterstitialImageAd.show(OneWaySdkPlugin.this.getActivity(), tag);
                }
            }
        });
    }

    // Commit the MetaData through the OneWay SDK under the "user" category.
    // MetaData is a JSON string that represents the dictionary data that needs
    // to be committed, e.g. {"Level": "1", "Coins":"500", "Pass":"1"}.
    public void commitMetaData(final String metaData) {
        runSafelyOnUiThread(new Runnable() {
            public void run() {
                // String.valueOf turns a null argument into the text "null", which is not a JSON
                // object, so parsing throws and the loop is skipped.
                String metadataString = String.valueOf(metaData);
                // A fresh MetaData per call; only the keys from this call's JSON go into it.
                final MetaData meta = new MetaData();
                meta.setCategory("user");
                try {
                    // e.g. metadataString = "{\"Level\": \"1\", \"Coins\":\"500\", \"Pass\":\"1\"}"
                    final JSONObject data = new JSONObject(metadataString);
                    // Copies every top-level key. Android's getString converts non-string values
                    // to text, e.g. {"Coins":500} is stored as "500", and a nested object is
                    // stored as its JSON text.
                    final Iterator<String> iter = data.keys();
                    while (iter.hasNext()) {
                        final String key = iter.next();
                        final String value = data.getString(key);
                        meta.set(key, value);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    // Commit is attempted whether or not parsing succeeded, and its failure is
                    // only printed, not reported to Unity.
                    meta.commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
