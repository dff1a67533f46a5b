/*
 * Shows a set of verse-number cards, writing each ChapterRowModel's id as text into a
 * card_verse_select view. The ViewHolder turns a tap on a card into a call to
 * OnItemClickListener.onVerseNumberClick. That call passes the card's adapter position, not its
 * displayed id, so the caller must map the position back through its own list. With no listener
 * set, taps are dropped.
 */
package com.example.triiip_pc.bibleprototype.recycleView.adapter;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.triiip_pc.bibleprototype.R;
import com.example.triiip_pc.bibleprototype.recycleView.model.ChapterRowModel;

import java.util.ArrayList;

public class VerseSelectListAdapter extends RecyclerView.Adapter<VerseSelectListAdapter.ViewHolder> {
    private Context context;
    private ArrayList<ChapterRowModel> verseRows;
    private OnItemClickListener listener;

    public VerseSelectListAdapter(Context context, ArrayList<ChapterRowModel> verseRows) {
        this.context = context;
        this.verseRows = verseRows;
    }

    @NonNull
    @Override
    public VerseSelectListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.card_verse_select, parent, false);
        return new VerseSelectListAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VerseSelectListAdapter.ViewHolder holder, int position) {
        ChapterRowModel chapterRowModel = verseRows.get(position);
        // Concatenating with an empty string turns the int id into text. Calling setText with a
        // bare int would instead be treated as a string resource id.
        holder.verseNumber.setText(chapterRowModel.getId() + "");
    }

    @Override
    public int getItemCount() {
        return verseRows.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView verseNumber;
        public ConstraintLayout card;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            verseNumber = itemView.findViewById(R.id.textView_verseNumber);
            card = itemView.findViewById(R.id.card_verse_select);

            itemView.setOnClickListener(v -> {
                if (listener != null) {
                    int position = getAdapterPosition(); //row꺾임에 따라, 잘못된 position 참조 방지.
                    // NO_POSITION is returned when the holder is not currently bound to an adapter
                    // item, for example during a removal animation, so such taps are skipped.
                    if (position != RecyclerView.NO_POSITION) {
                        listener.onVerseNumberClick(position);
                    }
                }
            });

        }
    }

    public interface OnItemClickListener {
        void onVerseNumberClick(int position);

    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

}
