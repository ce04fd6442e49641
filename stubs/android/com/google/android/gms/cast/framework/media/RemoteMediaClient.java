// Stand-in for the Cast framework's RemoteMediaClient: only the result type the player view names.
package com.google.android.gms.cast.framework.media;

import com.google.android.gms.common.api.Result;

public class RemoteMediaClient {
    public interface MediaChannelResult extends Result {
    }
}
