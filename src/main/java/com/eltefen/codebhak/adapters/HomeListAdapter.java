/*
 * Binds a list of Phrase objects to word_item rows in a RecyclerView. The list reference is held,
 * not copied. Callers either change it in place and call notifyChangeHomeList, or swap it with
 * setPhrases. Each bind reports the row position to the listener's onStartLoadRow and installs a
 * click handler that passes on the phrase text and the holder's current position. The listener
 * must be set before any row is bound.
 */
package com.eltefen.codebhak.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.eltefen.codebhak.R;
import com.eltefen.codebhak.interfaces.ListAdapterListener;
import com.eltefen.codebhak.models.Phrase;

import java.util.ArrayList;

/**
 * The word list of the Home and browse pages: one row per phrase; a tap hands the phrase and its
 * position to the ListAdapterListener.
 */
public class HomeListAdapter extends RecyclerView.Adapter<HomeListAdapter.WordViewHolder> {
    private ArrayList<Phrase> mPhrases;
    private final Activity mActivity;
    private ListAdapterListener mListAdapterListener;

    public HomeListAdapter(ArrayList<Phrase> phrases, Activity activity) {
        mPhrases = phrases;
        mActivity = activity;
    }

    public void setListAdapterListener(ListAdapterListener listAdapterListener) {
        mListAdapterListener = listAdapterListener;
    }

    /**
     * Replaces the list and redraws every row. A null list shows zero rows through getItemCount.
     */
    public void setPhrases(ArrayList<Phrase> phrases) {
        mPhrases = phrases;
        notifyDataSetChanged();
    }

    /**
     * Use this after changing the list that was passed in, since the adapter reads that same list
     * object.
     */
    public void notifyChangeHomeList() {
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public WordViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.word_item, parent, false);
        return new WordViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull WordViewHolder holder, int position) {
        Phrase phrase = mPhrases.get(position);
        holder.nameTextView.setText(phrase.phrase);
        // The arrow is set on every bind so that a recycled row always shows the same icon.
        holder.forward.setImageResource(R.drawable.forward_grey_1x);
        // This runs on every bind, so scrolling back to a row reports its position again.
        mListAdapterListener.onStartLoadRow(position);
        // getAdapterPosition is read at click time because the bound position can be stale after
        // inserts or removals. The phrase text, by contrast, is captured at this bind.
        holder.itemView.setOnClickListener(v -> mListAdapterListener.onClick(phrase.phrase, holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can exist before any data arrives.
        return mPhrases == null ? 0 : mPhrases.size();
    }

    static class WordViewHolder extends RecyclerView.ViewHolder {
        final TextView nameTextView;
        final ImageView forward;

        WordViewHolder(View itemView) {
            super(itemView);
            nameTextView = itemView.findViewById(R.id.nameTextView);
            forward = itemView.findViewById(R.id.forward);
        }
    }
}
