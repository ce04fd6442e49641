/*
 * Feeds a RecyclerView from a flat list of ModelInterventionLeg entries, where each entry's view
 * type chooses between a session header row and an intervention row. Header rows show a formatted
 * date with the session and legislature. Intervention rows show a title, a description, a
 * date-and-time line and a preview image whose URL is built from the entry's start time in
 * seconds. The StickyHeaderInterface methods let a caller find the header above any position and
 * bind the same header text into a separate view inflated from the same header layout. Taps on
 * intervention rows go to the SenatorsLegCallback given to the constructor.
 */
package com.example.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.api.Settings;
import com.example.interfaces.StickyHeaderInterface;
import com.example.models.ModelInterventionLeg;
import com.example.senator_app.R;
import com.example.views.DateUtils;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class RetroAdapterSenatorsLeg extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements StickyHeaderInterface {

    private ArrayList<ModelInterventionLeg> dataModelArrayList;
    private WeakReference<Context> weakReference;
    private LayoutInflater inflater;
    private int mHeaderHeight;
    private int mSenatorID;
    /**
     * May be null; the row click checks for null before calling it.
     */
    private SenatorsLegCallback mCallback;

    /**
     * The list is stored by reference, not copied, so the caller's later changes to it are what
     * getItemCount and binding see.
     */
    public RetroAdapterSenatorsLeg(Context context, ArrayList<ModelInterventionLeg> dataModelArrayList, SenatorsLegCallback callback) {
        weakReference = new WeakReference<>(context);
        inflater = LayoutInflater.from(context);
        this.dataModelArrayList = dataModelArrayList;
        mCallback = callback;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Any view type other than ROW gets the header layout. isHeader, however, treats only
        // HEADER as a header.
        if (viewType != ModelInterventionLeg.ROW) {
            view = inflater.inflate(R.layout.retro_lv_senators_leg_header, parent, false);
            MyHeaderViewHolder holder = new MyHeaderViewHolder(view);
            mHeaderHeight = view.getHeight();
            return holder;
        } else {
            view = inflater.inflate(R.layout.retro_lv_senators_leg, parent, false);
            MyViewHolder holder = new MyViewHolder(view);
            return holder;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Positions past the end of the list bind nothing and leave the holder's previous content
        // in place.
        if (dataModelArrayList.size() > position) {
            if (holder instanceof MyHeaderViewHolder) {
                MyHeaderViewHolder headerHolder = (MyHeaderViewHolder) holder;
                // getEpoch_start is a seconds string; appending "000" gives the millisecond value
                // as text, e.g. "1700000005" becomes "1700000005000".
                String headerDate = DateUtils.getInstance().dateFormatterEEDDMMMM_ESP(DateUtils.epochToDate(dataModelArrayList.get(position).getEpoch_start() + "000"));
                // Built the same way as in bindHeaderData, so a header row and the sticky header
                // read alike.
                String header = headerDate + ", Sesión " + dataModelArrayList.get(position).getSesion() + " / " + dataModelArrayList.get(position).getLegislature();
                headerHolder.header.setText(header);

            } else {
                MyViewHolder viewHolder = (MyViewHolder) holder;
                viewHolder.title.setVisibility(View.VISIBLE);
                viewHolder.email.setVisibility(View.VISIBLE);
                viewHolder.ivSenators.setVisibility(View.VISIBLE);
                viewHolder.date.setVisibility(View.VISIBLE);

                final String epoch_start = dataModelArrayList.get(position).getEpoch_start();

                // A start that is not a number or exceeds int range throws NumberFormatException
                // here, which nothing in this method catches.
                int epoch_start_int = Integer.parseInt(epoch_start);
                // Each value rounds the start down to a multiple of a day, an hour or ten seconds:
                // 1700000005 gives 1699920000, 1699999200 and 1700000000.
                int dayEpoch = epoch_start_int - epoch_start_int % (24 * 3600);
                int hourEpoch = epoch_start_int - epoch_start_int % (3600);
                int tenSecondsEpoch = epoch_start_int - epoch_start_int % (10);

                // With that example the image path after RECORDINGS_URL ends in
                // hls/sesiones-lq/1699920000/1699999200/sesiones-lq_1700000000.jpg.
                String url = Settings.RECORDINGS_URL + "hls/sesiones-lq/" + dayEpoch + "/" + hourEpoch + "/sesiones-lq_" + tenSecondsEpoch + ".jpg";
                Picasso.get().load(url).into(viewHolder.ivSenators);
                String dateText = DateUtils.getInstance().dateFormatterDDMMMM_ESP(DateUtils.epochToDate(epoch_start + "000")) + " a las " + DateUtils.getInstance().dateToHHMM(DateUtils.epochToDate(epoch_start + "000"));

                viewHolder.title.setText(dataModelArrayList.get(position).getTitle());
                viewHolder.email.setText(dataModelArrayList.get(position).getDescription());
                viewHolder.date.setText(dateText);

                // The listener is replaced on each bind and reports the raw start string and the
                // title of the entry at the position bound here.
                viewHolder.item.setOnClickListener(v -> {
                    if (mCallback != null) {
                        mCallback.onInterventionClick(epoch_start,dataModelArrayList.get(position).getTitle());
                    }
                });
            }
        }
    }

    @Override
    public final int getItemViewType(int position) {
        return dataModelArrayList.get(position).getViewType();
    }

    @Override
    public int getItemCount() {
        return dataModelArrayList.size();
    }

    @Override
    public int getHeaderPositionForItem(int itemPosition) {
        // Walks backward from itemPosition to the nearest header at or above it. If none is found,
        // 0 is returned even when position 0 is not a header; e.g. with types HEADER, ROW, ROW,
        // HEADER, ROW, position 2 gives 0 and position 4 gives 3.
        int headerPosition = 0;
        do {
            if (this.isHeader(itemPosition)) {
                headerPosition = itemPosition;
                break;
            }
            itemPosition -= 1;
        } while (itemPosition >= 0);
        return headerPosition;
    }

    @Override
    public void bindHeaderData(View header, int headerPosition) {
        // The given header view is wrapped in a throwaway holder only to reach its header
        // TextView; positions past the end leave it unchanged.
        if (dataModelArrayList.size() > headerPosition) {
            MyHeaderViewHolder holder = new MyHeaderViewHolder(header);
            String headerDate = DateUtils.getInstance().dateFormatterEEDDMMMM_ESP(DateUtils.epochToDate(dataModelArrayList.get(headerPosition).getEpoch_start() + "000"));
            String titleHeader = headerDate + ", Sesión " + dataModelArrayList.get(headerPosition).getSesion() + " / " + dataModelArrayList.get(headerPosition).getLegislature();
            holder.header.setText(titleHeader);
        }
    }

    @Override
    public boolean isHeader(int itemPosition) {
        // Positions at or past the end give false instead of throwing.
        return dataModelArrayList.size() > itemPosition && dataModelArrayList.get(itemPosition).getViewType() == ModelInterventionLeg.HEADER;
    }

    @Override
    public int getHeaderLayout(int headerPosition) {
        return R.layout.retro_lv_senators_leg_header;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView email;
        TextView circ;
        TextView date;

        View item;
        ImageView ivSenators;

        public MyViewHolder(View itemView) {
            super(itemView);
            item = itemView.findViewById(R.id.lvSenators);

            title = itemView.findViewById(R.id.name);
            email = itemView.findViewById(R.id.email);
            date = itemView.findViewById(R.id.date);
            circ = itemView.findViewById(R.id.circ);
            ivSenators = itemView.findViewById(R.id.ivSenator);
        }

    }

    class MyHeaderViewHolder extends RecyclerView.ViewHolder {
        TextView header;
        View item;

        public MyHeaderViewHolder(View itemView) {
            super(itemView);
            item = itemView.findViewById(R.id.lvSenators);
            header = itemView.findViewById(R.id.header_sesion);
        }

    }

    /**
     * Receives the tapped entry's start as the raw seconds string, together with its title.
     */
    public interface SenatorsLegCallback {
        void onInterventionClick(String epoch_start, String title);
    }
}
