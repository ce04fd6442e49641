/*
 * Covers notifications from several sides: the notifications section lists server rows that open
 * the player or the web viewer, FCMService turns a data push into a system notification only while
 * notifications are enabled, a new token or one the server never got registers the device, and
 * DateUtils formats relative dates. The tests share static Senator state (db, device UUID, token,
 * notification flag) and the StubBackend server, so steps that change the base url put it back.
 */
package com.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.provider.Settings;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.adapters.RetroAdapterViewNotifications;
import com.example.fcm.FCMService;
import com.example.models.ModelListViewNotifications;
import com.example.senator_app.ActivityWebViewer;
import com.example.senator_app.MainActivity;
import com.example.senator_app.R;
import com.example.views.DateUtils;
import com.google.firebase.messaging.RemoteMessage;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    /**
     * Both routes into web content must end at this url: row 1 of the server's list and the
     * extra.url of the push payload.
     */
    static final String URL = "https://example.org/noticias/comision-recibe-rectores";

    @BeforeClass
    public static void backend() throws Exception {
        StubBackend.start();
    }

    @Before
    public void picasso() {
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    static FCMService fcm() {
        // Builds a fresh service on each call; create() runs its onCreate before messages are
        // delivered.
        return Robolectric.buildService(FCMService.class).create().get();
    }

    @Test
    public void listShowsTheServerRowsAndOpensTheirContent() throws Exception {
        MainActivity m = PlayerTest.main();
        // Channel 1 must be stored first, since the first row is expected to open that channel's
        // live player.
        StubBackend.await(() -> Senator.db.getChannelRowById(1) != null);
        m.onOptionsItemSelected(new RoboMenuItem(R.id.section_notifications));
        RecyclerView list = m.findViewById(R.id.list);
        // getChildCount counts laid-out rows, so this also waits for layout, not just data.
        StubBackend.await(() -> list.getAdapter() instanceof RetroAdapterViewNotifications && list.getChildCount() == 3);
        // The server's created date parsed in the default time zone and turned into seconds, the
        // unit DateUtils takes; the expected text comes from the same call, so it matches whatever
        // the current time is.
        long created = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2024-05-02 14:35:00").getTime() / 1000;
        assertEquals("Sesión de Sala", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
        assertEquals(DateUtils.datetoRelativeDate(Long.toString(created)), ((TextView) list.getChildAt(0).findViewById(R.id.date)).getText().toString());

        list.getChildAt(0).performClick();
        PlayerTest.assertPlayer(PlayerTest.started(m), "envivo/", "https://www.senado.cl/tv/envivo/senado-envivo", "Senado en Vivo", "senado-envivo", 1714660200000L);
        list.getChildAt(1).performClick();
        // Row 1 opens the web viewer, passing its link in uri_web_viewer.
        assertEquals(URL, PlayerTest.started(m).getStringExtra("uri_web_viewer"));
    }

    @Test
    public void pushMessagePostsANotificationThatOpensItsUrl() {
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // The payload is a JSON string under the "notification" key carrying title, message and
        // extra.url.
        RemoteMessage push = new RemoteMessage.Builder("x@fcm").addData("notification",
                "{\"title\":\"T\",\"message\":\"M\",\"extra\":{\"url\":\"" + URL + "\"}}").build();
        // A payload with only a title must not throw and must post nothing, whatever the flag is,
        // or the empty check below would fail.
        fcm().onMessageReceived(new RemoteMessage.Builder("x@fcm").addData("notification", "{\"title\":\"T\"}").build());
        Senator.setWithNotification(false);
        fcm().onMessageReceived(push);
        // With the flag off, even a complete payload posts nothing.
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
        Senator.setWithNotification(true);
        fcm().onMessageReceived(push);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        // With the flag on, exactly one notification is posted for one message.
        assertEquals(1, posted.size());
        assertEquals("T", shadowOf(posted.get(0)).getContentTitle());
        assertEquals("M", shadowOf(posted.get(0)).getContentText());
        // The shadow exposes the intent wrapped in the PendingIntent, which must target
        // MainActivity.
        Intent open = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());

        MainActivity m = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        // MainActivity forwards such an intent to the web viewer during setup, with no user
        // action.
        Intent web = shadowOf(m).getNextStartedActivity();
        assertEquals(ActivityWebViewer.class.getName(), web.getComponent().getClassName());
        assertEquals(URL, web.getStringExtra("uri_web_viewer"));
    }

    @Test
    public void aNewTokenOrOneTheServerMissedRegistersTheDevice() {
        // Waits for the app's own first registration, so the reset below is not overwritten by it.
        StubBackend.await(() -> !Senator.getAppDeviceUUID().isEmpty());
        Senator.setAppDeviceUUID("");
        // With no UUID stored, a new token makes the app register again; the server maps each
        // device UUID to its token.
        fcm().onNewToken("token-2");
        StubBackend.await(() -> "token-2".equals(StubBackend.server.devices.get(Senator.getAppDeviceUUID())));

        Senator.setFirebaseMsgToken("");
        // Pointing the base url at the "down/" path makes the registration request fail on the
        // server.
        com.example.api.Settings.SNP_BASE_URL = StubBackend.server.url() + "down/";
        Senator.updateFirebaseMsgToken("token-3");
        StubBackend.await(() -> StubBackend.requested("POST /down/api_v2/device/set_device/"));
        // The base url is restored as soon as the failing request arrives, before the next
        // registration.
        com.example.api.Settings.SNP_BASE_URL = StubBackend.server.url();
        // After the failure the stored token stays empty, so the next update is not skipped as
        // already sent.
        assertEquals("", Senator.getFirebaseMsgToken());
        Senator.updateFirebaseMsgToken("token-3");
        StubBackend.await(() -> "token-3".equals(StubBackend.server.devices.get(Senator.getAppDeviceUUID())));
    }

    @Test
    public void settingsAndRelativeDates() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        Senator.showApplicationSettings(a);
        Intent settings = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        // The settings intent must name this app's package, or the system page could not show its
        // notification settings.
        assertEquals(a.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));

        long day = 86400;
        // Each case is an age in seconds and its expected text: 59 s is still seconds, 60 s gives
        // one minute, 28 days is still weeks, 30 days gives one month and 900 days two years.
        Object[][] cases = {{1L, "1 segundo"}, {59L, "59 segundos"}, {60L, "1 minuto"}, {3600L, "1 hora"}, {2 * day, "2 dias"},
                {7 * day, "1 semana"}, {28 * day, "4 semanas"}, {30 * day, "1 mes"}, {900 * day, "2 años"}};
        for (Object[] c : cases) {
            String got;
            long now;
            do {
                now = System.currentTimeMillis() / 1000;
                got = DateUtils.datetoRelativeDate(Long.toString(now - (Long) c[0]));
            } while (now != System.currentTimeMillis() / 1000);
            assertEquals(c[1], got);
        }

        Calendar noon = Calendar.getInstance();
        noon.set(Calendar.HOUR_OF_DAY, 12);
        noon.set(Calendar.MINUTE, 30);
        noon.set(Calendar.SECOND, 0);
        // 12:30:00 today, or yesterday if that is still ahead, so the created date is always in
        // the past.
        if (noon.getTimeInMillis() > System.currentTimeMillis()) noon.add(Calendar.DATE, -1);
        // Formatted like the server's created_date string, which the adapter must parse itself.
        String created = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(noon.getTime());
        TextView date = NewsSearchTest.bind(new RetroAdapterViewNotifications(a, new ArrayList<>(List.of(
                new ModelListViewNotifications().setTitle("N").setCreated_date(created)))), new FrameLayout(a)).findViewById(R.id.date);
        // The bound row must show the same text DateUtils gives for those seconds, so the adapter
        // reads the created date in the local time zone.
        assertEquals(DateUtils.datetoRelativeDate(Long.toString(noon.getTimeInMillis() / 1000)), date.getText().toString());
    }
}
