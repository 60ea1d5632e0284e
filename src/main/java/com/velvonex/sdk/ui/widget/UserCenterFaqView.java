/*
 * Shows a FAQ screen with three levels: a grid of category tiles, a numbered question list, and
 * one answer. The constructor binds the views and creates the list adapter, then asks the server
 * for the FAQ entries using the current account and a language code. The response is split by type
 * into four lists, and the grid gets one tile for each non-empty list. Tapping a tile hands its
 * list to the RecyclerView adapter, and tapping a question shows its title and answer. The back
 * button steps back one level each time: answer to list, then list to grid.
 */
package com.velvonex.sdk.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.util.CollectionUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velvonex.sdk.base.AccountManager;
import com.velvonex.sdk.bean.FaqBean;
import com.velvonex.sdk.core.R;
import com.velvonex.sdk.http.VelvonexHttpHelper;
import com.velvonex.sdk.http.Model;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.ui.account.UserCenterBaseActivity;
import com.velvonex.sdk.utils.Log;
import com.velvonex.sdk.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The four category lists are filled by the network callback and read later by the grid tile
 * listeners, so both sides share these fields on the view.
 */
public class UserCenterFaqView extends RelativeLayout implements View.OnClickListener {

    private TextView               mTitle;
    private ImageView              mBack;
    private ImageView              mClose;
    private RelativeLayout         mFaqLayout;
    private RelativeLayout         mContentLayout;
    private RelativeLayout         mRecyclerLayout;
    private TextView               mTvProblem;
    private TextView               mTvContent;
    private FaqItemAdapter         faqItemAdapter;
    private Context                mContext;
    private RecyclerView           mRecyclerView;
    private GridView               faqGridView;
    /**
     * The adapter is given these exact list objects rather than copies, so whatever a list holds
     * when the adapter binds is what appears on screen.
     */
    private List<FaqBean>          faqBeanOther      = new ArrayList<>();
    private List<FaqBean>          faqBeanGame       = new ArrayList<>();
    private List<FaqBean>          faqBeanRecharge   = new ArrayList<>();
    private List<FaqBean>          faqBeanLogin      = new ArrayList<>();

    public UserCenterFaqView(Context context) {
        super(context);
        Log.i("UserCenterFaqView init");
        this.mContext = context;
        LayoutInflater.from(getContext())
                .inflate(R.layout.jh_faq_center, this);
        // The order matters: initVariable must run first because the other steps use the bound
        // views, and initListener needs faqItemAdapter, which initView creates. The grid stays
        // empty until the callback started by getFaqDataItem sets its adapter.
        initVariable();
        initView();
        initListener();
        getFaqDataItem();
    }



    private void initListener() {
        mClose.setOnClickListener(this);
        mBack.setOnClickListener(this);
        // 监听点击事件
        faqItemAdapter.setOnItemClickListener((view, data, position) -> {
            String title = data.getFaqTitle();
            mTvProblem.setText((position + 1) + "." + title);
            String content = data.getFaqContent();
            if (!TextUtils.isEmpty(content)) {
                // Each "##" in the answer becomes a line break; for example, "Step one##Step two"
                // shows on two lines.
                if (content.contains("##")) {
                    String newContent = content.replaceAll("##", "\n");
                    mTvContent.setText(newContent);
                } else {
                    mTvContent.setText(content);
                }
            } else {
                // An empty or null answer clears the text so the previous question's answer
                // doesn't stay on screen.
                mTvContent.setText("");
            }
            showFaqContent(true);
        });
    }

    private void initView() {
        mTitle.setText("FAQ");
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        // The adapter starts with a null list; getItemCount treats that as zero rows until a tile
        // is tapped.
        faqItemAdapter = new FaqItemAdapter(null);
        mRecyclerView.setAdapter(faqItemAdapter);
        // The back button stays hidden while the category grid shows. showQuestionList toggles it
        // together with the grid and the list layout.
        mBack.setVisibility(View.GONE);
    }


    private void initVariable() {
        mTitle = findViewById(R.id.jh_head_title);
        mContentLayout = findViewById(R.id.jh_content_layout);
        mTvProblem = findViewById(R.id.jh_tv_problem);
        mRecyclerView = findViewById(R.id.jh_recycler_view);
        mClose = findViewById(R.id.jh_close);
        mTvContent = findViewById(R.id.jh_tv_content);
        mBack = findViewById(R.id.jh_back);
        mFaqLayout = findViewById(R.id.jh_faq_layout);
        faqGridView = findViewById(R.id.jh_faq_grid_view);
        mRecyclerLayout = findViewById(R.id.jh_recycler_layout);

    }



    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.jh_close) {
            // 退出中心页
            ((UserCenterBaseActivity)mContext).finish();
        } else if (viewId == R.id.jh_back) {
            clickBack();
        }
    }

    /**
     * The list is made INVISIBLE rather than GONE while an answer shows, so clickBack first sees
     * the answer layout as VISIBLE and closes only that level.
     */
    private void showFaqContent(boolean isShow) {
        if (isShow) {
            mContentLayout.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.INVISIBLE);
        } else {
            mContentLayout.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);

        }

    }

    /**
     * Trace from an open answer: the first press finds the content VISIBLE and returns to the
     * list; the second press finds the content GONE and the list VISIBLE, so it returns to the
     * grid, where the back button is hidden.
     */
    private void clickBack() {
        if (mContentLayout.getVisibility() == View.VISIBLE) {
            showFaqContent(false);
        } else if (mRecyclerView.getVisibility() == View.VISIBLE) {
            showQuestionList(false);
        }

    }

    /**
     * The grid and the list layout are never shown together, and the back button is visible only
     * while the list layout is.
     */
    private void showQuestionList(boolean isShow) {
        if (isShow) {
            mFaqLayout.setVisibility(View.GONE);
            mBack.setVisibility(View.VISIBLE);
            mRecyclerLayout.setVisibility(View.VISIBLE);
        } else {
            mFaqLayout.setVisibility(View.VISIBLE);
            mBack.setVisibility(View.GONE);
            mRecyclerLayout.setVisibility(View.GONE);

        }
    }

    /**
     * Each row view stores its current position in its tag, and one shared click handler reads
     * that tag to find the tapped FaqBean.
     */
    private class FaqItemAdapter extends RecyclerView.Adapter<FaqItemAdapter.ViewHolder> implements View.OnClickListener {

        private List<FaqBean> recyclerViewItems;
        private OnItemClickListener mOnItemClickListener;


        FaqItemAdapter(List<FaqBean> items) {
            this.recyclerViewItems = items;
        }

        /**
         * Storing the new list and calling notifyDataSetChanged rebinds every row, so switching
         * categories redraws the whole list.
         */
        public void setRecyclerViewItems(List<FaqBean> recyclerViewItems) {
            this.recyclerViewItems = recyclerViewItems;
            notifyDataSetChanged();
        }

        public List<FaqBean> getRecyclerViewItems() {
            return recyclerViewItems;
        }

        public FaqBean getItem(int position) {
            return recyclerViewItems.get(position);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            @SuppressLint("InflateParams")
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.jh_faq_center_item_view, null);
            // The adapter itself handles clicks for every row; the position comes from the view
            // tag, not from the holder.
            view.setOnClickListener(this);
            return new ViewHolder(view);

        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            FaqBean item = recyclerViewItems.get(position);
            holder.item.setText((position + 1) + "." + item.getFaqTitle());
            // The tag is set on each bind, not on creation, so a recycled row reports its new
            // position when tapped.
            holder.itemView.setTag(position);
            // The divider is hidden only on the last row; with three items, position 2 hides it
            // and positions 0 and 1 show it.
            if (position == recyclerViewItems.size() - 1) {
                holder.line.setVisibility(GONE);
            } else {
                holder.line.setVisibility(VISIBLE);
            }

        }

        @Override
        public int getItemCount() {
            return recyclerViewItems == null ? 0 : recyclerViewItems.size();
        }

        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null) {
                // The tag is unboxed twice, once to fetch the item and once to pass the position,
                // so both values always match.
                mOnItemClickListener.onItemClick(v, recyclerViewItems.get((Integer) v.getTag()), (Integer) v.getTag());
            }
        }

        void setOnItemClickListener(OnItemClickListener listener) {
            this.mOnItemClickListener = listener;
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            View     line;
            TextView item;

            ViewHolder(View itemView) {
                super(itemView);
                line = itemView.findViewById(R.id.jh_line);
                item = itemView.findViewById(R.id.jh_item);
            }
        }
    }

    public interface OnItemClickListener {
        /**
         * item被点击时回调的方法
         *
         * @param view     被点击的view
         * @param data     被点击item的数据
         * @param position 被点击position
         */
        void onItemClick(View view, FaqBean data, int position);
    }

    /**
     * 分类gridview
     */
    public void getFaqDataItem() {
        // The request carries the user type and name from the account and the uid and session id
        // from the user object.
        Model model = new Model();
        model.getUser().setUser_type(AccountManager.newInstance().getAccount().getUserType());
        model.getUser().setUser_name(AccountManager.newInstance().getAccount().getUserName());
        model.getUser().setUser_id(AccountManager.newInstance().getUser().getUid());
        model.getUser().setAccess_token(AccountManager.newInstance().getUser().getSessionId());

        // The first matching rule wins. The exact zh-cn check comes before the other Chinese
        // regions, and the rest are substring checks. For example, "ko-kr" gives "4", while
        // "zh-sg" matches nothing and falls through to "3".
        String language = StringUtil.getLocalLanguage();
        if ("zh-cn".equals(language)) {
            model.getOther().setLanguage("1");
        } else if (language.contains("ko")) {
            model.getOther().setLanguage("4");
        } else if ("zh-mo".equals(language) || "zh-tw".equals(language) || "zh-hk".equals(language)) {
            model.getOther().setLanguage("2");
        } else if (language.contains("ja")) {
            model.getOther().setLanguage("5");
        } else if (language.contains("th")) {
            model.getOther().setLanguage("6");
        } else if (language.contains("fr")) {
            model.getOther().setLanguage("7");
        } else {
            model.getOther().setLanguage("3");
        }
        VelvonexHttpHelper.getInstance().getFaqDataItem(model, new ApiCallBack<JSONObject>() {
            @Override
            public void onFinished(int statusCode, JSONObject obj) {
                // Only status 0 is handled; any other status leaves the lists and the grid
                // unchanged.
                if (statusCode == 0) {
                    try {
                        // The lists are cleared before parsing so a repeated request replaces
                        // entries instead of adding duplicates.
                        faqBeanGame.clear();
                        faqBeanLogin.clear();
                        faqBeanRecharge.clear();
                        faqBeanOther.clear();
                        // Gson maps the "content" array to FaqBean objects; a missing key or a
                        // malformed array throws and ends up in the catch below.
                        List<FaqBean> faqList = new Gson().fromJson(obj.getJSONArray("content").toString(), new TypeToken<List<FaqBean>>() {
                        }.getType());
                        // An empty or null result returns before any grid adapter is set.
                        if (CollectionUtils.isEmpty(faqList)) {
                            return;
                        }
                        // 遍历拆分

                        for (FaqBean bean : faqList) {
                            // Entries are sorted by type: 1 to login, 2 to game, 3 to recharge, 4
                            // to other. Any other type is dropped.
                            if (bean.getType() == 1) {
                                faqBeanLogin.add(bean);
                            } else if (bean.getType() == 3) {
                                faqBeanRecharge.add(bean);
                            } else if (bean.getType() == 2) {
                                faqBeanGame.add(bean);
                            } else if (bean.getType() == 4) {
                                faqBeanOther.add(bean);
                            }
                        }

                        // Tiles are added in the order login, recharge, game, other, and only for
                        // non-empty lists. For example, a response with only types 1 and 4 gives
                        // two tiles. Each tile's id is the same type code, which the tile's click
                        // listener uses to pick its list.
                        List<GridViewBean> gridViewBeanList = new ArrayList<>();
                        if (!CollectionUtils.isEmpty(faqBeanLogin)) {
                            GridViewBean faqLogin = new GridViewBean(mContext.getString(R.string.jh_faq_login), R.drawable.jh_centern_faq_sign, 1);
                            gridViewBeanList.add(faqLogin);

                        }
                        if (!CollectionUtils.isEmpty(faqBeanRecharge)) {
                            GridViewBean faqRecharge = new GridViewBean(mContext.getString(R.string.jh_faq_recharge), R.drawable.jh_centern_faq_charge, 3);
                            gridViewBeanList.add(faqRecharge);
                        }

                        if (!CollectionUtils.isEmpty(faqBeanGame)) {
                            GridViewBean gameBean = new GridViewBean(mContext.getString(R.string.jh_faq_game), R.drawable.jh_centern_faq_game, 2);
                            gridViewBeanList.add(gameBean);
                        }
                        if (!CollectionUtils.isEmpty(faqBeanOther)) {
                            GridViewBean otherBean = new GridViewBean(mContext.getString(R.string.jh_faq_other), R.drawable.jh_centern_faq_other, 4);
                            gridViewBeanList.add(otherBean);
                        }
                        GridAdapter gridAdapter = new GridAdapter(gridViewBeanList);
                        faqGridView.setAdapter(gridAdapter);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("getFaqDataItem error" + e);
                    }
                }
            }
        });

    }

    /**
     * gridView adapter
     */
    public class GridAdapter extends BaseAdapter {
        private List<GridViewBean> datas;

        public GridAdapter(List<GridViewBean> datas) {
            this.datas = datas;
        }

        @Override
        public int getCount() {
            return datas == null ? 0 : datas.size();
        }

        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GridViewBean gridViewBean = (GridViewBean) getItem(position);
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(UserCenterFaqView.this.getContext())
                        .inflate(R.layout.jh_faq_gridview_item, null);
                holder = new ViewHolder();
                holder.imageView = convertView.findViewById(R.id.jh_faq_item_img);
                holder.nameTv = convertView.findViewById(R.id.jh_faq_item_tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.nameTv.setText(gridViewBean.getName());
            holder.imageView.setImageResource(gridViewBean.getDrawableId());
            // The click listener is set again on every getView, so a reused tile view always opens
            // the list for the tile it now shows.
            final int id = gridViewBean.getId();
            convertView.setOnClickListener(new OnClickListener() {
                                               @Override
                                               public void onClick(View v) {
                                                   // The list level is shown first, then the adapter
                                                   // gets the list whose type code matches the tile id.
                                                   showQuestionList(true);
                                                   if (id == 1) {
                                                       faqItemAdapter.setRecyclerViewItems(faqBeanLogin);
                                                   } else if (id == 3) {
                                                       faqItemAdapter.setRecyclerViewItems(faqBeanRecharge);

                                                   } else if (id == 2) {
                                                       faqItemAdapter.setRecyclerViewItems(faqBeanGame);

                                                   } else if (id == 4) {
                                                       faqItemAdapter.setRecyclerViewItems(faqBeanOther);

                                                   }
                                               }
                                           }

            );
            return convertView;
        }


        class ViewHolder {
            ImageView imageView;
            TextView  nameTv;
        }

    }

    /**
     * The id holds the FaqBean type code (1 to 4) of the category this tile opens.
     */
    public class GridViewBean {
        private String  name;
        private Integer drawableId;
        private int     id;

        public GridViewBean(String name, Integer drawableId, int id) {
            this.drawableId = drawableId;
            this.name = name;
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public Integer getDrawableId() {
            return drawableId;
        }

        public int getId() {
            return id;
        }

    }
}
