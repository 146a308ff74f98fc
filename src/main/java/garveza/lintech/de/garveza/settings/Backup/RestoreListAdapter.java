/*
 * Shows backup names in a RecyclerView, one row per string, each with delete, share and restore
 * buttons. Clicks go through CustomHolder to the ButtonClickListener given at construction, along
 * with the row's adapter position. The adapter reads and changes the caller's list object
 * directly: addItem appends to it, and a delete click removes the row's entry before the listener
 * runs.
 */
package garveza.lintech.de.garveza.settings.Backup;

import garveza.lintech.de.garveza.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class RestoreListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<String> mNameList;
    private Context mContext;
    private LayoutInflater mLayoutInflator;
    private ButtonClickListener buttonClickListener;

    /**
     * Keeps the given list reference, not a copy, so outside changes to that list appear after a
     * notify.
     */
    public RestoreListAdapter(Context mContext, List<String> mNameList, ButtonClickListener listener) {
        this.mContext = mContext;
        mLayoutInflator = LayoutInflater.from(mContext);
        this.mNameList = mNameList;
        this.buttonClickListener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mLayoutInflator.inflate(R.layout.restore_list_layout, null);
        RecyclerView.ViewHolder viewHolder = new CustomHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((CustomHolder) holder).backUpName.setText(mNameList.get(position));
    }

    @Override
    public int getItemCount() {
        return mNameList.size();
    }

    /**
     * pos is the adapter position the row had when clicked.
     */
    interface ButtonClickListener {
        public void buttonClicked(View view, int pos);
    }

    /**
     * Appends to the shared list and rebinds every visible row.
     */
    public void addItem(String item) {
        mNameList.add(item);
        notifyDataSetChanged();
    }

    /**
     * One holder acts as click listener for all three buttons and tells them apart by view id.
     */
    class CustomHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView backUpName;
        Button deleteBtn;
        Button shareBtn;
        Button restoreBtn;

        public CustomHolder(View itemView) {
            super(itemView);

            backUpName = itemView.findViewById(R.id.backupname);
            deleteBtn = itemView.findViewById(R.id.delete_backup_button);
            shareBtn = itemView.findViewById(R.id.share_backup_button);
            restoreBtn = itemView.findViewById(R.id.restore_backup_button);

            deleteBtn.setOnClickListener(this);
            shareBtn.setOnClickListener(this);
            restoreBtn.setOnClickListener(this);
        }


        @Override
        public void onClick(View view) {

            // Without a listener a click does nothing, not even the delete removal. A row that has
            // no position (being rebound) ignores the click.
            if (buttonClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                // The size check skips removal when the position lies past the end of the list.
                if(view.getId() == R.id.delete_backup_button && getAdapterPosition() < mNameList.size()) {
                    mNameList.remove(getAdapterPosition());
                }

                // No notify follows the removal, so getAdapterPosition still returns the clicked
                // row's former position.
                buttonClickListener.buttonClicked(view, getAdapterPosition());
            }

        }
    }
}
