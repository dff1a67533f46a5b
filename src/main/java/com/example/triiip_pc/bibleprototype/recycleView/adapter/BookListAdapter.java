/*
 * Shows a list of books as RecyclerView rows, each giving a book's name and number from a
 * BookRowModel. The caller passes the list to the constructor and may set a listener. A tap on a
 * row reports the row's current adapter position, which the caller uses to index that same list.
 * The adapter holds the caller's list by reference, so changes show only after the caller notifies
 * the adapter.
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
import com.example.triiip_pc.bibleprototype.recycleView.model.BookRowModel;

import java.util.ArrayList;

public class BookListAdapter extends RecyclerView.Adapter<BookListAdapter.ViewHolder> {

    private ArrayList<BookRowModel> bookRows;
    private Context context;

    /**
     * Null until setListener is called; taps made before then are ignored.
     */
    private OnItemClickListener listener;
    public interface OnItemClickListener{
        void onBookItemClick(int position);
    }

    public void setListener(OnItemClickListener listener){
        this.listener = listener;
    }

    public BookListAdapter(Context context, ArrayList<BookRowModel> bookRows) {
        this.context = context;
        this.bookRows = bookRows;
    }
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is false because RecyclerView adds the row itself; passing parent still
        // lets the row's layout params take effect.
        View view = inflater.inflate(R.layout.row_book, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        BookRowModel bookRow = bookRows.get(position);
        holder.bookName.setText(bookRow.getName());
        // Appending "" turns the int into a String; passing the int alone would make setText treat
        // it as a string resource id.
        holder.bookNumber.setText(bookRow.getBookNumber()+"");
    }

    @Override
    public int getItemCount() {
        return bookRows.size();
    }

    public class ViewHolder extends  RecyclerView.ViewHolder{

        public TextView bookName, bookNumber;
        public ConstraintLayout rowLayout;


        public ViewHolder(@NonNull View view) {
            super(view);
            bookName = view.findViewById(R.id.text_bookName);
            bookNumber = view.findViewById(R.id.text_bookNumber);
            rowLayout = view.findViewById(R.id.row_book);

            view.setOnClickListener( v -> {
                if (listener != null) {
                    // The position is read when the tap happens, not at bind time, so it stays
                    // correct after items move. NO_POSITION means the holder is not bound to an
                    // item, for example while it is being removed, and the tap is dropped.
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        listener.onBookItemClick(position);
                    }
                }
            });
        }
    }
}
