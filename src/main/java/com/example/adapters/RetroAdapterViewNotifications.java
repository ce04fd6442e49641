/*
 * Binds a list of ModelListViewNotifications to rows that show a title, a relative time and a
 * preview image. When a notification's action carries an epoch value, the image URL is built from
 * the channel looked up by the id in that value and from its seconds timestamp. Otherwise, or on
 * any failure while building it, the app logo is shown. Tapping a row opens the action's epoch
 * value, or its URL when there is no epoch, through Senator.launchResourceView with the Activity
 * passed to the constructor.
 */
package com.example.adapters;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.Senator;
import com.example.common.CircleTransform;
import com.example.db.Channel;
import com.example.models.ModelListViewNotifications;
import com.example.senator_app.R;
import com.example.views.DateUtils;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class RetroAdapterViewNotifications extends RecyclerView.Adapter<RetroAdapterViewNotifications.MyViewHolder> {
    private final String TAG = "AdapNot";
    /**
     * Filled in order with stream, channel, day start, hour start, channel and ten-second start;
     * the three numbers are in seconds.
     */
    private final String previewUriTemplate = "%shls/%s/%d/%d/%s_%d.jpg";
    /**
     * Held weakly so the adapter does not keep the Activity alive; clicks do nothing once it is
     * gone.
     */
    private WeakReference<Activity> contextWeakReference;
    private ArrayList<ModelListViewNotifications> dataModelArrayList;
    private LayoutInflater inflater;

    public RetroAdapterViewNotifications(Activity context, ArrayList<ModelListViewNotifications> dataModelArrayList) {
        inflater = LayoutInflater.from(context);
        this.dataModelArrayList = dataModelArrayList;
        contextWeakReference = new WeakReference<>(context);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.retro_lv_notifications, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        ModelListViewNotifications notification = dataModelArrayList.get(position);
        ModelListViewNotifications.Action actions = notification.getActions();
        if (actions == null || actions.getEpoch() == null) {
            // A load still pending from the row's previous notification must not replace the logo.
            Picasso.get().cancelRequest(holder.notificationImage);
            holder.notificationImage.setImageResource(R.drawable.logo);
        } else {
            String uriString = actions.getEpoch();
            // Segment 1 is the channel id and segment 2 the start in seconds; e.g. segments [a, 3,
            // 1700000005] give channel 3 at 1700000005.
            String[] info = uriString.split("/");
            try {
                int channelId = Integer.parseInt(info[1]);
                long unixSeconds = Long.parseLong(info[2]);
                Channel channel = Senator.db.getChannelRowById(channelId);
                // Rounding in milliseconds and then dividing by 1000 yields seconds: 1700000005000
                // ms gives day 1699920000, hour 1699999200 and ten seconds 1700000000.
                long unixMills = unixSeconds * 1000;
                String previewUrl = String.format(previewUriTemplate,
                        channel.getStream(),
                        channel.getChannel(),
                        (unixMills - (unixMills % 86400000)) / 1000, //day
                        (unixMills - (unixMills % 3600000)) / 1000, //hour
                        channel.getChannel(),
                        (unixMills - (unixMills % 10000)) / 1000 //ten seconds
                );
                Log.i(TAG, previewUrl);
                Picasso.get()
                        .load(previewUrl)
                        .transform(new CircleTransform())
                        .into(holder.notificationImage);
            } catch (Exception exception) {
                // Missing segments, non-numeric parts or a failing channel lookup all end here and
                // fall back to the logo, as for a notification without an epoch.
                Log.e(TAG, exception.getMessage(), exception);
                Picasso.get().cancelRequest(holder.notificationImage);
                holder.notificationImage.setImageResource(R.drawable.logo);
            }
        }

        // The listener is reset on each bind and captures this notification's actions, so a row
        // whose actions are null does nothing when tapped.
        holder.itemView.setOnClickListener((v) -> {
            if (contextWeakReference.get() != null && actions != null)
                Senator.launchResourceView(contextWeakReference.get(), (actions.getEpoch() != null? actions.getEpoch(): actions.getUrl()));

        });
        holder.title.setText(notification.getTitle());
        //2002-12-31 05:15:23
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // created_date is parsed in the device's default time zone, and the millisecond result is
        // divided by 1000 for DateUtils. A parse failure is only logged, and the date view keeps
        // whatever text it had.
        try {
            Date date = dateFormat.parse(notification.getCreated_date());
            long epoch = date.getTime();
            String timeString = DateUtils.datetoRelativeDate(Long.toString(epoch / 1000));

            holder.date.setText(timeString);
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage(), ex);
        }
    }

    @Override
    public int getItemCount() {
        return dataModelArrayList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        TextView date;
        View item;
        ImageView notificationImage;

        public MyViewHolder(View itemView) {
            super(itemView);
            date = itemView.findViewById(R.id.date);
            title = itemView.findViewById(R.id.title);
            item = itemView.findViewById(R.id.item_main_container);
            notificationImage = itemView.findViewById(R.id.ic_notification);
        }
    }

}
