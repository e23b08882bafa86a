/*
 * Tests AdClickAction, which picks a click handler from a URL's prefix and, for the browser
 * actions, opens the URL with the prefix removed. The first test checks the mapping from URL to
 * action, and the second runs each handler against a Robolectric activity and reads the intents it
 * started.
 */
package co.dalrizo.dahlia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdClickActionTest {

    @Test
    public void urlsAreRoutedByScheme() {
        assertEquals(AdClickAction.BROWSER_HTTPS, AdClickAction.resolve("dahlia.https://a.example/x"));
        assertEquals(AdClickAction.BROWSER_HTTP, AdClickAction.resolve("dahlia.http://a.example/x"));
        assertEquals(AdClickAction.EXIT, AdClickAction.resolve("dahlia.native://exit"));
        assertEquals(AdClickAction.DEFAULT, AdClickAction.resolve("dahlia.native://other"));
        assertEquals(AdClickAction.DEFAULT, AdClickAction.resolve("https://a.example/x"));
    }

    @Test
    public void browserActionsOpenThePlainUrl() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View view = new View(activity);

        assertTrue(AdClickAction.resolve("dahlia.http://a.example/x").handleClick(view, "p", null));
        assertEquals("http://a.example/x", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(AdClickAction.resolve("dahlia.https://a.example/y").handleClick(view, "p", null));
        assertEquals("https://a.example/y", shadowOf(activity).getNextStartedActivity().getDataString());

        // EXIT and DEFAULT start no activity, since the queue is empty after both; DEFAULT also
        // returns false.
        assertTrue(AdClickAction.resolve("dahlia.native://exit").handleClick(view, "p", null));
        assertFalse(AdClickAction.resolve("https://a.example/z").handleClick(view, "p", null));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
