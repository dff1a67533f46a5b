/*
 * Feeds a RecyclerView with verse-of-the-day rows. Each VerseOfTheDayRowModel from the shared list
 * is bound into a row_verse_of_the_day layout that shows the date, the verse text and the
 * reference. Click handling lives in ViewHolder, which sends taps on the whole row and taps on its
 * image button to one OnItemClickListener set through setListener. The listener is read when the
 * tap happens, so it can be set or replaced after the views exist. Until it is set, clicks are
 * ignored.
 */
package com.example.triiip_pc.bibleprototype.recycleView.adapter;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.triiip_pc.bibleprototype.R;
import com.example.triiip_pc.bibleprototype.recycleView.model.VerseOfTheDayRowModel;

import java.util.ArrayList;

public class VerseOfTheDayListAdapter extends RecyclerView.Adapter<VerseOfTheDayListAdapter.ViewHolder> {
    private Context context;
    private ArrayList<VerseOfTheDayRowModel> verseOfTheDayRowModels;
    private VerseOfTheDayListAdapter.OnItemClickListener listener;

    public VerseOfTheDayListAdapter(Context context, ArrayList<VerseOfTheDayRowModel> verseOfTheDayRowModels) {
        this.context = context;
        // The list is kept by reference. Later edits by the caller show up only after the caller
        // notifies the adapter.
        this.verseOfTheDayRowModels = verseOfTheDayRowModels;
    }

    @NonNull
    @Override
    public VerseOfTheDayListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_verse_of_the_day, parent, false);
        return new VerseOfTheDayListAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VerseOfTheDayListAdapter.ViewHolder holder, int position) {
        VerseOfTheDayRowModel verseOfTheDayRowModel = verseOfTheDayRowModels.get(position);
        holder.date.setText(verseOfTheDayRowModel.getDate());
        // Verse text is parsed as HTML, so markup inside it is rendered as styling. Date and
        // reference are set as plain text.
        holder.verse.setText(Html.fromHtml(verseOfTheDayRowModel.getVerse()));
        holder.ref.setText(verseOfTheDayRowModel.getRef());
    }

    @Override
    public int getItemCount() {
        return verseOfTheDayRowModels.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView date, verse, ref;
        public ConstraintLayout rowLayout;
        public ImageView button;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            date = itemView.findViewById(R.id.textView_date);
            verse = itemView.findViewById(R.id.textView_verse);
            ref = itemView.findViewById(R.id.textView_ref);
            button = itemView.findViewById(R.id.button);
            rowLayout = itemView.findViewById(R.id.row_verseOfTheDay);
            // Tapping the button and tapping the row both report the same position and the same
            // three views, so the listener cannot tell which one was tapped.
            button.setOnClickListener(v -> {
                if (listener != null) {
                    int position = getAdapterPosition(); //row꺾임에 따라, 잘못된 position 참조 방지.
                    if (position != RecyclerView.NO_POSITION) {
                        listener.onVerseOfTheDayItemClick(position, rowLayout, verse, button);
                    }
                }
            });
            itemView.setOnClickListener(v -> {
               if (listener != null) {
                   int position = getAdapterPosition();
                   if (position != RecyclerView.NO_POSITION) {
                       listener.onVerseOfTheDayItemClick(position, rowLayout, verse, button);
                   }
               }
            });
        }
    }

    public interface OnItemClickListener {
        /**
         * Receives the tapped row's adapter position together with its row layout, its verse
         * TextView and its image button.
         */
        void onVerseOfTheDayItemClick(int position, View view, TextView verse, ImageView shareButton);
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
