/*
 * Lists highlighted passages, each row showing a book and chapter title, the highlighted text, and
 * a small tag tinted with the highlight's stored colour. Like the bookmark list, each row forwards
 * a tap, a long press and a tap on its option button to one listener. Each call passes the adapter
 * position read at event time. The caller owns the list passed to the constructor and indexes it
 * with those positions.
 */
package com.example.triiip_pc.bibleprototype.recycleView.adapter;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.triiip_pc.bibleprototype.R;
import com.example.triiip_pc.bibleprototype.recycleView.model.HighlightRowModel;

import java.util.ArrayList;

public class HighlightListAdapter extends RecyclerView.Adapter<HighlightListAdapter.ViewHolder> {

    private ArrayList<HighlightRowModel> highlightRowModels;
    private Context context;

    private OnItemClickListener listener;
    public interface OnItemClickListener{
        void onHighlightItemClick(int position);
        void onHighlightItemLongClick(int position);
        void onHighlightItemOptionClick(View v, int position);
    }

    public void setListener(OnItemClickListener listener){
        this.listener = listener;
    }

    public HighlightListAdapter(Context context, ArrayList<HighlightRowModel> highlightRowModels) {
        this.context = context;
        this.highlightRowModels = highlightRowModels;
    }
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.row_highlight, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        HighlightRowModel highlightRow = highlightRowModels.get(position);

        // The title is the book label and number, the book name, then the chapter label and
        // number, for example "<book label>4 Y, <chapter label>2". Unlike bookmarks, it has no
        // name prefix.
        holder.title.setText(context.getString(R.string.book) + highlightRow.getBookNumber()+" "+highlightRow.getBookName()+", "+context.getString(R.string.chapter)+highlightRow.getChapterNumber());
        holder.content.setText(highlightRow.getWord());
        // mutate() gives this view's background its own drawable state, so the tint does not spill
        // onto other rows that share the same drawable. getColor is applied directly as a colour
        // int.
        holder.viewTag.getBackground().mutate().setTint(highlightRow.getColor());
    }

    @Override
    public int getItemCount() {
        return highlightRowModels.size();
    }

    public class ViewHolder extends  RecyclerView.ViewHolder{

        public TextView title, content;
        /**
         * Plain View fields are enough here: the tag is only tinted, and the option button is only
         * clicked.
         */
        public View viewTag, rowLayout, btnOption;

        public ViewHolder(@NonNull View view) {
            super(view);
            title = view.findViewById(R.id.textView_title);
            content = view.findViewById(R.id.textView_content);
            viewTag = view.findViewById(R.id.viewTag);
            rowLayout = view.findViewById(R.id.row_highlight);
            btnOption = view.findViewById(R.id.btn_option);

            // The option button's own listener handles its taps, so they reach
            // onHighlightItemOptionClick rather than the row click.
            btnOption.setOnClickListener( v -> {
                if (listener != null) {
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        listener.onHighlightItemOptionClick(v, position);
                    }
                }
            });
            // The position is read at tap time and dropped when it is NO_POSITION, so the caller
            // always gets an index into its current list.
            view.setOnClickListener(v -> {
                if (listener != null) {
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        listener.onHighlightItemClick(position);
                    }
                }
            });

            view.setOnLongClickListener( v -> {
                if (listener != null) {
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        listener.onHighlightItemLongClick(position);
                    }
                }
                // Returning true consumes the long press so no click follows it, whether or not a
                // listener is set.
                return true;
            });
        }
    }
}
