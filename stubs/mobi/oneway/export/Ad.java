// Stand-in for the ad SDK, an ad service that is not rebuilt here. An ad loads at once when the SDK is
// configured, and showing it plays it to its end; each ad type does this through one shared AdSlot.
package mobi.oneway.export;

import android.app.Activity;
import android.os.Build;
import android.util.Log;

import java.util.UUID;

import mobi.oneway.export.AdListener.OWAdListener;
import mobi.oneway.export.AdListener.OWInterstitialAdListener;
import mobi.oneway.export.AdListener.OWInterstitialImageAdListener;
import mobi.oneway.export.AdListener.OWRewardedAdListener;
import mobi.oneway.export.enums.OnewayAdCloseType;
import mobi.oneway.export.enums.OnewaySdkError;

public class Ad {
    public static class OnewaySdk {
        static final String TAG = "OnewaySdk";
        static final int MIN_SDK_VERSION = Build.VERSION_CODES.KITKAT;

        private static String publishId;
        private static boolean debugMode;

        public static void init(Activity activity) {
            log("init with " + activity);
        }

        public static void configure(Activity activity, String publishId) {
            OnewaySdk.publishId = publishId;
            log("configure " + publishId);
        }

        public static void setDebugMode(boolean debugMode) {
            OnewaySdk.debugMode = debugMode;
            log("debug mode on");
        }

        public static boolean isConfigured() {
            return publishId != null && !publishId.isEmpty();
        }

        public static boolean isSupported() {
            return Build.VERSION.SDK_INT >= MIN_SDK_VERSION;
        }

        static void log(String message) {
            if (debugMode) {
                Log.d(TAG, message);
            }
        }
    }

    static class AdSlot {
        private final String name;
        private OWAdListener listener;
        private boolean ready;

        AdSlot(String name) {
            this.name = name;
        }

        void init(OWAdListener listener) {
            this.listener = listener;
            load();
        }

        private void load() {
            ready = OnewaySdk.isConfigured();
            if (ready) {
                OnewaySdk.log(name + " ad loaded");
                listener.onAdReady();
            } else {
                listener.onSdkError(OnewaySdkError.NOT_CONFIGURED, name + " ad: OnewaySdk is not configured");
            }
        }

        void show(String tag) {
            if (!ready) {
                return;
            }
            ready = false;
            OnewaySdk.log(name + " ad shown, tag " + tag);
            listener.onAdShow(tag);
            listener.onAdFinish(tag, OnewayAdCloseType.COMPLETED, UUID.randomUUID().toString());
            listener.onAdClose(tag, OnewayAdCloseType.COMPLETED);
            load();
        }
    }

    public static class OWRewardedAd {
        private static final AdSlot slot = new AdSlot("rewarded");

        public static void init(Activity activity, OWRewardedAdListener listener) { slot.init(listener); }

        public static boolean isReady() { return slot.ready; }

        public static void show(Activity activity) { slot.show(null); }

        public static void show(Activity activity, String tag) { slot.show(tag); }
    }

    public static class OWInterstitialAd {
        private static final AdSlot slot = new AdSlot("interstitial");

        public static void init(Activity activity, OWInterstitialAdListener listener) { slot.init(listener); }

        public static boolean isReady() { return slot.ready; }

        public static void show(Activity activity) { slot.show(null); }

        public static void show(Activity activity, String tag) { slot.show(tag); }
    }

    public static class OWInterstitialImageAd {
        private static final AdSlot slot = new AdSlot("interstitial image");

        public static void init(Activity activity, OWInterstitialImageAdListener listener) { slot.init(listener); }

        public static boolean isReady() { return slot.ready; }

        public static void show(Activity activity) { slot.show(null); }

        public static void show(Activity activity, String tag) { slot.show(tag); }
    }
}
