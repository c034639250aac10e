/*
 * Provides a small test screen for a manually entered network operator code (MCC+MNC). onCreate
 * builds the layout in code (a toolbar view above a RecyclerView) and two rows: one shows the
 * saved code and opens an input dialog, the other clears it. Both rows call back into
 * onItemSelected. That method writes "k_no" in DebugPrefs and then calls refreshOperator, which
 * re-reads getSavedKey, retitles the input row, and refreshes the private DebugAdapter. The
 * adapter reads the `items` list through getItems.
 */
package com.lanvolia.videoeditor.videocreator.main.setting.debug;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.dialog.CustomDialog;
import app.util.StatusBarHelper;
import app.settings.item.OnItemSelectListener;
import app.settings.item.holder.SettingItemHolder;
import app.settings.item.model.SettingItem;
import app.settings.prefs.DebugPrefs;
import app.media.text.CommonUtils;

import com.lanvolia.videoeditor.videocreator.R;

import java.util.ArrayList;
import java.util.List;

public class DebugActivity extends Activity implements OnItemSelectListener {

  public RecyclerView recyclerView;
  public RecyclerView.Adapter adapter;
  public SparseArray<SettingItem> itemsById = new SparseArray<>();
  public List<SettingItem> items = new ArrayList<>();

  @Override
  public void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);

    // The vertical root holds the inflated toolbar at wrap height and the RecyclerView filling the
    // remaining space.
    LinearLayout layout = new LinearLayout(this);
    layout.setOrientation(LinearLayout.VERTICAL);
    LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    View view = LayoutInflater.from(this).inflate(R.layout.vids_toolbar_white_layout, null);
    TextView title = (TextView) view.findViewById(R.id.vids_white_title);
    title.setText("测试工具");
    view.findViewById(R.id.vids_white_back).setOnClickListener(v -> finish());
    layout.addView(view, param);
    recyclerView = new RecyclerView(this);
    LinearLayout.LayoutParams recyParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    layout.addView(recyclerView, recyParam);

    setContentView(layout);

    StatusBarHelper.setStatusBarColor(this, getResources().getColor(R.color.vids_white), true);
    StatusBarHelper.setTransparentStatusBar(this);

    List<SettingItem> data = new ArrayList<>();

    // May be null when nothing has been saved; it is appended to the input row's title as is.
    String op = DebugPrefs.getInstance(this).getSavedKey();

    SettingItem inputOp = new SettingItem(R.id.setting_item_debug_input_op);
    inputOp.iconRes = R.drawable.vids_setting_item_feedback;
    inputOp.title = CommonUtils.concat("手动输入网络运营商MCC+MNC:", op);

    // Clicks are routed straight into onItemSelected with the row's own id.
    inputOp.clickListener = v -> onItemSelected(R.id.setting_item_debug_input_op);

    data.add(inputOp);

    SettingItem clearOp = new SettingItem(R.id.setting_item_debug_clear_op);
    clearOp.iconRes = R.drawable.vids_setting_item_feedback;
    clearOp.title = "清除op";
    clearOp.clickListener = v -> onItemSelected(R.id.setting_item_debug_clear_op);
    data.add(clearOp);

    // `items` is replaced before the adapter is created; the adapter reads through getItems, so it
    // always sees the current list.
    items = data;
    for (SettingItem item : data) {
      itemsById.put(item.itemId, item);
    }

    adapter = new DebugAdapter();
    recyclerView.setAdapter(adapter);
    RecyclerView.LayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
    recyclerView.setLayoutManager(manager);
    recyclerView.setAnimation(null);
  }

  @Override
  public void onItemSelected(int itemId) {

    switch (itemId) {
      case R.id.setting_item_debug_input_op:
        View view = LayoutInflater.from(this).inflate(R.layout.vids_input_op_dialog_layout, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT)
        );
        final EditText editor = view.findViewById(R.id.op_editor);
        String op = DebugPrefs.getInstance(this).getSavedKey();
        // Prefills the saved code for editing; with no saved code a hint is shown instead.
        if (op != null) {
          editor.setText(op);
        } else {
          editor.setHint("input MCC+MNC");
        }

        final CustomDialog.Builder builder =
            new CustomDialog.Builder(this);

        builder.customView = view;
        builder.cancelable = true;
        builder.closeButtonVisible = false;

        CustomDialog dialog = builder.create();
        dialog.setPositiveButton(R.string.vids_common_confirm, (dialog1, which) -> {
          Editable editable = editor.getText();
          // Empty or missing input saves nothing and leaves this handler without dismissing the
          // dialog.
          if (editable != null && !TextUtils.isEmpty(editable.toString())) {

            String op1 = editable.toString();
            DebugPrefs spf = DebugPrefs.getInstance(getApplicationContext());
            spf.putString2("k_no", op1);
            dialog1.dismiss();
            refreshOperator();
          }
        });
        dialog.show();
        break;

      case R.id.setting_item_debug_clear_op:
        DebugPrefs spf = DebugPrefs.getInstance(this);
        // Clearing writes null under the same "k_no" key used by the confirm handler, then
        // retitles the row.
        spf.putString2("k_no", null);
        refreshOperator();
        break;

      default:
        break;
    }
  }

  /**
   * Must run after onCreate: it needs the input row in itemsById and a non-null adapter.
   */
  public final void refreshOperator() {
    DebugPrefs spf = DebugPrefs.getInstance(this);
    String op = spf.getSavedKey();
    SettingItem item = itemsById.get(R.id.setting_item_debug_input_op);
    item.title = CommonUtils.concat("手动输入网络运营商MCC+MNC:", op);
    adapter.notifyDataSetChanged();
  }

  /**
   * Static accessor the inner adapter uses to read the current `items` list.
   */
  public static List<SettingItem> getItems(DebugActivity activity) {
    return activity.items;
  }

  /**
   * Every row uses the same layout and SettingItemHolder; row count and content come from
   * getItems.
   */
  private class DebugAdapter extends RecyclerView.Adapter {

    public LayoutInflater inflater;

    public DebugAdapter() {
      inflater = LayoutInflater.from(DebugActivity.this);
    }

    @Override
    public int getItemCount() {
      return getItems(DebugActivity.this).size();
    }

    @Override
    public int getItemViewType(int position) {
      // Each row's type is reported as its view type, but onCreateViewHolder ignores it.
      return getItems(DebugActivity.this).get(position).type;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

      ((SettingItemHolder) holder).bindItem(getItems(DebugActivity.this).get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View v;
      v = inflater.inflate(R.layout.vids_setting_item_layout, parent, false);

      return new SettingItemHolder(v);
    }
  }
}
