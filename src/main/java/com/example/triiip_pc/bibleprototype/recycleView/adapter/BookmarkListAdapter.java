/*
 * Lists saved bookmarks, each row showing a title built from the bookmark's name, book number,
 * book name and chapter, with the stored word text beneath it. Each row reports three user actions
 * to one listener: a tap, a long press, and a tap on its option button, which also passes the
 * button view. All three read the holder's adapter position at event time, so the caller can index
 * the same list it passed in. The adapter holds that list by reference, so the caller must notify
 * the adapter after changing it.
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
import com.example.triiip_pc.bibleprototype.recycleView.model.BookmarkRowModel;

import java.util.ArrayList;

public class BookmarkListAdapter extends RecyclerView.Adapter<BookmarkListAdapter.ViewHolder> {

    private ArrayList<BookmarkRowModel> bookmarkRows;
    private Context context;

    private OnItemClickListener listener;
    public interface OnItemClickListener{
        void onBookmarkItemClick(int position);
        void onBookmarkItemLongClick(int position);
        void onBookmarkItemOptionClick(View v, int position);
    }

    public void setListener(OnItemClickListener listener){
        this.listener = listener;
    }

    public BookmarkListAdapter(Context context, ArrayList<BookmarkRowModel> bookmarkRows) {
        this.context = context;
        this.bookmarkRows = bookmarkRows;
    }
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.row_bookmark, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        BookmarkRowModel bookmarkRow = bookmarkRows.get(position);

        // The title pattern is the name, then the book label and number, the book name, then the
        // chapter label and number. For name "Evening", book 2 "X" and chapter 5 it reads
        // "Evening, <book label>2 X, <chapter label>5", with no space added after either label.
        holder.title.setText(bookmarkRow.getName() + ", " + context.getString(R.string.book) + bookmarkRow.getBookNumber()+" "+bookmarkRow.getBookName()+", "+context.getString(R.string.chapter)+bookmarkRow.getChapterNumber());
        holder.content.setText(bookmarkRow.getWord());
    }

    @Override
    public int getItemCount() {
        return bookmarkRows.size();
    }

    public class ViewHolder extends  RecyclerView.ViewHolder{

        public TextView title, content;
        public View btnOption;
        public ConstraintLayout rowLayout;

        public ViewHolder(@NonNull View view) {
            super(view);
            title = view.findViewById(R.id.textView_title);
            content = view.findViewById(R.id.textView_content);
            btnOption = view.findViewById(R.id.btn_option);
            rowLayout = view.findViewById(R.id.row_bookmark);

            // The option button has its own listener, so taps on it go to
            // onBookmarkItemOptionClick and not to the row's click handler. The tapped button view
            // is handed to the caller along with the position.
            btnOption.setOnClickListener( v -> {
                if (listener != null) {
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        listener.onBookmarkItemOptionClick(v, position);
                    }
                }
            });
            view.setOnClickListener( v -> {
                if (listener != null) {
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        listener.onBookmarkItemClick(position);
                    }
                }
            });

            // Returning true consumes the long press, so the ordinary click listener does not also
            // fire. It returns true even when no listener is set.
            view.setOnLongClickListener( v -> {
                if (listener != null) {
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        listener.onBookmarkItemLongClick(position);
                    }
                }
                return true;
            });


        }
    }
}
