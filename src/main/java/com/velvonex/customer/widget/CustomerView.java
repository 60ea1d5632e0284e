/*
 * Customer-service screen: a scrolling message history with paging, plus a feedback form that
 * takes text and up to four attachments. Construction inflates a layout, binds the views, builds
 * both adapters and loads the first page of messages; the confirm button then opens the form.
 * Submitting checks the text. With attachments it fetches upload signatures, uploads the files and
 * then sends the message; without them it sends the text alone. Every end of that chain passes
 * through feedbackResult, which hides the progress dialog and re-enables submit. The host must
 * forward onActivityResult, onBackPressed and onDestroy so the picker, the close check and the
 * cleanup work.
 */
package com.velvonex.customer.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvonex.customer.R;
import com.velvonex.customer.adapter.GridImageAdapter;
import com.velvonex.customer.adapter.MsgAdapter;
import com.velvonex.customer.picselect.AddPicListener;
import com.velvonex.customer.picselect.LocalMedia;
import com.velvonex.customer.widget.library.ByRecyclerView;
import com.velvonex.sdk.base.AccountManager;
import com.velvonex.sdk.bean.MsgBean;
import com.velvonex.sdk.bean.RoleInfo;
import com.velvonex.sdk.bean.upFileBean;
import com.velvonex.sdk.http.VelvonexHttpHelper;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.common.IView;
import com.velvonex.sdk.ui.widget.SpacesItemDecoration;
import com.velvonex.sdk.utils.DensityUtil;
import com.velvonex.sdk.utils.RxUtil;
import com.velvonex.sdk.utils.ToastUtil;
import com.velvonex.sdk.utils.notchlib.utils.ScreenUtil;
import com.velvonex.sdk.widget.DialogHelper;

import java.util.ArrayList;
import java.util.List;

public class CustomerView extends RelativeLayout implements View.OnClickListener, ByRecyclerView.OnRefreshListener, ByRecyclerView.OnLoadMoreListener, IView {
  /**
   * Character limit: the counter turns to the warning colour beyond it, and submit rejects longer
   * text.
   */
  private static final int MAX_FEEDBACK_COUNT = 200;

  private ImageView feedbackClose, close;
  private ImageView back, add;
  private RelativeLayout feedbackLayout, headLayout;

  private Button submit, confirm;
  private EditText mEtContent;
  private TextView mTvCount;
  private RecyclerView picSelectRecycler;
  private GridImageAdapter mAdapter;
  private List<MsgBean> msgList = new ArrayList<>();
  private MsgAdapter msgAdapter;
  private LinearLayoutManager linearLayoutManager;
  private ByRecyclerView recyclerView;
  private AddPicListener addPicClickListener;
  /**
   * currPage is the oldest page loaded so far; onRefresh increments it to fetch older messages,
   * and totalPage comes from each successful response.
   */
  private int currPage = 1;
  private int totalPage = 1;
  /**
   * When true, the feedback form is shown as soon as the view is built.
   */
  private boolean openEdit;
  private boolean isActivity = false;

  private Activity mContext;
  private RoleInfo roleInfo;
  private TextView headTitle;

  /**
   * Uses the jh_view_customer layout and leaves roleInfo null and openEdit false.
   */
  public CustomerView(Activity context) {
    super(context);
    // The layout must be inflated into this view before init, because init looks up every child by
    // id.
    LayoutInflater.from(getContext()).inflate(R.layout.jh_view_customer, this);
    this.mContext = context;
    init();
  }

  public CustomerView(Activity context, boolean isActivity, RoleInfo roleInfo, boolean openEdit) {
    super(context);
    LayoutInflater.from(getContext()).inflate(R.layout.jh_activity_customer, this);
    this.mContext = context;
    this.isActivity = isActivity;
    this.roleInfo = roleInfo;
    this.openEdit = openEdit;
    init();
  }

  /**
   * Order matters: views are bound first, initView then uses them, and listeners are attached
   * last.
   */
  private void init() {
    RxUtil.getInstance().setRxJavaErrorHandler();
    initVariable();
    initView();
    initListener();
  }

  public void initVariable() {
    submit = findViewById(R.id.jh_submit);
    add = findViewById(R.id.jh_add);
    picSelectRecycler = findViewById(R.id.jh_recycler);
    mTvCount = findViewById(R.id.jh_text_count);
    mEtContent = findViewById(R.id.jh_et_content);
    confirm = findViewById(R.id.jh_confirm);
    feedbackLayout = findViewById(R.id.jh_feedback_layout);
    feedbackClose = findViewById(R.id.jh_feedback_close);
    recyclerView = findViewById(R.id.jh_recyclerView);

    headLayout = findViewById(R.id.jh_head_layout);
    headTitle = findViewById(R.id.jh_head_title);
    back = findViewById(R.id.jh_back);
    close = findViewById(R.id.jh_close);
  }

  public void initListener() {
    submit.setOnClickListener(this);
    feedbackLayout.setOnClickListener(this);
    feedbackClose.setOnClickListener(this);
    close.setOnClickListener(this);
    recyclerView.setOnRefreshListener(this);
    recyclerView.setOnLoadMoreListener(this);
    confirm.setOnClickListener(this);
    add.setOnClickListener(this);

    mEtContent.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        int length = s.length();
        mTvCount.setText(length + "");
        // Exactly 200 characters keeps the normal colour, which matches submit, where only a
        // length above 200 is refused.
        if (length > MAX_FEEDBACK_COUNT) {
          mTvCount.setTextColor(getResources().getColor(R.color.jh_feedback));
        } else {
          mTvCount.setTextColor(getResources().getColor(R.color.jh_score_btn));
        }
      }
    });
  }

  public void initView() {
    initMsgs();
    // The add-button icon is chosen from the orientation once, at construction.
    int resId = ScreenUtil.isPortrait() ? R.drawable.jh_ic_add_image_big : R.drawable.jh_ic_add_image_big_land;
    add.setBackgroundResource(resId);

    headLayout.setBackgroundColor(getResources().getColor(R.color.jh_japan_faq_title));

    headTitle.setText(R.string.jh_customer_center);
    back.setVisibility(View.GONE);
    linearLayoutManager = new LinearLayoutManager(mContext);
    recyclerView.setLayoutManager(linearLayoutManager);
    msgAdapter = new MsgAdapter(msgList, isActivity);
    recyclerView.setAdapter(msgAdapter);

    picSelectRecycler.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
    int space = DensityUtil.dip2px(mContext, 5.5f);
    picSelectRecycler.addItemDecoration(new SpacesItemDecoration(space));
    mAdapter = new GridImageAdapter(add);

    // The listener shares mAdapter, so files it picks land in the same list that sendFeedback and
    // checkClose read.
    addPicClickListener = new AddPicListener(mContext, mAdapter);
    mAdapter.setOnAddPicClickListener(addPicClickListener);
    picSelectRecycler.setAdapter(mAdapter);

    if (openEdit) {
      openEdit();
    }
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.jh_close) {
        mContext.finish();
    } else if (v.getId() == R.id.jh_feedback_close) {
        checkClose();
    } else if (v.getId() == R.id.jh_confirm) {
        openEdit();
    } else if (v.getId() == R.id.jh_add) {
        addPicture();
    } else if (v.getId() == R.id.jh_feedback_layout) {
        // clicks on the feedback area are only consumed
    } else if (v.getId() == R.id.jh_submit) {
        submit();
    }
  }

  private void openEdit() {
    confirm.setVisibility(View.GONE);
    feedbackLayout.setVisibility(VISIBLE);
  }

  private void addPicture() {
    addPicClickListener.onAddPicClick();
  }


  private void submit() {
    String content = mEtContent.getText().toString();
    // Text that is only whitespace is rejected, but the length check and the message sent both use
    // the untrimmed text.
    if (TextUtils.isEmpty(content.trim())) {
      ToastUtil.showShortToast(R.string.jh_feedback_tip);
    } else {
      if (content.length() > MAX_FEEDBACK_COUNT) {
        ToastUtil.showShortToast(R.string.jh_feedback_tip_max);
      } else {
        sendFeedback(content);
      }
    }
  }


  private void sendFeedback(String content) {
    // Submit stays disabled and grey until feedbackResult restores it, which blocks a second send
    // while one is in flight.
    submit.setEnabled(false);
    submit.setBackground(ContextCompat.getDrawable(mContext, R.drawable.jh_button_gray));
    DialogHelper.showProgressDialog(mContext, R.string.jh_customer_upload);
    List<LocalMedia> medias = mAdapter.getData();
    if (medias.size() > 0) {
      ArrayList<upFileBean> list = new ArrayList<>();
      for (LocalMedia media : medias) {
        upFileBean upFileBean = new upFileBean();
        upFileBean.setFilename(media.getFileName());
        upFileBean.setContent_type(media.getMimeType());
        // The path sent for each file is its content Uri as a string, not a file-system path.
        upFileBean.setPath(media.getUri().toString());
        list.add(upFileBean);
      }
      VelvonexHttpHelper.getInstance().getFileSignatures(list, new ApiCallBack<List<upFileBean>>() {
        @Override
        public void onFinished(int code, List<upFileBean> upFileBeans) {
          // Code 0 means success here and in every other callback below; any other code ends the
          // send through feedbackResult.
          if (code == 0) {
            upLoadFile(content, upFileBeans);
          } else {
            feedbackResult(code);
          }
        }
      });
    } else {
      sendCustomerMsg(null, content);
    }
  }

  private void upLoadFile(String content, List<upFileBean> upFileBeans) {
    // On success the message is sent with the signature list received from getFileSignatures.
    RxUtil.getInstance().upLoadFile(upFileBeans, (code, upFileBeanList) -> {
      if (code == 0) {
        sendCustomerMsg(upFileBeans, content);
      } else {
        feedbackResult(code);
      }
    });
  }

  private void sendCustomerMsg(List<upFileBean> upFileBeans, String content) {
    VelvonexHttpHelper.getInstance().sendCustomerMsg(roleInfo, content, upFileBeans, new ApiCallBack<MsgBean>() {
      @Override
      public void onFinished(final int code, final MsgBean msgBean) {
        // Runs for every code, so the form is hidden and confirm shown even on failure; the text
        // and attachments are cleared only on success.
        feedbackResult(code);
          feedbackLayout.setVisibility(View.GONE);
          confirm.setVisibility(VISIBLE);
        if (code == 0) {
          VelvonexHttpHelper.getInstance().feedbackRecord(null);
            // The sent message is appended locally and the list scrolls to it, with no reload from
            // the server.
            msgList.add(msgBean);
            msgAdapter.setMsgList(msgList);
            int position = msgAdapter.getItemCount() - 1;
            recyclerView.scrollToPosition(position);
        }
      }
    });
  }

  /**
   * The only place that hides the progress dialog and re-enables submit, so every path out of
   * sendFeedback must end here.
   */
  private void feedbackResult(int code) {
    DialogHelper.hideProgressDialog();
    if (code == 0) {
      mEtContent.setText("");
      mAdapter.removeAll();
      ToastUtil.showLongToast(R.string.jh_feedback_success);
    } else {
      ToastUtil.showLongToast(R.string.jh_feedback_fair);
    }
    submit.setBackground(ContextCompat.getDrawable(mContext, R.drawable.jh_button_bind_orange));
    submit.setEnabled(true);
  }

  /**
   * With an empty form, close finishes the activity if the form is hidden, and otherwise just
   * hides the form; a form with content asks first, and confirming discards the text and
   * attachments.
   */
  private void checkClose() {
    if (TextUtils.isEmpty(mEtContent.getText().toString().trim()) && mAdapter.getData().size() <= 0) {
      if (feedbackLayout.getVisibility() == View.GONE) {
          mContext.finish();
      } else {
        feedbackLayout.setVisibility(View.GONE);
        confirm.setVisibility(VISIBLE);
      }
    } else {
      new AlertDialog.Builder(mContext)
              .setCancelable(false)
              .setTitle(R.string.jh_never_ask_title)
              .setMessage(R.string.jh_customer_close_tip)
              .setPositiveButton(R.string.jh_confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  dialog.dismiss();
                  mAdapter.removeAll();
                  mEtContent.setText("");
                  feedbackLayout.setVisibility(View.GONE);
                  confirm.setVisibility(VISIBLE);
                }
              })
              .setNegativeButton(R.string.jh_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  dialog.dismiss();
                }
              }).show();
    }
  }

  /**
   * Pull-to-refresh loads the next older page. currPage is raised before the bound check, so with
   * totalPage 3 and currPage 3 it becomes 4, the spinner stops and no request is made.
   */
  @Override
  public void onRefresh() {
    ++currPage;
    if (currPage > totalPage) {
      recyclerView.setRefreshing(false);
      return;
    }

    VelvonexHttpHelper.getInstance().getCustomerMsg(currPage, (code, msgList, totalPage) -> {
      if (code == 0) {
        this.totalPage = totalPage;
        if (msgList != null && msgList.size() > 0) {
          // The older page goes in front of the current list; page 2 [a,b] with current [c,d]
          // gives [a,b,c,d].
          List<MsgBean> temp = new ArrayList<>();
          temp.addAll(msgList);
          temp.addAll(this.msgList);
          this.msgList.clear();
          // The field now points at the merged list, which is the same list the adapter receives.
          this.msgList = temp;
          msgAdapter.setMsgList(temp);
        }
      } else {
        // The page number is rolled back on failure, so the next refresh asks for the same page
        // again.
        --currPage;
      }
      recyclerView.setRefreshing(false);
    });

  }

  /**
   * Load-more resets to page 1 and rebuilds the whole list from it, discarding any older pages
   * loaded before.
   */
  @Override
  public void onLoadMore() {
    currPage = 1;
    VelvonexHttpHelper.getInstance().getCustomerMsg(currPage, (code, msgListT, totalPageT) -> {
      recyclerView.loadMoreComplete();
      if (this.msgList == null) {
        this.msgList = new ArrayList<>();
      }
      this.msgList.clear();
      if (code == 0) {
        totalPage = totalPageT;
        // An empty first page is replaced by one locally built welcome message with from_type 2.
        if (msgListT.size() == 0) {
          MsgBean msgBean = new MsgBean();
          msgBean.setFrom_type(2);
          msgBean.setText(getWelcomeMsg());
          msgList.add(msgBean);
          msgAdapter.setMsgList(msgList);
        } else {
          msgList.addAll(msgListT);
          msgAdapter.setMsgList(msgList);
          // The scroll to the newest message is posted to run 100 ms later rather than at once.
          recyclerView.postDelayed(() -> recyclerView.scrollToPosition(msgAdapter.getItemCount() - 1), 100L);
        }
        VelvonexHttpHelper.getInstance().resetCustomerMsgStatus((code1, msg) -> {

        });
      } else {
        MsgBean msgBean = new MsgBean();
        msgBean.setFrom_type(2);
        msgBean.setText(getWelcomeMsg());
        msgList.add(msgBean);
        msgAdapter.setMsgList(msgList);
      }
    });
  }

  private String getWelcomeMsg() {
    // VIP accounts get a different welcome text.
    return AccountManager.newInstance().isVip() ? mContext.getString(R.string.jh_vip_customer_msg) : mContext.getString(R.string.jh_customer_msg);
  }

  @Override
  public void onBackPressed() {
    checkClose();
  }

  @Override
  public void onDestroy() {
    if (msgList != null) {
      msgList.clear();
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (addPicClickListener != null)
      addPicClickListener.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * Loads page currPage, which is 1 at construction, behind a progress dialog. Unlike onLoadMore
   * it appends to the current list without clearing it first.
   */
  private void initMsgs() {
    DialogHelper.showProgressDialog(mContext, R.string.jh_google_connect_process);
    VelvonexHttpHelper.getInstance().getCustomerMsg(currPage, (code, msgList, totalPage) -> {
      DialogHelper.hideProgressDialog();
      if (this.msgList == null) {
        this.msgList = new ArrayList<>();
      }
      if (code == 0) {
        this.totalPage = totalPage;
        if (msgList.size() == 0) {
          MsgBean msgBean = new MsgBean();
          msgBean.setFrom_type(2);
          msgBean.setText(getWelcomeMsg());
          this.msgList.add(msgBean);
          msgAdapter.setMsgList(this.msgList);
        } else {
          this.msgList.addAll(msgList);
          msgAdapter.setMsgList(this.msgList);
          recyclerView.postDelayed(() -> recyclerView.scrollToPosition(msgAdapter.getItemCount() - 1), 100L);
        }
        VelvonexHttpHelper.getInstance().resetCustomerMsgStatus((code1, msg) -> {

        });
      } else {
        MsgBean msgBean = new MsgBean();
        msgBean.setFrom_type(2);
        msgBean.setText(getWelcomeMsg());
        this.msgList.add(msgBean);
        msgAdapter.setMsgList(this.msgList);
      }
    });
  }

}
