/*
 * Shows saved pie charts, read through DatabaseHandler.getPieChartItems("1"), as a list of cards
 * with a title and an optional thumbnail. Thumbnails are stored as Base64 text. Glide loads the
 * decoded bytes, and once the bitmap is ready a Palette tints the card and its title from the
 * image's light vibrant swatch. Tapping a row reports its layout position to the OnClickListener,
 * which can read the matching chart from getItems. reload replaces the list with a fresh read from
 * the same query.
 */
package com.lordavan.piechart.maker.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.palette.graphics.Palette;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.card.MaterialCardView;
import com.lordavan.piechart.maker.R;
import com.lordavan.piechart.maker.data.DatabaseHandler;
import com.lordavan.piechart.maker.data.PieChartItem;
import com.lordavan.piechart.maker.utils.Tools;

import java.util.ArrayList;

public class PieChartItemAdapter extends RecyclerView.Adapter<PieChartItemAdapter.ViewHolder>{

    /**
     * This initial empty list is replaced by the database result in the constructor.
     */
    ArrayList<PieChartItem> items = new ArrayList<>();
    Context context;
    DatabaseHandler databaseHandler;
    OnClickListener onClickListener;

    public PieChartItemAdapter(Context context){
        this.context = context;
        // The handler is created once here and kept for later reload calls.
        databaseHandler = new DatabaseHandler(this.context);
        items = databaseHandler.getPieChartItems("1");
    }

    public void reload(){
        // The null check covers a null result from an earlier read; in that case only the new read
        // happens.
        if(items != null){
            items.clear();
            notifyDataSetChanged();
        }

        // The same query as in the constructor, so reload always yields the same set of charts the
        // constructor would.
        items = databaseHandler.getPieChartItems("1");
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_piechart_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final PieChartItem item = items.get(position);
        String title = Tools.getValue(item.getTitle());
        String thumb = Tools.getValue(item.getThumb());
        // Marks the chart this row now shows, so a palette from an earlier bind is dropped.
        holder.itemView.setTag(item);
        // An empty thumbnail string takes the else branch, which resets the row instead of loading
        // an image.
        if(thumb.length() > 0){
            // Thumbnails are stored as Base64 text.
            byte[] thumbBytes = Base64.decode(thumb, Base64.DEFAULT);

            // asBitmap makes Glide deliver a Bitmap, which Palette needs. Returning false from
            // both callbacks lets Glide still put the result into imgPieChartItem itself.
            Glide.with(context).asBitmap().load(thumbBytes).addListener(new RequestListener<Bitmap>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                    if (resource != null) {
                        // The palette is generated asynchronously, and its colors go to the holder
                        // only while it still shows this chart.
                        Palette.from(resource).generate(new Palette.PaletteAsyncListener() {
                            @Override public void onGenerated(Palette palette) {
                                if (holder.itemView.getTag() != item) return;
                                // A swatch's title text color is chosen to stay readable on that
                                // swatch's RGB color, so the title and background are taken as a
                                // pair.
                                Palette.Swatch swatch = palette.getLightVibrantSwatch();
                                if (swatch != null) {
                                    int titleTextColor = swatch.getTitleTextColor();
                                    int lightVibrantColor = swatch.getRgb();
                                    holder.lblPieChartItemTitle.setTextColor(titleTextColor);
                                    holder.containerPieChartItem.setBackgroundColor(lightVibrantColor);
                                }else{
                                    // Without a light vibrant swatch, the row falls back to black
                                    // text on white, so a recycled row does not keep the previous
                                    // chart's tint.
                                    holder.lblPieChartItemTitle.setTextColor(Color.BLACK);
                                    holder.containerPieChartItem.setBackgroundColor(Color.WHITE);
                                }

                            }
                        });
                    }
                    return false;
                }
            }).into(holder.imgPieChartItem);
        }else{
            // No thumbnail: clear the image and tint left by the chart this row showed before.
            Glide.with(context).clear(holder.imgPieChartItem);
            holder.lblPieChartItemTitle.setTextColor(Color.BLACK);
            holder.containerPieChartItem.setBackgroundColor(Color.WHITE);
        }

        // The title is set on every bind, whether or not there is a thumbnail.
        holder.lblPieChartItemTitle.setText(title);
        
    }

    @Override
    public int getItemCount() {
        return items.size();
    }



    /**
     * The whole row layout, holderPieChartItem, is the click target for a chart.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public LinearLayout holderPieChartItem, containerPieChartItem;
        public TextView lblPieChartItemTitle;
        public ImageView imgPieChartItem;
        public MaterialCardView cardPieChartItem;
        public ViewHolder(View v){
            super(v);
            holderPieChartItem = v.findViewById(R.id.holderPieChartItem);
            containerPieChartItem = v.findViewById(R.id.containerPieChartItem);
            lblPieChartItemTitle = v.findViewById(R.id.lblPieChartItemTitle);
            imgPieChartItem = v.findViewById(R.id.imgPieChartItem);
            cardPieChartItem = v.findViewById(R.id.cardPieChartItem);
            holderPieChartItem.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if(onClickListener != null){
                // The position indexes into getItems, so the listener can look up the tapped
                // chart.
                onClickListener.onClickListener(getLayoutPosition());
            }
        }


    }

    public void setOnClickListener(OnClickListener onClickListener){
        this.onClickListener = onClickListener;
    }

    /**
     * Returns the adapter's own list, not a copy; it changes object after reload.
     */
    public ArrayList<PieChartItem> getItems(){
        return items;
    }
    /**
     * Receives the layout position of the tapped chart row.
     */
    public interface OnClickListener{
        void onClickListener(int i);
    }
}
