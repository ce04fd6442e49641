/*
 * A FrameLayout that plays an HLS stream through ExoPlayer with its own overlay controls, either
 * live or time-shifted from a chosen second, and hands playback to a cast session when one opens.
 * reproduce builds the playlist URI and prepares the player. The player listener records the first
 * window's wall-clock start in seconds, and that start plus the player position gives the current
 * stream second. The ticker, the rewind, forward and bookmark buttons and the cast queue all use
 * that stream second. Two background executors recentre the timeline every second and refresh the
 * earliest available time from start.txt every minute. release must be called when the view is
 * discarded.
 */
package com.example.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.mediarouter.app.MediaRouteButton;

import com.crashlytics.android.Crashlytics;
import com.example.Senator;
import com.example.auth.BasicAuthInterceptor;
import com.example.senator_app.R;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.ext.cast.CastPlayer;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.images.WebImage;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The controls overlay starts hidden, fades in on a tap, and fades out 7.5 seconds after the last
 * show request. A timeline drag reloads the stream at the dragged second, or goes live when the
 * second is outside the range from streamInitTime to now.
 */
public class SenatorPlayerView extends FrameLayout {

    private final String TAG = "SenatorPlayerView";
    /**
     * The placeholders are the base URL, which must end with a slash because "playlist/" is
     * appended directly, and the value from Senator.getUniqueDeviceIdentifier().
     */
    private final String onlineStreamUriTemplate = "%splaylist/playlist.m3u8?s=sesiones-hd&id=%s&d=a";
    /**
     * Adds the start second as t and the request counter as q; for example, start 1700000000 and
     * counter 5 give ...&t=1700000000&q=5&d=a.
     */
    private final String streamUriTemplate = "%splaylist/playlist.m3u8?s=sesiones-hd&id=%s&t=%s&q=%s&d=a";
    /**
     * The placeholders are base URL, channel, centre floored to the day, floored to the hour,
     * channel again, and floored to 10 s, all in seconds; for example, centre 1700000123456 ms
     * gives 1699920000, 1699999200 and 1700000120.
     */
    private final String previewUriTemplate = "%shls/%s/%d/%d/%s_%d.jpg";

    /**
     * Seconds added to the current stream second by the forward button before the stream is
     * reloaded.
     */
    private final long forwardToDelta = 30;
    private final long rewindToDelta = 30;
    /**
     * Set for the length of a fade so that a show or hide request arriving mid-animation is
     * ignored instead of starting a second animator.
     */
    private Boolean animatingControls = false;
    /**
     * Pre-incremented for every time-shifted request, so two reloads at the same start second
     * still produce different playlist URIs.
     */
    private long qCount = 0;

    private SimpleExoPlayer exoPlayer;
    private PlayerView exoPlayerView;
    /**
     * The last state reported by ExoPlayer. It starts at 0, so it is not STATE_READY until the
     * listener writes it. The ticker, share and bookmark act only when it equals STATE_READY.
     */
    private int playbackState;
    /**
     * Epoch seconds at which the first timeline window starts, truncated from windowStartTimeMs.
     * It stays 0 until onTimelineChanged sees a window.
     */
    private long firstWindowStartTimeS;

    /**
     * Guards the write of playbackState from the player listener.
     */
    private Object lock;
    /**
     * True between the start and end of a timeline drag, so the ticker does not move the timeline
     * under the user's finger.
     */
    private boolean timelineMoving;
    /**
     * Runs the once-per-second timeline recentring task; it is shut down in release.
     */
    private ScheduledExecutorService tickerExec = Executors.newSingleThreadScheduledExecutor();
    /**
     * Runs the start.txt fetch every 60 seconds; it is shut down in release.
     */
    private ScheduledExecutorService streamLimitsUpdaterExec = Executors.newSingleThreadScheduledExecutor();
    /**
     * True while a cast session is playing; resume then leaves the local player paused.
     */
    private Boolean isCasting = false;
    /**
     * Set by pause and cleared by resume. While it is true, start.txt polling is skipped and
     * onPlayerError does not restart playback.
     */
    private Boolean isPaused = false;
    private Boolean hasTimeline = true;
    /**
     * Used only for the start.txt request; the whole call is limited to one second, after which
     * onFailure is logged.
     */
    private OkHttpClient okHttpClient = new OkHttpClient.Builder()
            .addInterceptor(new BasicAuthInterceptor())
            .callTimeout(1, TimeUnit.SECONDS)
            .build();


    /**
     * Created once in configureExoPlayer and passed to each data source factory that reproduce
     * builds.
     */
    private DefaultBandwidthMeter defaultBandwidthMeter;

    private Runnable hideControlsRunnable, showControlsRunnable, senatorPlayerShowControls;
    /**
     * The hide task currently queued on the view, kept so the next show request can cancel it and
     * restart the 7.5 s delay.
     */
    private Runnable programmedHideControlsRunnable;
    private View controlsContainer,    // Main wrapper container
            playControls,  // Play buttons container
            enterFullScreen,
            exitFullScreen,
            reloadRewind,
            reloadForward,
            shareContainer,
            chromecastContainer,
            share,
            bookmark,
            play,
            pause,
            online,
            offline,
            previewContainer,
            castPlayerView;

    private long currentStreamTime;

    /**
     * Earliest available moment, in epoch milliseconds, parsed from start.txt on an OkHttp thread.
     * It stays 0 until the first successful fetch, so the lower bound in onEndMovingTimeline
     * cannot trigger before then.
     */
    private long streamInitTime;
    /**
     * streamBaseUrl is set by reproduce; streamChannel and streamName come from their setters. A
     * null base URL or channel pauses start.txt polling.
     */
    private String streamBaseUrl, streamChannel, streamName;
    private TimelineView timeline;
    private ImageView previewImage;

    private ProgressBar spinner;
    /**
     * The preview load queued on the view, cancelled and replaced on each drag step so that only
     * the latest centre is fetched.
     */
    private Runnable programmedGetPreview;
    private ShareFullScreenListener shareFullScreenListener;
    private BookmarkListener bookmarkListener;
    private EnterFullScreenListener enterFullScreenListener;
    private ExitFullScreenListener exitFullScreenListener;

    private MediaRouteButton mediaRouteButton;

    private CastPlayer castPlayer;
    private CastContext castContext;
    private CastStateListener castStateListener;
    /**
     * Pending result of the last cast queue load; it is cancelled before a new load replaces it.
     */
    private PendingResult<RemoteMediaClient.MediaChannelResult> currentMediaClient;

    /**
     * Receives a "#<seconds>" tag built from the timeline centre truncated to 10 s.
     */
    public interface ShareFullScreenListener {
        void click(String hashTag);
    }

    /**
     * Receives the current stream position in epoch seconds.
     */
    public interface BookmarkListener {
        void click(long timestamp);
    }

    public interface EnterFullScreenListener {
        void click();
    }

    public interface ExitFullScreenListener {
        void click();
    }

    /**
     * Delegates to the three-argument constructor, which inflates the layout and starts the
     * players and executors.
     */
    public SenatorPlayerView(Context context) {
        this(context, null);
    }

    public SenatorPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Live mode is inferred from the online indicator, which reproduce shows for live requests and
     * hides for time-shifted ones.
     */
    public boolean isOnline() {
        return online.getVisibility()==View.VISIBLE;
    }

    /**
     * Seconds, not milliseconds; for example, a window start of 1700000000 and a position of 12345
     * ms give 1700000012, the sub-second part being dropped.
     */
    public long getCurrentStreamTime() {
        return this.firstWindowStartTimeS + this.exoPlayer.getCurrentPosition()/1000;
    }

    /**
     * Returns only the base URL that reproduce received, not the built playlist URI.
     */
    public String getCurrentStreamUri() {
        return this.streamBaseUrl;
    }

    /**
     * Used in the preview and start.txt URLs. The next 60-second poll picks up a new value because
     * the task reads the field each time it runs.
     */
    public void setStreamChannel(String streamChannel) {
        this.streamChannel = streamChannel;
    }

    public void setStreamName(String streamName) {
        this.streamName = streamName;
    }

    public void setEnterFullScreenListener(EnterFullScreenListener enterFullScreenListener) {
        this.enterFullScreenListener = enterFullScreenListener;
    }

    public void setExitFullScreenListener(ExitFullScreenListener exitFullScreenListener) {
        this.exitFullScreenListener = exitFullScreenListener;
    }

    public void setShareFullScreenListener(ShareFullScreenListener shareFullScreenListener) {
        this.shareFullScreenListener = shareFullScreenListener;
    }

    public void setBookmarkListener(BookmarkListener bookmarkListener) {
        this.bookmarkListener = bookmarkListener;
    }

    /**
     * Stores the flag so that later fullScreenMode, localPlayerMode and control fade-ins keep the
     * timeline hidden or shown accordingly.
     */
    public void setHasTimeline(boolean hasTimeline) {
        this.hasTimeline = hasTimeline;
        if (hasTimeline) {
            findViewById(R.id.timeline_container).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.timeline_container).setVisibility(View.GONE);
        }
    }

    /**
     * Only changes view visibility to show every control; player state and isPaused are left as
     * they are.
     */
    public void fullScreenMode() {
        // Adjust bottom buttons
        enterFullScreen.setVisibility(View.GONE);
        exitFullScreen.setVisibility(View.VISIBLE);

        playControls.setVisibility(View.VISIBLE);
        play.setVisibility(View.GONE);
        pause.setVisibility(View.VISIBLE);
        reloadRewind.setVisibility(View.VISIBLE);
        reloadForward.setVisibility(View.VISIBLE);

        share.setVisibility(View.VISIBLE);
        mediaRouteButton.setVisibility(View.VISIBLE);
        bookmark.setVisibility(View.VISIBLE);

        shareContainer.setVisibility(View.VISIBLE);
        chromecastContainer.setVisibility(View.VISIBLE);

        if (hasTimeline) {
            timeline.setVisibility(View.VISIBLE);
        } else {
            timeline.setVisibility(View.GONE);
        }
    }

    /**
     * A non-null start, in epoch seconds, requests a time-shifted playlist and shows the offline
     * indicator; null requests the live playlist. Preparing a new source replaces the current one,
     * but playWhenReady is not touched, so a paused player stays paused. Any exception from
     * prepare is logged and reported instead of thrown.
     */
    public void reproduce(String baseUrl, Long start) {
        this.streamBaseUrl = baseUrl;

        Uri streamUri;
        if (start != null) {
            // The pre-increment means the first time-shifted request sends q=1.
            streamUri = getStreamUri(baseUrl, Long.toString(start), Long.toString(++qCount));
            online.setVisibility(View.GONE);
            offline.setVisibility(View.VISIBLE);
        } else {
            streamUri = getStreamUri(baseUrl, null, null);
            online.setVisibility(View.VISIBLE);
            offline.setVisibility(View.GONE);
        }

        DefaultDataSourceFactory defaultDataSourceFactory = new DefaultDataSourceFactory(this.getContext(),
                Util.getUserAgent(this.getContext(), "exoplayer2senator"),
                defaultBandwidthMeter);

        // The minimum retry count of 1 makes loading errors reach onPlayerError quickly, and that
        // handler restarts the live stream.
        HlsMediaSource mediaSource = new HlsMediaSource.Factory(defaultDataSourceFactory)
                .setLoadErrorHandlingPolicy(new DefaultLoadErrorHandlingPolicy(1))
                .createMediaSource(streamUri);

        // Hidden again by the listener when the player reports STATE_READY.
        spinner.setVisibility(View.VISIBLE);

        try {
            exoPlayer.prepare(mediaSource);
        } catch (Throwable t) {
            Log.e(TAG, t.getMessage(), t);
            Crashlytics.logException(t);
        }
    }

    public void reproduce(String baseUrl) {
        this.reproduce(baseUrl, null);
    }

    /**
     * Must run after the constructor has looked up every view, because each listener dereferences
     * those fields.
     */
    private void configureButtons() {
        // Tapping the offline indicator returns to the live stream.
        offline.setOnClickListener((action) -> reproduce(this.streamBaseUrl));
        play.setOnClickListener((action) -> this.resume());
        pause.setOnClickListener((action) -> this.pause());
        reloadRewind.setOnClickListener((action) -> {
            Date d = new Date((firstWindowStartTimeS + exoPlayer.getCurrentPosition()) * 1000);
            Log.d(TAG, d.toString());

            // Reloads from 30 s earlier instead of seeking. For example, a window start of
            // 1700000000 and a position of 90500 ms give 1700000090, so the stream reloads at
            // 1700000060.
            long rewindTo = firstWindowStartTimeS + this.exoPlayer.getCurrentPosition() / 1000;
            rewindTo -= rewindToDelta;
            reproduce(streamBaseUrl, rewindTo);
        });

        reloadForward.setOnClickListener((action) -> {
            // Reloads from 30 s later in the same way; for example, 1700000090 becomes 1700000120.
            long forwardTo = firstWindowStartTimeS + this.exoPlayer.getCurrentPosition() / 1000;
            forwardTo += forwardToDelta;
            reproduce(streamBaseUrl, forwardTo);
        });

        share.setOnClickListener((action) -> {
            Log.d(TAG, "share");
            // Uses the timeline centre in milliseconds, floored to 10 s and then converted to
            // seconds; for example, 1700000123456 gives "#1700000120". Nothing happens unless the
            // player is ready.
            if (shareFullScreenListener != null && playbackState==Player.STATE_READY) {
                long time2Share = timeline.getCenter();
                shareFullScreenListener.click(String.format("#%d",(time2Share - time2Share%10000)/1000));
            }
        });

        bookmark.setOnClickListener((action) -> {
            // Sends the current stream second; nothing happens unless the player is ready.
            if (this.bookmarkListener != null && playbackState==Player.STATE_READY) {
                long time = firstWindowStartTimeS + this.exoPlayer.getCurrentPosition() / 1000;
                bookmarkListener.click(time);
            }
        });

        // Any tap on the player shows the controls and restarts their 7.5 s hide timer.
        findViewById(R.id.senator_player_container).setOnClickListener((action) -> this.senatorPlayerShowControls.run());

        enterFullScreen.setOnClickListener((action) -> {

            Log.d(TAG, "to full screen");
            if ( this.enterFullScreenListener != null ) {
                this.enterFullScreenListener.click();
            }
        });

        exitFullScreen.setOnClickListener((action) -> {
            Log.d(TAG, "to full screen");
            if (this.exitFullScreenListener != null) {
                this.exitFullScreenListener.click();
            }
        });


        // The drag callbacks stop the ticker, show previews, and on release reload the stream at
        // the dragged position.
        timeline.setOnBasicGestureListener(new TimelineView.OnBasicGestureCallback() {
            @Override
            public void onStartMovingTimeline() {
                // Set before anything else so the ticker skips recentring during the drag. The
                // first preview uses the playing position in milliseconds, truncated to whole
                // seconds.
                timelineMoving = true;
                long centerTime = (firstWindowStartTimeS + exoPlayer.getCurrentPosition()/1000) * 1000L;
                getImagePreview(centerTime);
            }

            @Override
            public void onDraggingTimeline(long newCenter) {
                // Keeps the controls visible for as long as the drag continues by restarting the
                // hide timer on each step.
                post(senatorPlayerShowControls);
                getImagePreview(newCenter);
            }

            @Override
            public void onEndMovingTimeline() {
                long nowMillis = System.currentTimeMillis();

                // Outside the available range the live stream is played
                if (timeline.getCenter() > nowMillis) {
                    reproduce(streamBaseUrl);
                } else if (timeline.getCenter() < streamInitTime) {
                    reproduce(streamBaseUrl);
                } else {
                    long centerSeconds = timeline.getCenter()/1000;
                    reproduce(streamBaseUrl, centerSeconds);
                }
                // Cleared after reproduce, so the ticker resumes recentring once the new source
                // reaches STATE_READY.
                timelineMoving = false;
                previewContainer.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Debounces preview loads: each call cancels the queued load and posts a new one after 10 ms,
     * so a fast drag fetches the image for its latest centre only. newCenter is in epoch
     * milliseconds.
     */
    private void getImagePreview(long newCenter) {
        if (programmedGetPreview != null) {
            this.removeCallbacks(programmedGetPreview);
        }

        this.programmedGetPreview = () -> {
            // The container becomes visible only when the load actually runs; it is hidden again
            // at drag end or when the controls finish fading out.
            previewContainer.setVisibility(VISIBLE);
            String imagePreviewUri = String.format(previewUriTemplate,
                    this.streamBaseUrl,
                    this.streamChannel,
                    (newCenter - newCenter % 86400000L)/1000,
                    (newCenter - newCenter % 3600000)/1000,
                    this.streamChannel,
                    (newCenter - newCenter % 10000)/1000
            );
            Log.d(TAG, imagePreviewUri);
            Picasso.get().load(imagePreviewUri).into(previewImage);
        };
        this.postDelayed(this.programmedGetPreview,10L);
    }

    /**
     * Besides stopping the local player, setting isPaused halts the start.txt polling until
     * resume.
     */
    private void pause() {
        play.setVisibility(View.VISIBLE);
        pause.setVisibility(View.GONE);
        isPaused = true;
        exoPlayer.setPlayWhenReady(false);
    }

    /**
     * While casting, this only clears isPaused; the button states and the local player stay paused
     * until localPlayerMode calls it again with isCasting false.
     */
    private void resume() {
        isPaused = false;
        if (!isCasting) {
            play.setVisibility(View.GONE);
            pause.setVisibility(View.VISIBLE);
            exoPlayer.setPlayWhenReady(true);
        }
    }

    /**
     * The route button stays hidden until the cast framework reports some state other than
     * NO_DEVICES_AVAILABLE, and the listener keeps it in step afterwards.
     */
    private void configureCastPlayer(View rootView) {
        mediaRouteButton.setVisibility(GONE);

        CastButtonFactory.setUpMediaRouteButton(getContext(),mediaRouteButton);
        castContext = CastContext.getSharedInstance(getContext());

        if (castContext.getCastState() != CastState.NO_DEVICES_AVAILABLE) {
            mediaRouteButton.setVisibility(VISIBLE);
        }

        castStateListener = (state) -> {
            if (state == CastState.NO_DEVICES_AVAILABLE) {
                mediaRouteButton.setVisibility(GONE);
            } else if (mediaRouteButton.getVisibility() == GONE) {
                mediaRouteButton.setVisibility(VISIBLE);
            }
        };
        castContext.addCastStateListener(castStateListener);

        // Of the cast player events, only errors are acted on; the other callbacks are empty.
        castPlayer = new CastPlayer(castContext);
        castPlayer.addListener(new Player.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

            }
            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                Log.e(TAG, error.getMessage(), error);

                //Fallo en chromecast repetimos en chromecast
                castingMode();
                MediaQueueItem[] mediaQueueItems = buildMediaItems();
                castPlayer.stop(true);

                if (currentMediaClient != null) {
                    currentMediaClient.cancel();
                }

                currentMediaClient = castPlayer
                        .loadItems(mediaQueueItems, 0, 0, Player.REPEAT_MODE_OFF);
            }

            @Override
            public void onPositionDiscontinuity(int reason) {

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

            @Override
            public void onSeekProcessed() {

            }
        });

        // Moves playback between the local player and the cast device whenever a session opens or
        // closes.
        castPlayer.setSessionAvailabilityListener(new CastPlayer.SessionAvailabilityListener() {
            @Override
            public void onCastSessionAvailable() {
                //Reproducir en cast, se mantiene estado player Actual
                castingMode();
                // castingMode runs first, so the local player is already paused and the position
                // that buildMediaItems reads is the handover point.
                MediaQueueItem[] mediaQueueItems = buildMediaItems();
                // Stopping with reset clears any earlier cast queue before the new item is loaded.
                castPlayer.stop(true);

                if (currentMediaClient != null) {
                    currentMediaClient.cancel();
                }

                // Index 0 and position 0 start the only item at its beginning; the time shift is
                // carried in the item's URI instead.
                currentMediaClient = castPlayer
                        .loadItems(mediaQueueItems, 0, 0, Player.REPEAT_MODE_OFF);
            }

            @Override
            public void onCastSessionUnavailable() {
                //Reproducir en local, se mantiene estado player Actual
                localPlayerMode();
            }
        });
    }

    /**
     * isCasting is set before pause, so a later resume from the play button cannot restart the
     * local player. Setting isPaused also halts start.txt polling for the whole cast session.
     */
    private void castingMode() {
        isCasting = true;
        pause();
        playControls.setVisibility(View.GONE);
        mediaRouteButton.setVisibility(VISIBLE);
        bookmark.setVisibility(VISIBLE);
        shareContainer.setVisibility(VISIBLE);
        chromecastContainer.setVisibility(VISIBLE);
        timeline.setVisibility(View.GONE);
        castPlayerView.setVisibility(VISIBLE);
    }

    /**
     * isCasting must be cleared before resume, because resume only restarts the local player and
     * flips the buttons when it is false.
     */
    private void localPlayerMode() {
        isCasting = false;
        playControls.setVisibility(VISIBLE);
        mediaRouteButton.setVisibility(VISIBLE);
        bookmark.setVisibility(VISIBLE);
        shareContainer.setVisibility(VISIBLE);
        chromecastContainer.setVisibility(VISIBLE);
        if (hasTimeline) {
            timeline.setVisibility(View.VISIBLE);
        } else {
            timeline.setVisibility(View.GONE);
        }
        castPlayerView.setVisibility(GONE);
        resume();
    }

    /**
     * Builds the cast artwork URL from the current position. The position is kept in milliseconds
     * here instead of being truncated to seconds first; the flooring arithmetic matches
     * getImagePreview.
     */
    private String getImagePreviewForCasting() {
        long centerTime = this.firstWindowStartTimeS * 1000 + this.exoPlayer.getCurrentPosition();
        String imagePreviewUri = String.format(previewUriTemplate,
                this.streamBaseUrl,
                this.streamChannel,
                (centerTime - centerTime % 86400000L)/1000,
                (centerTime - centerTime % 3600000)/1000,
                this.streamChannel,
                (centerTime - centerTime % 10000)/1000
        );

        return imagePreviewUri;
    }

    /**
     * Builds a one-item cast queue that starts at the current local stream second. queryCount is
     * passed as null, so String.format writes the text "null" as the q value.
     */
    private MediaQueueItem[] buildMediaItems() {
        MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        movieMetadata.putString(MediaMetadata.KEY_ALBUM_ARTIST, this.streamName);

        long startTime = this.firstWindowStartTimeS + this.exoPlayer.getCurrentPosition()/1000;
        Uri streamUri = getStreamUri(this.streamBaseUrl, Long.toString(startTime), null);

        // The item is declared as a live HLS stream with the HLS MIME type.
        MediaInfo mediaInfo = new MediaInfo.Builder(streamUri.toString())
                .setStreamType(MediaInfo.STREAM_TYPE_LIVE)
                .setContentType("application/x-mpegURL")
                .setMetadata(movieMetadata)
                .build();

        movieMetadata.putString(MediaMetadata.KEY_TITLE, this.streamName);
        movieMetadata.addImage(new WebImage(Uri.parse(getImagePreviewForCasting())));

        MediaQueueItem queueItem = new MediaQueueItem.Builder(mediaInfo).build();
        return new MediaQueueItem[] {queueItem};
    }

    /**
     * Uses adaptive track selection and turns off the built-in controller because this view draws
     * its own. The listener keeps firstWindowStartTimeS, playbackState and the spinner up to date,
     * and turns any playback error into a live restart.
     */
    private void configureExoPlayer(View rootView) {
        this.defaultBandwidthMeter = new DefaultBandwidthMeter();
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);

        exoPlayer = new SimpleExoPlayer.Builder(this.getContext()).setTrackSelector(trackSelector).build();
        exoPlayerView = rootView.findViewById(R.id.player_view);
        exoPlayerView.setUseController(false);
        exoPlayerView.requestFocus();
        exoPlayerView.setPlayer(exoPlayer);
        exoPlayer.addListener(new Player.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
                try {
                    Timeline.Window w = new Timeline.Window();
                    // An empty timeline leaves the previous window start in place.
                    if (timeline.getWindowCount() > 0) {
                        timeline.getWindow(timeline.getFirstWindowIndex(false), w);
                        // Integer division drops the milliseconds, so later stream-second
                        // arithmetic works in whole seconds.
                        firstWindowStartTimeS = w.windowStartTimeMs / 1000;
                    }

                } catch (Exception e) {
                    Log.d(TAG,e.getMessage(), e);
                }
            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                synchronized (lock) {
                    SenatorPlayerView.this.playbackState = playbackState;
                }

                // Buffering shows the spinner and readiness hides it; other states leave it as it
                // is.
                if (playbackState == Player.STATE_READY) {
                    Log.d(TAG, "STATE_READY");
                    spinner.setVisibility(View.GONE);
                }

                if (playbackState == Player.STATE_BUFFERING) {
                    Log.d(TAG, "STATE_READY");
                    spinner.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                // Any playback error restarts the live stream, dropping any time-shift position.
                // Playback resumes only if the user has not paused and no cast session is playing.
                Log.d(TAG,error.getMessage(), error);
                reproduce(streamBaseUrl);
                if (!isPaused && !isCasting) {
                    exoPlayer.setPlayWhenReady(true);
                }
            }

            @Override
            public void onPositionDiscontinuity(int reason) {

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

            @Override
            public void onSeekProcessed() {

            }
        });
        // Set once here, so the first reproduce call starts playing as soon as the source is
        // ready.
        exoPlayer.setPlayWhenReady(true);
    }

    /**
     * Stops the ticker and the start.txt polling, drops the cast state listener and releases both
     * the local and the cast player. Exceptions are logged and reported rather than thrown.
     */
    public void release() {
        try {
            // The executors are created only at construction, so a released view cannot restart
            // its polling.
            tickerExec.shutdownNow();
            streamLimitsUpdaterExec.shutdownNow();
            // A throw at any step skips the steps after it and is only logged and reported.
            castContext.removeCastStateListener(castStateListener);
            exoPlayer.release();
            castPlayer.release();
        } catch (Throwable t) {
            Log.e(TAG, t.getMessage(), t);
            Crashlytics.logException(t);
        }
    }

    /**
     * Stops the local player without releasing it, so a later reproduce can prepare it again.
     */
    public void stop() {
        exoPlayer.stop();
    }

    /**
     * The order matters: the control runnables are defined first, then the layout is inflated and
     * the views are looked up, the buttons are wired, the executors are started, and only then are
     * the players created. The ticker's early runs do nothing because playbackState is not yet
     * STATE_READY.
     */
    public SenatorPlayerView(final Context context, AttributeSet attrs,
                             int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Created before configureExoPlayer attaches the listener that synchronizes on it.
        this.lock = new Object();

        // Fades alpha from 1 to 0 over 500 ms, then sets the controls GONE and hides any preview.
        // It does nothing if the controls are already hidden or a fade is running.
        hideControlsRunnable = () -> {
            if (!animatingControls && controlsContainer.getVisibility() == View.VISIBLE)  {
                ObjectAnimator anim = ObjectAnimator.ofFloat(controlsContainer, "alpha", 1.0f, 0.0f);
                anim.setDuration(500);

                anim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        animatingControls = true;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        controlsContainer.setVisibility(View.GONE);
                        animatingControls = false;
                        previewContainer.setVisibility(View.GONE);
                    }
                });

                anim.start();
            }
        };


        // The controls are made VISIBLE at alpha 0 when the animator starts, so the fade to 1 is
        // seen. The timeline container is set again from hasTimeline each time.
        showControlsRunnable = () -> {
            if (!animatingControls && controlsContainer.getVisibility() == View.GONE) {
                ObjectAnimator anim = ObjectAnimator.ofFloat(controlsContainer, "alpha", 0.0f, 1.0f);
                anim.setDuration(500);

                anim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        controlsContainer.setVisibility(View.VISIBLE);

                        if (hasTimeline) {
                            findViewById(R.id.timeline_container).setVisibility(View.VISIBLE);
                        } else {
                            findViewById(R.id.timeline_container).setVisibility(View.GONE);
                        }
                        controlsContainer.setAlpha(0.0f);
                        animatingControls = true;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        animatingControls = false;
                    }
                });
                anim.start();
            }
        };

        // Posts a fade-in, cancels any queued fade-out, and schedules a new one 7500 ms later, so
        // repeated taps keep the controls up.
        senatorPlayerShowControls = () -> {
            post(showControlsRunnable);

            if (programmedHideControlsRunnable != null) {removeCallbacks(programmedHideControlsRunnable);}
            programmedHideControlsRunnable = hideControlsRunnable;
            postDelayed(programmedHideControlsRunnable, 7500L);
        };

        LayoutInflater inflater = LayoutInflater.from(context);

        // Passing this as the root attaches the inflated layout directly to this FrameLayout.
        View rootView = inflater.inflate(R.layout.senator_player_view, this);
        this.controlsContainer = rootView.findViewById(R.id.controls_container);
        // The overlay starts hidden and appears on the first tap.
        this.controlsContainer.setVisibility(View.GONE);

        this.playControls = rootView.findViewById(R.id.play_controls);
        this.playControls.setVisibility(View.GONE);

        this.enterFullScreen = rootView.findViewById(R.id.enter_full_screen);
        this.enterFullScreen.setVisibility(View.VISIBLE);

        this.exitFullScreen = rootView.findViewById(R.id.exit_full_screen);
        this.exitFullScreen.setVisibility(View.GONE);

        this.reloadRewind = rootView.findViewById(R.id.reload_left_button);
        this.reloadForward = rootView.findViewById(R.id.reload_right_button);
        this.shareContainer = rootView.findViewById(R.id.share_container);
        this.chromecastContainer = rootView.findViewById(R.id.chromecast_container);

        this.shareContainer.setVisibility(View.GONE);
        this.chromecastContainer.setVisibility(View.GONE);

        this.share = rootView.findViewById(R.id.share);
        this.mediaRouteButton = rootView.findViewById(R.id.chromecast);
        this.bookmark = rootView.findViewById(R.id.bookmark);

        // Share, cast and bookmark stay hidden until fullScreenMode, castingMode or
        // localPlayerMode shows them.
        this.share.setVisibility(View.GONE);
        this.mediaRouteButton.setVisibility(View.GONE);
        this.bookmark.setVisibility(View.GONE);

        this.play = rootView.findViewById(R.id.play_button);
        this.pause = rootView.findViewById(R.id.pause_button);
        this.online = rootView.findViewById(R.id.online_button);
        this.offline = rootView.findViewById(R.id.offline_button);
        this.timeline = rootView.findViewById(R.id.timeline);
        this.timeline.setVisibility(View.GONE);

        this.previewContainer = rootView.findViewById(R.id.preview_container);
        this.previewContainer.setVisibility(View.GONE);
        this.previewImage = rootView.findViewById(R.id.preview_image);

        this.castPlayerView = rootView.findViewById(R.id.cast_player_view);
        this.castPlayerView.setVisibility(View.GONE);

        this.spinner = rootView.findViewById(R.id.progressBar1);

        // Handle the offline and onlines button
        configureButtons();
        // Tapping the online indicator restarts the live stream.
        online.setOnClickListener((action) -> reproduce(this.streamBaseUrl));

        // Checks the state on the executor thread but updates the timeline through post on the UI
        // thread, converting the stream second back to milliseconds.
        this.tickerExec.scheduleAtFixedRate(() -> {
            if (playbackState == Player.STATE_READY && !timelineMoving) {
                post(() -> {
                    long time = firstWindowStartTimeS + exoPlayer.getCurrentPosition()/1000;
                    this.timeline.setCenterTime(time*1000);
                });
            }
        }, 0, 1, TimeUnit.SECONDS);

        // Reads streamBaseUrl and streamChannel on each run, so the first useful fetch happens on
        // the first 60-second tick after both are set.
        this.streamLimitsUpdaterExec.scheduleAtFixedRate(() -> getStreamLimits(this.streamBaseUrl, this.streamChannel),
                0, 60, TimeUnit.SECONDS);

        this.configureExoPlayer(rootView);
        this.configureCastPlayer(rootView);
    }

    /**
     * A null start selects the live template; otherwise both the start and the counter strings are
     * written into the time-shifted template.
     */
    private Uri getStreamUri(String baseUrl, String start, String queryCount) {

        Uri streamUri;

        if (start == null) {
            streamUri = Uri.parse(String
                    .format(onlineStreamUriTemplate, baseUrl, Senator.getUniqueDeviceIdentifier()));
        } else {
            streamUri = Uri.parse(String
                    .format(streamUriTemplate, baseUrl, Senator.getUniqueDeviceIdentifier(), start, queryCount));
        }

        Log.d(TAG, String.format("channel playlist :%s", streamUri.toString()));
        return streamUri;
    }

    /**
     * Fetches the earliest available second for the channel asynchronously. It is skipped while
     * paused or while the URL or channel is unknown. On failure, a non-success response or an
     * unparsable body, streamInitTime keeps its previous value.
     */
    private void getStreamLimits(String baseUrl, String channel) {
        if (baseUrl != null && channel != null && !isPaused) {
            Log.d(TAG, String.format("%shls/%s/start.txt", baseUrl, channel));
            Request startTimeUrlRequest = new Request.Builder()
                    .url(String.format("%shls/%s/start.txt", baseUrl, channel)).build();

            okHttpClient
                    .newCall(startTimeUrlRequest)
                    .enqueue(new Callback() {

                        @Override
                        public void onFailure(Call call, IOException e) {
                            Log.e(TAG, e.getMessage(), e);
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            Log.d(TAG, response.toString());
                            if (response.isSuccessful() && response.body() != null) {
                                try {
                                    // The body holds seconds, and the field holds milliseconds;
                                    // for example, "1700000000" becomes 1700000000000.
                                    streamInitTime =  Long.parseLong(response.body().string())*1000;
                                    Log.i(TAG, String.format("limit for %s is %d", channel, streamInitTime));
                                } catch (Exception e) {
                                    Log.e(TAG, e.getMessage(), e);
                                }
                            }
                            // Closes the response on every path through onResponse, including a
                            // failed parse.
                            response.close();
                        }
                    });
        }
    }

}
