/*
 * Lays out search history as one list with a title row at position 0, one row per history string
 * at positions 1 to n, and a clear-history row at position n+1. getItemViewType derives the row
 * kind from the position, onCreateViewHolder inflates the matching layout, and the holder looks up
 * only that layout's TextView. Clicks on history rows and on the clear row are passed to listeners
 * set from outside, which are checked for null when the click happens. Nothing is shown until
 * notifyDataChanged supplies data.
 */
package com.belbeza.yaya.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belbeza.yaya.R;
import com.belbeza.yaya.bean.HospitalSearchHistoryDataBean;

/**
 * description:医院搜索界面，展示历史搜索记录的adapter
 */
public class HospitalSearchHistoryAdapter extends RecyclerView.Adapter<HospitalSearchHistoryAdapter.HospitalSearchHistoryViewHolder> {

    private static final int SEARCH_TITLE = 0;
    private static final int SEARCH_ITEM = 1;
    private static final int SEARCH_BOTTOM = 2;

    /**
     * Stays null until notifyDataChanged; while null the count is 0, so getItemViewType and
     * onBindViewHolder, which dereference it, are not reached.
     */
    private HospitalSearchHistoryDataBean mHospitalSearchHistoryData;

    @Override
    public HospitalSearchHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Any type other than title or bottom falls through to the normal history row layout.
        switch (viewType) {
            case SEARCH_TITLE:
                View titleView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hospital_search_hisptory_title, parent, false);
                return new HospitalSearchHistoryViewHolder(titleView, SEARCH_TITLE);
            case SEARCH_BOTTOM:
                View bottomView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hospital_serach_hisotry_bottom, parent, false);
                return new HospitalSearchHistoryViewHolder(bottomView, SEARCH_BOTTOM);
        }
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hospital_serach_hisotry_item, parent, false);
        return new HospitalSearchHistoryViewHolder(itemView, SEARCH_ITEM);
    }

    @Override
    public void onBindViewHolder(HospitalSearchHistoryViewHolder holder, int position) {

        switch (getItemViewType(position)) {
            case SEARCH_ITEM:
                // Rows 1 to n map to list indexes 0 to n-1, hence the minus one, e.g. position 3
                // reads index 2.
                final String searchItem = mHospitalSearchHistoryData.getSearchHistoryList().get(position - 1);
                holder.mTvSearchItem.setText(searchItem);
                holder.mTvSearchItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (onSearchHistoryItemClickListener != null) {
                            onSearchHistoryItemClickListener.onSearchHistoryItemClickListener(searchItem);
                        }
                    }
                });
                break;
            case SEARCH_BOTTOM:
                // The clear row holds no data; only its click listener is bound.
                holder.mTvClearHistory.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (onClearHistoryClickListener != null) {
                            onClearHistoryClickListener.onClearHistoryClickListener();
                        }
                    }
                });
                break;
            case SEARCH_TITLE:
                // The title row's text comes from its layout, so nothing is bound.
                break;
        }

    }

    @Override
    public int getItemCount() {
        // The two extra rows are the title and the clear row, e.g. 3 history entries give 5 rows;
        // an empty list still gives 2 rows, title directly above the clear row.
        return mHospitalSearchHistoryData == null ? 0 : mHospitalSearchHistoryData.getSearchHistoryList().size() + 2;
    }

    public void notifyDataChanged(HospitalSearchHistoryDataBean hospitalSearchHistoryDataBean) {
        // Keeps the caller's object itself rather than a copy, then redraws every row.
        mHospitalSearchHistoryData = hospitalSearchHistoryDataBean;
        notifyDataSetChanged();
    }


    //Item样式分3种,0是Title的样式,最后一项是清除记录的样式,其他是正常数据展示样式
    @Override
    public int getItemViewType(int position) {
        // With n entries the clear row sits at n+1, after the title and the n items.
        final int bottomPosition = mHospitalSearchHistoryData.getSearchHistoryList().size() + 1;
        if (position == 0) {
            return SEARCH_TITLE;
        } else if (position == bottomPosition) {
            return SEARCH_BOTTOM;
        }
        return SEARCH_ITEM;
    }

    /**
     * Only the TextView for the holder's own type is looked up, so the other two fields stay null
     * and onBindViewHolder must touch only the one matching the row type.
     */
    class HospitalSearchHistoryViewHolder extends RecyclerView.ViewHolder {

        TextView mTvTitle;
        TextView mTvSearchItem;
        TextView mTvClearHistory;

        public HospitalSearchHistoryViewHolder(View itemView, int type) {
            super(itemView);
            switch (type) {
                case SEARCH_TITLE:
                    mTvTitle = (TextView) itemView.findViewById(R.id.tv_search_title);
                    break;
                case SEARCH_BOTTOM:
                    mTvClearHistory = (TextView) itemView.findViewById(R.id.tv_search_history_clear);
                    break;
                default:
                    mTvSearchItem = (TextView) itemView.findViewById(R.id.tv_search_history_item);
                    break;
            }
        }
    }

    //搜索历史记录选项点击监听事件
    private OnSearchHistoryItemClickListener onSearchHistoryItemClickListener;

    public interface OnSearchHistoryItemClickListener {
        void onSearchHistoryItemClickListener(String itemString);
    }

    public void setOnSearchHistoryItemClickListener(OnSearchHistoryItemClickListener onSearchHistoryItemClickListener) {
        this.onSearchHistoryItemClickListener = onSearchHistoryItemClickListener;
    }

    //清除历史记录点击监听
    private OnClearHistoryClickListener onClearHistoryClickListener;

    public interface OnClearHistoryClickListener {
        void onClearHistoryClickListener();
    }

    public void setOnClearHistoryClickListener(OnClearHistoryClickListener onClearHistoryClickListener) {
        this.onClearHistoryClickListener = onClearHistoryClickListener;
    }
}
