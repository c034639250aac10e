/*
 * Base for playback control overlays. Subclasses supply the time texts, seek bar and pause button,
 * and this class formats times and pushes progress, limits and listeners into whichever of them
 * exist. Every setter checks for null, so a subclass may leave out any control.
 */
package player.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Formatter;
import java.util.Locale;

public abstract class BaseControlView extends FrameLayout {

    public Context context;
    /**
     * Buffer behind formatter, shared by every formatTime call.
     */
    public StringBuilder timeBuilder;
    public Formatter formatter;

    public BaseControlView(Context context) {
        this(context, null);
    }

    public BaseControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        timeBuilder = new StringBuilder();
        // Numbers are formatted with the device's default locale.
        formatter = new Formatter(timeBuilder, Locale.getDefault());
        setFitsSystemWindows(true);
    }

    /**
     * 格式化时间
     *
     * @param ms 时间（毫秒）
     * @return 时间文本
     */
    public String formatTime(int ms) {
        // Example: 3725400 ms gives tenths 4 and 3725 s, that is hours 1, minutes 2 and seconds 5,
        // so "1:02:05.4" with tenths or "1:02:05" without. 65000 ms gives "01:05" or "01:05.0".
        // Hours do not wrap.
        int tenths = ms / 100 % 10;
        int totalSeconds = ms / 1000;
        int seconds = totalSeconds % 60;
        int minutes = totalSeconds / 60 % 60;
        int hours = totalSeconds / 3600;
        // 构建时间文本
        timeBuilder.setLength(0);
        return showTenths()
                ? hours > 0
                ? formatter.format("%d:%02d:%02d.%1d", hours, minutes, seconds, tenths).toString()
                : formatter.format("%02d:%02d.%1d", minutes, seconds, tenths).toString()
                : hours > 0
                ? formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
                : formatter.format("%02d:%02d", minutes, seconds).toString();
    }

    /**
     * 是否显示十分位
     *
     * @return true or false
     */
    public abstract boolean showTenths();

    /**
     * 更新时间文本
     *
     * @param position 时间
     * @param duration 循环时长
     */
    public void updateTimeText(int position, int duration) {
        TextView totalTimeText = getTotalTimeTextView();
        if (totalTimeText != null) {
            totalTimeText.setText(formatTime(duration));
        }
        TextView position_time = getPlayTimeTextView();
        if (position_time != null) {
            position_time.setText(formatTime(position));
        }
    }

    /**
     * 更新进度值
     *
     * @param value 进度值
     */
    public void setProgressValues(int value, int buffered) {
        SeekBar seekBar = getProgressSeekBar();
        if (seekBar != null) {
            seekBar.setProgress(value);
            seekBar.setSecondaryProgress(buffered);
        }
    }

    /**
     * @param value    时间
     * @param duration 循环时长
     * @param buffered 缓冲进度
     */
    public void updateProgress(int value, int duration, int buffered) {
        // Nothing is updated while the duration is unknown or zero.
        if (duration <= 0) {
            return;
        }
        // buffered is multiplied by 10 for the secondary progress, so 50 becomes 500, while value
        // is used as given.
        setProgressValues(value, buffered * 10);
        updateTimeText(value, duration);
    }

    /**
     * @return 获取播放时间文本控件
     */
    public abstract TextView getPlayTimeTextView();

    /**
     * @return 获取总时长控件
     */
    public abstract TextView getTotalTimeTextView();

    /**
     * @return 获取进度条控件
     */
    public abstract SeekBar getProgressSeekBar();

    /**
     * @return 获取播放/暂停控件
     */
    public abstract ImageView getPauseButton();

    /**
     * @return 获取进度条最大时间
     */
    public int getMax() {
        SeekBar seekBar = getProgressSeekBar();
        // -1 means the subclass has no seek bar.
        return seekBar != null ? seekBar.getMax() : -1;
    }

    /**
     * 设置进度条最大时间
     *
     * @param duration 循环时长
     */
    public void setMax(int duration) {
        SeekBar seekBar = getProgressSeekBar();
        if (seekBar != null) {
            seekBar.setMax(duration);
        }
    }

    /**
     * 设置暂停/播放按钮事件
     */
    public void setOnPauseClickListener(OnClickListener onClickListener) {
        ImageView pause = getPauseButton();
        if (pause != null) {
            pause.setOnClickListener(onClickListener);
        }
    }

    /**
     * 设置进度条改变事件
     *
     * @param l 进度条监听器
     */
    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener l) {
        SeekBar seekBar = getProgressSeekBar();
        if (seekBar != null) {
            seekBar.setOnSeekBarChangeListener(l);
        }
    }
}
