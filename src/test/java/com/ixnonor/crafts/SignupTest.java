/*
 * Robolectric tests of SignupActivity's category-request form against ContentServer, a local
 * server started once before the class and stopped after it. fill() builds the activity and types
 * an email and a category name, leaving the newsletter checkbox unchecked. A valid submit disables
 * the button, posts the request and finishes the screen. A refused connection re-enables the
 * button and shows a toast, and invalid fields show errors without sending anything.
 */
package com.ixnonor.crafts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.EditText;

import com.ixnonor.crafts.activity.SignupActivity;
import com.ixnonor.crafts.server.ContentServer;

import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import sing.songs.learn.singing.R;

/** The request-a-category form. */
@RunWith(RobolectricTestRunner.class)
public class SignupTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    @AfterClass
    public static void stopServer() {
        ContentServer.stop();
    }

    /**
     * Only the two text fields are filled; tests that need the checkbox tick it themselves.
     */
    private static SignupActivity fill(String email, String name) {
        SignupActivity a = Robolectric.buildActivity(SignupActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.input_email)).setText(email);
        ((EditText) a.findViewById(R.id.user_name)).setText(name);
        return a;
    }

    @Test
    public void validFormPostsTheCategoryRequestAndCloses() throws Exception {
        // The name is padded with spaces; the posted categoryRequest is expected trimmed to
        // "Knitting".
        SignupActivity a = fill("ann@example.com", "  Knitting ");
        ((CheckBox) a.findViewById(R.id.checkbox_verify)).setChecked(true);
        a.findViewById(R.id.btn_signup).performClick();
        // The button is disabled as soon as the form is sent, before any response, and stays so
        // while the request is in flight.
        assertFalse(a.findViewById(R.id.btn_signup).isEnabled());

        // The post runs off the main thread, so the test polls until the activity finishes.
        TestSupport.await(a::isFinishing);
        // take() blocks until the server has recorded a request, so it cannot race the finishing
        // screen.
        ContentServer.Request post = ContentServer.requests.take();
        assertEquals("POST feeds.example/otherapps/videoFeeds/makeup_json.php", post.toString());
        assertEquals(a.getString(R.string.colour), post.headers.get("bolton"));
        assertEquals(1, ContentServer.categoryRequests.size());
        Map<String, String> parts = ContentServer.categoryRequests.get(0);
        assertEquals("signup", parts.get("action"));
        assertEquals("ann@example.com", parts.get("email"));
        assertEquals("Knitting", parts.get("categoryRequest"));
        // The ticked checkbox is sent as "1".
        assertEquals("1", parts.get("newsletter"));
        assertEquals("sing.songs.learn.singing", parts.get("appname"));
    }

    @Test
    public void aFailedRequestKeepsTheFormOpenToSendAgain() throws Exception {
        // Stopping the server makes the connection fail; the finally block restarts it so later
        // tests and stopServer find it running.
        ContentServer.stop(); // the request is refused
        try {
            SignupActivity a = fill("ann@example.com", "Knitting");
            a.findViewById(R.id.btn_signup).performClick();
            // The button coming back enabled marks that the failure has been handled.
            TestSupport.await(() -> a.findViewById(R.id.btn_signup).isEnabled());
            assertEquals("Login failed", ShadowToast.getTextOfLatestToast());
            assertFalse(a.isFinishing());
        } finally {
            ContentServer.start();
        }
    }

    @Test
    public void emptyOrMalformedFieldsShowErrorsAndKeepTheFormOpen() {
        // An empty email and a name that is only a space both fail; the space-only name counts as
        // empty.
        SignupActivity a = fill("", " ");
        a.findViewById(R.id.btn_signup).performClick();
        assertEquals("enter a valid email address", ((EditText) a.findViewById(R.id.input_email)).getError().toString());
        assertEquals("Cannot be empty", ((EditText) a.findViewById(R.id.user_name)).getError().toString());
        assertEquals("Login failed", ShadowToast.getTextOfLatestToast());
        assertTrue(a.findViewById(R.id.btn_signup).isEnabled());

        ((EditText) a.findViewById(R.id.input_email)).setText("ann@example");
        ((EditText) a.findViewById(R.id.user_name)).setText("Knitting");
        a.findViewById(R.id.btn_signup).performClick();
        assertEquals("enter a valid email address", ((EditText) a.findViewById(R.id.input_email)).getError().toString());
        assertNull(((EditText) a.findViewById(R.id.user_name)).getError());
        assertTrue(a.findViewById(R.id.btn_signup).isEnabled());
        assertFalse(a.isFinishing());
        // None of the invalid submissions reached the server.
        assertTrue(ContentServer.requests.isEmpty());
    }
}
