/*
 * Shows one row per stored Account in a RecyclerView, inflating each row from jh_old_account_item
 * and filling the name from getUserName. The name text and the delete icon share one click
 * handler, so the listener tells them apart by the view it receives. The list is used by
 * reference. updateData swaps it and redraws every row, and a null list gives no rows.
 */
package com.velvonex.sdk.ui.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velvonex.sdk.core.R;
import com.velvonex.sdk.database.entity.Account;
import com.velvonex.sdk.iapi.RecyclerViewItemUIClickListener;

import java.util.List;

/**
 * Saved accounts under the login field. A row shows the user name; a tap on the name or on the
 * delete icon calls the listener with the tapped view and the row's Account.
 */
public class OldAccountAdapter extends RecyclerView.Adapter<OldAccountAdapter.ViewHolder> {
    private List<Account> accounts;
    private RecyclerViewItemUIClickListener listener;

    public OldAccountAdapter(List<Account> accounts) {
        this.accounts = accounts;
    }

    public void updateData(List<Account> accounts) {
        this.accounts = accounts;
        notifyDataSetChanged();
    }

    public void setOnItemUIClickListener(RecyclerViewItemUIClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.jh_old_account_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final Account account = accounts.get(position);
        holder.name.setText(account.getUserName());
        // The handler captures this row's Account at bind time but reads the listener at click
        // time, so a listener set after binding still gets the clicks.
        View.OnClickListener click = v -> {
            if (listener != null) {
                listener.recyclerViewUIOnClick(v, account);
            }
        };
        holder.name.setOnClickListener(click);
        holder.delete.setOnClickListener(click);
    }

    @Override
    public int getItemCount() {
        return accounts == null ? 0 : accounts.size();
    }

    /**
     * Holds the two row views, found once at creation, so binding does no lookups.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        ImageView delete;

        public ViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.jh_account_text);
            delete = view.findViewById(R.id.jh_delete_img);
        }
    }
}
