/*
 * Groups search results by book. Each outer row shows a book name, the count of hits in it, and a
 * nested RecyclerView that lists those hits through SearchListAdapter. Each SearchBookRowModel
 * carries an expand flag that a tap on the section tag toggles. Binding reads that flag to pick
 * tag and text colours from the theme and to show or hide the nested list. A tap on a nested hit
 * is turned into that hit's book and chapter numbers before it reaches this adapter's listener.
 */
package com.example.triiip_pc.bibleprototype.recycleView.adapter;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.triiip_pc.bibleprototype.R;
import com.example.triiip_pc.bibleprototype.recycleView.model.SearchBookRowModel;

import java.util.ArrayList;

public class SearchBookListAdapter extends RecyclerView.Adapter<SearchBookListAdapter.ViewHolder> {

    private ArrayList<SearchBookRowModel> searchRows;
    private Context context;

    private OnItemClickListener listener;
    public interface OnItemClickListener{
        void onSearchTagClick(int position);
        void onSearchItemClick(int bookNumber, int chapterNumber);
    }

    public void setListener(OnItemClickListener listener){
        this.listener = listener;
    }

    public SearchBookListAdapter(Context context, ArrayList<SearchBookRowModel> searchRows) {
        this.context = context;
        this.searchRows = searchRows;
    }
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.row_search_book, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        SearchBookRowModel searchRow = searchRows.get(position);
        holder.bookName.setText(searchRow.getBookName());
        // The count is the size of this book's hit list, turned into a String so setText does not
        // read it as a resource id.
        holder.amount.setText(searchRow.searchRowModels.size()+"");

        // A new child adapter is built on every bind, so its listener always refers to the
        // searchRow currently shown in this holder. A recycled holder never keeps the previous
        // book's hits.
        SearchListAdapter searchAdapter = new SearchListAdapter(context, searchRow.searchRowModels);
        searchAdapter.setListener(
                (int pos)
                -> {
                    if (listener != null) {
                        // pos is an index into this book's hit list and is used to look up that
                        // hit's book and chapter numbers. For example, a tap on the third hit
                        // sends getBookNumber and getChapterNumber of element 2.
                        if (pos != RecyclerView.NO_POSITION) {
                            listener.onSearchItemClick(
                                    searchRow.searchRowModels.get(pos).getBookNumber(),
                                    searchRow.searchRowModels.get(pos).getChapterNumber());
                        }
                    }
                }
        );
        holder.recyclerView.setAdapter(searchAdapter);

        if (searchRow.expand){

            // resolveAttribute fills typedValue from the current theme; with resolveRefs true,
            // data holds the final colour value. The same TypedValue is reused for the second
            // attribute.
            TypedValue typedValue = new TypedValue();
            context.getTheme().resolveAttribute(R.attr.colorShow, typedValue, true);
            int color = typedValue.data;
            holder.viewTag.setBackgroundColor(color);

            context.getTheme().resolveAttribute(R.attr.colorAccent, typedValue, true);
            color = typedValue.data;
            holder.bookName.setTextColor(color);
            holder.amount.setTextColor(color);

            holder.recyclerView.setVisibility(View.VISIBLE);
        }else {
            // Collapsed state: the accent colour goes on the tag, primary dark on the texts, and
            // the nested list is GONE, so it takes no space.
            TypedValue typedValue = new TypedValue();
            context.getTheme().resolveAttribute(R.attr.colorAccent, typedValue, true);
            int color = typedValue.data;
            holder.viewTag.setBackgroundColor(color);

            context.getTheme().resolveAttribute(R.attr.colorPrimaryDark, typedValue, true);
            color = typedValue.data;
            holder.bookName.setTextColor(color);
            holder.amount.setTextColor(color);

            holder.recyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return searchRows.size();
    }

    public class ViewHolder extends  RecyclerView.ViewHolder{

        public TextView bookName, amount;
        public View rowLayout;
        public View viewTag;
        public RecyclerView recyclerView;


        public ViewHolder(@NonNull View view) {
            super(view);
            bookName = view.findViewById(R.id.textView_book);
            amount = view.findViewById(R.id.textView_amount);
            rowLayout = view.findViewById(R.id.layout_sectionSearch);
            recyclerView = view.findViewById(R.id.recycleView_child);
            // The layout manager is set once per holder, because the same RecyclerView receives a
            // new adapter on each bind.
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            viewTag = view.findViewById(R.id.section_tag);

            viewTag.setOnClickListener( v -> {
                if (listener != null) {
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        // The toggle only happens when a listener is set. notifyDataSetChanged
                        // rebinds every row, which reruns the colour and visibility choice for
                        // this one.
                        searchRows.get(position).expand = !searchRows.get(position).expand;
                        notifyDataSetChanged();
                    }
                }
            });
        }
    }
}
