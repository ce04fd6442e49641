/*
 * Exercises SenatorPlayerView inside FullscreenSenatorPlayerActivity and embedded in MainActivity
 * against StubBackend. Pause, rewind, live and timeline drags are checked by the playlist requests
 * they cause; sharing, bookmarks, the full-screen hand-off and resource links are checked by the
 * intents they start. The helpers main, full, player, ready, playlist, started and assertPlayer
 * are shared with the other test classes. Waiting goes through StubBackend.await or polling, since
 * the player and the app load data on background threads.
 */
package com.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.adapters.RetroAdapterListChannels;
import com.example.adapters.RetroAdapterViewWatchLater;
import com.example.senator_app.ActivityWebViewer;
import com.example.senator_app.FullscreenSenatorPlayerActivity;
import com.example.senator_app.MainActivity;
import com.example.senator_app.R;
import com.example.views.SenatorPlayerView;
import com.example.views.TimelineView;
import com.squareup.picasso.PicassoProvider;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    /**
     * A fixed stream time in seconds; tests pass it as T * 1000 milliseconds and expect t=T in the
     * playlist query.
     */
    static final long T = 1714660200L;

    @BeforeClass
    public static void backend() throws Exception {
        StubBackend.start();
    }

    static MainActivity main() {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = m.findViewById(R.id.list);
        // Main is usable once the channel list adapter is set, which happens only after the
        // channels have loaded.
        StubBackend.await(() -> list.getAdapter() instanceof RetroAdapterListChannels);
        return m;
    }

    static FullscreenSenatorPlayerActivity full(String base, Long ms) {
        // Every extra is derived from base, so assertions can tell which player, share url, name
        // and channel an intent came from.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), FullscreenSenatorPlayerActivity.class)
                .putExtra("streamBaseUrl", StubBackend.server.url() + base).putExtra("shareBaseUrl", "https://s/" + base)
                .putExtra("streamName", base).putExtra("streamChannel", "ch-" + base);
        // Without streamTime the player starts live.
        if (ms != null) i.putExtra("streamTime", ms);
        return Robolectric.buildActivity(FullscreenSenatorPlayerActivity.class, i).setup().get();
    }

    static SenatorPlayerView player(Activity a) {
        return (SenatorPlayerView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Waits for the player to be READY: its spinner hides. */
    static SenatorPlayerView ready(SenatorPlayerView player) {
        // The spinner is hidden once the player is ready; callers must not read stream time before
        // this.
        StubBackend.await(() -> player.findViewById(R.id.progressBar1).getVisibility() == View.GONE);
        return player;
    }

    static void playlist(String base, String query) {
        // The exact request line: base, playlist path, fixed s, the device id, then the caller's
        // query and a trailing d=a. An empty query means live; a seek adds "&t=<seconds>&q=<n>".
        String r = "GET /" + base + "playlist/playlist.m3u8?s=sesiones-hd&id=" + Senator.getUniqueDeviceIdentifier() + query + "&d=a";
        StubBackend.await(() -> StubBackend.requested(r));
    }

    static Intent started(Activity a) {
        // The intent can be started after a background load, so this waits until one is queued and
        // then removes it.
        StubBackend.await(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    static void assertPlayer(Intent i, String base, String share, String name, String channel, long ms) {
        assertEquals(FullscreenSenatorPlayerActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(StubBackend.server.url() + base, i.getStringExtra("streamBaseUrl"));
        assertEquals(share, i.getStringExtra("shareBaseUrl"));
        assertEquals(name, i.getStringExtra("streamName"));
        assertEquals(channel, i.getStringExtra("streamChannel"));
        // -1 is the default, so an intent without streamTime only passes when ms is also -1.
        assertEquals(ms, i.getLongExtra("streamTime", -1));
    }

    @Test
    public void pauseRewindLiveAndTimelineDragAskForThePlaylists() throws Exception {
        SenatorPlayerView p = ready(player(full("envivo/", null)));
        p.findViewById(R.id.pause_button).performClick();
        // A stream error while paused reloads the stream, which stays paused.
        p.reproduce(StubBackend.server.url() + "gone/x/");
        // More than two requests to the missing path show the player keeps retrying after the
        // error.
        StubBackend.await(() -> StubBackend.server.requests.stream().filter(r -> r.startsWith("GET /gone/x/")).count() > 2);
        p.reproduce(StubBackend.server.url() + "envivo/");
        ready(p);
        long paused = p.getCurrentStreamTime(), clock = SystemClock.uptimeMillis();
        // Waits for 3 s of uptime to pass while paused.
        StubBackend.await(() -> SystemClock.uptimeMillis() > clock + 3000);
        // Paused time may move by at most one second, allowing for the second ticking over.
        assertTrue(p.getCurrentStreamTime() <= paused + 1);
        p.findViewById(R.id.play_button).performClick();
        // After play, the stream time must move past the paused value again.
        StubBackend.await(() -> p.getCurrentStreamTime() > paused + 2);

        // The rewind button seeks 30 s back, asked with q=1.
        long back = p.getCurrentStreamTime() - 30;
        p.findViewById(R.id.reload_left_button).performClick();
        playlist("envivo/", "&t=" + back + "&q=1");
        // Cleared so the next wait only matches requests made after this point.
        StubBackend.server.requests.clear();
        p.findViewById(R.id.offline_button).performClick();
        // The offline button returns to live, which asks with no t or q.
        playlist("envivo/", "");

        TimelineView timeline = p.findViewById(R.id.timeline);
        long before = timeline.getCenter();
        drag(timeline, 60);
        // Dragging right by 60 px moves the timeline centre to an earlier time.
        assertTrue(timeline.getCenter() < before);
        // A drag seek sends the centre in seconds (milliseconds / 1000) with q=2.
        playlist("envivo/", "&t=" + timeline.getCenter() / 1000 + "&q=2");
        StubBackend.server.requests.clear();
        // A drag this far left passes the present, so the player goes back to live.
        drag(timeline, -100000);
        playlist("envivo/", "");

        // The stream's start, which the player polls every minute with basic auth; before it is live.
        Method limits = SenatorPlayerView.class.getDeclaredMethod("getStreamLimits", String.class, String.class);
        limits.setAccessible(true);
        // Called directly rather than waiting for the minute-long poll.
        limits.invoke(p, StubBackend.server.url() + "envivo/", "senado-envivo");
        Field start = SenatorPlayerView.class.getDeclaredField("streamInitTime");
        start.setAccessible(true);
        // Polls every 20 ms for up to 500 rounds, about 10 s, while the limits load in the
        // background.
        for (int i = 0; i < 500 && start.getLong(p) == 0; i++) Thread.sleep(20);
        // The server gives the start in seconds and the field keeps it in milliseconds.
        assertEquals(StubBackend.server.streamStart * 1000, start.getLong(p));
        StubBackend.server.requests.clear();
        // A drag far enough right targets a time before the stream's start, which also falls back
        // to live.
        drag(timeline, 40000);
        playlist("envivo/", "");
    }

    static void drag(View timeline, float dx) {
        long t = SystemClock.uptimeMillis();
        // Down at x = 100, then move and up at 100 + dx, all with one timestamp and y = 10.
        for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 1}, {MotionEvent.ACTION_UP, 1}})
            timeline.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100 + e[1] * dx, 10, 0));
    }

    @Test
    public void shareSendsTheChannelShareUrlWithTheSeconds() {
        MainActivity m = main();
        SenatorPlayerView p = ready(m.findViewById(R.id.player));
        TimelineView timeline = p.findViewById(R.id.timeline);
        // Waits until the timeline centre, in milliseconds, has caught up with the player's time
        // in seconds.
        StubBackend.await(() -> timeline.getCenter() == p.getCurrentStreamTime() * 1000);
        long time = p.getCurrentStreamTime();
        p.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(m).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The share link ends with the seconds rounded down to a multiple of 10: 1234567 becomes
        // 1234560.
        assertEquals("https://www.senado.cl/tv/envivo/senado-envivo#" + (time - time % 10), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void bookmarkIsListedPlayedAndDeleted() throws Exception {
        Robolectric.setupContentProvider(PicassoProvider.class);
        // A moment in milliseconds, parsed in the default time zone, given to the player as
        // streamTime.
        long afternoon = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2024-05-02 15:00").getTime();
        SenatorPlayerView p = ready(player(full("sesiones/", afternoon)));
        // Read after ready, so the bookmark stores this time.
        long time = p.getCurrentStreamTime();
        p.findViewById(R.id.bookmark).performClick();
        MainActivity m = main();
        m.onOptionsItemSelected(new RoboMenuItem(R.id.section_watch_later));
        RecyclerView list = m.findViewById(R.id.list);
        StubBackend.await(() -> list.getAdapter() instanceof RetroAdapterViewWatchLater && list.getChildCount() == 1);
        View row = list.getChildAt(0);
        assertEquals("sesiones/", ((TextView) row.findViewById(R.id.streamName)).getText().toString());
        // The row shows the bookmarked time in dd-MM-yyyy HH:mm, from seconds converted back to
        // milliseconds.
        assertEquals(new SimpleDateFormat("dd-MM-yyyy HH:mm").format(time * 1000), ((TextView) row.findViewById(R.id.streamTime)).getText().toString());
        row.findViewById(R.id.view_later_play).performClick();
        // Playing a bookmark rebuilds the full-screen intent from the extras the player was opened
        // with.
        assertPlayer(started(m), "sesiones/", "https://s/sesiones/", "sesiones/", "ch-sesiones/", time * 1000);
        row.findViewById(R.id.ic_delete).performClick();
        // The delete button empties the list.
        StubBackend.await(() -> list.getAdapter().getItemCount() == 0);
    }

    @Test
    public void fullScreenPlaysItsExtrasAndOpensFromTheEmbeddedPlayer() throws Exception {
        // 999 ms past T is dropped: the request asks for t=T.
        full("envivo/", T * 1000 + 999);
        playlist("envivo/", "&t=" + T + "&q=1");
        FullscreenSenatorPlayerActivity live = full("sesiones/", null);
        // The second player has no streamTime, so it asks for the live playlist.
        playlist("sesiones/", "");
        player(live).findViewById(R.id.exit_full_screen).performClick();
        assertTrue(live.isFinishing());
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        // Records the threads alive before setup, so only the ones this activity creates are
        // counted.
        ActivityController<FullscreenSenatorPlayerActivity> closed = Robolectric.buildActivity(FullscreenSenatorPlayerActivity.class, live.getIntent()).setup();
        List<Thread> timers = Thread.getAllStackTraces().entrySet().stream().filter(e -> !before.contains(e.getKey())
                && Arrays.toString(e.getValue()).contains("ScheduledThreadPoolExecutor")).map(e -> e.getKey()).collect(Collectors.toList());
        // Setup starts exactly two scheduled-executor threads.
        assertEquals(2, timers.size());
        closed.destroy();
        // Destroying the activity must end both timer threads.
        StubBackend.await(() -> timers.stream().noneMatch(Thread::isAlive));

        MainActivity m = main();
        SenatorPlayerView p = m.findViewById(R.id.player);
        // Waits until the embedded player's time exceeds 1,000,000,000 s, so it comes from the
        // stream.
        StubBackend.await(() -> p.getCurrentStreamTime() > 1_000_000_000L);
        long ms = p.getCurrentStreamTime() * 1000;
        p.findViewById(R.id.enter_full_screen).performClick();
        // Entering full screen passes the live channel's extras with the current time in
        // milliseconds.
        assertPlayer(started(m), "envivo/", "https://www.senado.cl/tv/envivo/senado-envivo", "Senado en Vivo", "senado-envivo", ms);
    }

    @Test
    public void launchViewsOpenThePlayerOrTheWebViewer() throws Exception {
        MainActivity m = main();
        // Waits for channel 3 to be stored in the db before resolving channel links.
        StubBackend.await(() -> Senator.db.getChannelRowById(3) != null);
        // A "channel/<id>/<seconds>" link opens that channel's player at that time in
        // milliseconds.
        Senator.launchResourceView(m, "channel/2/" + T);
        assertPlayer(started(m), "sesiones/", "https://www.senado.cl/tv/envivo/sesiones", "Sala de Sesiones", "sesiones-lq", T * 1000);
        Senator.launchResourceView(m, "channel/9/" + T);
        // Waits for an empty task on executorDb, so the lookup for channel 9 has had its turn
        // before the check.
        Senator.executorDb.submit(() -> { }).get();
        StubBackend.await(() -> true);
        // An id with no stored channel starts nothing.
        assertNull(shadowOf(m).getNextStartedActivity());

        String url = "https://example.org/n";
        // Any other url opens the web viewer, which loads it.
        Senator.launchResourceView(m, url);
        Intent web = started(m);
        assertEquals(ActivityWebViewer.class.getName(), web.getComponent().getClassName());
        assertEquals(url, web.getStringExtra("uri_web_viewer"));
        Activity viewer = Robolectric.buildActivity(ActivityWebViewer.class, web).setup().get();
        assertEquals(url, shadowOf((WebView) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0)).getLastLoadedUrl());

        // A player url with "#<seconds>" opens that base at that time, with no share url, name or
        // channel.
        Senator.launchUriView(m, StubBackend.server.url() + "comisiones/#" + T);
        assertPlayer(started(m), "comisiones/", null, null, null, T * 1000);
    }
}
