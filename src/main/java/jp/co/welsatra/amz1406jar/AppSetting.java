/*
 * Holds shared constants: the preferences file name, its keys, the preferences version and a code
 * version number.
 */
package jp.co.welsatra.amz1406jar;

public class AppSetting {

    public static boolean IS_RELEASE = true;

	public static final String PREFERENCES_NAME = "amz1406Prefs";
	public static final String PROPERTY_PREFERENCES_VERSION = "prefVersion";
	public static final String PROPERTY_REG_ID = "registration_id";
    /**
     * AppPreferences compares this with the stored string, where "0" means none is stored.
     */
    public static final String PREFERENCES_VERSION = "1";
    public static final int JAR_CODE_VERSION = 1;
}
