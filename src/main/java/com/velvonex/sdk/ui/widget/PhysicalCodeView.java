/*
 * Lists exchange codes of one group type, page by page. getData asks for the current page of
 * perPage entries and appends the parsed ExchangeCode objects to lists, which the adapter shares.
 * The scroll listener increases page and calls getData until totalPage is reached. The first page
 * is fetched only when getData is called from outside, because the listener loads only after a
 * full page is already present. resetData clears the list and shows the spinner but does not
 * fetch.
 */
package com.velvonex.sdk.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.velvonex.sdk.base.AccountManager;
import com.velvonex.sdk.bean.ExchangeCode;
import com.velvonex.sdk.core.R;
import com.velvonex.sdk.http.VelvonexHttpHelper;
import com.velvonex.sdk.http.Model;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.ui.widget.adapter.ExChangeCodeAdapter;
import com.velvonex.sdk.utils.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhysicalCodeView extends RelativeLayout {
    private RecyclerView mRecyclerView;
    private final Context mContext;
    private ExChangeCodeAdapter adapter;
    /**
     * Pages are numbered from 1.
     */
    int page = 1;
    int perPage = 20;
    /**
     * Stays 0 until a reply arrives. With 0, page >= totalPage holds and the listener stops
     * loading more.
     */
    int totalPage;
    List<ExchangeCode> lists = new ArrayList<>();
    private ProgressBar progressBar;

    public PhysicalCodeView(Context context) {
        this(context, ExChangeCodeAdapter.PHYSICAL_CODE_TYPE);
    }

    public PhysicalCodeView(Context context, int groupType) {
        super(context);
        this.groupType = groupType;
        this.mContext = context;
        LayoutInflater.from(getContext()).inflate(R.layout.jh_account_exchange_recyclerview, this);
        initVariable();
        initView();
    }


    /**
     * totalPage is kept from the previous load.
     */
    public void resetData() {
        lists.clear();
        page = 1;
        progressBar.setVisibility(VISIBLE);
        mRecyclerView.setVisibility(GONE);
        adapter.notifyDataSetChanged();
    }

    /**
     * Sends the user id, session token, page, page size and a group-types array with this view's
     * single type.
     */
    public void getData() {
        try {
            Model model = new Model();
            model.getUser().setUser_id(AccountManager.newInstance().getUser().getUid());
            model.getUser().setAccess_token(AccountManager.newInstance().getUser().getSessionId());
            Model.Redemption redemption = new Model.Redemption();
            redemption.setPage(page);
            redemption.setPer_page(perPage);
            redemption.setGroup_types(new int[]{groupType});
            model.setRedemption(redemption);
            VelvonexHttpHelper.getInstance().getRedemption(model, new ApiCallBack<JSONObject>() {
                @Override
                public void onFinished(int statusCode, JSONObject data) {

                    // On failure the spinner stays visible and the list stays hidden.
                    if (statusCode == 0) {
                        progressBar.setVisibility(View.GONE);
                        mRecyclerView.setVisibility(View.VISIBLE);
                        try {
                            JSONObject content = data.getJSONObject("content");
                            totalPage = content.getInt("total_page");
                            JSONArray items = content.getJSONArray("items");
                            for (int i = 0; i < items.length(); i++) {
                                JSONObject item = items.getJSONObject(i);
                                ExchangeCode exchangeCode = new Gson().fromJson(item.toString(), ExchangeCode.class);
                                lists.add(exchangeCode);
                            }
                            // Notifies once, after the whole page is appended.
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else if (page > 1) {
                        // The failed page is asked for again on the next scroll to the end.
                        page--;
                    }
                }
            });
        } catch (Exception e) {
            // This catches errors raised while building or sending the request. It undoes the page
            // increment made by the scroll listener, and the page > 1 guard keeps page at 1 or
            // above.
            e.printStackTrace();
            Log.d("getRedemption:" + e.getMessage());
            if (page > 1) {
                page--;
            }
        }
    }

    /**
     * The constructor value replaces this default, because field initializers run right after
     * super(context), before the constructor body assigns groupType.
     */
    int groupType = 2;

    private void initView() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        adapter = new ExChangeCodeAdapter(mContext, lists);
        adapter.setGroupType(groupType);
        mRecyclerView.setAdapter(adapter);

        // Example with perPage 20 and totalPage 3: on page 1 with 20 codes, reaching the end sets
        // page to 2 and fetches. On page 3, the loading row is switched off. A first page with
        // fewer than 20 codes never triggers a load.
        mRecyclerView.addOnScrollListener(new RecycleViewOnScrollLinstener() {
            @Override
            public void LoadData() {
                if (page >= totalPage) {
                    adapter.setLoadViewStatus(false);
                } else {
                    if (lists.size() >= perPage) {
                        adapter.setLoadViewStatus(true);
                        page++;
                        getData();
                    }
                }
            }
        });

    }

    private void initVariable() {
        mRecyclerView = (RecyclerView) findViewById(R.id.jh_recycler_view);
        progressBar = (ProgressBar) findViewById(R.id.jh_loading_progress);
    }
}
