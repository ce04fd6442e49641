/*
 * Runs three Robolectric tests against one shared local server, which @BeforeClass starts. Each
 * test drives the app, waits with StubBackend.await and then checks two kinds of state. One is
 * what the server recorded: users, categories, devices and the request log. The other is what the
 * app stored: Senator statics, the channel database and views. The maps on the server build up
 * across test methods. The second test sets forceUpdate and leaves it at 0 when it ends.
 */
package com.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.example.senator_app.MainActivity;
import com.example.senator_app.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Shared by every test in the class, so users, devices and requests from earlier tests stay in
     * its maps.
     */
    private static StubServer server;

    @BeforeClass
    public static void backend() throws Exception {
        server = StubBackend.start();
    }

    @Test
    public void startRegistersUserWithCategoriesThenDevice() {
        // Registration counts as done once a device UUID is stored. The asserts then match each
        // value the app holds against what the server stored for it.
        StubBackend.await(() -> !Senator.getAppDeviceUUID().isEmpty());
        String user = Senator.getAppUserUUID();
        String deviceId = Senator.getUniqueDeviceIdentifier();
        assertEquals(deviceId, server.users.get(user));
        assertEquals(Collections.singletonList("Todos"), server.userCategories.get(user));
        assertEquals(Senator.getFirebaseMsgToken(), server.devices.get(Senator.getAppDeviceUUID()));

        // Re-running the application's onCreate must not register the same device as a second
        // user. Frequency 1 means the device id still maps from exactly one user UUID.
        RuntimeEnvironment.getApplication().onCreate();
        // With a condition that is already true, await idles the main looper once for 20 ms and
        // returns.
        StubBackend.await(() -> true);
        assertEquals(1, Collections.frequency(server.users.values(), deviceId));
    }

    @Test
    public void versionCheckStoresLinksAndShowsTheDialogThatForceUpdateAsks() {
        // The server copies this value into the forceUpdate field of front/config_a.json. Here 2
        // is expected to bring up the mandatory dialog.
        server.forceUpdate = 2;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        StubBackend.await(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog mandatory = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(Arrays.asList("https://example.org/terminos-y-condiciones", "https://example.org/instagram/senator",
                        "https://example.org/facebook/senator", "https://example.org/youtube/senator"),
                Arrays.asList(Senator.getTermsAndConditionsURI(), Senator.getInstagramURI(), Senator.getFacebookURI(), Senator.getYoutubeURI()));
        assertEquals(activity.getString(R.string.mandatory_update_title), ((TextView) mandatory.findViewById(R.id.alertTitle)).getText());
        // The mandatory dialog hides its negative button, so it offers no way to decline.
        assertEquals(View.GONE, mandatory.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        mandatory.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StubBackend.await(() -> true);
        // The positive button must open the store page for the app's package.
        assertEquals("market://details?id=com.example.senator_app", shadowOf(activity).getNextStartedActivity().getDataString());

        server.forceUpdate = 1;
        Senator.validateAppVersion(activity);
        // The dialog is compared by identity, because that is the only way to tell that a new
        // dialog has been shown.
        StubBackend.await(() -> ShadowDialog.getLatestDialog() != mandatory);
        AlertDialog optional = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.new_version_title), ((TextView) optional.findViewById(R.id.alertTitle)).getText());
        assertEquals(View.VISIBLE, optional.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());

        server.forceUpdate = 0;
        // Clearing the terms URI gives a signal that can be waited on: it is filled in again once
        // the next config response arrives.
        Senator.setTermsAndConditionsURI("");
        Senator.validateAppVersion(activity);
        StubBackend.await(() -> !Senator.getTermsAndConditionsURI().isEmpty());
        // One more looper pass lets any dialog caused by that response appear before the identity
        // check.
        StubBackend.await(() -> true);
        // With forceUpdate 0, no new dialog may appear, so the optional one is still the latest.
        assertSame(optional, ShadowDialog.getLatestDialog());
    }

    @Test
    public void channelsAreSavedAndTheSelectedOnePlaysLive() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.list);
        // The query string each playlist request must carry, for example ?s=sesiones-hd&id=<device
        // id>&d=a.
        String device = "?s=sesiones-hd&id=" + Senator.getUniqueDeviceIdentifier() + "&d=a";
        StubBackend.await(() -> list.getAdapter() != null && StubBackend.requested("GET /envivo/playlist/playlist.m3u8" + device));
        assertEquals(3, list.getAdapter().getItemCount());
        // Waits for id 3 in the database before reading id 2, because the rows can be saved after
        // the list is already showing.
        StubBackend.await(() -> Senator.db.getChannelRowById(3) != null);
        assertEquals("Sala de Sesiones", Senator.db.getChannelRowById(2).getName());
        assertEquals(false, Senator.db.channelHasTimeline("Comisiones"));
        assertEquals(View.VISIBLE, flag(list, 0));

        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.channelBox).performClick();
        // The server strips the channel's leading folder, so every channel base is served the same
        // generated playlist.
        StubBackend.await(() -> StubBackend.requested("GET /sesiones/playlist/playlist.m3u8" + device));
        PlayerTest.ready(activity.findViewById(R.id.player));
        // The server lists segments under segments/<s>/, with s taken from the query, so this
        // checks that segments of the selected stream were fetched.
        assertTrue(StubBackend.requested("GET /sesiones/playlist/segments/sesiones-hd/"));
        assertEquals(View.GONE, flag(list, 0));
        assertEquals(View.VISIBLE, flag(list, 1));
    }

    /**
     * findViewHolderForAdapterPosition gives null for an item that is not laid out, which would
     * throw a NullPointerException here.
     */
    private static int flag(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.red_flag).getVisibility();
    }
}
