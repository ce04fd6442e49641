/*
 * Lists senators with a photo, a name, an email and, for a fixed set of PARLID values, a
 * constituency label. Tapping the row opens MainActivityWVSenators with the senator's name, id and
 * profile link. Tapping the "more" icon opens a popup menu. showPopup stores the senator's id and
 * name in adapter fields before showing that menu. onMenuItemClick later reads those fields and
 * passes them to SenatorsCallback, so the menu always acts on the senator whose popup was opened
 * last.
 */
package com.example.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.models.ModelListViewSenators;
import com.example.senator_app.MainActivityWVSenators;
import com.example.senator_app.R;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class RetroAdapterSenators extends RecyclerView.Adapter<RetroAdapterSenators.MyViewHolder> implements PopupMenu.OnMenuItemClickListener{

    private ArrayList<ModelListViewSenators> dataModelArrayList;
    private LayoutInflater inflater;
    /**
     * The row click checks that this reference is still set before starting an activity.
     */
    private WeakReference<Context> weakReference;
    private SenatorsCallback mCallback;
    /**
     * mSenatorID and mName are written by showPopup and read by onMenuItemClick. All rows share
     * one pair, because the adapter itself is the menu listener.
     */
    private int mSenatorID;
    private String mName;

    public RetroAdapterSenators(final Context ctx, final ArrayList<ModelListViewSenators> dataModelArrayList, final SenatorsCallback callback){

        weakReference = new WeakReference<>(ctx);
        inflater = LayoutInflater.from(ctx);
        this.dataModelArrayList = dataModelArrayList;
        this.mCallback = callback;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = inflater.inflate(R.layout.retro_lv_senators, parent, false);
        MyViewHolder holder = new MyViewHolder(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // The constituency number is read for every row but shown only when PARLID is in the list
        // below.
        int circ = dataModelArrayList.get(position).getNUMCIRCUNSCRIPCION();
        int parl = dataModelArrayList.get(position).getPARLID();
        // The constituency label is shown only for these senators
        if (parl != 1210 && parl != 1212 && parl != 1110 && parl != 1214 && parl != 1118 && parl != 985 && parl != 905 &&
                parl != 1066 && parl != 1218 && parl != 1114 && parl != 1121 && parl != 1115 && parl != 1117 && parl != 1224 && parl != 907){
            holder.circ.setVisibility(View.GONE);
        }else {
            holder.circ.setVisibility(View.VISIBLE);
            // For example, circ 7 gives the label "CIRSCUNSCRIPCIÓN N° 7".
            holder.circ.setText("CIRSCUNSCRIPCI\u00d3N N\u00b0 "+circ);
        }
        // The photo is fetched from a fixed image endpoint, with PARLID passed as the fid
        // parameter; no placeholder is set.
        Picasso.get().load("https://www.senado.cl/appsenado/index.php?mo=comisiones&ac=getImage&fid="+dataModelArrayList.get(position).getPARLID()).into(holder.ivSenators);

        holder.name.setText(dataModelArrayList.get(position).getNOMBRE());
        holder.email.setText(dataModelArrayList.get(position).getEMAIL());

        // The profile activity gets the name, the numeric id and the LINK_FICHA URL as extras
        // "name", "id" and "url".
        holder.item.setOnClickListener(view -> {
            final Context cxt = weakReference.get();
            if (cxt != null) {
                Intent intent = new Intent(cxt, MainActivityWVSenators.class);
                intent.putExtra("name", dataModelArrayList.get(position).getNOMBRE());
                intent.putExtra("id", dataModelArrayList.get(position).getPARLID());
                intent.putExtra("url", dataModelArrayList.get(position).getLINK_FICHA());

                cxt.startActivity(intent);
            }
        });

        holder.senatormore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The id and name are read at tap time from the position captured at bind time.
                showPopup(view, dataModelArrayList.get(position).getPARLID(), dataModelArrayList.get(position).getNOMBRE());
            }
        });
    }

    /**
     * The popup is anchored to the tapped icon. The id and name are stored before the menu shows,
     * because onMenuItemClick receives only the MenuItem.
     */
    public void showPopup(final View view, int id, final String name) {
        final PopupMenu popup = new PopupMenu(view.getContext(), view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.bottom_menu_senators, popup.getMenu());
        this.mSenatorID = id;
        this.mName = name;
        popup.setOnMenuItemClickListener(this);
        popup.show();
    }

    @Override
    public int getItemCount() {
        return dataModelArrayList.size();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Cancel consumes the event with no action, which lets the menu close. "Legislaturas"
        // forwards the stored senator when a callback exists. Any other id returns false, so the
        // event is not consumed.
        switch (item.getItemId()) {
            case R.id.app_bar_cancel:

                break;
            case R.id.app_bar_legislaturas:
                if (mCallback != null) {
                    mCallback.onLegislaturaClick(mSenatorID, mName);
                }
                break;
            default:
                return false;
        }
        return true;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView name;
        TextView email;
        TextView circ;
        ImageView ivSenators;
        ImageView senatormore;
        View item;
        public MyViewHolder(View itemView) {
            super(itemView);

            this.item = itemView.findViewById(R.id.lvSenators);
            this.name = itemView.findViewById(R.id.name);
            this.email = itemView.findViewById(R.id.email);
            this.circ = itemView.findViewById(R.id.circ);
            this.ivSenators = itemView.findViewById(R.id.ivSenator);
            this.senatormore = itemView.findViewById(R.id.sentors_more);
        }
    }
    /**
     * This is called with the PARLID and name of the senator whose popup menu chose
     * "legislaturas".
     */
    public interface SenatorsCallback {
        void onLegislaturaClick(int senatorId, String name);
    }
}
