// Stand-in for the ad SDK's listeners: the three ad types share one set of callbacks.
package mobi.oneway.export;

import mobi.oneway.export.enums.OnewayAdCloseType;
import mobi.oneway.export.enums.OnewaySdkError;

public class AdListener {
    public interface OWAdListener {
        void onAdReady();

        void onAdShow(String tag);

        void onAdClick(String tag);

        void onAdClose(String tag, OnewayAdCloseType type);

        void onAdFinish(String tag, OnewayAdCloseType type, String sessionId);

        void onSdkError(OnewaySdkError error, String message);
    }

    public interface OWRewardedAdListener extends OWAdListener {
    }

    public interface OWInterstitialAdListener extends OWAdListener {
    }

    public interface OWInterstitialImageAdListener extends OWAdListener {
    }
}
