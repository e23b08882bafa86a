/*
 * Tests the request classes against the local server from AdTestSupport by reading back the JSON
 * each one posted. AdvertisingRequest is checked for the device, app and id fields in its body,
 * for the stored id read from external storage under APPADFORCE_ID_DIR and APPADFORCE_ID_FILE, and
 * for its result. ClickRequest and ImpressionRequest are checked for their fields, and execute for
 * the errors it throws on a bad app id or when no server answers.
 */
package co.dalrizo.dahlia.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.os.Build;
import android.os.Environment;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Locale;

import co.dalrizo.dahlia.AdTestSupport;
import co.dalrizo.dahlia.model.AdInfo;
import co.dalrizo.util.device.NetworkMonitor;
import co.dalrizo.util.exception.ServiceInterruptedException;

@RunWith(RobolectricTestRunner.class)
public class AdvertisingRequestTest extends AdTestSupport {

    @Test
    public void bodyCarriesDeviceInfoAndStoredId() throws Exception {
        metaData().putString("APPADFORCE_ID_DIR", "/fox/");
        metaData().putString("APPADFORCE_ID_FILE", "xuniq");
        // With APPADFORCE_ID_DIR set to "/fox/" and the file set to "xuniq", the id file sits at
        // fox/xuniq under the external storage root.
        File idFile = new File(Environment.getExternalStorageDirectory(), "fox/xuniq");
        idFile.getParentFile().mkdirs();
        FileWriter writer = new FileWriter(idFile);
        // The body must carry u-123 without the trailing newline written here.
        writer.write("u-123\n");
        writer.close();

        // execute returns whatever AdvertisingRequest's parseResponse built, cast to the AdInfo it
        // is assigned to.
        AdInfo ad = new AdvertisingRequest(app, "banner").execute();
        assertEquals(1, ad.category);

        JSONObject body = server.received("/advertising").get(0);
        assertEquals("1406", body.getString("app"));
        assertEquals(1, body.getInt("appver"));
        assertEquals("banner", body.getString("placement"));
        assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(app).getId(), body.getString("adid"));
        assertEquals(1, body.getInt("adte"));
        assertEquals("u-123", body.getString("xuniq"));
        assertEquals(new NetworkMonitor(app).getNetworkType().code, body.getInt("internet"));
        assertEquals(2, body.getInt("ostype"));
        assertEquals(Build.VERSION.RELEASE, body.getString("osver"));
        assertEquals("3.1.0", body.getString("sdkver"));
        assertEquals(Locale.getDefault().getCountry(), body.getString("country"));
        assertEquals(Locale.getDefault().getLanguage(), body.getString("lang"));
        assertEquals(Build.MODEL, body.getString("model"));
        assertEquals(app.getResources().getDisplayMetrics().density, body.getDouble("density"), 0.001);
        assertEquals(0, body.getInt("devori"));

        // Setting APPADFORCE_USE_EXTERNAL_STORAGE to 0 stops the request from reading the id file,
        // so the second body has no xuniq.
        metaData().putString("APPADFORCE_USE_EXTERNAL_STORAGE", "0");
        new AdvertisingRequest(app, "banner").execute();
        assertFalse(server.received("/advertising").get(1).has("xuniq"));
    }

    @Test
    public void noAdIsNullAndNoIdFileLeavesXuniqOut() throws Exception {
        AdInfo none = new AdvertisingRequest(app, "nothing-here").execute();
        // A placement with no ad gives a null result, not an exception.
        assertNull(none);
        assertFalse(server.received("/advertising").get(0).has("xuniq"));

        // Without APPADFORCE_ID_DIR the id file is at the storage root.
        FileWriter writer = new FileWriter(new File(Environment.getExternalStorageDirectory(), "__FOX_XUNIQ__"));
        writer.write("u-9");
        writer.close();
        new AdvertisingRequest(app, "banner").execute();
        // The second request reads the file at the storage root and sends u-9.
        assertEquals("u-9", server.received("/advertising").get(1).getString("xuniq"));
    }

    @Test(expected = ServiceInterruptedException.class)
    public void invalidAppIdFailsTheRequest() throws Exception {
        metaData().putString("APPADFORCE_APP_ID", "0");
        // BaseHttpRequest.execute retries only IOException, so this ServiceInterruptedException
        // reaches the test on the first try.
        new AdvertisingRequest(app, "banner").execute();
    }

    @Test
    public void clickAndImpressionBodies() throws Exception {
        // send discards what parseResponse returns, so only the posted bodies are checked.
        new ClickRequest(app, "banner", "s-1", 1500f).send();
        new ImpressionRequest(app, "banner", "s-1", ImpressionRequest.Cause.FAILURE).send();
        JSONObject click = server.received("/click").get(0);
        assertEquals("1406", click.getString("app"));
        assertEquals("s-1", click.getString("session"));
        // The float 1500f is sent as a number that reads back as the int 1500.
        assertEquals(1500, click.getInt("time"));
        // Click bodies carry no advertising id.
        assertFalse(click.has("adid"));
        // Cause.FAILURE is sent as 21.
        assertEquals(21, server.received("/imp").get(0).getInt("cause"));
    }

    @Test
    public void unreachableServerThrows() throws Exception {
        // With the server stopped, every try fails to connect, and after its retries execute
        // rethrows the last IOException.
        server.stop();
        try {
            new AdvertisingRequest(app, "banner").execute();
            fail("no server, no answer");
        } catch (IOException expected) {
        }
    }
}
