// Stand-in for the ad SDK's close states: only the one this stand-in plays.
package mobi.oneway.export.enums;

public enum OnewayAdCloseType {
    COMPLETED
}
