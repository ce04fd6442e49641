/*
 * Shows mixed search results in one row layout that holds three sections. Each item's id type
 * string picks one section: "0" is a news result, "1" a senator, and "2" a moment in a recorded
 * session. The matching branch shows its section, hides the other two, fills it in and sets a
 * click action. News and senator rows open MainActivityWVSearch with the detail URL. Session rows
 * build a thumbnail address from the epoch seconds and open FullscreenSenatorPlayerActivity at
 * that time. A type outside these three runs no branch, so the recycled holder keeps whatever its
 * previous bind set.
 */
package com.example.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.example.api.Settings;
import com.example.models.ModelListViewSearch;
import com.example.senator_app.FullscreenSenatorPlayerActivity;
import com.example.senator_app.MainActivityWVSearch;
import com.example.senator_app.R;
import com.example.views.DateUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;

public class RetroAdapterSearch extends RecyclerView.Adapter<RetroAdapterSearch.MyViewHolder> {

    private ArrayList<ModelListViewSearch> dataModelArrayList;
    private LayoutInflater inflater;


    public RetroAdapterSearch(Context ctx, ArrayList<ModelListViewSearch> dataModelArrayList){

        inflater = LayoutInflater.from(ctx);
        this.dataModelArrayList = dataModelArrayList;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = inflater.inflate(R.layout.retro_rv_search, parent, false);
        MyViewHolder holder = new MyViewHolder(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {


        // Type "0" is news. The comparison ignores case, although these values are digits.
        if (dataModelArrayList.get(position).getId_type().equalsIgnoreCase("0")){
            holder.llSenator.setVisibility(View.GONE);
            holder.lyNewsSearch.setVisibility(View.VISIBLE);
            holder.llEpoch.setVisibility(View.GONE);

            // An empty image URL shows the bundled logo_xl drawable.
            if(dataModelArrayList.get(position).getImage_url().isEmpty()){
                holder.ivnews.setImageResource(R.drawable.logo_xl);
            } else {
                Picasso.get().load(dataModelArrayList.get(position).getImage_url()).into(holder.ivnews);
            }

            holder.title.setText(dataModelArrayList.get(position).getTitle());
            holder.description.setText(dataModelArrayList.get(position).getDescription());

            // The click starts MainActivityWVSearch from the row's own context, passing only the
            // detail URL.
            holder.card_view_search.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent  myWebView = new Intent(holder.itemView.getContext(), MainActivityWVSearch.class);
                    myWebView.putExtra("url", dataModelArrayList.get(position).getDetail_url());
                    holder.itemView.getContext().startActivity(myWebView);
                }
            });

        }

        // Type "1" is a senator. The item's title goes into the name field and its description
        // into the email field.
        if (dataModelArrayList.get(position).getId_type().equalsIgnoreCase("1")){

            holder.llSenator.setVisibility(View.VISIBLE);
            holder.lyNewsSearch.setVisibility(View.GONE);
            holder.llEpoch.setVisibility(View.GONE);

            holder.name.setText(dataModelArrayList.get(position).getTitle());
            holder.email.setText(dataModelArrayList.get(position).getDescription());
            // This uses the same empty-URL fallback as the news branch, here for the senator
            // image.
            if(dataModelArrayList.get(position).getImage_url().isEmpty()){
                holder.ivSenator.setImageResource(R.drawable.logo_xl);
            } else {
                Picasso.get().load(dataModelArrayList.get(position).getImage_url()).into(holder.ivSenator);
            }

            holder.llSenator.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent  myWebView = new Intent(holder.itemView.getContext(), MainActivityWVSearch.class);
                    myWebView.putExtra("url", dataModelArrayList.get(position).getDetail_url());
                    holder.itemView.getContext().startActivity(myWebView);
                }
            });

        }

        // Type "2" is a recorded-session moment. epoch_stream holds a time in seconds, written as
        // a string.
        if (dataModelArrayList.get(position).getId_type().equalsIgnoreCase("2")){
            holder.llSenator.setVisibility(View.GONE);
            holder.lyNewsSearch.setVisibility(View.GONE);
            holder.llEpoch.setVisibility(View.VISIBLE);

            holder.titleEpoch.setText(dataModelArrayList.get(position).getTitle());

            String epoch = dataModelArrayList.get(position).getEpoch_stream();
            // Seconds are multiplied by 1000 to get the milliseconds that epochToDate takes, then
            // formatted as a date line placed above the description.
            Date date = DateUtils.epochToDate(Long.parseLong(epoch) * 1000 );
            String epProcessed = DateUtils.getInstance().dateToYYYYMMDDHHMMSSSeparated_ESP(date);

            holder.descriptionEpoch.setText(epProcessed+"\n"+dataModelArrayList.get(position).getDescription());

            // Thumbnail path: day bucket / hour bucket / 10-second frame
            int dayEpoch = Integer.parseInt(epoch) - Integer.parseInt(epoch) % 86400;
            // These parses use Integer.parseInt, while the date above uses Long.parseLong, so here
            // the seconds must fit in an int, whose maximum is 2147483647.
            int hourEpoch = Integer.parseInt(epoch) - Integer.parseInt(epoch) % 3600;
            int tenSecondsEpoch = Integer.parseInt(epoch) - Integer.parseInt(epoch) % 10;

            // Example: epoch 1600000123 gives dayEpoch 1599955200, hourEpoch 1599998400 and
            // 1600000120, so the thumbnail is the frame at the start of that 10-second step.
            String imgUrl = Settings.RECORDINGS_URL + "hls/sesiones-lq/"+dayEpoch+"/"+hourEpoch+"/sesiones-lq_"+tenSecondsEpoch+".jpg";

            // No placeholder is set for the thumbnail; Picasso loads straight from the built
            // address.
            Picasso.get().load(imgUrl).into(holder.ivepoch);

            // Each tap parses epoch again from the value captured at bind time.
            holder.llEpoch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent playerIntent = new Intent(view.getContext(), FullscreenSenatorPlayerActivity.class);
                    // The same recordings base URL is passed for both streaming and sharing.
                    playerIntent.putExtra("streamBaseUrl",Settings.RECORDINGS_URL);
                    playerIntent.putExtra("shareBaseUrl",Settings.RECORDINGS_URL);
                    // The player gets the original time in milliseconds, not the rounded frame time
                    // used for the thumbnail.
                    playerIntent.putExtra("streamTime",Long.parseLong(epoch) * 1000);
                    // The channel name matches the "sesiones-lq" segments used in the thumbnail
                    // path.
                    playerIntent.putExtra("streamChannel","sesiones-lq");
                    playerIntent.putExtra("streamName",dataModelArrayList.get(position).getTitle());
                    view.getContext().startActivity(playerIntent);
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        return dataModelArrayList.size();
    }

    /**
     * Every section's views are looked up once per holder, whichever type it will show; each bind
     * only switches which section is visible.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        TextView name;
        TextView email;
        TextView description;
        ImageView ivnews;
        ImageView ivSenator;
        TextView titleEpoch;
        TextView descriptionEpoch;
        ImageView ivepoch;
        LinearLayout llSenator;
        RelativeLayout lyNewsSearch;
        CardView card_view_search;
        RelativeLayout llEpoch;

        public MyViewHolder(View itemView) {
            super(itemView);

            this.title = itemView.findViewById(R.id.textTitleNew);
            this.name = itemView.findViewById(R.id.name);
            this.email = itemView.findViewById(R.id.email);
            this.description = itemView.findViewById(R.id.descriptionNews);
            this.ivnews = itemView.findViewById(R.id.ivnews);
            this.ivSenator = itemView.findViewById(R.id.ivSenator);
            this.titleEpoch = itemView.findViewById(R.id.txtTitleEpoch);
            this.descriptionEpoch = itemView.findViewById(R.id.txtDetailEpoch);
            this.ivepoch = itemView.findViewById(R.id.ivepoch);
            this.llSenator = itemView.findViewById(R.id.llSenator);
            this.lyNewsSearch = itemView.findViewById(R.id.lyNewsSearch);
            this.card_view_search = itemView.findViewById(R.id.card_view_search);
            this.llEpoch = itemView.findViewById(R.id.llEpoch);

        }
    }
}
