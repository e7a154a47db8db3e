/*
 * Getters only; the format of each string is left to the implementing activity.
 */
package unnamed;

/** Read-only device and app info that the platform SDKs ask the activity for. */
public interface SystemInfoProvider {
    String[] getVersionInfo();

    String getDisplayMetricsInfo();

    String getApplicationName();

    String getImei();
}
