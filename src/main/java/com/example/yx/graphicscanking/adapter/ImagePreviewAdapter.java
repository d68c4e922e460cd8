/*
 * Backs a RecyclerView with one page per path in imagePaths. Each bind decodes that file through
 * BitmapLoader.decodeSampledBitmap and wires a tap on the page to the optional listener. No bitmap
 * is kept between binds, so notifyDataSetChanged alone is enough to show a rewritten file.
 */
package com.example.yx.graphicscanking.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.example.yx.graphicscanking.R;
import com.example.yx.graphicscanking.docutil.BitmapLoader;

import java.util.List;

/**
 * One full-width page per image path, decoded sampled.
 */
public class ImagePreviewAdapter extends RecyclerView.Adapter<ImagePreviewAdapter.PageHolder> {
    private final Context context;
    private final List<String> imagePaths;
    private OnItemClickListener listener;

    public ImagePreviewAdapter(Context context, List<String> imagePaths) {
        this.context = context;
        this.imagePaths = imagePaths;
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Decodes every page again, after a page's file was overwritten.
     */
    public void refreshPages() {
        notifyDataSetChanged();
    }

    @Override
    public PageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PageHolder(LayoutInflater.from(context).inflate(R.layout.image_preview_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final PageHolder holder, int position) {
        holder.imageView.setImageBitmap(BitmapLoader.decodeSampledBitmap(imagePaths.get(position)));
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is asked for at tap time, not captured at bind, so a holder
                    // that was reused or moved still reports its current page. RecyclerView gives
                    // NO_POSITION (-1) while a change is pending.
                    listener.onClick(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return imagePaths.size();
    }

    static class PageHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;

        PageHolder(View itemView) {
            super(itemView);
            // The root of image_preview_item must itself be an ImageView, or this cast throws
            // ClassCastException when a holder is created.
            imageView = (ImageView) itemView;
        }
    }

    public interface OnItemClickListener {
        void onClick(int position);
    }
}
