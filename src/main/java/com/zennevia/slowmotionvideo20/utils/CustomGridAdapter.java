/*
 * Feeds a grid of videos from a list of string rows that the caller owns. The list is kept by
 * reference, not copied. Count and items come straight from that list, and ids are just positions.
 * getView fills either a recycled cell or a newly inflated grid_item for one row.
 */
package com.zennevia.slowmotionvideo20.utils;

import android.content.Context;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennevia.slowmotionvideo20.R;

import java.util.ArrayList;

/**
 * One cell a video: its thumbnail, tagged with its path, over its duration as m:ss. Each row is
 * {path, dateTaken, duration, description}.
 */
public class CustomGridAdapter extends BaseAdapter {
    private Context context;
    private int itemSize;
    private ArrayList<String[]> rows;

    public CustomGridAdapter(Context context, int itemSize, ArrayList<String[]> rows) {
        this.context = context;
        this.itemSize = itemSize;
        this.rows = rows;
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.grid_item, parent, false);
        }
        String[] row = rows.get(position);
        ImageView image = convertView.findViewById(R.id.image);
        // Forces a square cell of itemSize pixels, whatever the layout file sets; the existing
        // params object is changed in place, not replaced.
        image.getLayoutParams().width = itemSize;
        image.getLayoutParams().height = itemSize;
        // A thumbnail is decoded from the file on every bind, on the calling thread;
        // createVideoThumbnail gives null for a file it cannot read, which leaves the image empty.
        image.setImageBitmap(ThumbnailUtils.createVideoThumbnail(row[0], MediaStore.Video.Thumbnails.MINI_KIND));
        image.setTag(row[0]);
        // duration is in milliseconds and integer division drops the remainder: 65000 gives 65 s,
        // shown as 1:05, and 600000 gives 10:00. A non-numeric duration throws
        // NumberFormatException.
        long seconds = Long.parseLong(row[2]) / 1000;
        ((TextView) convertView.findViewById(R.id.duration)).setText(String.format("%d:%02d", seconds / 60, seconds % 60));
        return convertView;
    }
}
