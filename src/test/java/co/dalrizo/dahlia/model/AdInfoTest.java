/*
 * Checks AdInfo.fromJson on ad JSON: the five keys category, type, curl, foxrdurl and session must
 * be present, and the optional string fields come back as empty strings when absent.
 */
package co.dalrizo.dahlia.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdInfoTest {

    /**
     * Returns a new object on each call, so each loop pass below can remove one key without
     * affecting the next pass.
     */
    static JSONObject required() throws JSONException {
        return new JSONObject().put("category", 2).put("type", 1).put("curl", "c").put("foxrdurl", "f").put("session", "s");
    }

    @Test
    public void requiredKeysThrowAndOptionalKeysDefaultToEmpty() throws Exception {
        // Only html is added, so the four other optional fields show the empty default; landingUrl
        // takes the foxrdurl value "f".
        AdInfo info = AdInfo.fromJson(required().put("html", "<p>"));
        assertEquals(2, info.category);
        assertEquals("f", info.landingUrl);
        assertEquals("<p>", info.html);
        assertEquals("", info.preClosedUrl);
        assertEquals("", info.relClosedUrl);
        assertEquals("", info.infoIconUrl);
        assertEquals("", info.infoIconLink);

        for (String key : new String[]{"category", "type", "curl", "foxrdurl", "session"}) {
            JSONObject json = required();
            json.remove(key);
            try {
                AdInfo.fromJson(json);
                fail("an ad without " + key);
            } catch (JSONException expected) {
            }
        }
    }
}
