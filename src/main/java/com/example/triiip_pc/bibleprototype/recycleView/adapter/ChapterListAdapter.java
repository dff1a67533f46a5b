/*
 * Shows chapters as cards in a RecyclerView, each card labelled with its chapter model's id. A tap
 * on a card reports the card's current adapter position to the listener, and the caller uses it to
 * index the same list it supplied. With no listener set, taps do nothing.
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

public class ChapterListAdapter extends RecyclerView.Adapter<ChapterListAdapter.ViewHolder> {

    private ArrayList<ChapterRowModel> chapterRows;
    private Context context;

    /**
     * Assigned by setListener and may be null; every click checks for null before calling it.
     */
    private OnItemClickListener listener;
    public interface OnItemClickListener{
        void onChapterItemClick(int position);
    }

    public void setListener(OnItemClickListener listener){
        this.listener = listener;
    }

    public ChapterListAdapter(Context context, ArrayList<ChapterRowModel> chapterRows) {
        this.context = context;
        this.chapterRows = chapterRows;
    }
    @NonNull
    @Override
    public ChapterListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // The card is inflated without being attached, because RecyclerView attaches it itself.
        View view = inflater.inflate(R.layout.card_chapter, parent, false);
        ChapterListAdapter.ViewHolder viewHolder = new ChapterListAdapter.ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ChapterListAdapter.ViewHolder holder, int position) {
        ChapterRowModel chapterRow = chapterRows.get(position);
        // The id is shown as the chapter number. Concatenating "" makes it a String, so setText
        // does not treat the int as a resource id.
        holder.chapterNumber.setText(chapterRow.getId()+"");
    }

    @Override
    public int getItemCount() {
        return chapterRows.size();
    }

    public class ViewHolder extends  RecyclerView.ViewHolder{

        public TextView chapterNumber;
        public ConstraintLayout card;


        public ViewHolder(@NonNull View view) {
            super(view);
            chapterNumber = view.findViewById(R.id.textView_chapterNumber);
            card = view.findViewById(R.id.card_chapter);

            view.setOnClickListener( v -> {
                if (listener != null) {
                    // Read at tap time so the position stays right after items move. NO_POSITION
                    // means the holder is no longer bound, and the tap is dropped.
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        listener.onChapterItemClick(position);
                    }
                }
            });
        }
    }
}
