/*
 * One StateListDialog row: a title, up to three subtitles, and a state that picks selected,
 * unselected or disabled display.
 */
package app.settings.dialog;

public class DialogItem {
    public String title;
    public String subtitleOne;
    public String subtitleTwo;
    public String subtitleThree;
    public ItemState state;

    public enum ItemState {
        STATE_SELECTED,
        STATE_UNSELECTED,
        STATE_DISABLED
    }
}
