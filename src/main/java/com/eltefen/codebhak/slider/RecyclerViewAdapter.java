package com.eltefen.codebhak.slider;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.eltefen.codebhak.R;

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewHolder> {

    private Context context;
    private DataModel[] dataModels;

    public RecyclerViewAdapter(Context context, DataModel[] dataModels) {
        this.context  = context;
        this.dataModels = dataModels;
    }

    /**
     * The flags open the store in its own document task and keep it out of the back stack. The
     * fallback web intent is started without those flags and without a catch of its own.
     */
    final void  openLink(String packageName){
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" +packageName)));
        }
    }

    @Override
    public int getItemCount() {
        // A null array counts as an empty list.
        return dataModels != null ? dataModels.length : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder recyclerViewHolder, int position) {
        final DataModel model = dataModels[position];
        Bitmap bitmap = null;
        if (!(model.getUrlImage() == null)) {
            // Only the URI's file name is used: a URI ending in /banners/a.png reads
            // <dataDir>/a.png. decodeFile yields null when the file is missing or cannot be
            // decoded, which leads to the empty-image branch below.
            bitmap = BitmapFactory.decodeFile(context.getApplicationInfo().dataDir + "/"+ model.getUrlImage().getLastPathSegment());
        } else {
            bitmap = BitmapFactory.decodeResource(context.getResources(), model.getResImage());
        }
        recyclerViewHolder.header.setText(model.getHeader());
        recyclerViewHolder.description.setText(model.getDescription());
        recyclerViewHolder.footer.setText(model.getFooter());
        if (!(bitmap == null)) {
            recyclerViewHolder.imageview.setImageBitmap(bitmap);
        } else {
            // No image: a recycled view must not keep the previous item's picture.
            recyclerViewHolder.imageview.setImageDrawable(null);
        }
        // Listeners are set again on every bind, so a recycled holder opens the package of the
        // model it now shows; the final model captured here is that item.
        recyclerViewHolder.footer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openLink(model.getPackageName());
            }
        });
        recyclerViewHolder.imageview.setOnClickListener(new View.OnClickListener() {
                @Override
            public void onClick(View view) {
                openLink(model.getPackageName());
                }
        });
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.help_view_item, viewGroup, false);
        return new RecyclerViewHolder(view);
    }
}
