/*
 * Binds a list of FileInfo entries to recycled rows that show a type icon, name, formatted size
 * and date, plus a checkbox when multi-select mode is on. The list object is held by reference, so
 * the owning fragment can fill or clear it and then call notifyDataSetChanged. A row click reads
 * the position stored as the view tag during binding. In multi-select mode it first flips that
 * entry's check flag, then reports the list and position to the registered listener and rebinds
 * all rows. setState switches the mode and setData swaps the whole list, each followed by a full
 * refresh.
 */
package com.bravario.worlducwechat.bravario.wechat.base.filemanage;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.FileUtil;
import com.bravario.worlducwechat.bravario.wechat.comm.Log;
import com.bravario.worlducwechat.bravario.wechat.model.FileInfo;

import java.util.ArrayList;

/**
 * 文档管理多选适配器
 */
public class MyFileAdapter extends RecyclerView.Adapter<MyFileAdapter.MyFileViewHolder> {
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * True when rows show checkboxes and a click toggles selection; false when a click only
     * reports the item.
     */
    private boolean mChecxBoxState;
    private boolean mIsChecked;

    private ArrayList<FileInfo> mData;

    /**
     * The Boolean mode argument is unboxed on assignment, so passing null throws
     * NullPointerException.
     */
    public MyFileAdapter(Context context, LayoutInflater inflater, ArrayList<FileInfo> data, Boolean checxBoxState) {
        mContext = context;
        mInflater = inflater;
        mData = data;
        mChecxBoxState = checxBoxState;
    }

    public void setOnItemCallBackListener(OnClickCallBackListener callBackListener) {
        this.callBackListener = callBackListener;
    }

    /**
     * Null until setOnItemCallBackListener is called; while it is null, row clicks do nothing at
     * all, not even toggle selection.
     */
    private OnClickCallBackListener callBackListener;

    @Override
    public MyFileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_file_recycle, parent, false);
        final MyFileViewHolder holder = new MyFileViewHolder(view);
        holder.mFileCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mIsChecked = isChecked;
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBackListener != null) {
                    // The tag is the position written in onBindViewHolder, so it belongs to
                    // whichever item this recycled view last showed.
                    int position = (int) v.getTag();
                    Log.e("avg","------mChecxBoxState : "+mChecxBoxState);
                    if (mChecxBoxState) {
                        // The new flag is the inverse of what the checkbox currently shows, so the
                        // listener sees the state after the click; notifyDataSetChanged then
                        // redraws the checkbox from the model.
                        mData.get(position).setChecxk_box_state(!holder.mFileCheckBox.isChecked());
                        callBackListener.OnClickItem(mData, position);
                        notifyDataSetChanged();
                    } else {
                        callBackListener.OnClickItem(mData, position);
                    }
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(MyFileViewHolder holder, int position) {
        // Stored so the click listener created in onCreateViewHolder can find this row's item.
        holder.mItemView.setTag(position);
        if (mChecxBoxState) {
            holder.mFileCheckBox.setVisibility(View.VISIBLE);
        } else {
            holder.mFileCheckBox.setVisibility(View.GONE);
        }
        // Reset on every bind because views are reused; otherwise a recycled row would keep the
        // previous item's tick.
        holder.mFileCheckBox.setChecked(mData.get(position).isChecxk_box_state());

        // Matching is on the lowercased name, so "Report.PDF" becomes "report.pdf", hits the
        // document branch, and is also displayed in lowercase below.
        String file_name = mData.get(position).getFile_name().toLowerCase();
        // The groups are checked in order and the first match wins.
        if (file_name.endsWith(".pdf")
                || file_name.endsWith(".psd")
                || file_name.endsWith(".pdd")
                || file_name.endsWith(".docx")
                || file_name.endsWith(".doc")
                || file_name.endsWith(".text")
                || file_name.endsWith(".txt")
                || file_name.endsWith(".ai")
                || file_name.endsWith(".ppt")
                || file_name.endsWith(".pptx")
                || file_name.endsWith(".xls")
                || file_name.endsWith(".xlsx")
                ) {
            Drawable drawable = mContext.getResources().getDrawable(R.drawable.document_icon);
            holder.mFileImageView.setImageDrawable(drawable);
        } else if (file_name.endsWith(".jpg")
                || file_name.endsWith(".png")
                || file_name.endsWith(".jpeg")
                || file_name.endsWith(".bmp")
                || file_name.endsWith(".gif")) {
            Drawable drawable = mContext.getResources().getDrawable(R.drawable.picture_icon);
            holder.mFileImageView.setImageDrawable(drawable);
        } else if (file_name.endsWith(".mp4")
                || file_name.endsWith(".avi")
                || file_name.endsWith(".rm")
                || file_name.endsWith(".rmvb")
                || file_name.endsWith(".wmv")
                || file_name.endsWith(".mkv")
                || file_name.endsWith(".mpg")
                || file_name.endsWith(".mpeg")
                || file_name.endsWith(".mov")
                || file_name.endsWith(".mp3")
                || file_name.endsWith(".vob")
                || file_name.endsWith(".asf")
                || file_name.endsWith(".dat")
                || file_name.endsWith(".3gp")
                || file_name.endsWith(".fly")
                || file_name.endsWith(".wav")
                || file_name.endsWith(".wma")
                || file_name.endsWith(".aac")
                || file_name.endsWith(".flv")
                ) {
            // Reached for audio suffixes such as ".mp3" and ".wav" as well as video ones, so those
            // rows also get this icon.
            Drawable drawable = mContext.getResources().getDrawable(R.drawable.video_icon);
            holder.mFileImageView.setImageDrawable(drawable);
        } else {
            // Any name outside all three lists, such as "notes.zip", gets the generic icon.
            Drawable drawable = mContext.getResources().getDrawable(R.drawable.other_icon);
            holder.mFileImageView.setImageDrawable(drawable);
        }

        holder.mFileName.setText(file_name);
        String date = mData.get(position).getDate();
        holder.mFileDate.setText(date);
        long file_size = mData.get(position).getFile_size();
        // FileUtil.formetFileSize turns the raw byte count into the text shown.
        String formetFileSize = FileUtil.formetFileSize(file_size);
        holder.mFileSize.setText(formetFileSize);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * A mode change needs a full rebind because checkbox visibility and click behaviour both
     * depend on it for every row.
     */
    public void setState(Boolean state) {
        mChecxBoxState = state;
        notifyDataSetChanged();
    }

    /**
     * Replaces the held reference; the previous list is no longer touched by this adapter.
     */
    public void setData(ArrayList<FileInfo> newData) {
        mData = newData;
        notifyDataSetChanged();
    }

    /**
     * Receives the adapter's whole list, not a copy, together with the clicked index.
     */
    public interface OnClickCallBackListener {
        void OnClickItem(ArrayList<FileInfo> data, int position);
    }

    public class MyFileViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout mItemView;
        private CheckBox mFileCheckBox;
        private ImageView mFileImageView;
        private TextView mFileName;
        private TextView mFileSize;
        private TextView mFileDate;

        public MyFileViewHolder(View itemView) {
            super(itemView);
            // The casts assume item_file_recycle has these ids with these widget types; a mismatch
            // fails with ClassCastException when the holder is built.
            mItemView = (RelativeLayout) itemView.findViewById(R.id.item_view);
            mFileCheckBox = (CheckBox) itemView.findViewById(R.id.file_manage_checkbox);
            mFileImageView = (ImageView) itemView.findViewById(R.id.file_manage_image);
            mFileName = (TextView) itemView.findViewById(R.id.file_manage_name);
            mFileSize = (TextView) itemView.findViewById(R.id.file_manage_size);
            mFileDate = (TextView) itemView.findViewById(R.id.file_manage_date);
        }
    }
}
