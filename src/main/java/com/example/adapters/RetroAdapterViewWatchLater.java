/*
 * Shows saved watch-later entries, each with a name, a title, a formatted time and a preview image
 * whose URL is built from the entry's stream address, channel and start time. Delete and play taps
 * are passed out through the two listener interfaces given to the constructor. Removing or playing
 * an entry is left to the caller, and this adapter does not change its list.
 */
package com.example.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.models.ModelListViewWatchLater;
import com.example.senator_app.R;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class RetroAdapterViewWatchLater extends RecyclerView.Adapter<RetroAdapterViewWatchLater.MyViewHolder> {
    private final String TAG = "AdapViewLater";
    /**
     * Filled with the stream address, channel, day start, hour start, channel and ten-second
     * start; the numbers are in seconds.
     */
    private final String previewUriTemplate = "%shls/%s/%d/%d/%s_%d.jpg";
    private ArrayList<ModelListViewWatchLater> dataModelArrayList;
    private LayoutInflater inflater;
    /**
     * Either listener may be null, in which case the matching button does nothing.
     */
    private OnItemDeletedRequiredListener onItemDeletedRequiredListener;
    private OnItemPlayListener onItemPlayListener;

    public RetroAdapterViewWatchLater(Context context, ArrayList<ModelListViewWatchLater> dataModelArrayList, OnItemDeletedRequiredListener onItemDeletedRequiredListener, OnItemPlayListener onItemPlayListener) {
        inflater = LayoutInflater.from(context);
        this.dataModelArrayList = dataModelArrayList;
        this.onItemDeletedRequiredListener = onItemDeletedRequiredListener;
        this.onItemPlayListener = onItemPlayListener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.retro_lv_watch_later, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        ModelListViewWatchLater playlistItem = dataModelArrayList.get(position);
        // getTime is in seconds, and multiplying by 1000L keeps the product a long. E.g.
        // 1700000005 becomes 1700000005000, which rounds to day 1699920000, hour 1699999200 and
        // ten seconds 1700000000 in the URL.
        long unixMills = playlistItem.getTime() * 1000L;

        String previewUri = String.format(previewUriTemplate,
                playlistItem.getStreamUri(),
                playlistItem.getChannel(),
                (unixMills - (unixMills % 86400000)) / 1000, //day
                (unixMills - (unixMills % 3600000)) / 1000, //hour
                playlistItem.getChannel(),
                (unixMills - (unixMills % 10000)) / 1000 //ten seconds
        );
        Log.d(TAG, previewUri);
        Picasso.get()
                .load(previewUri).into(holder.streamImage);

        holder.name.setText(playlistItem.getName());
        holder.streamTitle.setText(playlistItem.getTitle());

        // Formats in the device's default time zone, so the shown time follows the device setting.
        SimpleDateFormat timeFormater = new SimpleDateFormat("dd-MM-yyyy HH:mm");

        String time = timeFormater.format(new Date(unixMills));
        holder.time.setText(time);

        holder.delete.setOnClickListener(v -> {
            if (onItemDeletedRequiredListener != null) {
                // The numeric id is sent as its decimal string.
                onItemDeletedRequiredListener.click(Long.toString(playlistItem.getId()));
            }
        });

        holder.play.setOnClickListener(p -> {
            if (onItemPlayListener != null) {
                // The time passed on is in milliseconds, not the seconds stored in the entry.
                onItemPlayListener.click(playlistItem.getName(), playlistItem.getStreamUri(), playlistItem.getShareUri(), playlistItem.getChannel(), unixMills);
            }
        });

    }

    @Override
    public int getItemCount() {
        return dataModelArrayList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView time;
        TextView name;
        TextView streamTitle;
        View delete;
        View play;
        ImageView streamImage;

        public MyViewHolder(View itemView) {
            super(itemView);
            time = itemView.findViewById(R.id.streamTime);
            name = itemView.findViewById(R.id.streamName);
            streamTitle = itemView.findViewById(R.id.streamTitle);
            delete = itemView.findViewById(R.id.ic_delete);
            play = itemView.findViewById(R.id.view_later_play);
            streamImage = itemView.findViewById(R.id.view_later_image);
        }
    }

    /**
     * Callback used to request deletion of an item; sends the ID of the item.
     */
    public interface OnItemDeletedRequiredListener {
        void click(String itemID);
    }

    /**
     * Callback used when an item should be played; sends the params for playback.
     */
    public interface OnItemPlayListener {
        void click(String streamName, String streamUri, String shareUri, String channelId, long time);
    }
}
