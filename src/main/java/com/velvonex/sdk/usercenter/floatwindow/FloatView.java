/*
 * Shows a floating user-center button built from a list of UserCenterItem: a logo view with a red
 * dot, plus left and right menus that both show the same horizontal item list. Tapping an item
 * routes by its type to either a native user-center screen (portrait or landscape, chosen at
 * launch) or a browser link. openMenu swaps the logo for a menu in the window manager and slides
 * the menu in; closeMenu slides it out and restores the logo once the 200 ms animation ends. The
 * red dot combines per-user preference flags with a message status fetched from the server.
 */
package com.velvonex.sdk.usercenter.floatwindow;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvonex.sdk.base.AccountManager;
import com.velvonex.sdk.base.AndroidManager;
import com.velvonex.sdk.bean.RoleInfo;
import com.velvonex.sdk.bean.User;
import com.velvonex.sdk.bean.UserCenterBean;
import com.velvonex.sdk.bean.UserCenterItem;
import com.velvonex.sdk.common.SdkInfo;
import com.velvonex.sdk.database.entity.Account;
import com.velvonex.sdk.http.VelvonexHttpHelper;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.login.LoginUiManager;
import com.velvonex.sdk.usercenter.R;
import com.velvonex.sdk.usercenter.adapter.ItemAdapter;
import com.velvonex.sdk.utils.ApkInfo;
import com.velvonex.sdk.utils.SPUtil;
import com.velvonex.sdk.utils.notchlib.utils.ScreenUtil;

import java.util.ArrayList;

/**
 * The generic argument ties the inherited items field and setItems to ArrayList<UserCenterItem>.
 */
public class FloatView extends BaseFloatView<ArrayList<UserCenterItem>> implements View.OnClickListener {

    /**
     * Created once in getLeftView and also attached to the right menu, so setItems and red-point
     * updates reach both lists.
     */
    private ItemAdapter itemAdapter;
    /**
     * Assigned in getLogoView and null until then, which is why notifyRedPoint checks it first.
     */
    private ImageView redPoint;

    public FloatView(ArrayList<UserCenterItem> items) {
        super(items);
    }

    @Override
    protected View getLeftView(LayoutInflater layoutInflater, View.OnTouchListener clickListener) {
        View leftView = layoutInflater.inflate(R.layout.jh_layout_menu_left, null);
        ImageView imageView = leftView.findViewById(R.id.jh_logo);
        // Only the logo image changes when SdkInfo.isDreamStar() is true; the layout stays the
        // same.
        if(SdkInfo.get().isDreamStar()){
            imageView.setImageResource(R.drawable.jh_meta_dream_game_logo);
        }
        RecyclerView recyclerView = leftView.findViewById(R.id.jh_recycler_view);
        // Horizontal and not reversed, so items run left to right in list order.
        recyclerView.setLayoutManager(new LinearLayoutManager(AndroidManager.getIns().getContext(), RecyclerView.HORIZONTAL, false));
        itemAdapter = new ItemAdapter(items);
        recyclerView.setAdapter(itemAdapter);
        itemAdapter.setOnItemClickListener(new ItemAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                try {
                    // Types 1 and 2 open native screens, 3 and 5 open a plain browser link, and 4
                    // opens a link with login; any other type does nothing. A stale position
                    // throws and is caught below.
                    int type = items.get(position).getType();
                    switch (type) {
                        case 1:
                        case 2:
                            openNative(position);
                            break;
                        case 3:
                        case 5:
                            ApkInfo.gotoBrowser(items.get(position).getJumpLink());
                            break;
                        case 4:
                            ApkInfo.gotoBrowserAndLogin(items.get(position).getJumpLink());
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The logo inside the open menu passes its touches to the listener supplied by the base
        // class.
        imageView.setOnTouchListener(clickListener);
        return leftView;
    }

    private void openNative(int position) {
        try {
            String itemIdentifier = items.get(position).getItemIdentifier();
            // For this identifier the board is opened through LoginUiManager, then dismiss
            // followed by show puts the float back.
            if("naver".equals(itemIdentifier)){ // 打开Naver BBS页面，并重新显示浮标
                LoginUiManager.get().openNaverBBS();
                dismiss();
                show();
            }else{
                // Other items launch the user center with the item id as the target page; ids
                // containing "/" are split in startActivity.
                startActivity(items.get(position).getId(), new Intent());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 修改列表排序，把Personal放在第一个，无论配置多少
     * @return list用于启动小窗界面
     */
    private ArrayList<UserCenterItem> changeList() {
        // Builds a new list and leaves items untouched. Each type-1 "personal" item is inserted at
        // index 0, so with several the last one ends up first: [A, P1, B, P2] becomes [P1, A],
        // then [P1, A, B], then [P2, P1, A, B].
        ArrayList<UserCenterItem> list = new ArrayList<>();
        for (UserCenterItem item : items){
            String itemIdentifier = item.getItemIdentifier();
            if(item.getType() == 1 && "personal".equals(itemIdentifier)){
                list.add(0, item);  // 把Personal放在第一个，无论配置多少
            }else{
                list.add(item);
            }
        }
        return list;
    }

    @Override
    protected View getRightView(LayoutInflater layoutInflater, View.OnTouchListener clickListener) {
        View rightView = layoutInflater.inflate(R.layout.jh_layout_menu_right, null);
        ImageView rightLogo = rightView.findViewById(R.id.jh_logo);
        if(SdkInfo.get().isDreamStar()){
            rightLogo.setImageResource(R.drawable.jh_meta_dream_game_logo);
        }
        RecyclerView recyclerView = rightView.findViewById(R.id.jh_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(AndroidManager.getIns().getContext(), RecyclerView.HORIZONTAL, false));
        // Reuses the adapter from getLeftView; if that has not run yet, this list gets a null
        // adapter.
        recyclerView.setAdapter(itemAdapter);
        rightLogo.setOnTouchListener(clickListener);
        return rightView;
    }

    @Override
    protected View getLogoView(LayoutInflater layoutInflater) {
        View logoView = layoutInflater.inflate(R.layout.jh_layout_menu_logo, null);
        redPoint = logoView.findViewById(R.id.jh_red_point);
        ImageView logoImage = logoView.findViewById(R.id.jh_logo);
        if(SdkInfo.get().isDreamStar()){
            logoImage.setImageResource(R.drawable.jh_meta_dream_game_hide_logo);
        }
        return logoView;
    }

    @Override
    protected void notifyRedPoint() {
        Account account = AccountManager.newInstance().getAccount();
        User user = AccountManager.newInstance().getUser();
        if (redPoint != null) {
            // The dot is hidden when there is no account or the account's extra field is
            // non-empty.
            if (account == null || !TextUtils.isEmpty(account.getExtra())) {
                redPoint.setVisibility(View.GONE);
            } else if (user != null) {
                // Both flags are keyed by user uid in the "velvonex_file" preferences, so each
                // user keeps separate read state. The dot shows only when both flags are false.
                boolean isRead = SPUtil.getBooleanFromSharedPreferences("red_point" + user.getUid(), "velvonex_file");
                boolean personRead = SPUtil.getBooleanFromSharedPreferences("person_red_point" + user.getUid(), "velvonex_file");
                if(personRead){     // 个人页前端是否读取了
                    redPoint.setVisibility(View.GONE);
                }else{
                    redPoint.setVisibility(isRead ? View.GONE : View.VISIBLE);
                }
                // Runs after the local decision, so a pending server message can turn the dot back
                // on even when both flags say read.
                getCustomsMsgStatus();
            } else {
                redPoint.setVisibility(View.GONE);
            }
        }
    }

    private void getCustomsMsgStatus() {
        VelvonexHttpHelper.getInstance().getCustomerMsgStatus(new ApiCallBack<String>() {
            @Override
            public void onFinished(int code, String desc) {
                // 0表示有消息
                if (code == 0) {
                    // A code of 0 only ever shows the dot; any other code leaves whatever
                    // notifyRedPoint decided.
                    redPoint.setVisibility(View.VISIBLE);
                }
                if (itemAdapter != null) {
                    // The adapter receives the same flag, so item-level dots follow the server
                    // status.
                    itemAdapter.setRedPointStatus(code == 0);
                }
            }
        });
    }

    @Override
    public void gotoFloatView(boolean isPassword) {
        Intent intent = new Intent();
        // Opens the personal page and passes the flag to the activity under the "new_password"
        // extra.
        intent.putExtra("new_password", isPassword);
        startActivity("personal", intent);
    }

    private void startActivity(String nextId, Intent intent) {
        try {
            UserCenterBean userCenterBean;
            // An id "x/y" becomes UserCenterBean("x", "y", list); for "x/y/z" only x and y are
            // used. Both forms receive the reordered list from changeList.
            if(nextId.contains("/")){
                String[] strArr = nextId.split("/");
                userCenterBean = new UserCenterBean(strArr[0], strArr[1], changeList());
            }else{
                userCenterBean = new UserCenterBean(nextId, changeList());
            }
            intent.putExtra("action_params", userCenterBean);
            // The activity class is looked up by name at runtime; a ClassNotFoundException is
            // caught and logged below.
            if (ScreenUtil.isPortrait()) {
                intent.setClass(AndroidManager.getIns().getContext(), Class.forName("com.velvonex.sdk.ui.account.UserCenterPortraitActivity"));
            } else {
                intent.setClass(AndroidManager.getIns().getContext(), Class.forName("com.velvonex.sdk.ui.account.UserCenterActivity"));
            }
            // Starting an activity from a context that is not an Activity requires NEW_TASK, so
            // the launch works whichever context AndroidManager holds.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AndroidManager.getIns().getContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void gotoUserCenter(String itemId) {
        try {
            // Finds the first item with this id. The matched identifier opens the board and
            // returns without re-showing the float, unlike openNative. No match falls through to
            // startActivity, and a null itemId throws and is caught.
            for(UserCenterItem item : items){
                if(itemId.equals(item.getId())){
                    String itemIdentifier = item.getItemIdentifier();
                    if("naver".equals(itemIdentifier)){
                        LoginUiManager.get().openNaverBBS();
                        return;
                    }
                }
            }
            startActivity(itemId, new Intent());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void gotoCustomer(RoleInfo roleInfo) {
        ApkInfo.openCustomer(false);
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    protected void resetLogoViewSize(int position, View logoView) {
        logoView.clearAnimation();
        logoView.setTranslationX(0);
        logoView.setScaleX(1);
        logoView.setScaleY(1);
        logoView.setAlpha(1f);
    }

    @Override
    public void shrinkLeftLogoView(View logoView) {
        // Moves the logo half its width plus 10 px past the left edge and dims it. Integer
        // division: a width of 101 gives -(50 + 10) = -60.
        logoView.setTranslationX(-logoView.getWidth() / 2 - 10);
        logoView.setAlpha(0.4f);
    }

    @Override
    public void shrinkRightLogoView(View logoView) {
        // The right side has no extra 10 px offset, so a 100 px logo moves by exactly 50.
        logoView.setTranslationX(logoView.getWidth() / 2);
        logoView.setAlpha(0.4f);
    }

    @Override
    protected void openMenu(int position) {
        try {
            // No menu opens unless both an account and a user are present.
            Account account = AccountManager.newInstance().getAccount();
            User user = AccountManager.newInstance().getUser();
            if (account == null || user == null) {
                return;
            }
            // Opening the menu marks the dot as read for this uid, so the next notifyRedPoint
            // hides it unless the server reports a message.
            SPUtil.saveToSharedPreferences("red_point" + user.getUid(), true, "velvonex_file");
            // The logo is removed before a menu is added, so only one of them is in the window at
            // a time.
            wManager.removeView(logoView);
            // 1 means the right menu; any other value opens the left one.
            if (position == 1) {
                wManager.addView(rightView, wmParams);
                rightViewOpened(rightView);
            } else {
                wManager.addView(leftView, wmParams);
                leftViewOpened(leftView);
            }
            // Refreshes the shared adapter so item dots set by getCustomsMsgStatus become visible.
            itemAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void closeMenu(final int position) {
        try {
            ObjectAnimator transAnimatior1;
            // Here 0 means left and any other value means right; the menu slides from 0 to minus
            // or plus its own width.
            if (position == 0) {
                View leftMenuView = leftView.findViewById(R.id.jh_menu);
                transAnimatior1 = ObjectAnimator.ofFloat(leftMenuView, "translationX", 0,
                        -leftMenuView.getWidth());
            } else {
                View rightMenuView = rightView.findViewById(R.id.jh_menu);
                transAnimatior1 = ObjectAnimator.ofFloat(rightMenuView, "translationX", 0,
                        rightMenuView.getWidth());
            }
            AnimatorSet set = new AnimatorSet();
            set.playTogether(transAnimatior1);
            set.setDuration(200);
            set.start();
            set.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    try {
                        // The final position captured when closing picks which menu to remove
                        // before the logo is added back with the same layout params.
                        wManager.removeView(position == 0 ? leftView : rightView);
                        wManager.addView(logoView, wmParams);
                        leftOrRightViewClosed(logoView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void leftViewOpened(View leftMenu) {
        final View menuView = leftMenu.findViewById(R.id.jh_menu);
        // Starts one full width off to the left and slides to 0 over 200 ms; rightViewOpened
        // mirrors this from the right.
        ObjectAnimator transAnimatior = ObjectAnimator.ofFloat(menuView, "translationX",
                -menuView.getWidth(), 0);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(transAnimatior);
        set.setDuration(200);
        set.start();
    }

    @Override
    public void rightViewOpened(View rightMenu) {
        final View menuView = rightMenu.findViewById(R.id.jh_menu);
        ObjectAnimator transAnimatior = ObjectAnimator.ofFloat(menuView, "translationX",
                menuView.getWidth(), 0);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(transAnimatior);
        set.setDuration(200);
        set.start();
    }

    @Override
    public void leftOrRightViewClosed(View logoView) {

    }

    @Override
    public void setItems(ArrayList<UserCenterItem> items) {
        this.items = items;
        // Not wrapped in a try, so a call made before getLeftView has created the adapter throws a
        // NullPointerException.
        itemAdapter.setItems(items);
    }

}
