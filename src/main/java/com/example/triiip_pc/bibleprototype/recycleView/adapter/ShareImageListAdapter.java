/*
 * Shows a list of image thumbnails for sharing. An item may already hold a bitmap. If not, binding
 * starts a background thread that downloads the item's URL, scales the image to 64 by 64, stores
 * it on the model, and then asks the UI thread to rebind that position so the bitmap appears.
 * Position 0 gets different padding and no background. A tap reports the adapter position to the
 * listener.
 */
package com.example.triiip_pc.bibleprototype.recycleView.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.example.triiip_pc.bibleprototype.R;
import com.example.triiip_pc.bibleprototype.recycleView.model.ShareImageItemModel;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class ShareImageListAdapter extends RecyclerView.Adapter<ShareImageListAdapter.ViewHolder> {

    private ArrayList<ShareImageItemModel> imageItems;
    /**
     * Must be an Activity, because the download thread posts its UI update through runOnUiThread.
     */
    private Context context;

    private OnItemClickListener listener;
    public interface OnItemClickListener{
        void onItemClick(int position);
    }

    public void setListener(OnItemClickListener listener){
        this.listener = listener;
    }

    public ShareImageListAdapter(Context context, ArrayList<ShareImageItemModel> imageItems) {
        this.context = context;
        this.imageItems = imageItems;
    }
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.item_share_image, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ShareImageItemModel imageItem = imageItems.get(position);

        // The bitmap is set even when it is null, so a recycled holder does not keep showing the
        // previous item's image while the download runs.
        holder.image.setImageBitmap(imageItem.getBitmap());

        // Download the thumbnail in the background and refresh the row once it arrives
        if (imageItem.getBitmap() == null){
            // The download runs on its own thread because Android does not allow network access on
            // the main thread.
            new Thread(
                    () -> {
                        // If any step throws, the exception is ignored and the model keeps a null
                        // bitmap, so the next bind of this item starts the download again.
                        try {
                            URL imgUrl = new URL(imageItem.getUrl());
                            HttpURLConnection httpUrlConnection = (HttpURLConnection)imgUrl.openConnection();
                            httpUrlConnection.setDoInput(true);
                            httpUrlConnection.connect();
                            InputStream is = httpUrlConnection.getInputStream();
                            Bitmap decoded = BitmapFactory.decodeStream(is);
                            is.close();
                            // Passing false disables filtering. The result is always 64x64
                            // whatever the source's aspect ratio.
                            Bitmap res = Bitmap.createScaledBitmap(decoded, 64, 64, false);
                            imageItem.setBitmap(res);
                            ((Activity)context).runOnUiThread(() -> {
                                // position is the value captured at bind time. notifyItemChanged
                                // rebinds it, now with a non-null bitmap, so no new download
                                // starts.
                                notifyItemChanged(position);
                            });
                        }catch (Exception e){}
                    }
            ).start();
        }

        // Position 0 loses its background and gets 48 px of padding on each side. Other positions
        // reset padding to 0 because holders are recycled across positions.
        if (position == 0){
            holder.image.setBackground(null);
            holder.image.setPadding(48, 48, 48, 48);

        }else{
            holder.image.setPadding(0, 0, 0, 0);
        }


    }

    @Override
    public int getItemCount() {
        return imageItems.size();
    }

    public class ViewHolder extends  RecyclerView.ViewHolder{

        public ImageView image;
        public ConstraintLayout imageLayout;

        public ViewHolder(@NonNull View view) {
            super(view);
            image = view.findViewById(R.id.imageView);
            imageLayout = view.findViewById(R.id.row_word);

            view.setOnClickListener( v -> {
                if (listener != null) {
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        // The position is read at tap time and skipped when it is NO_POSITION, so
                        // the caller can index imageItems directly.
                        listener.onItemClick(position);
                    }
                }
            });
        }
    }
}
