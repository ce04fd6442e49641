// Stand-in for ExoPlayer's cast extension, which no registry serves at any version. With no cast
// device (see the CastContext stand-in) no session becomes available and nothing can be loaded.
package com.google.android.exoplayer2.ext.cast;

import com.google.android.exoplayer2.Player;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.api.PendingResult;

import java.util.ArrayList;
import java.util.List;

public class CastPlayer {
    private final List<Player.EventListener> listeners = new ArrayList<>();
    private SessionAvailabilityListener sessionAvailabilityListener;

    public interface SessionAvailabilityListener {
        void onCastSessionAvailable();

        void onCastSessionUnavailable();
    }

    public CastPlayer(CastContext castContext) {
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    public void setSessionAvailabilityListener(SessionAvailabilityListener listener) {
        sessionAvailabilityListener = listener;
    }

    /**
     * Without a cast session there is no remote client to load into, so nothing is returned.
     */
    public PendingResult<RemoteMediaClient.MediaChannelResult> loadItems(MediaQueueItem[] items, int startIndex,
                                                                        long positionMs, int repeatMode) {
        return null;
    }

    public void stop(boolean reset) {
    }

    public void release() {
        listeners.clear();
        sessionAvailabilityListener = null;
    }
}
