package com.lanriro.prototypewithdesign.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanriro.prototypewithdesign.R;
import com.lanriro.prototypewithdesign.model.Song;

import java.util.ArrayList;

public class SongAdapter extends BaseAdapter {

    private ArrayList<Song> songs = new ArrayList<>();
    private Context context;
    private int selectedPosition = -1;


     /*Constructor which takes an ArrayList of songs*/
    public SongAdapter(Context context, ArrayList<Song> songs) {
        this.context = context;
        this.songs = songs;
    }

    /*Gives a background to the selected song row in list*/
    public void setSelectedPosition(int pos) {
        selectedPosition = pos;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return songs.size();
    }


    @Override
    public Object getItem(int i) {
        return songs.get(i);
    }


    @Override
    public long getItemId(int i) {
        return i;
    }


    /*Returns the view for the song row*/
    @Override
    public View getView(int i, View convertView, ViewGroup parent) {


        final View row_view;
        /*Creating the views and creating an object to hold them*/
        LayoutInflater songInf = LayoutInflater.from(context);
        //map to song layout
        row_view = songInf.inflate(R.layout.layout_single_song, parent, false);
        //get title and artist views
        TextView songView = row_view.findViewById(R.id.song_title);
        TextView artistView = row_view.findViewById(R.id.song_artist);
        if (selectedPosition == i) {
            row_view.setBackgroundResource(R.drawable.back_dark_blue);
            songView.setTextColor(context.getResources().getColor(R.color.music_row_text));
            songView.setTypeface(null, Typeface.BOLD);
            artistView.setTextColor(context.getResources().getColor(R.color.music_row_text));

        } else {
            row_view.setBackgroundResource(R.drawable.border);
        }
        Song currSong = songs.get(i);
        //get title and artist strings
        songView.setText(currSong.getTitle());
        artistView.setText(currSong.getArtist());
        //set position as tag
        row_view.setTag(i);

        /*Returning the inflated view*/

        return row_view;
    }


}
