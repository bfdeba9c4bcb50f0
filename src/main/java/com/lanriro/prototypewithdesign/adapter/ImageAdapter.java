/*
 * Shows image thumbnails in a RecyclerView, one per Contact, using each Contact's address as the
 * image source. onCreateViewHolder hands off to createHolder to inflate a cell, and
 * onBindViewHolder hands off to bindImage. bindImage loads the picture with Glide and sets a click
 * that opens SlideshowImageActivity at the tapped index. Every bind and click shares the stored
 * activity and list.
 */
package com.lanriro.prototypewithdesign.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.lanriro.prototypewithdesign.R;
import com.lanriro.prototypewithdesign.activity.SlideshowImageActivity;
import com.lanriro.prototypewithdesign.model.Contact;

import java.util.ArrayList;

public class ImageAdapter extends RecyclerView.Adapter {

    private Activity activity;
    /**
     * The list is kept as passed in, not copied, so the caller's list sets both the item count and
     * which Contact each position binds.
     */
    private ArrayList<Contact> images;

    public class ImageThumbnailHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;

        public ImageThumbnailHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.thumbnail);
        }
    }


    public ImageAdapter(Activity activity, ArrayList<Contact> images) {
        this.activity = activity;
        this.images = images;
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

   /*Called when a new view holder is needed.*/

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

      /*Binds items/messages to the RecyclerView */

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because createHolder builds every holder this adapter returns.
        bindImage((ImageThumbnailHolder) holder, position);
    }

        /*Binds images to the UI*/

    public void bindImage(ImageThumbnailHolder holder, final int position) {

        /*Loading the thumbnail image*/

        Contact image = images.get(position);
        // A half-size preview request shows first, and the full image is resized to 300 by 300 and
        // center-cropped. DiskCacheStrategy.ALL caches both the source and the resized result.
        Glide.with(activity)
                .load(image.getAddress())
                .thumbnail(0.5f)
                .apply(new RequestOptions().override(300, 300).centerCrop().dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL))
                .transition(new DrawableTransitionOptions().crossFade())
                .into(holder.thumbnail);
        // The position captured here is the index at bind time, and each rebind of a recycled
        // holder replaces this listener.
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {

                                                          /*OnClick Use to open Images in a slider view*/
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, SlideshowImageActivity.class);
                intent.putExtra("position", position);
                activity.startActivity(intent);

            }
        });


    }

    /**
     * Inflating against parent with attachToRoot false gives the cell the parent's layout params,
     * while the RecyclerView attaches the view itself.
     */
    public ImageThumbnailHolder createHolder(ViewGroup parent, int viewType) {
        /*Creating the views and creating an object to hold them*/

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_thumbnail, parent, false);

        return new ImageThumbnailHolder(view);
    }


}
