package app.music.ui.directory.item;

import app.media.loader.AudioInfo;

/**
 * 音频操作监听器。
 *
 */
public interface AudioActionListener {

    /**
     * 添加按钮被单击。
     */
    void onAddClicked(boolean isFocus, int position, int index, AudioInfo item);

    /**
     * 播放按钮被单击。
     */
    void onPlayClicked(boolean isFocus, int position, int index, AudioInfo item);
}
