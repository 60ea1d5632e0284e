/*
 * Inflates a panel that shows the jh_forgot_tip text as HTML, then asks the server for a service
 * email. If the request succeeds, the text is rendered again with the jh_account_destroy_email
 * string replaced by the returned address. Close ends the host activity. Back asks the host's
 * personal center manager to return to its main view.
 */
package com.velvonex.sdk.ui.widget;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvonex.sdk.core.R;
import com.velvonex.sdk.http.VelvonexHttpHelper;
import com.velvonex.sdk.http.Model;
import com.velvonex.sdk.ui.account.UserCenterBaseActivity;
import com.velvonex.sdk.utils.Log;

/**
 * Shows the jh_forgot_tip text. The host context must be a UserCenterBaseActivity (portrait or
 * landscape) for close and back.
 */
public class AccountUserProtocolView extends RelativeLayout implements View.OnClickListener {
	private RelativeLayout mBack;
	private ImageView mClose;
	private TextView mText;
	protected Context mContext;
	
	public AccountUserProtocolView(Context context) {
		super(context);
		mContext = context;
		LayoutInflater.from(getContext()).inflate(R.layout.jh_account_user_protocol, this);
		initVariable();
		initView();
		initListener();
		// Runs last because its callback writes into mText, which initVariable must already have
		// found. If the request fails, the static text set by initView stays.
		getServiceEmail();
	}

	private void initListener() {
		mBack.setOnClickListener(this);
		mClose.setOnClickListener(this);
	}

	private void initView() {
		mText.setText(Html.fromHtml(getResources().getString(R.string.jh_forgot_tip)));
	}

	private void initVariable() {
		mBack = (RelativeLayout) findViewById(R.id.jh_back);
		mClose = (ImageView) findViewById(R.id.jh_close);
		mText = (TextView) findViewById(R.id.jh_tv_content);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.jh_close) {// close
			close();
		} else if (id == R.id.jh_back) {// back
			back();
		}
	}

	protected void close() {
		((UserCenterBaseActivity) mContext).finish();
	}

	public void back() {
		((UserCenterBaseActivity) mContext).getPersonalCenterManager().returnMainView(this);
	}

	public void getServiceEmail() {
		Model model = new Model();
		// Only code 0 updates the text. Any other code leaves the default tip. A reply missing
		// "content" or "email" throws, and that is only logged.
		VelvonexHttpHelper.getInstance().getServiceEmail(model, (code, obj)->{
			if (code == 0) {
				try {
					String email = obj.getJSONObject("content").getString("email");
					// String.replace swaps every occurrence of the placeholder string. For
					// example, a tip containing it twice shows the email twice.
					String s = getResources().getString(R.string.jh_forgot_tip)
							.replace(getResources().getString(R.string.jh_account_destroy_email), email);
					mText.setText(Html.fromHtml(s));
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("getServiceEmail error" + e);
				}
			}
		});
	}
}
