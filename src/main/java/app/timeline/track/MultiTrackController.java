/*
 * Turns touches on the multi-track bar into move and resize edits of one active segment, working
 * in pixels scaled by pixelsPerMs. It expects activeSegment, segmentView, touchOffsetX, leftHandle
 * and dragging to be set beforehand. onTouchEvent feeds the LongPressDetector, then runs
 * resizeSegment when dragging is set, moveSegment after a long press, or else a plain scroll of
 * the bar. Near either edge, ScrollHandler messages keep scrolling and re-running the edit. Live
 * steps only relayout the view and notify listeners, and the up event commits the new times into
 * the segment.
 */
package app.timeline.track;

import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.util.Logger;

import com.lanvolia.videoeditor.videocreator.R;
import com.lanvolia.videoeditor.videocreator.module.videos.merge.functions.common.toolview.multitrack.MultiTrackBar;

/**
 * Controller that reacts to touches on the multi track bar and moves or resizes the active segment.
 *
 * 移动模式：长按后拖动片段，松开时若与其他片段重叠，则恢复到之前的位置。
 * 拉伸模式：拖动片段的一端改变起止时间，片段不短于一秒，不能覆盖相邻片段，也不能超出总时长。
 * 片段靠近视图左右两侧时，时间轴会自动滚动。
 */
public class MultiTrackController {

    /**
     * The view width of the bar.
     */
    public int barWidth;

    /**
     * The pixel/milli second of the timeline.
     */
    public double pixelsPerMs;

    /**
     * The track holding the segments.
     */
    public Track timeline;

    /**
     * The timeline bar view.
     */
    public MultiTrackBar bar;

    /**
     * The view of the active segment.
     */
    public PieceSliderView segmentView;


    /**
     * 是否在拖拽行为中
     */
    public boolean dragging = false;

    /**
     * true：起点不变，终点跟随手指；false：终点不变，起点跟随手指
     */
    public boolean leftHandle = false;

    /**
     * 片段移动自动滑动到边界的时候包含的逻辑滑动步长
     */
    public int scrollStep = 0;

    /**
     * 滑动到边界后对应的页面内容自动定位到边界的处理器
     */
    public Handler handler;

    /**
     * 手势检测，检测是否是长按，是否是移动，得到各种手势的运动位置信息
     */
    public LongPressDetector gestureDetector;

    /**
     * Geometry changes only while this is non-null, and every up or cancel clears it.
     */
    public Piece activeSegment;
    public Resources resources;
    /**
     * Margin that a committed move restores when its new position overlaps another segment.
     */
    public int lastLeftMargin;

    /**
     * 记录点击的位置，后面的动作均由此点为基准点
     */
    public float touchOffsetX;
    /**
     * ScrollHandler shifts this by each auto-scroll step and re-runs the edit from it, so the held
     * segment keeps moving while the finger stays still.
     */
    public float lastTouchX;
    /**
     * Updated after every event, so a plain drag scrolls only by the change since the previous
     * event.
     */
    public float lastRawX;
    public float lastRawY;

    public SegmentChangeListener segmentListener;

    public SegmentDragListener dragListener;

    public SegmentReleaseListener releaseListener;


    /**
     * Must run on a thread with a Looper, since the ScrollHandler is bound to Looper.myLooper().
     */
    public MultiTrackController() {
        gestureDetector = new LongPressDetector();
        handler = new ScrollHandler(this, Looper.myLooper());
    }

    /**
     * 外部需要传入控制器的触摸信息，驱动控制器来处理移动操作
     * @param event 触摸手势
     * @param parent 父层视图
     */
    public void onTouchEvent(MotionEvent event, ViewGroup parent) {
        float touchX = event.getX();
        int action = event.getAction();

        if (null == resources) {
            resources = parent.getResources();
        }

        // 在边界处的识别宽度
        int recognizedWidth = (int) resources.getDimension(R.dimen.vids_caption_multi_track_scroll_recognized_width);
        if (0 == scrollStep) {
            scrollStep = resources.getDimensionPixelSize(R.dimen.vids_caption_multi_track_scroll_delta_x);
        }
        switch (action) {
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_DOWN: {
                gestureDetector.handleTouch(parent.getContext(), event);
                if (activeSegment != null) {
                    // Stops the ancestor from taking the gesture for its own scrolling. This is
                    // released again on up or cancel.
                    parent.getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                gestureDetector.handleTouch(parent.getContext(), event);
                if (null == activeSegment) {
                    break;
                }
                // 开始拉伸模式，在拉伸模式的时候，不需要考虑长按的拖动行为的问题
                if (dragging) {
                    resizeSegment(touchX, false);
                } else if (gestureDetector.longPressed) {
                    segmentView.setBarColor(R.color.vids_caption_piece_long_press_bg_color);
                    moveSegment(touchX, false);
                }

                // The finger left the slop before the long-press timeout, so the bar scrolls
                // instead. The larger raw offset picks the axis (arg1 30 horizontal, 40 vertical).
                // For example, raw x going from 300 to 312 while y moves 3 sends arg2 = 300 - 312
                // = -12 horizontally. The break skips edge scrolling.
                if (!dragging && gestureDetector.dragging) {
                    float dragOffsetX = lastRawX - event.getRawX();
                    float dragOffsetY = lastRawY - event.getRawY();
                    Message scrollMsg = Message.obtain();
                    scrollMsg.what = 200;
                    if (Math.abs(dragOffsetX) > Math.abs(dragOffsetY)) {
                        scrollMsg.arg1 = 30;
                        scrollMsg.arg2 = (int) dragOffsetX;
                    } else {
                        scrollMsg.arg1 = 40;
                        scrollMsg.arg2 = (int) dragOffsetY;
                    }
                    handler.sendMessage(scrollMsg);
                    break;
                }
                // 判断是否滚动，删除消息，不滚动，一定要删除消息，不然的话，会有残留的消息一直出来
                if (dragging || gestureDetector.longPressed) {
                    // Edge zones are recognizedWidth wide inside centerX ± barWidth/2. With
                    // centerX 540, barWidth 1080 and a width of 60, they are x < 60 (arg1 1,
                    // negative step) and x > 1020 (arg1 2). arg2 10 repeats a move and 20 repeats
                    // a resize.
                    lastTouchX = touchX;
                    int viewCenterX = bar.getCenterX();
                    int viewOffset = barWidth / 2;
                    int viewRightSidePos = viewCenterX + viewOffset;
                    if (touchX < viewCenterX - viewOffset + recognizedWidth) {
                        Message msg = Message.obtain();
                        msg.what = 100;
                        msg.arg1 = 1;
                        if (!dragging) {
                            msg.arg2 = 10;
                        } else {
                            msg.arg2 = 20;
                        }
                        handler.sendMessageDelayed(msg, 20);
                    } else if (touchX > viewRightSidePos - recognizedWidth) {
                        Message msg = Message.obtain();
                        msg.what = 100;
                        msg.arg1 = 2;
                        if (!dragging) {
                            msg.arg2 = 10;
                        } else {
                            msg.arg2 = 20;
                        }
                        handler.sendMessageDelayed(msg, 20);
                    } else {
                        // The loop stops here because each tick only reposts itself when it runs.
                        handler.removeMessages(100);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL: {
                parent.getParent().requestDisallowInterceptTouchEvent(false);
                if (null == activeSegment) {
                    break;
                }
                // 松开的时候，需要更新一次状态
                if (dragging) {
                    resizeSegment(touchX, true);
                } else if (gestureDetector.longPressed) {
                    moveSegment(touchX, true);
                    segmentView.setBarColor(R.color.vids_caption_piece_normal_bg_color);
                }

                // 手指移动了但没有长按，这个时候不当成拖动
                if (!dragging && gestureDetector.dragging) {
                    Logger.debug("MultiTrackBar", "action up: 非拖拽状态且为移动状态");
                } else {
                    // 释放时通知回调
                    if (null != releaseListener && null != activeSegment) {
                        releaseListener.onSegmentReleased(activeSegment, dragging, gestureDetector.longPressed);
                    }
                }

                // 让手势检测器回归初始值
                gestureDetector.handleTouch(parent.getContext(), event);
                // 状态重置，回到初始值
                handler.removeMessages(100);
                // No queued edge tick or drag scroll outlives the gesture.
                handler.removeMessages(200);
                activeSegment = null;
                break;
            }
            default: {
                break;
            }
        }

        // 移动过程中需要更新移动之前的坐标位置，不然会增量叠加
        lastRawX = event.getRawX();
        lastRawY = event.getRawY();
    }

    /**
     * With leftHandle the start stays and the end follows deltaX, and otherwise the end stays and
     * the start follows. The segment's times change only when updateDrag is set, so every live
     * step measures from the original geometry. The width is kept at one second or more, inside
     * 0..duration and clear of the neighbours, though the later clamps override the minimum.
     */
    public final void resizeSegment(float touchX, boolean updateDrag) {
        long duration = timeline.duration;
        double pixelsPerMsF = this.pixelsPerMs;
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) segmentView.getLayoutParams();
        float deltaX = touchX - touchOffsetX;
        double minSegmentWidth = pixelsPerMsF * 1000;
        // 可拉伸到的时间边界
        double minRight = duration;
        double maxLeft = 0;
        double newLeft;
        double newRight;
        if (leftHandle) {
            // 往屏幕右框方向移动，不能覆盖此时时间轴内的其他所有片段
            double newWidth = deltaX + pixelsPerMsF * (activeSegment.end - activeSegment.start);
            newLeft = pixelsPerMsF * activeSegment.start;
            if (newWidth < minSegmentWidth) {
                newWidth = minSegmentWidth;
            }
            if (newLeft + newWidth > duration * pixelsPerMsF) {
                newWidth = duration * pixelsPerMsF - newLeft;
            }
            // Only segments ending after this one bound the end, which excludes the active segment
            // itself.
            for (Piece segment : timeline.pieces) {
                if (activeSegment.end < segment.end) {
                    minRight = Math.min(minRight, (double) segment.start);
                }
            }
            if (newLeft + newWidth > minRight * pixelsPerMsF) {
                newWidth = minRight * pixelsPerMsF - newLeft;
            }
            newRight = newLeft + newWidth;
            lp.width = (int) newWidth;
            lp.leftMargin = (int) newLeft;
        } else {
            // 往屏幕左框方向移动，不能覆盖此时时间轴内的其他所有片段
            double newWidth = pixelsPerMsF * (activeSegment.end - activeSegment.start) - deltaX;
            if (newWidth < minSegmentWidth) {
                newWidth = minSegmentWidth;
            }
            newLeft = pixelsPerMsF * activeSegment.end - newWidth;
            if (newLeft < 0) {
                newLeft = 0;
                newWidth = pixelsPerMsF * activeSegment.end;
            }

            for (Piece segment : timeline.pieces) {
                if (activeSegment.start > segment.start) {
                    maxLeft = Math.max(maxLeft, (double) segment.end);
                }
            }
            if (newLeft < maxLeft * pixelsPerMsF) {
                newLeft = maxLeft * pixelsPerMsF;
                newWidth = pixelsPerMsF * activeSegment.end - newLeft;
            }
            newRight = newLeft + newWidth;

            lp.width = (int) newWidth;
            lp.leftMargin = (int) newLeft;
        }

        segmentView.setLayoutParams(lp);
        // 对应时间值
        double newStartMs = newLeft / pixelsPerMsF;
        if (newStartMs < maxLeft) { newStartMs = maxLeft; }
        double newEndMs = newRight / pixelsPerMsF;
        if (newEndMs > minRight) { newEndMs = minRight; }
        long newStart = (long) newStartMs;
        long newEnd = (long) newEndMs;
        // 拉伸过程中需要实时更新
        if (null != segmentListener) {
            if (leftHandle) {
                segmentListener.onSegmentEndChanged(activeSegment, newEnd);
            } else {
                segmentListener.onSegmentStartChanged(activeSegment, newStart);
            }
        }
        if (updateDrag) {
            activeSegment.start = newStart;
            activeSegment.end = newEnd;
            if (null != segmentListener) { segmentListener.onSegmentDragStart(activeSegment); }
        }
    }

    /**
     * Moves the view by deltaX at the same width, clamped to 0 and duration. Live steps only
     * relayout and call onSegmentDragEnd. With updateDragFlag set, the times are checked against
     * every other segment and then either committed with onSegmentDragStart or, on overlap,
     * reverted to lastLeftMargin.
     */
    public final void moveSegment(float touchX, boolean updateDragFlag) {
        double pixelsPerMsF = pixelsPerMs;
        long duration = timeline.duration;
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) segmentView.getLayoutParams();
        float deltaX = touchX - touchOffsetX;
        // At 0.1 px/ms, segment 2000-5000 ms with deltaX 100 lands at 300-600 px. With deltaX -250
        // the left edge would be -50, which clamps to 0-300 px.
        int newLeft = (int) (pixelsPerMsF * activeSegment.start + deltaX);
        int newRight = (int) (pixelsPerMsF * activeSegment.end + deltaX);
        int width = (int) (pixelsPerMsF * (activeSegment.end - activeSegment.start)); // 宽度不变
        if (newLeft < 0) {
            newLeft = 0;
            newRight = width;
        }

        if (newRight >= duration * pixelsPerMsF) {
            newRight = (int) (duration * pixelsPerMsF);
            newLeft = newRight - width;
        }

        if (updateDragFlag) {
            long start = (long) (((double) newLeft) / pixelsPerMsF);
            long end = (long) (((double) newRight) / pixelsPerMsF);

            for (Piece other : timeline.pieces) {
                if (other.segmentId == activeSegment.segmentId) {
                    continue;
                }
                // Intervals are half-open: 3000-6000 ms next to 6000-8000 ms passes because 6000 >
                // 6000 is false.
                if (start < other.end && end > other.start) {
                    lp.leftMargin = lastLeftMargin;
                    lp.width = segmentView.getWidth(); // 宽度不变
                    segmentView.setLayoutParams(lp);
                    return;
                }
            }

            activeSegment.start = start;
            activeSegment.end = end;
            if (null != dragListener) {
                dragListener.onSegmentDragStart(activeSegment);
            }
        } else if (null != dragListener) {
            dragListener.onSegmentDragEnd();
        }
        lp.width = width;
        lp.leftMargin = newLeft;
        segmentView.setLayoutParams(lp);
    }



    /**
     * onSegmentDragEnd fires on every live move step, and onSegmentDragStart fires after an
     * accepted commit.
     */
    public interface SegmentDragListener {
        void onSegmentDragStart(Segment segment);
        void onSegmentDragEnd();
    }

    /**
     * Start or end changes fire on every resize step, and onSegmentDragStart fires after the
     * commit.
     */
    public interface SegmentChangeListener {
        void onSegmentDragStart(Segment segment);
        void onSegmentStartChanged(Segment segment, long start);
        void onSegmentEndChanged(Segment segment, long end);
    }

    /**
     * Fires on up or cancel, except after a plain scroll drag.
     */
    public interface SegmentReleaseListener {
        void onSegmentReleased(Segment segment, boolean dragging, boolean longPress);
    }
}
