/*
 * Holds the header, footer, description and image views of one inflated card, so the adapter can
 * set them on each bind. The view lookups run only once, when the holder is created.
 */
package com.eltefen.codebhak.slider;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.eltefen.codebhak.R;

public class RecyclerViewHolder extends RecyclerView.ViewHolder {

    public TextView header;
    public TextView footer;
    public TextView description;
    public ImageView imageview;

    public RecyclerViewHolder(View itemView) {
        super(itemView);
        header = itemView.findViewById(R.id.help_card_view_header);
        footer = itemView.findViewById(R.id.help_card_view_footer);
        description = itemView.findViewById(R.id.help_card_view_description);
        imageview = itemView.findViewById(R.id.help_card_view_image);
    }

}
