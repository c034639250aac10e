/*
 * Keeps a list of decoration items over a view, draws each visible one rotated about its centre,
 * and turns single-finger touches into tap, drag, scale-and-rotate and corner-handle events.
 * DecorEditor owns the item list and the selected item. Its inner EditView draws the items and
 * reads touches, while a HandleDrawer holds a copy of the selection plus the border paint and
 * handle bitmaps. Selection should change through setSelected, so the listener hears the swap and
 * syncSelection copies the new item into the drawer. Subclasses decide whether items rotate, what
 * runs after a drag and how an item is removed.
 */
package decor.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.LinkedList;
import java.util.List;

@SuppressWarnings("CanBeFinal")
public abstract class DecorEditor<T extends DecorItem> {
    /**
     * Created in the constructor, and every other method here relies on it being set.
     */
    public EditView view;
    /**
     * List order is draw order: onDraw paints from first to last, and the tap test on release
     * walks from the end, so later items appear on top and are hit first.
     */
    public List<T> items;
    /**
     * Writing this field directly skips syncSelection, so HandleDrawer.item and the drawn handles
     * would stay on the old item.
     */
    public T selected;

    /**
     * Shows only the items whose startTime is in timesArray and hides the rest, skipping null
     * entries, then redraws. Each item does a linear contains scan of timesArray.
     */
    public void updateSelection(List<Long> timesArray) {
        for (T item: items) {
            if (item == null)
                continue;
            item.setVisible(timesArray.contains(item.startTime));
        }
        view.invalidate();
    }

    /**
     * Returns the first item in list order with that startTime, or null when none matches, so
     * later items sharing a start time are never returned.
     */
    public T findItem(long startTime) {
        for (T item: items) {
            if (item.startTime == startTime) {
                return item;
            }
        }
        return null;
    }

    public DecorEditor(Context context) {
        view = new EditView(context);
        items = new LinkedList<T>();
    }

    public int getViewHeight() {
        return view.getHeight();
    }

    public void setLeftTopIcons(int normal, int press) {
        view.setLeftTopIcons(normal, press);
    }

    /**
     * When true, onDraw moves an item whose rotated bounds have left the view back to the view
     * centre.
     */
    public abstract boolean isRotatable();
    /**
     * Called on release after the selected item's body was dragged past the slop, right after the
     * listener's onHandleEnd.
     */
    public abstract void onItemMoved();
    /**
     * Called by removeById with a non-null item. The subclass decides how the list and selection
     * change.
     */
    public abstract void removeItem(T item);

    /**
     * onHandleStart reports a tap or a release without drag, and onHandleEnd reports the end of a
     * body drag or scale. onItemReplaced comes from setSelected with the old and new item before
     * the field changes.
     */
    public interface Listener<T> {
        void onHandleStart(T selected, HandleType type);
        void onItemReplaced(T oldItem, T newItem);
        void onHandleEnd(T selected, HandleType type);
    }
    /**
     * May stay null, because every call site checks it first.
     */
    public Listener<T> listener;
    public void setListener(Listener<T> listener) {
        this.listener = listener;
    }

    public View getView() {
        return view;
    }

    public void setScaleIcons(int scale, int scalePressed) {
        view.setScaleIcons(scale, scalePressed);
    }

    /**
     * The id is matched against startTime, so this removes the first item with that start time and
     * does nothing when none matches.
     */
    public void removeById(long id) {
        T remove = findItem(id);
        if (remove != null) {
            removeItem(remove);
        }
    }

    /**
     * The listener sees the previous selection before it is overwritten. syncSelection then hands
     * the new item to the drawer and redraws. Passing null clears the selection and hides the
     * handles.
     */
    public void setSelected(T selected) {
        if (listener != null)
            listener.onItemReplaced(this.selected, selected);
        this.selected = selected;
        view.syncSelection();
    }

    public int getViewWidth() {
        return view.getWidth();
    }

    public void setRightTopIcons(int normal, int press) {
        view.setRightTopIcons(normal, press);
    }

    /**
     * None means no press is in progress. FOCUSED_ITEM is a press on the selected item's body, and
     * the other three are presses on a corner icon.
     */
    public enum HandleType {
        None, FOCUSED_ITEM, SCALE_HANDLE,
        LEFT_TOP_HANDLE, RIGHT_TOP_HANDLE;
    }

    @SuppressWarnings("UnusedDeclaration")
    public class EditView extends View {
        public final HandleDrawer handles;
        /**
         * Distance in pixels the finger must travel from the down point before a move counts as a
         * drag.
         */
        public final int touchSlop;
        /**
         * Clamped position of the previous event, stored at the end of every handled event.
         */
        public float lastX;
        public float lastY;
        /**
         * Clamped position of the last ACTION_DOWN, used only for the slop test.
         */
        public float downX;
        public float downY;
        /**
         * Set once a move leaves the slop. The release uses it to tell a tap from a drag and then
         * clears it.
         */
        public boolean dragged;
        /**
         * When false, gestures are refused while no visible selection has handles shown, so they
         * go to views below.
         */
        public boolean focusTouchEnabled;
        /**
         * Set on ACTION_DOWN to the part that was pressed, and reset to None on every release or
         * cancel.
         */
        public HandleType activeHandle = HandleType.None;

        public void setFocusHandleTouchEvent(boolean focusTouchEnabled) {
            this.focusTouchEnabled = focusTouchEnabled;
        }
        public void setShowHandle(boolean showHandle) {
            handles.showHandles = showHandle;
        }
        
        public EditView(Context context) {
            super(context);
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
            handles = new HandleDrawer();
        }

        /**
         * The only place the drawer's item is assigned, so the handles follow selected only after
         * this runs.
         */
        public void syncSelection() {
            handles.item = selected;
            view.invalidate();
        }

        /**
         * Both ids must name bitmap resources because of the BitmapDrawable cast. A null pressed
         * bitmap falls back to the normal one, so a held handle still shows an icon.
         */
        public void setScaleIcons(int normal, int press) {
            handles.scaleIcon = ((BitmapDrawable) handles.resources.getDrawable(normal)).getBitmap();
            handles.scaleIconPressed = ((BitmapDrawable) handles.resources.getDrawable(press)).getBitmap();
            if (handles.scaleIconPressed == null)
                handles.scaleIconPressed = handles.scaleIcon;
        }

        /**
         * Same loading and fallback as setScaleIcons, for the icon on the frame's top-left corner.
         */
        public void setLeftTopIcons(int normal, int press) {
            handles.leftTopIcon = ((BitmapDrawable) handles.resources.getDrawable(normal)).getBitmap();
            handles.leftTopIconPressed = ((BitmapDrawable) handles.resources.getDrawable(press)).getBitmap();
            if (handles.leftTopIconPressed == null)
                handles.leftTopIconPressed = handles.leftTopIcon;
        }

        /**
         * Same loading and fallback as setScaleIcons, for the icon on the frame's top-right
         * corner.
         */
        public void setRightTopIcons(int normal, int press) {
            handles.rightTopIcon = ((BitmapDrawable) handles.resources.getDrawable(normal)).getBitmap();
            handles.rightTopIconPressed = ((BitmapDrawable) handles.resources.getDrawable(press)).getBitmap();
            if (handles.rightTopIconPressed == null)
                handles.rightTopIconPressed = handles.rightTopIcon;
        }

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawColor(Color.TRANSPARENT);
            for (T item: items) {
                if (item.visible) {
                    if (isRotatable()) {
                        // Rotating the bounds about the centre makes the off-screen test use the
                        // box the item really covers on screen.
                        Matrix m = new Matrix();
                        m.setRotate(item.rotation, item.centerX, item.centerY);
                        RectF tBounds = new RectF(item.getBounds());
                        m.mapRect(tBounds);

                        int mx = getViewWidth();
                        int my = getViewHeight();

                        // An item stays put while its rotated right edge is beyond -padding and
                        // its left edge is before the view width. Example: width 1080, padding 10,
                        // right edge -20 gives -20 <= -10, so centerX becomes 540.
                        if (tBounds.right <= -item.padding || tBounds.left >= mx)
                            item.centerX = mx / 2;
                        if (tBounds.bottom <= -item.padding || tBounds.top >= my)
                            item.centerY = my / 2;
                    }

                    // save and restore keep one item's rotation and offset from carrying into the
                    // next item.
                    canvas.save();
                    // Top-left of the unrotated content box inside the padding. Example: centerX
                    // 200, width 100, padding 10 gives x = 200 - 50 + 10 = 160.
                    float x = item.centerX - item.width / 2 + item.padding;
                    float y = item.centerY - item.height / 2 + item.padding;
                    // Rotating before translating turns the item about its centre in view space,
                    // while item.draw paints relative to the content corner.
                    canvas.rotate(item.rotation, item.centerX, item.centerY);
                    canvas.translate(x, y);
                    item.draw(canvas);
                    canvas.restore();
                }
            }
            // Handles are drawn only while showHandles is on and the drawer's item exists and is
            // visible.
            if (handles.isItemSelected()) {
                RectF frame = handles.item.getBounds();
                canvas.save();
                // The frame and icons use the same rotation as the item so they turn with it.
                // getHandleRect applies that rotation again when hit testing.
                canvas.rotate(handles.item.rotation, handles.item.centerX, handles.item.centerY);
                canvas.drawRect(frame, handles.borderPaint);
                // Each icon is centred on its corner, and the pressed bitmap shows while that
                // handle is held.
                if (handles.scaleVisible)
                    handles.drawIcon(canvas, frame.right, frame.bottom,
                            handles.scalePressed ? handles.scaleIconPressed : handles.scaleIcon);
                if (handles.leftTopVisible)
                    handles.drawIcon(canvas, frame.left, frame.top,
                            handles.leftTopPressed ? handles.leftTopIconPressed : handles.leftTopIcon);
                if (handles.rightTopVisible)
                    handles.drawIcon(canvas, frame.right, frame.top,
                            handles.rightTopPressed ? handles.rightTopIconPressed : handles.rightTopIcon);
                canvas.restore();
            }
        }

        @Override
        public void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            if (oldw == 0 || oldh == 0)
                return;
            for (T item: items) {
                float fx = w * 1.0f / oldw;
                float fy = h * 1.0f / oldh;
                item.centerX *= fx;
                item.centerY *= fy;
                item.scaleWidth(fx);
                item.scaleHeight(fy);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Returning false on the down event means this view gets none of the rest of that
            // gesture.
            if (!focusTouchEnabled) {
                if (!handles.isItemSelected()) {
                    return false;
                }
            }

            float x = event.getX();
            float y = event.getY();

            // Coordinates are kept inside a 10 pixel margin, so a finger outside the view no
            // longer changes the drag delta. A negative x becomes 10, and an x beyond width - 10
            // becomes width - 10.
            if (x < 0)
                x = 10;
            if (x > getWidth() - 10)
                x = getWidth() - 10;
            if (y < 0)
                y = 10;
            if (y > getHeight() - 10)
                y = getHeight() - 10;

            // Extra-finger actions match no case but still update lastX and lastY below.
            switch (event.getActionMasked()) {
                // Cancel and outside are treated like a release, so an aborted gesture is still
                // reported and the press state reset.
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                case MotionEvent.ACTION_UP:
                    switch (activeHandle) {
                        // A release with nothing pressed is a tap. It reports the topmost visible
                        // item under the point other than the current selection.
                        case None:
                            int i;
                            for (i = items.size() - 1; i >= 0; i--) {
                                T item = items.get(i);
                                if (!item.visible || selected == item)
                                    continue;
                                if (item.containsPoint(x, y)) {
                                    if (listener != null)
                                        listener.onHandleStart(item, HandleType.FOCUSED_ITEM);
                                    break;
                                }
                            }
                            // 点击到所有条目以外
                            if (i < 0) {
                                // i drops below 0 only when the loop found no hit, so the listener
                                // then gets null with None.
                                if (listener != null)
                                    listener.onHandleStart(null, HandleType.None);
                            }
                            break;
                        // For a body press, a drag ends with onHandleEnd and then onItemMoved. A
                        // tap without drag reports onHandleStart for the selected item.
                        case FOCUSED_ITEM: {
                            if (dragged) {
                                if (listener != null)
                                    listener.onHandleEnd(selected, HandleType.FOCUSED_ITEM);
                                onItemMoved();
                            } else {
                                if (listener != null)
                                    listener.onHandleStart(selected, HandleType.FOCUSED_ITEM);
                            }
                            break;
                        }
                        // Scale reports its end whether or not the finger moved past the slop.
                        case SCALE_HANDLE: {
                            if (listener != null)
                                listener.onHandleEnd(selected, HandleType.SCALE_HANDLE);
                            break;
                        }
                        // Corner icons act as buttons that report only when released without a
                        // drag. MOVE has no case for them, so dragging one changes nothing.
                        case LEFT_TOP_HANDLE: {
                            if (!dragged) {
                                if (listener != null)
                                    listener.onHandleStart(selected, HandleType.LEFT_TOP_HANDLE);
                            }
                            break;
                        }
                        case RIGHT_TOP_HANDLE: {
                            if (!dragged) {
                                if (listener != null)
                                    listener.onHandleStart(selected, HandleType.RIGHT_TOP_HANDLE);
                            }
                            break;
                        }
                    }

                    // Reset after every release so the next DOWN starts clean and the pressed
                    // icons redraw in their normal state.
                    dragged = false;
                    activeHandle = HandleType.None;
                    handles.scalePressed = false;
                    handles.rightTopPressed = false;
                    handles.leftTopPressed = false;
                    view.invalidate();
                    break;
                case MotionEvent.ACTION_DOWN: {
                    downX = x;
                    downY = y;

                    // With no selection only the down point is kept, and activeHandle stays None,
                    // so the release becomes a tap test.
                    if (selected == null)
                        break;

                    // Scale handle
                    RectF scaleRect;
                    // Targets are tested in a fixed order: scale, top-left, top-right, then the
                    // body. Where icons overlap, the earlier one wins.
                    if (handles.item != null && handles.scaleIcon != null && handles.scaleVisible) {
                        RectF bounds = handles.item.getBounds();
                        scaleRect = handles.getHandleRect(bounds.right, bounds.bottom, handles.scaleIcon);
                    } else {
                        // An empty RectF contains no point, so a missing or hidden icon can't be
                        // hit.
                        scaleRect = new RectF();
                    }
                    if (scaleRect.contains(x, y)) {
                        activeHandle = HandleType.SCALE_HANDLE;
                        handles.scalePressed = true;
                        view.invalidate();
                    } else {
                        RectF leftTopRect;
                        if (handles.item != null && handles.leftTopIcon != null && handles.leftTopVisible) {
                            RectF bounds = handles.item.getBounds();
                            leftTopRect = handles.getHandleRect(bounds.left, bounds.top, handles.leftTopIcon);
                        } else {
                            leftTopRect = new RectF();
                        }
                        if (leftTopRect.contains(x, y)) {
                            activeHandle = HandleType.LEFT_TOP_HANDLE;
                            handles.leftTopPressed = true;
                            view.invalidate();
                        } else {
                            RectF rightTopRect;
                            if (handles.item != null && handles.rightTopIcon != null && handles.rightTopVisible) {
                                RectF bounds = handles.item.getBounds();
                                rightTopRect = handles.getHandleRect(bounds.right, bounds.top, handles.rightTopIcon);
                            } else {
                                rightTopRect = new RectF();
                            }
                            if (rightTopRect.contains(x, y)) {
                                activeHandle = HandleType.RIGHT_TOP_HANDLE;
                                handles.rightTopPressed = true;
                                view.invalidate();
                            } else if (selected.containsPoint(x, y)) {
                                // A body hit starts a possible drag. A press anywhere else leaves
                                // None, which makes the release a tap test.
                                activeHandle = HandleType.FOCUSED_ITEM;
                            }
                        }
                    }
                    break;
                }
                case MotionEvent.ACTION_MOVE:
                    // Moves are ignored when the down event pressed nothing.
                    if (activeHandle == HandleType.None)
                        break;
                    // Check for touch slop
                    if (!dragged && Math.abs(x - downX) < touchSlop && Math.abs(y - downY) < touchSlop)
                        break;

                    // Once set, the slop is not checked again, so later small moves still apply.
                    dragged = true;

                    // Only body drag and scale respond to moves.
                    switch (activeHandle) {
                        case FOCUSED_ITEM: {
                            // The delta is taken from the previous event, not the down point.
                            // lastX and lastY also update for events inside the slop, so movement
                            // made before the slop is first passed is never applied.
                            float dx = x - lastX;
                            float dy = y - lastY;

                            selected.centerX += dx;
                            selected.centerY += dy;

                            view.invalidate();
                            break;
                        }
                        // Scale and angle come from the finger's place relative to the centre and
                        // to the unrotated bottom-right corner a.
                        case SCALE_HANDLE: {
                            float cx = selected.centerX;
                            float cy = selected.centerY;
                            float ax = selected.centerX + selected.width / 2;
                            float ay = selected.centerY + selected.height / 2;
                            // od is the centre-to-corner distance, o_d centre-to-finger and oa_d
                            // corner-to-finger. These three sides form the triangle used for both
                            // the factor and the angle.
                            float od = (float) Math.sqrt(
                                    Math.pow(cx - ax, 2) + Math.pow(cy - ay, 2));
                            float o_d = (float) Math.sqrt(
                                    Math.pow(cx - x, 2) + Math.pow(cy - y, 2));
                            float oa_d = (float) Math.sqrt(
                                    Math.pow(x - ax, 2) + Math.pow(y - ay, 2));
                            // 缩放系数
                            float factor = o_d / od;
                            // Example: corner 100 px from the centre and finger 150 px away gives
                            // factor 1.5. od is taken from the current size on each move, so a
                            // fully applied factor makes the corner distance follow the finger
                            // instead of compounding.
                            selected.scale(factor);
    
                            // rotation
                            PointF o = new PointF(cx, cy);
                            PointF a = new PointF(ax, ay);
                            // aa, bb and cc describe the line through o and a as aa*x + bb*y + cc
                            // = 0. Putting the finger into it gives a sign that picks the rotation
                            // direction.
                            float aa = -(a.y - o.y);
                            float bb = a.x - o.x;
                            float cc = -(o.x * aa + o.y * bb);
                            // 触点在中心与角点连线的哪一侧
                            boolean aova = aa * x + bb * y + cc > 0;
                            int zone = aova ? 1 : -1;
    
                            // The law of cosines gives the angle at the centre between corner and
                            // finger, from 0 to 180 degrees, and zone gives its sign. Example: od
                            // 100, o_d 100, oa_d 141.4 gives a cosine near 0, so about 90 degrees.
                            float _rotation =
                                    zone * (float) Math.toDegrees(
                                            Math.acos((Math.pow(od, 2) + Math
                                                    .pow(o_d, 2) - Math.pow(oa_d, 2))
                                                    / (2 * od * o_d)));
    
                            // NaN comes from a zero od or o_d, or a cosine rounded past ±1. The
                            // rotation is then left unchanged, though the scale above has already
                            // run.
                            if (Float.isNaN(_rotation))
                                break;
                            // Angles within 5 degrees of 0, ±90 or ±180 snap to that value.
                            // Example: 87.5 becomes 90.
                            if (_rotation > -5 && _rotation < 5)
                                _rotation = 0;
                            if (_rotation > 85 && _rotation < 95)
                                _rotation = 90;
                            if (_rotation > 175 && _rotation < 185)
                                _rotation = 180;
                            if (_rotation > -185 && _rotation < -175)
                                _rotation = -180;
                            if (_rotation > -95 && _rotation < -85)
                                _rotation = -90;
                            // Assigned, not added, so the rotation always equals the finger's
                            // angle from the unrotated corner direction.
                            selected.rotation = _rotation;
                            view.invalidate();
                            break;
                        }
                    }
                    break;
            }

            // Runs for every event that gets past the early refusal, whatever its action.
            lastX = x;
            lastY = y;

            // Returning true keeps this view receiving the rest of the gesture, even after a down
            // on empty space.
            return true;
        }
    }
}
