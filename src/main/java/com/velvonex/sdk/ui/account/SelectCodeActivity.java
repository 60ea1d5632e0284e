/*
 * Country-code picker that lists every code from CountryCodeConfig in a vertical list sorted by
 * name, and narrows the list as the user types in the search box. The inner CAdapter copies
 * whatever list it is given, sorts the copy and refreshes the view, so the search filter can reuse
 * one scratch list. Tapping a row broadcasts the chosen CountryCode with action
 * "select_country_code" under the "country_param" extra, then closes the picker. The back arrow
 * and the system back key close the picker without sending anything.
 */
package com.velvonex.sdk.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvonex.sdk.bean.CountryCode;
import com.velvonex.sdk.configuration.CountryCodeConfig;
import com.velvonex.sdk.core.R;
import com.velvonex.sdk.ui.BaseActivity;
import com.velvonex.sdk.utils.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SelectCodeActivity extends BaseActivity implements View.OnClickListener{

  private ImageView mBack;
  private AppCompatEditText mSearch;
  private RecyclerView mRecyclerView;
  private List<CountryCode> selectedCountries;
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.jh_account_select_code);
    WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
    // Sets the dim applied behind this window to 0.6, on a scale from 0 (no dim) to 1 (fully
    // dark).
    layoutParams.dimAmount = 0.6f;
    getWindow().setAttributes(layoutParams);
    // Created before initView because the search watcher fills this list.
    selectedCountries = new ArrayList<>();
    initVariable();
    initView();
    initListener();
  }

  @Override
  public void initVariable() {
    mBack = findViewById(R.id.jh_back);
    mSearch = findViewById(R.id.jh_code_search);
    mRecyclerView = findViewById(R.id.jh_code_recyclerview);
  }

  @Override
  public void initListener() {
    mBack.setOnClickListener(this);
  }

  @Override
  public void initView() {
    // This list is never changed here; each search filters from the full list, so deleting typed
    // text brings earlier matches back.
    final List<CountryCode> lists = CountryCodeConfig.getInstance().getCountyCodes();
    final CAdapter adapter = new CAdapter(lists);
    LinearLayoutManager manager = new LinearLayoutManager(this);
    manager.setOrientation(LinearLayoutManager.VERTICAL);
    mRecyclerView.setLayoutManager(manager);
    mRecyclerView.setAdapter(adapter);
    mSearch.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        // Empty text matches every entry, since every string contains "".
        String str = s.toString();
        selectedCountries.clear();
        for (CountryCode c : lists) {
          // The code is matched as typed, while nameCode and name ignore case; typing "chi" keeps
          // an entry named "China", and typing "44" keeps any code containing 44.
          if (c.getCode().contains(str) || c.getNameCode().toLowerCase().contains(str.toLowerCase()) || c.getName().toLowerCase().contains(str.toLowerCase())) {
            selectedCountries.add(c);
          }
        }
        // The adapter copies and sorts the matches, so clearing selectedCountries on the next
        // keystroke does not disturb the rows already shown.
        adapter.update(selectedCountries);
      }
    });
  }

  @Override
  public void onClick(View v) {
    if(v.getId() == R.id.jh_back) {
      finish();
    }
  }

  @Override
  public void onBackPressed() {
    finish();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (selectedCountries != null) {
      selectedCountries.clear();
      selectedCountries = null;
    }
  }

  private static class MyViewHolder extends RecyclerView.ViewHolder {

    TextView countryCode;
    TextView countryName;

    MyViewHolder(@NonNull View itemView) {
      super(itemView);
      countryCode = itemView.findViewById(R.id.jh_country_code);
      countryName = itemView.findViewById(R.id.jh_country_name);
    }
  }

  /**
   * Adapter whose rows are also click targets; it needs the RecyclerView it is attached to so it
   * can turn a clicked row back into a position.
   */
  class CAdapter extends RecyclerView.Adapter<MyViewHolder> implements View.OnClickListener {
    List<CountryCode> codes = new ArrayList<>();
    private RecyclerView recyclerView;

    public CAdapter(List<CountryCode> list) {
      update(list);
    }


    @NonNull @Override public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
        int viewType) {
      return new MyViewHolder(getLayoutInflater().inflate(R.layout.jh_item_country_code, parent, false));
    }

    @Override public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
      CountryCode countryCode = codes.get(position);
      holder.countryName.setText(countryCode.getName());
      holder.countryCode.setText("+"+countryCode.getCode());
      // One adapter instance listens to every row, and the position is worked out at click time,
      // so rebinding never leaves a stale index.
      holder.itemView.setOnClickListener(this);

    }

    @Override public int getItemCount() {
      return codes.size();
    }

    public void update(List<CountryCode> list) {
      if (this.codes == null) {
        Log.e("List<CountryCode> == null");
        return;
      }
      this.codes.clear();
      this.codes.addAll(list);
      // String.compareTo is case-sensitive and orders by character code, so "Zambia" sorts before
      // "albania".
      Collections.sort(this.codes, new Comparator<CountryCode>() {
        @Override public int compare(CountryCode o1, CountryCode o2) {
          return o1.getName().compareTo(o2.getName());
        }
      });
      notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
      // Works only while the adapter is attached; recyclerView is set in onAttachedToRecyclerView
      // and cleared on detach.
      int position = recyclerView.getChildAdapterPosition(v);
      CountryCode countryCode = this.codes.get(position);
      Intent intent = new Intent();
      intent.setAction("select_country_code");
      intent.putExtra("country_param", countryCode);
      sendBroadcast(intent);
      // The picker closes as soon as the choice is broadcast.
      finish();

    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
      super.onAttachedToRecyclerView(recyclerView);
      this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
      super.onDetachedFromRecyclerView(recyclerView);
      // Cleared so the adapter holds no reference to a detached RecyclerView; clicks cannot be
      // resolved after this.
      this.recyclerView = null;
    }
  }
}
