package com.example.senator_app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.example.Senator;
import com.example.views.SenatorPlayerView;

/**
 * Plays a stream full screen from the extras streamBaseUrl, shareBaseUrl, streamName,
 * streamChannel and streamTime (ms); without a time it plays live.
 */
public class FullscreenSenatorPlayerActivity extends AppCompatActivity {
    private SenatorPlayerView player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        player = new SenatorPlayerView(this);
        setContentView(player);

        Intent intent = getIntent();
        String streamBaseUrl = intent.getStringExtra("streamBaseUrl");
        String streamName = intent.getStringExtra("streamName");
        player.setStreamName(streamName);
        player.setStreamChannel(intent.getStringExtra("streamChannel"));
        // A stream opened by its URL alone has no name to look up.
        player.setHasTimeline(streamName == null || Senator.db.channelHasTimeline(streamName));
        player.fullScreenMode();
        player.setExitFullScreenListener(this::finish);
        listen(this, player, streamName, streamBaseUrl, intent.getStringExtra("shareBaseUrl"),
                intent.getStringExtra("streamChannel"));

        if (intent.hasExtra("streamTime")) {
            player.reproduce(streamBaseUrl, intent.getLongExtra("streamTime", 0) / 1000);
        } else {
            player.reproduce(streamBaseUrl);
        }
    }

    /**
     * Shares the share URL with the player's "#seconds" and saves bookmarks to the watch-later list.
     */
    static void listen(Activity activity, SenatorPlayerView player, String name, String stream, String share, String channel) {
        player.setShareFullScreenListener(hashTag -> {
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("text/plain");
            send.putExtra(Intent.EXTRA_TEXT, share + hashTag);
            activity.startActivity(Intent.createChooser(send, name));
        });
        player.setBookmarkListener(time -> Senator.executorDb.execute(
                () -> Senator.db.insertWatchLaterRow(name, name, stream, share, channel, time)));
    }

    @Override
    protected void onDestroy() {
        player.release();
        super.onDestroy();
    }
}
