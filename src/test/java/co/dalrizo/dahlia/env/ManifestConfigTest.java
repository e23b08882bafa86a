/*
 * Checks that ManifestConfig and AppMetaData parse the same application meta-data and refuse the
 * same bad values. AdTestSupport's setup has already put DAHLIA_SERVER_URL in place, and these
 * tests do not set the expected app id 1406 or version 1. The two readers differ in how they hold
 * APPADFORCE_SERVER_URL, and in whether an empty APPADFORCE_APP_OPTIONS is allowed.
 */
package co.dalrizo.dahlia.env;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import co.dalrizo.dahlia.AdTestSupport;
import co.dalrizo.util.exception.ServiceInterruptedException;
import co.dalrizo.util.persistence.AppMetaData;
import co.dalrizo.util.security.CryptoUtils;

/** ManifestConfig (the SDK's settings) and AppMetaData (the id file's settings) read the same meta-data. */
@RunWith(RobolectricTestRunner.class)
public class ManifestConfigTest extends AdTestSupport {

    @Test
    public void readsManifestMetaData() throws Exception {
        metaData().putString("APPADFORCE_APP_OPTIONS", "opt-1.a_b");
        metaData().putString("APPADFORCE_SERVER_URL", CryptoUtils.encode("https://fox.example/api"));
        metaData().putString("APPADFORCE_ID_DIR", "/fox/");
        ManifestConfig config = new ManifestConfig(app);
        assertEquals("1406", config.appId);
        assertEquals(1, config.versionCode);
        assertEquals("opt-1.a_b", config.appOptions);
        // ManifestConfig decodes the Base64 setting back to the plain address.
        assertEquals("https://fox.example/api", config.serverUrl);
        assertEquals(server.url(), config.dahliaServerUrl);
        assertEquals("/fox/", config.idDir);

        AppMetaData appData = new AppMetaData(app);
        assertEquals("1406", appData.appId);
        assertEquals("/fox/", appData.idDir);
        // AppMetaData holds the setting encoded once more: the Base64 text from the meta-data is
        // itself Base64-encoded again.
        assertEquals(CryptoUtils.encode(CryptoUtils.encode("https://fox.example/api")), appData.serverUrl);

        metaData().remove("DAHLIA_SERVER_URL");
        metaData().remove("APPADFORCE_SERVER_URL");
        config = new ManifestConfig(app);
        // Without DAHLIA_SERVER_URL a built-in default address is used, while a missing
        // APPADFORCE_SERVER_URL leaves serverUrl null.
        assertEquals("https://ads.example/v2", config.dahliaServerUrl);
        assertNull(config.serverUrl);
    }

    @Test
    public void rejectsInvalidAppIdAndOptions() throws Exception {
        // Zero, a negative value, nine digits, a value with a letter and an empty value all fail.
        // The eight-digit 99999999 used below is accepted.
        for (String appId : new String[]{"0", "-5", "123456789", "12a", ""}) {
            metaData().putString("APPADFORCE_APP_ID", appId);
            assertBothReject(appId);
        }
        metaData().remove("APPADFORCE_APP_ID");
        assertBothReject("no app id");

        metaData().putString("APPADFORCE_APP_ID", "99999999");
        // A value with a space is refused, and so is a 33-character value.
        for (String options : new String[]{"bad option", "123456789012345678901234567890123"}) {
            metaData().putString("APPADFORCE_APP_OPTIONS", options);
            assertBothReject(options);
        }

        metaData().putString("APPADFORCE_APP_OPTIONS", "");
        // Here the readers differ: ManifestConfig keeps empty options as "", while AppMetaData
        // throws.
        assertEquals("", new ManifestConfig(app).appOptions);
        try {
            new AppMetaData(app);
            fail("AppMetaData takes an empty APPADFORCE_APP_OPTIONS");
        } catch (ServiceInterruptedException expected) {
        }
    }

    /**
     * Both constructors must throw ServiceInterruptedException. The what argument names the
     * rejected case in the failure message.
     */
    private void assertBothReject(String what) {
        try {
            new ManifestConfig(app);
            fail("ManifestConfig takes " + what);
        } catch (ServiceInterruptedException expected) {
        }
        try {
            new AppMetaData(app);
            fail("AppMetaData takes " + what);
        } catch (ServiceInterruptedException expected) {
        }
    }
}
