/*
 * Lets the user pick images or videos from the device gallery and appends them, up to four in all,
 * to the list held by a GridImageAdapter. A tap on the add button shows a bottom popup with photo,
 * video and cancel buttons. onClick dismisses the popup and starts a gallery pick with
 * ADD_PIC_CODE, and the hosting activity must pass its onActivityResult here. Each returned Uri
 * goes through putData, which drops duplicates, unreadable files, files past the count cap and
 * oversize files, and the adapter is notified once after the whole batch.
 */
package com.velvonex.customer.picselect;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velvonex.customer.R;
import com.velvonex.customer.adapter.GridImageAdapter;
import com.velvonex.sdk.bean.FileInfo;
import com.velvonex.sdk.utils.FileUtils;
import com.velvonex.sdk.utils.Log;
import com.velvonex.sdk.utils.ToastUtil;

import java.util.Locale;

public class AddPicListener implements GridImageAdapter.onAddPicClickListener, View.OnClickListener {

  private final Activity activity;
  private final GridImageAdapter mAdapter;
  private PopupWindow popupWindow;

  public AddPicListener(Activity activity, GridImageAdapter adapter) {
    this.activity = activity;
    this.mAdapter = adapter;
  }

  /**
   * onActivityResult handles only results carrying this request code, which both pick intents use.
   */
  private static final int ADD_PIC_CODE = 0x002;
  /**
   * Caps the adapter list size, counting images and videos together.
   */
  private static final int MAX_PIC_COUNT = 4;
  /**
   * Passed to FileUtils.checkMaxSize for image files; MAX_VIDEO_SIZE is passed for every other
   * file.
   */
  private static final int MAX_PIC_SIZE = 6;
  private static final int MAX_VIDEO_SIZE = 30;

  @Override
  public void onAddPicClick() {
    showPopupWindow();
  }

  private void showPopupWindow() {
    LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View mPopView = inflater.inflate(R.layout.jh_pic_pop_widow, null);
    // -1 is MATCH_PARENT, so the popup covers the whole window; true makes it focusable.
    popupWindow = new PopupWindow(mPopView, -1, -1, true);
    TextView photoBtn = mPopView.findViewById(R.id.jh_tv_pic);
    TextView videoBtn = mPopView.findViewById(R.id.jh_tv_video);
    TextView outBtn = mPopView.findViewById(R.id.jh_tv_cancel);

    videoBtn.setOnClickListener(this);
    outBtn.setOnClickListener(this);
    photoBtn.setOnClickListener(this);

    popupWindow.setContentView(mPopView);
    popupWindow.setOutsideTouchable(true);
    popupWindow.setTouchable(true);
    // A background drawable is set along with the outside-touch flag so that taps outside the
    // content can dismiss the popup.
    popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    popupWindow.showAtLocation(mPopView, Gravity.BOTTOM, 0, 0);
  }

  @Override
  public void onClick(View v) {
    try {
      // popupWindow stays null until showPopupWindow has run at least once.
      if (popupWindow != null) {
        popupWindow.dismiss();
      }
      if (v.getId() == R.id.jh_tv_pic) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setType("image/*");
        intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        // Multiple selection is offered only when two or more slots are free; with 3 items held,
        // freeSlots is 1 and only one item can be picked. A picker may still return more files
        // than there are slots, and putData drops the extra ones.
        int freeSlots = MAX_PIC_COUNT - mAdapter.getData().size();
        if (freeSlots > 1) {
          intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        activity.startActivityForResult(intent, ADD_PIC_CODE);
      } else if (v.getId() == R.id.jh_tv_video) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setType("video/*");
        intent.setData(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);

        int freeSlots = MAX_PIC_COUNT - mAdapter.getData().size();
        if (freeSlots > 1) {
          intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        // no app handles video picking: fall back to the image picker
        PackageManager packageManager = activity.getPackageManager();
        if (intent.resolveActivity(packageManager) == null) {
          intent.setType("image/*");
          intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        activity.startActivityForResult(intent, ADD_PIC_CODE);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    if (requestCode == ADD_PIC_CODE && resultCode == Activity.RESULT_OK) {
      try {
        // A multi-select result carries its items in ClipData, so that is checked before the
        // single Uri in getData.
        if (intent.getClipData() != null) {
          ClipData clipData = intent.getClipData();
          for (int i = 0; i < clipData.getItemCount(); ++i) {
            Uri uri = clipData.getItemAt(i).getUri();
            putData(uri);
          }
        } else if (intent.getData() != null) {
          Uri uri = intent.getData();
          putData(uri);
        }
        // The adapter is notified once, after every returned Uri has been offered to putData.
        mAdapter.notifyDataSetChanged();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  private void putData(Uri uri) {
    Log.d("putData uri:" + uri.toString());
    // Once the list holds MAX_PIC_COUNT items, any later Uri is dropped without a toast.
    if (mAdapter.getData().size() < MAX_PIC_COUNT) {
      FileInfo fileInfo = FileUtils.getFileInfoFromContentUri(uri);
      if (fileInfo == null) {
        return;
      }
      String fileName = fileInfo.getFileName();
      long size = fileInfo.getSize();
      if (TextUtils.isEmpty(fileName)) {
        return;
      }
      Log.d("putData fileName:" + fileName);
      // Duplicates are detected by comparing Uri strings, so picking the same file twice adds it
      // once.
      for (LocalMedia media : mAdapter.getData()) {
        if (media.getUri().toString().equals(uri.toString())) {
          return;
        }
      }
      LocalMedia localMedia = new LocalMedia();

      // The extension check ignores case. Any other name, such as ".mp4", is treated as video and
      // gets the video size limit.
      String name = fileName.toLowerCase(Locale.ROOT);
      if (name.endsWith(".jpeg") || name.endsWith(".png") || name.endsWith(".jpg")
              || name.endsWith(".gif") || name.endsWith(".webp")) {
        // Every accepted image gets the mime type image/jpeg, whatever its extension; a .png file
        // is also labelled image/jpeg.
        localMedia.setMimeType("image/jpeg");
        // A true result from checkMaxSize rejects the file with a toast, and nothing is added.
        if (FileUtils.checkMaxSize(size, MAX_PIC_SIZE)) {
          ToastUtil.showLongToast(R.string.jh_customer_tip);
          return;
        }
      } else {
        localMedia.setMimeType("video/mp4");
        if (FileUtils.checkMaxSize(size, MAX_VIDEO_SIZE)) {
          ToastUtil.showLongToast(R.string.jh_customer_tip);
          return;
        }
      }
      localMedia.setFileName(fileName);
      localMedia.setUri(uri);
      // The new item is appended to the list that getData returns; the adapter is notified later,
      // in onActivityResult.
      mAdapter.getData().add(localMedia);
    }
  }
}
