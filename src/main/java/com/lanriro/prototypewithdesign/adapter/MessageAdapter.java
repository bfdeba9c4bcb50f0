package com.lanriro.prototypewithdesign.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lanriro.prototypewithdesign.R;
import com.lanriro.prototypewithdesign.activity.MainActivity;
import com.lanriro.prototypewithdesign.model.ItemModel;

import java.util.List;

public class MessageAdapter extends RecyclerView.Adapter {

    Context context;
    LayoutInflater inflater;
    List<ItemModel> items;

    /*Constructor*/
    public MessageAdapter(Context context, List<ItemModel> items) {

        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /*Called when a new view holder is needed.*/
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMessageHolder(parent, viewType);
    }

    /*Binds items/messages to the RecyclerView */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindMessage((MessageHolder) holder, position);
    }

    /*Binds the model to the view*/
    public void bindMessage(MessageHolder holder, int position) {
        final ItemModel item = items.get(position);
        try {

             /*Checking if the view is to be visible or not*/

            if (!item.isVisible()) {//Receiver message

                /*Hiding the sender view*/
                holder.senderLayout.setVisibility(View.GONE);

                /*Showing the receiver view*/
                holder.receiverLayout.setVisibility(View.VISIBLE);

                /*Setting the message to receiver message textbox*/
                holder.message.setText(item.getCondition());
                /*Setting animation to receiver message*/
                holder.message.setAnimation(item.getAnimation());
            } else {//Sender message

                /*Showing the sender view*/
                holder.senderLayout.setVisibility(View.VISIBLE);
                /*Setting animation for sender message*/
                holder.senderLayout.setAnimation(item.getAnimation());
                /*Hiding the receiver view*/
                holder.receiverLayout.setVisibility(View.GONE);

                 /*Checking if the model title is empty*/
                if (!TextUtils.isEmpty(item.getTitle())) {
                    /*Showing header*/
                    holder.header.setVisibility(View.VISIBLE);
                    /*Displaying title in name textView*/
                    holder.name.setText(item.getTitle());

                } else {
                    /*Hiding header*/
                    holder.header.setVisibility(View.GONE);
                }

                /*Checking for the availability of temperature*/
                if (!TextUtils.isEmpty(item.getTemperature())) {
                    /*Displaying temperature in description textView*/
                    holder.description.setText(item.getTemperature());
                } else {
                    holder.description.setText("");
                }

               /*Checking for the availability of condition*/
                if (!TextUtils.isEmpty(item.getCondition())) {

                    String text = item.getCondition();

                    if (!TextUtils.isEmpty(item.getIcon())) {

                        /*Converting url string to clickable URL*/
                        text = item.getCondition() + "<br /><a href=" + item.getIcon() + "><font color=#066cc6>" + item.getIcon() + "</font></a>";

                    }
                    /*Setting the message*/
                    holder.article.setText(Html.fromHtml(text));
                    /*Making the URL clickable*/
                    holder.article.setMovementMethod(LinkMovementMethod.getInstance());
                } else {
                    holder.article.setText("");
                }

               /*Checking for the availability of image url*/
                if (!TextUtils.isEmpty(item.getDescription())) {
                /*Loading the image and setting it to the image view*/
                    Glide.with(context)
                            .load(item.getDescription())
                            .thumbnail(0.5f)
                            .apply(new RequestOptions().override(80, 80).diskCacheStrategy(DiskCacheStrategy.ALL))
                            .into(holder.image);

                } else {
                    Glide.with(context).clear(holder.image);
                }


            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /*Adds the model to the RecyclerView */
    public void addItem(ItemModel item) {
        items.add(item);
        Log.d("tester", "added " + getItemCount());

        /*Notifying of adapter change*/
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
               notifyDataSetChanged();

                  /*Moving the RecyclerView to the last item*/
                MainActivity.chatLayoutManager.scrollToPosition(getItemCount() - 1);
            }
        });

    }

    public MessageHolder createMessageHolder(ViewGroup parent, int viewType) {
        /*Creating the views and creating an object to hold them*/
        View view = inflater.inflate(R.layout.app_layout, null, false);
        return new MessageHolder(view);
    }


    class MessageHolder extends RecyclerView.ViewHolder {

        /*UI references*/
        RelativeLayout senderLayout;
        RelativeLayout receiverLayout;
        ImageView image;
        TextView article;
        TextView message;
        TextView name;
        TextView description;
        RelativeLayout header;

        public MessageHolder(View itemView) {
            super(itemView);

            /*Creating the views and creating an object to hold them*/

            image = itemView.findViewById(R.id.res_image);
            name = itemView.findViewById(R.id.res_name);
            description = itemView.findViewById(R.id.res_description);
            article = itemView.findViewById(R.id.res_article);
            message = itemView.findViewById(R.id.msg_rec);
            receiverLayout = itemView.findViewById(R.id.receiver_layout);

            senderLayout = itemView.findViewById(R.id.sender_layout);
            header = itemView.findViewById(R.id.header);


            /*OnClick calls or sends an SMS to the number in the message*/

            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    try {
                        ItemModel item = items.get(getAdapterPosition());
                        String s;

                        switch (item.getPosition()) {
                            //Position 1 is for call
                            case 1:
                                s = item.getCondition().replaceAll("[^0-9]", "");
                                context.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + s)));
                                break;
                                //Position 2 is for SMS
                            case 2:
                                s = item.getCondition().replaceAll("[^0-9]", "");
                                context.startActivity(new Intent(Intent.ACTION_SENDTO,
                                        Uri.parse("smsto:" + s)));
                                break;

                        }


                    } catch (Exception e) {

                    }
                }
            });

        }
    }

}
