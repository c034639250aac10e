/*
 * Plain holder of settings for a list dialog: titles, option and hint lists, a DialogItem click
 * listener, codes, a row layout and an enabled flag.
 */
package app.settings.dialog;

import java.util.List;

public class DialogConfig {
    public String title;
    public String subtitle;

    public List<String> options;
    public List<String[]> optionPairs;
    public List<String> hints;

    public SettingsListDialog.ItemClickListener<DialogItem> listener;

    public int typeCode;
    public int extraCode;
    public int layoutRes;

    public boolean enabled = true;
}
