// Stand-in for the ad SDK's errors: only the one this stand-in reports.
package mobi.oneway.export.enums;

public enum OnewaySdkError {
    NOT_CONFIGURED
}
