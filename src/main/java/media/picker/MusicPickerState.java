package media.picker;

import app.base.BaseFragment;

/**
 * Static fields are shared by every instance and outlive any one fragment.
 */
public class MusicPickerState extends BaseFragment {

  public static boolean pickerVisible;

  public static String pickerTitle;

  /**
   * Name of the online music category being browsed, used in the picker's event labels.
   */
  public static String categoryName;
}
