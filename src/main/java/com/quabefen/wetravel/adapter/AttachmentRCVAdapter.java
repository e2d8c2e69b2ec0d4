/*
 * Shows attached photos as rows, each with a name, a preview and a remove icon. The adapter keeps
 * the caller's list by reference. updateList swaps that list, and a remove click deletes from it
 * directly, redraws every row and then calls onRemovePicClick. A preview comes from the item's
 * in-memory bitmap when one is set. Otherwise Picasso loads the image ID as an address.
 */
package com.quabefen.wetravel.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quabefen.wetravel.R;
import com.quabefen.wetravel.model.AttachmentListData;
import com.squareup.picasso.Picasso;

import java.util.List;

public class AttachmentRCVAdapter extends RecyclerView.Adapter<AttachmentRCVAdapter.AttachmentViewHolder>{
    Context context;
    List<AttachmentListData>  attachmentListData;
    OnAttechMentClickLinstner onAttechMentClickLinstner;
    /**
     * Called after a row has been removed from the list. It carries no argument saying which row
     * went.
     */
    public interface OnAttechMentClickLinstner {
        void onRemovePicClick();
    }



    public AttachmentRCVAdapter(Context context, List<AttachmentListData> attachmentListData, OnAttechMentClickLinstner onAttechMentClickLinstner) {
        this.context=context;
        this.attachmentListData=attachmentListData;
        this.onAttechMentClickLinstner=onAttechMentClickLinstner;
    }
    /**
     * Keeps the reference it is given rather than a copy, then redraws every row. Later changes
     * the caller makes to that list appear on the next bind.
     */
    public void updateList(List<AttachmentListData> attachmentListData) {
        this.attachmentListData= attachmentListData;
        notifyDataSetChanged();
    }
    @NonNull
    @Override
    public AttachmentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.pic_attechment_itm_layout, parent, false);
        return new AttachmentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AttachmentViewHolder holder,final int position) {
        holder.tvAttechPIcName.setText(attachmentListData.get(position).getImageName());



        String imageID= attachmentListData.get(position).getImageID();
        // A bitmap wins over the ID. When neither is set, the ImageView is left as it was, so a
        // recycled row can still show an earlier row's picture.
        if(attachmentListData.get(position).getImgBitmap() != null) {
            holder.imgAttechPic.setImageBitmap(attachmentListData.get(position).getImgBitmap());
            Log.d("fromBitmap", attachmentListData.get(position).getImageName());
        } else if(imageID != null && !imageID.isEmpty() && !imageID.equals("")) {
            // The ID is used as the load address. The logo shows until the image arrives, and fit
            // with centerCrop scales the image to the view's bounds.
            Picasso.get().load(imageID).placeholder(R.drawable.__travel_logo).fit().centerCrop()
                    .into(holder.imgAttechPic);
        }

        holder.imgAttechRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes by the position captured at bind time. notifyDataSetChanged then rebinds
                // every row, so each click handler gets its new position before the listener runs.
                attachmentListData.remove(position);
                notifyDataSetChanged();
                onAttechMentClickLinstner.onRemovePicClick();
            }
        });

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return attachmentListData!=null? attachmentListData.size() : 0;
    }

    public class AttachmentViewHolder extends RecyclerView.ViewHolder {
        ImageView imgAttechPic,imgAttechRemove;
        TextView tvAttechPIcName;
        public AttachmentViewHolder(@NonNull View itemView) {
            super(itemView);
            imgAttechPic=itemView.findViewById(R.id.imgAttechPic);
            imgAttechRemove=itemView.findViewById(R.id.imgAttechRemove);
            tvAttechPIcName=itemView.findViewById(R.id.tvAttechPIcName);
        }
    }
}
