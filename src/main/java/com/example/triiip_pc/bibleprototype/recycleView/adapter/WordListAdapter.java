/*
 * Renders verses as rows, one WordRowModel per row, and decorates each row while binding it. Each
 * bind reads two SharedPreferences files: one for the user's text size and one holding a JSON
 * array of saved highlights, each naming a book, chapter, line and color. A row takes the color of
 * the first highlight whose book and chapter match BibleBookSingleton's current ones and whose
 * line matches the row. One held row, toggled by holdItem, is shown underlined. Refreshing the
 * rows after a toggle is left to the caller.
 */
package com.example.triiip_pc.bibleprototype.recycleView.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.triiip_pc.bibleprototype.R;
import com.example.triiip_pc.bibleprototype.bibleLibrary.BibleBookSingleton;
import com.example.triiip_pc.bibleprototype.recycleView.model.WordRowModel;
import com.example.triiip_pc.bibleprototype.utils.MyThemeManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WordListAdapter extends RecyclerView.Adapter<WordListAdapter.ViewHolder> {
    private Context context;
    private ArrayList<WordRowModel> wordRows;
    private OnItemClickListener listener;
    /**
     * Adapter position of the held row, or -1 when no row is held.
     */
    private int itemHold = -1;

    public WordListAdapter(Context context, ArrayList<WordRowModel> wordRows) {
        this.context = context;
        this.wordRows = wordRows;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_word, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        WordRowModel wordRowModel = wordRows.get(position);
        holder.word.setText(wordRowModel.getWord());


        SharedPreferences shared = context.getSharedPreferences("highlight", Context.MODE_PRIVATE);
        String highlightData = shared.getString("highlight", "[]");
        SharedPreferences userData = context.getSharedPreferences("userData", Context.MODE_PRIVATE);
        // The stored size defaults to 18 and is applied in scaled pixels by the one-argument
        // setTextSize.
        holder.word.setTextSize(userData.getInt("textSize", 18));
        try {
            JSONArray highlightArray = new JSONArray(highlightData);
            //view holding
            if (position == itemHold) {
                // The underline is applied before any highlight, so the highlight span below is
                // laid over the already underlined text.
                holder.word.setText(Html.fromHtml("<u>" + holder.word.getText() + "</u>"));
            }
            for (int i = 0; i < highlightArray.length(); i++) {
                JSONObject highlightObject = highlightArray.getJSONObject(i);
                int highlightBookNumber = highlightObject.getInt("book");
                int highlightChapterNumber = highlightObject.getInt("chapter");
                int highlightLineNumber = highlightObject.getInt("line");
                int color = highlightObject.getInt("color");

                TypedValue typedValue = new TypedValue();
                Resources.Theme theme = context.getTheme();
                theme.resolveAttribute(R.attr.colorPrimaryDark, typedValue, true);
                // This theme color is set once per highlight entry, before the match test. Rows
                // therefore get it only when the saved array is not empty.
                holder.word.setTextColor(typedValue.data);


                if (highlightBookNumber == BibleBookSingleton.getInstance().currBook &&
                highlightChapterNumber == BibleBookSingleton.getInstance().currChapter && wordRowModel.getLine() == highlightLineNumber) {
                    Spannable content = new SpannableStringBuilder(holder.word.getText());
                    content.setSpan(new BackgroundColorSpan(color), 0, wordRowModel.getWord().length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    holder.word.setText(content);
                    // Under the black theme only, highlighted text is also set to the black color
                    // resource.
                    if (MyThemeManager.getThemeId(context) == R.style.AppThemeBlack) {
                        holder.word.setTextColor(context.getResources().getColor(R.color.black));
                    }
                    // Returning here stops at the first matching entry. When several saved
                    // highlights name the same line, only the earliest one in the array is shown.
                    return;
                }
            }
        } catch (JSONException e) {
            // Malformed highlight JSON is only logged. The row keeps whatever text and styling
            // were set before the failure.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return wordRows.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView word;
        public ConstraintLayout rowLayout;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            word = itemView.findViewById(R.id.textView_word);
            rowLayout = itemView.findViewById(R.id.row_word);
            //클릭리스너
            itemView.setOnClickListener(v -> {
                if (listener != null) {
                    int position = getAdapterPosition(); //row꺾임에 따라, 잘못된 position 참조 방지.
                    if (position != RecyclerView.NO_POSITION) {
                        listener.onWordItemClick(position);
                    }
                }
            });
            itemView.setOnLongClickListener(v -> {
                if (listener != null) {
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        listener.onWordItemLongClick(position);
                    }
                }
                // Returning true consumes the long press, so the plain click listener does not
                // also fire.
                return true;
            });
        }
    }


    public interface OnItemClickListener {
        void onWordItemClick(int position);
        void onWordItemLongClick(int position);
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Toggles the held row without notifying the adapter. Holding 3 when nothing is held sets it
     * and returns true. Holding 3 again clears it to -1 and returns false. Holding 5 while 3 is
     * held moves the hold to 5 and returns true.
     */
    public boolean holdItem(int position) {
        if (itemHold == position) {
            itemHold = -1;
            return false;
        }
        else {
            itemHold = position;
            return true;
        }
    }

}
