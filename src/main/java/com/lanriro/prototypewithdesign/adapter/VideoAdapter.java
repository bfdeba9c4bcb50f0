/*
 * Shows video thumbnails in a RecyclerView, one per Contact, using each Contact's address as the
 * media source. onCreateViewHolder delegates to createHolder to inflate a cell, and
 * onBindViewHolder delegates to bindVideo. bindVideo loads a center-cropped preview with Glide,
 * with no size override or disk cache option, so Glide's defaults apply. It then sets a click that
 * opens SlideshowVideoActivity at the tapped index.
 */
package com.lanriro.prototypewithdesign.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.lanriro.prototypewithdesign.R;
import com.lanriro.prototypewithdesign.activity.SlideshowVideoActivity;
import com.lanriro.prototypewithdesign.model.Contact;

import java.util.ArrayList;

public class VideoAdapter extends RecyclerView.Adapter {

    private Activity activity;
    /**
     * The list is held by reference, not copied; its size is the item count, and its order fixes
     * which Contact each position shows.
     */
    private ArrayList<Contact> videos;

    public class VideoThumbnailHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;


        public VideoThumbnailHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.video_thumbnail);

        }
    }

    public VideoAdapter(Activity activity, ArrayList<Contact> videos) {
        this.activity = activity;
        this.videos = videos;
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    /*Called when a new view holder is needed.*/

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /*Binds items/messages to the RecyclerView */

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder builds every holder this adapter returns.
        bindVideo((VideoThumbnailHolder) holder, position);
    }

    /*Binds images to the UI*/
    public void bindVideo(VideoThumbnailHolder holder, final int position) {

        /*Loading the video thumbnail image*/

        Glide.with(activity)
                .load(videos.get(position).getAddress())
                .thumbnail(0.5f)
                .apply(new RequestOptions().centerCrop().dontAnimate())
                .transition(new DrawableTransitionOptions().crossFade())
                .into(holder.thumbnail);

        // The position captured here is the index at bind time, and each rebind of a recycled
        // holder replaces this listener.
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
                                                 /*OnClick Use to play the videos in a video player*/

            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The index is stored as an int under the key "position", and putExtras copies the
                // Bundle's entries into the intent's extras.
                bundle.putInt("position", position);

                Intent intent = new Intent(activity, SlideshowVideoActivity.class);
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }
        });


    }

    /**
     * Inflating R.layout.video_thumbnail against parent with attachToRoot false gives the cell the
     * RecyclerView's layout params, while the RecyclerView attaches the view itself.
     */
    public VideoThumbnailHolder createHolder(ViewGroup parent, int viewType) {
        /*Creating the views and creating an object to hold them*/

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_thumbnail, parent, false);

        return new VideoThumbnailHolder(view);
    }


}
