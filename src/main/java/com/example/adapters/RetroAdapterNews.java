/*
 * Lists news items with an image and a title. Tapping either the whole row or its seeMore view
 * opens MainActivityWVNews and passes the item's detail URL and title. The Context is held through
 * a WeakReference and is used both to inflate rows and to start that activity.
 */
package com.example.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.models.ModelListViewNews;
import com.example.senator_app.MainActivityWVNews;
import com.example.senator_app.R;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class RetroAdapterNews extends RecyclerView.Adapter<RetroAdapterNews.MyViewHolder> {
    /**
     * A weak hold lets the Context be collected; get() returns null once it has been.
     */
    private WeakReference<Context> weakReference;
    private ArrayList<ModelListViewNews> dataModelArrayList;
    private LayoutInflater inflater;

    public RetroAdapterNews(Context ctx, ArrayList<ModelListViewNews> dataModelArrayList){
        weakReference = new WeakReference<>(ctx);
        inflater = LayoutInflater.from(ctx);
        this.dataModelArrayList = dataModelArrayList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.retro_lv_news, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        // An empty image URL shows the bundled news_item drawable instead of loading from the
        // network.
        if(dataModelArrayList.get(position).getImage_url().isEmpty()){
            holder.ivnews.setImageResource(R.drawable.news_item);
        } else {
            Picasso.get().load(dataModelArrayList.get(position).getImage_url()).into(holder.ivnews);
        }
        holder.description.setText(dataModelArrayList.get(position).getTitle());

        // One listener serves both views. It captures the bind position, so a tap reads whichever
        // item sits at that index in the list when the tap happens.
        View.OnClickListener action =  view -> {
                Intent intent = new Intent(weakReference.get(), MainActivityWVNews.class);
                // The extras are keyed "url" and "title".
                intent.putExtra("url", dataModelArrayList.get(position).getDetail_url());
                intent.putExtra("title", dataModelArrayList.get(position).getTitle());
                weakReference.get().startActivity(intent);
        };

        holder.seeMore.setOnClickListener(action);
        holder.item.setOnClickListener(action);

    }

    @Override
    public int getItemCount() {
        return dataModelArrayList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView description;
        ImageView ivnews;
        TextView seeMore;
        View item;
        public MyViewHolder(View itemView) {
            super(itemView);

            this.item = itemView.findViewById(R.id.newsItem);
            this.description = itemView.findViewById(R.id.descriptionNews);
            this.ivnews = itemView.findViewById(R.id.ivnews);
            this.seeMore = itemView.findViewById(R.id.seeMore);

        }
    }
}
