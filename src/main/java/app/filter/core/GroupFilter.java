/*
 * Runs an ordered list of child filters either through two offscreen textures that take turns as
 * input and output, or directly into the current target. draw chooses the path from a given or
 * detected FilterType. setTargetSize and setSize push sizes down through updateFilterSizes.
 * Touches go to the children from last to first, and the child that accepts a gesture keeps it
 * until the next ACTION_DOWN. All GL work needs the caller's current context; after release, touch
 * dispatch and size updates stop, and draw does no work because hasEnabledFilter reports false.
 */
package app.filter.core;

import app.filter.core.type.FilterType;
import app.media.bytes.MediaUtils;
import app.util.Logger;
import app.media.text.CommonUtils;

import android.graphics.Rect;
import android.opengl.GLES20;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

public class GroupFilter implements FilterNode {

  public List<BaseFilter> filters = new ArrayList<>();

  public BaseFilter currentFilter;
  public ErrorCallback errorCallback;

  public BaseFilter lastFilter;

  public Callback listener;
  public Rect viewport;
  // the width and height of renderer
  public int width;
  public int height;
  /**
   * Size the children and offscreen textures render at; detectType compares it with width and
   * height.
   */
  public int targetWidth;
  public int targetHeight;
  public boolean released;
  /**
   * Index of the last output texture, -1 before anything has been rendered.
   */
  public int lastOutputIndex = -1;
  public int inputTexture;

  public int[] framebufferId = new int[1];
  public int[] textureIds = new int[2];

  public int fbWidth = 0;
  public int fbHeight = 0;

  public boolean dispatchTouch(FilterMotionEvent event) {
    if (isReleased()) {
      return false;
    }
    // A new gesture clears the previous owner so the search runs again.
    if (event.action == MotionEvent.ACTION_DOWN) {
      lastFilter = null;
    }
    if (lastFilter != null) {
      return lastFilter.dispatchTouch(event);
    }
    // The list is searched from its end, so filters drawn later get the first chance.
    for (int i = filters.size() - 1; i >= 0; i--) {
      BaseFilter that = filters.get(i);
      if (that.dispatchTouch(event)) {
        lastFilter = that;
        return true;
      }
    }
    return false;
  }

  /**
   * Creates the GL objects of every child filter; called on the GL thread once it has a context.
   */
  public void init() {
    for (BaseFilter filter : filters) {
      filter.initialize();
    }
  }

  public void onDetached() {
  }

  public void release() {
    released = true;
    errorCallback = null;

    // GL ignores zero names, so these deletes also run when nothing was created.
    GLES20.glDeleteFramebuffers(1, framebufferId, 0);
    GLES20.glDeleteTextures(2, textureIds, 0);

    fbWidth = 0;
    fbHeight = 0;

    for (BaseFilter filter : filters) {
      filter.release();
    }
  }

  public void renderToFramebuffer() {

    // The objects are recreated only when the target size changed. The old ones are deleted first
    // and the sizes zeroed, so a failure leaves no stale size behind.
    if (fbWidth != targetWidth || fbHeight != targetHeight) {
      // delete already created framebuffer if any
      GLES20.glDeleteFramebuffers(1, framebufferId, 0);
      GLES20.glDeleteTextures(2, textureIds, 0);
      fbWidth = 0;
      fbHeight = 0;

      // create new framebuffer
      try {
        final int width = targetWidth;
        final int height = targetHeight;
        // create the textures to render into

        MediaUtils.checkGlError("before create framebuffer");
        GLES20.glGenFramebuffers(1, framebufferId, 0);
        MediaUtils.checkGlError("createFrameBuffer: glGenFramebuffers");

        MediaUtils.createTextures(2, textureIds, 0, GLES20.GL_RGBA, width, height);

        fbWidth = width;
        fbHeight = height;

      } catch (Exception e) {
        final String msg = CommonUtils.builder("createFrameBuffer", " ").append(e.toString())
            .toString();
        Logger.error("GroupFilter", msg);
        // A failure marks the whole group released, so later draws stop, and the message is
        // reported if a callback is set.
        released = true;
        if (errorCallback != null) {
          errorCallback.onError(msg);
        }
        return;
      }
    }

    updateFilterSizes(false);
    GLES20.glViewport(0, 0, targetWidth, targetHeight);

    // Index -1 means no texture has been written yet in this pass.
    lastOutputIndex = -1;
    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId[0]);

    for (BaseFilter filter : filters) {

      if (!filter.isEnabled()) {
        // Skip disabled filter.
        continue;
      }

      final int ordinal = filter.getType().ordinal();
      // Ordinal-0 filters read the previous output, or inputTexture for the first one, and write
      // to the other texture. E.g. with input T, three such filters go from T to texture 0, from 0
      // to 1, then from 1 to 0. They are skipped while there is no input at all.
      if (ordinal == 0) {
        if (lastOutputIndex == -1 && inputTexture <= 0) {
          // This filter needs an input texture, but none is available yet.
          continue;
        }
        filter.setInputTexture(lastOutputIndex == -1 ? inputTexture :
            textureIds[lastOutputIndex % 2]);
        lastOutputIndex++;
      } else if (ordinal == 1) {
        if (lastOutputIndex == -1) {
          // First output.
          lastOutputIndex = 0;
        }
      }

      // The attachment is set before every draw because the target texture alternates.
      GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
          GLES20.GL_TEXTURE_2D,
          textureIds[lastOutputIndex % 2], 0);
      filter.updateSize(true);
      filter.drawFrame();
    }

    GLES20.glViewport(0, 0, targetWidth, targetHeight);
    MediaUtils.unbindFramebuffer();
  }

  public void renderToScreen() {
    updateFilterSizes(false);
    final Rect viewport = getViewport();
    if (viewport == null) {
      GLES20.glViewport(0, 0, width, height);
    } else {
      GLES20.glViewport(viewport.left, viewport.top, viewport.width(), viewport.height());
    }
    int index = 0;
    for (BaseFilter filter : filters) {
      if (filter.isEnabled()) {
        // When the first enabled filter is a PARAM filter, it is given inputTexture and skipped if
        // there is none; every other enabled filter draws without a new input.
        if (index == 0 && filter.getType() == FilterType.PARAM) {
          if (inputTexture > 0) {
            filter.setInputTexture(inputTexture);
            filter.updateSize(false);
            filter.drawFrame();
          }
        } else {
          filter.updateSize(false);
          filter.drawFrame();
        }
        index++;
      }
    }
    // Restores the renderer's full size.
    GLES20.glViewport(0, 0, width, height);
  }

  public int getOutputTexture() {
    // Returns inputTexture when the list is empty or nothing was written, else the last texture
    // written.
    return filters.isEmpty() || lastOutputIndex < 0 ? inputTexture
        : textureIds[lastOutputIndex % 2];
  }

  public void setListener(Callback listener) {
    this.listener = listener;
    // Connect any existing children as well.
    for (BaseFilter filter : filters) {
      // Children whose sizeDirty is set also ask for a redraw once the new listener is attached.
      filter.renderCallback = listener;
      if (filter.sizeDirty) {
        filter.requestRedraw();
      }
    }
  }

  public final void updateFilterSizes(boolean force) {

    if (isReleased()) {
      return;
    }

    int size = this.filters.size();
    for (int i = 0; i < size; i++) {
      currentFilter = filters.get(i);
      // Children without sizeDirty are initialized and sized on every call, while those with it
      // are resized only when force is true.
      if (!currentFilter.sizeDirty) {
        currentFilter.initialize();
      } else if (!force) {
        continue;
      }
      currentFilter.setSize(targetWidth, targetHeight);
    }
  }

  /**
   * Renders with the given type, or the detected one when it is null.
   */
  public FilterType draw(FilterType type) {
    // Nothing is rendered and null is returned when no child is enabled, the group is released, or
    // the target size is not positive.
    if (hasEnabledFilter() && targetWidth > 0 && targetHeight > 0) {
      if (type == null) {
        type = detectType();
      }
      final int ordinal = type.ordinal();
      if (ordinal == 0) {
        renderToFramebuffer();
      } else if (ordinal == 1) {
        renderToScreen();
      }
      return type;
    }
    return null;
  }

  public final void clearFramebuffers() {
    // Deletes the offscreen objects without releasing the group; the zeroed sizes make the next
    // renderToFramebuffer create them again.
    GLES20.glDeleteFramebuffers(1, framebufferId, 0);
    GLES20.glDeleteTextures(2, textureIds, 0);
    fbWidth = 0;
    fbHeight = 0;
  }

  public void setSize(int width, int height) {
    targetWidth = width;
    targetHeight = height;
    updateFilterSizes(true);
  }

  public void removeFilter(BaseFilter filter) {
    // The child is released before it leaves the list, and the listener is told afterwards.
    filter.release();
    filters.remove(filter);
    onFiltersChanged();
  }

  public void setTargetSize(int width, int height) {
    this.width = width;
    this.height = height;
    // Sets the renderer and target size to the same values, so detectType's size check passes
    // until setSize changes the target alone.
    setSize(width, height);
  }

  public FilterType detectType() {
    // A target size that differs from the renderer size needs the offscreen path.
    if (width != targetWidth || height != targetHeight) {
      return FilterType.PARAM;
    }
    int index = 0;
    for (BaseFilter filter : filters) {
      // index counts every child, enabled or not, so a PARAM filter at position 0 does not force
      // the offscreen path.
      if (index != 0 && filter.isEnabled() && filter.getType() == FilterType.PARAM) {
        return FilterType.PARAM;
      }
      index++;
    }
    return FilterType.OVERLAY;
  }

  public Rect getViewport() {
    if (viewport == null) {
      viewport = new Rect();
    }
    // The shared rect is reused and reset on each call, so this never returns null.
    viewport.set(0, 0, targetWidth, targetHeight);
    return viewport;
  }

  public boolean hasEnabledFilter() {
    if (isReleased()) {
      return false;
    }
    for (BaseFilter filter : filters) {
      if (filter.isEnabled()) {
        return true;
      }
    }
    return false;
  }

  public boolean isReleased() {
    return released;
  }

  public boolean hasParamFilter() {
    // Unlike detectType, this also counts a PARAM filter at position 0.
    for (BaseFilter filter : filters) {
      if (filter.isEnabled() && filter.getType() == FilterType.PARAM) {
        return true;
      }
    }
    return false;
  }

  public void onFiltersChanged() {
    if (listener != null) {
      listener.onChanged();
    }
  }
}
