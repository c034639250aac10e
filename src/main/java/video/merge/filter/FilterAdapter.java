/*
 * Shows the filter choices as a list whose first row uses a header layout and every other row an
 * icon-and-name layout, and marks the row whose filter equals selectedFilter. A tap on a row
 * stores its filter as the selection and rebinds every row so the marker moves. When a listener is
 * set, the tap casts it to FilterPanelListener to reach the tool view, then writes the choice into
 * that view's working clip and player. The header row clears the clip's speed settings and sets
 * the player to no filter; other rows fill in a ClipSpeed with the filter type and display name.
 */
package video.merge.filter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.media.filter.FilterType;
import app.merge.filter.info.ClipSpeed;

import com.lanvolia.videoeditor.videocreator.R;

import java.util.ArrayList;

public class FilterAdapter extends RecyclerView.Adapter {

  /**
   * Position 0 always gets the header layout, which shows no icon or name, whatever item sits
   * there.
   */
  public ArrayList<FilterItem> items;
  public FilterType selectedFilter;
  /**
   * Stays null until set; when set it must be a FilterPanelListener, because both click handlers
   * cast it to one.
   */
  public FilterListener listener;

  public FilterAdapter(ArrayList<FilterItem> items) {
    this.items = items;
  }

  /**
   * Only position 0 is the header; position 3, for example, gives FILTER_ITEM.
   */
  @Override public int getItemViewType(int position) {
    return position == 0 ? FILTER_HEAD : FILTER_ITEM;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // The second holder argument is unused and is passed null in both branches.
    return viewType == FILTER_HEAD ? new HeadViewHolder(
        LayoutInflater.from(parent.getContext())
            .inflate(R.layout.vids_merge_filter_head_item_layout, parent, false), null)
        : new ItemViewHolder(
            LayoutInflater.from(parent.getContext())
                .inflate(R.layout.vids_merge_filter_item_layout, parent, false), null);
  }

  @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    int viewType = getItemViewType(position);
    if (viewType == FILTER_ITEM) {
      ItemViewHolder vh = (ItemViewHolder) holder;
      FilterItem item = items.get(position);
      vh.item = item;
      vh.icon.setImageResource(item.iconRes);
      vh.nameView.setText(item.nameRes);
      // Reference comparison works because FilterType values are enum constants, so only the
      // matching row shows its marker.
      vh.selectedView.setVisibility(item.filter == getSelectedFilter() ? View.VISIBLE : View.GONE);
    } else {
      HeadViewHolder vh = (HeadViewHolder) holder;
      FilterItem item = items.get(position);
      vh.item = item;
      // The header binds only its selection marker; its icon and text come from the layout itself.
      vh.selectedView.setVisibility(item.filter == getSelectedFilter() ? View.VISIBLE : View.GONE);
    }
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  private class HeadViewHolder extends RecyclerView.ViewHolder {
    public FilterItem item;
    public View selectedView;

    public HeadViewHolder(View itemView, EmptyTag tag) {
      super(itemView);
      selectedView = itemView.findViewById(R.id.merge_filter_selected_view);
      // item is read at tap time, not at construction, so it follows whichever item the holder was
      // last bound to.
      itemView.setOnClickListener(v -> {
        setSelectedFilter(item.filter);
        // Every row is rebound so the old marker hides and the new one shows.
        FilterAdapter.this.notifyDataSetChanged();
        if (listener != null) {
          // The head entry clears the filter of the clip being edited.
          FilterPanelListener panelListener = (FilterPanelListener) listener;
          FilterToolView.getWorkingSettings(panelListener.view).speed = null;
          FilterToolView.getPlayer(panelListener.view).setMagicFilter(FilterType.NONE);
        }
      });
    }
  }

  private class ItemViewHolder extends RecyclerView.ViewHolder {
    public FilterItem item;
    public ImageView icon;
    public View selectedView;
    public TextView nameView;

    public ItemViewHolder(View itemView, EmptyTag tag) {
      super(itemView);
      icon = itemView.findViewById(R.id.merge_filter_item_icon);
      selectedView = itemView.findViewById(R.id.merge_filter_selected_view);
      nameView = itemView.findViewById(R.id.merge_filter_name);

      itemView.setOnClickListener(v -> {
        selectedFilter = item.filter;
        FilterAdapter.this.notifyDataSetChanged();
        if (listener != null) {
          FilterPanelListener panelListener = (FilterPanelListener) listener;
          FilterToolView toolView = panelListener.view;
          // The speed settings are created on first use so a clip with none can take a filter; an
          // existing ClipSpeed keeps its other fields.
          if (FilterToolView.getWorkingSettings(toolView).speed == null) {
            FilterToolView.getWorkingSettings(toolView).speed = new ClipSpeed();
          }
          FilterToolView.getWorkingSettings(toolView).speed.filterType = item.filter;
          // The name is resolved now from the string resource and stored as text; reportConfirm
          // later sends it as the event value.
          FilterToolView.getWorkingSettings(toolView).speed.filterName =
              toolView.getResources().getString(item.nameRes);
          FilterToolView.getPlayer(toolView).setMagicFilter(item.filter);
        }
      });
    }
  }

  public FilterType getSelectedFilter() {
    return selectedFilter;
  }

  /**
   * Returns the value it was given, so the call can be used inline.
   */
  public FilterType setSelectedFilter(FilterType selectedCategory) {
    this.selectedFilter = selectedCategory;
    return selectedCategory;
  }

  /**
   * View types returned by getItemViewType and checked in onCreateViewHolder and onBindViewHolder.
   */
  static final int FILTER_HEAD = 1;
  static final int FILTER_ITEM = 2;

  /**
   * Has no methods; the click handlers cast it to FilterPanelListener to reach the tool view.
   */
  public interface FilterListener {
  }
}
