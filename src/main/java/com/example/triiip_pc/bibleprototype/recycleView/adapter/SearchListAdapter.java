/*
 * Shows individual search hits as rows giving the book number and name, the chapter, and the
 * matched text. SearchBookListAdapter nests it, passing one book's hits and a listener. A tap
 * reports the row's position within the list this adapter was given.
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
import com.example.triiip_pc.bibleprototype.recycleView.model.SearchRowModel;

import java.util.ArrayList;

public class SearchListAdapter extends RecyclerView.Adapter<SearchListAdapter.ViewHolder> {

    private ArrayList<SearchRowModel> searchRows;
    private Context context;

    private OnItemClickListener listener;
    public interface OnItemClickListener{
        void onSearchItemClick(int position);
    }

    public void setListener(OnItemClickListener listener){
        this.listener = listener;
    }

    public SearchListAdapter(Context context, ArrayList<SearchRowModel> searchRows) {
        this.context = context;
        this.searchRows = searchRows;
    }
    @NonNull
    @Override
    public SearchListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.row_search, parent, false);
        SearchListAdapter.ViewHolder viewHolder = new SearchListAdapter.ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull SearchListAdapter.ViewHolder holder, int position) {
        SearchRowModel searchRow = searchRows.get(position);
        // Formats the book line as "<bookNumber>: <bookName>", for example "3: X". The ": "
        // literal makes the + build a String instead of adding numbers.
        holder.bookName.setText(searchRow.getBookNumber()+": "+searchRow.getBookName());
        // The prefix is a literal rather than a string resource, giving for example "ch: 7" for
        // chapter 7.
        holder.chapter.setText("ch: "+searchRow.getChapterNumber());
        holder.word.setText(searchRow.getWord());
    }

    @Override
    public int getItemCount() {
        // Returns 0 for an empty hit list, so the nested view shows no rows.
        return searchRows.size();
    }

    public class ViewHolder extends  RecyclerView.ViewHolder{

        public TextView bookName, chapter, word;
        public ConstraintLayout rowLayout;


        public ViewHolder(@NonNull View view) {
            super(view);
            bookName = view.findViewById(R.id.textView_bookId);
            chapter = view.findViewById(R.id.textView_chapterNumber);
            word = view.findViewById(R.id.textView_word);
            rowLayout = view.findViewById(R.id.row_search);

            view.setOnClickListener( v -> {
                if (listener != null) {
                    // The position is within this adapter's own list, so a nested caller must
                    // index the same list it passed in. Taps at NO_POSITION are dropped.
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        listener.onSearchItemClick(position);
                    }
                }
            });
        }
    }
}
