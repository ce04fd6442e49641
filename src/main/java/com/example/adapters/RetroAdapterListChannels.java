/*
 * Shows a list of channels and keeps track of one selected channel by its position. When the list
 * has items, the constructor reports the first channel to the listener straight away. Tapping a
 * row's channel box does three things: it stores that row's position in the shared selectedIndex,
 * passes the row's channel to the listener, and redraws every row. On each bind, a row's position
 * is compared with selectedIndex to choose the highlighted or the plain look.
 */
package com.example.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.example.models.ModelChannels;
import com.example.senator_app.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class RetroAdapterListChannels extends RecyclerView.Adapter<RetroAdapterListChannels.MyViewHolder> {

    private ArrayList<ModelChannels> dataModelArrayList;
    private LayoutInflater inflater;
    private ChannelsSelectedListener channelsSelectedListener;
    /**
     * Position of the highlighted row. All holders read and write this one value. It starts at 0
     * to match the first channel, which the constructor reports.
     */
    private int selectedIndex = 0;

    public RetroAdapterListChannels(final Context ctx, final ArrayList<ModelChannels> dataModelArrayList, final ChannelsSelectedListener channelsSelectedListener){
        this.inflater = LayoutInflater.from(ctx);
        this.dataModelArrayList = dataModelArrayList;
        this.channelsSelectedListener = channelsSelectedListener;
        // The first channel starts out selected
        if (this.dataModelArrayList.size() > 0) {
            this.channelsSelectedListener.selected(this.dataModelArrayList.get(0));
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view;
        // The layout depends on the total list size, not on viewType. With exactly two channels
        // every row uses the reduced layout, and with one or three channels every row uses the
        // full layout.
        if (dataModelArrayList.size() == 2) {
             view = inflater.inflate(R.layout.channel_item_reduced, parent, false);
        }
        else {
            view = inflater.inflate(R.layout.channel_item_full, parent, false);
        }
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final ModelChannels channels = dataModelArrayList.get(position);
        
        // The foreground layer is reset on every bind because holders are reused across positions.
        holder.ivForegroundLayer.setImageResource(R.drawable.ic_channel_layer_background_02);
        
        // An empty image URL shows the bundled placeholder; any other value is loaded by Picasso
        // into the same view.
        if(dataModelArrayList.get(position).getImage_url().isEmpty()){
            holder.iv.setImageResource(R.drawable.channel_1);
        } else {
            Picasso.get().load(dataModelArrayList.get(position).getImage_url()).into(holder.iv);
        }
        
        // Index and channel are stored on the holder because its click listener is created once,
        // in the constructor, and must act on whatever row the holder shows at the moment of the
        // tap.
        holder.index = position;
        // These lines set the plain look first; the selected() or unselected() call below then
        // decides the final state.
        holder.redFlag.setVisibility(View.GONE); 
        holder.seeMore.setVisibility(View.VISIBLE);  
        holder.watch.setVisibility(View.VISIBLE);
        holder.name.setText(dataModelArrayList.get(position).getName());
        
        holder.channels = channels;
        if (holder.index == selectedIndex)
            holder.selected();
        else
            holder.unselected();
    }

    @Override
    public int getItemCount() {
        return dataModelArrayList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        ImageView iv;
        int index;
        ImageView ivForegroundLayer;
        View redFlag;
        View watch;
        View channelBox;
        View seeMore;
        ModelChannels channels;

        CardView cardView;

        /**
         * The red flag is shown, while seeMore and watch become INVISIBLE, so they keep their
         * space in the layout; unselected() hides the flag with GONE instead.
         */
        private void selected() {
            redFlag.setVisibility(View.VISIBLE);
             seeMore.setVisibility(View.INVISIBLE);
             watch.setVisibility(View.INVISIBLE);
        }


        private void unselected() {
            redFlag.setVisibility(View.GONE);
            seeMore.setVisibility(View.VISIBLE);
            watch.setVisibility(View.VISIBLE);
        }

        public MyViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.cardChannel);
            this.name = itemView.findViewById(R.id.channel_name);
            this.iv = itemView.findViewById(R.id.iv);
            this.redFlag = itemView.findViewById(R.id.red_flag);
            this.watch = itemView.findViewById(R.id.watch);
            this.ivForegroundLayer = itemView.findViewById(R.id.channel_01_background);
            this.channelBox = itemView.findViewById(R.id.channelBox);
            this.seeMore = itemView.findViewById(R.id.seeMore);

            // The listener reads index and channels when the tap happens, not when the holder is
            // built. notifyDataSetChanged, which moves the highlight on screen, runs only when a
            // listener is set.
            channelBox.setOnClickListener(view -> {
                selectedIndex = index;
                if (channelsSelectedListener != null) {
                    channelsSelectedListener.selected(channels);
                    notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * The listener gets the chosen channel in two cases: once at construction for position 0, and
     * again on every tap.
     */
    public interface ChannelsSelectedListener {
        void selected(final ModelChannels channels);
    }
}
