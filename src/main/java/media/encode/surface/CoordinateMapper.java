/*
 * Turns overlay positions and sizes into coordinates inside a GL-style rectangle. Values can be
 * pixels scaled against a frame size, or fractions of the rectangle's span. Point mapping tests
 * left < right and top < bottom, so it works whichever way each axis runs.
 */
package media.encode.surface;

import android.graphics.PointF;

import app.media.codec.FrameSize;

/**
 * 坐标转换
 */

public class CoordinateMapper {

    /**
     * 将 src 坐标系的点位置按比例映射到 dst 坐标系中按比例对应的点
     */
    public static PointF mapPoint(float ratioX, float ratioY, FrameSize src, CoordinatesF dst) {

        // x is measured from left toward right. Example: a rectangle from -1.778 to 1.778 and
        // ratioX 640 of width 1280 give -1.778 + 1.778 = 0.
        float x;
        if (dst.left < dst.right) {
            x = dst.left + widthOffset(ratioX, src.width, dst);
        } else {
            x = dst.left - widthOffset(ratioX, src.width, dst);
        }

        float y;
        if (dst.top < dst.bottom) {
            // y is measured from the bottom value toward top. With top -1 and bottom 1, ratioY 0
            // maps to 1 and ratioY 360 of 720 maps to 1 - 1 = 0.
            y = dst.bottom - heightOffset(ratioY, src.height, dst);
        } else {
            y = dst.bottom + heightOffset(ratioY, src.height, dst);
        }

        return new PointF(x, y);
    }

    /**
     * 将比例映射到 dst 坐标系中按比例对应的点
     */
    public static PointF mapPointRatio(float ratioX, float ratioY, CoordinatesF dst) {

        // Same as mapPoint, except the inputs are already fractions; 0.5, 0.5 lands at the
        // rectangle's center.
        float x;
        if (dst.left < dst.right) {
            x = dst.left + scaledWidth(ratioX, dst);
        } else {
            x = dst.left - scaledWidth(ratioX, dst);
        }

        float y;
        if (dst.top < dst.bottom) {
            y = dst.bottom - scaledHeight(ratioY, dst);
        } else {
            y = dst.bottom + scaledHeight(ratioY, dst);
        }

        return new PointF(x, y);
    }

    public static float heightOffset(float value, int boundary, CoordinatesF dst) {
        // A zero frame size yields 0 instead of dividing by zero.
        if (boundary == 0) {
            return 0;
        }
        return value / boundary * Math.abs(dst.bottom - dst.top);
    }

    public static float scaledHeight(float value, CoordinatesF dst) {
        // Fraction times span, with no bounds check; values outside 0..1 reach past the edges.
        return Math.abs(dst.bottom - dst.top) * value;
    }

    public static float widthOffset(float value, int boundary, CoordinatesF dst) {
        if (boundary == 0) {
            return 0;
        }
        return value / boundary * Math.abs(dst.right - dst.left);
    }

    public static float scaledWidth(float value, CoordinatesF dst) {
        return Math.abs(dst.right - dst.left) * value;
    }

    /**
     * Rectangle with float edges; the four-argument constructor takes left, right, top, bottom,
     * which is not the order the fields are declared in.
     */
    public static class CoordinatesF {

        public float left;
        public float bottom;
        public float right;
        public float top;

        public CoordinatesF() {
        }

        public CoordinatesF(float left, float right, float top, float bottom) {
            this.left = left;
            this.bottom = bottom;
            this.right = right;
            this.top = top;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || CoordinatesF.class != o.getClass()) return false;
            CoordinatesF that = (CoordinatesF) o;
            // Edges are compared with exact float equality.
            return this.left == that.left &&
                    this.bottom == that.bottom &&
                    this.right == that.right &&
                    this.top == that.top;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder("CoordinatesF(");
            sb.append(left).append(", ");
            sb.append(right).append(", ");
            sb.append(top).append(", ");
            sb.append(bottom).append(")");
            return sb.toString();
        }
    }
}
