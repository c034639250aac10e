/*
 * Decides which entries a directory scan keeps. sourceType 0 selects mp4 videos, 1 selects jpg,
 * png and gif images, and any other value leaves the extension list empty, so no file passes.
 * Directories pass, except lost+found, so the scan can descend; hidden or unreadable entries are
 * rejected.
 */
package app.media.scan2;

import android.annotation.SuppressLint;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;

/**
 * 媒体文件过滤器
 */

public class MediaFileFilter implements FileFilter {

    private static final String[] VIDEO_EXTENSIONS = {"mp4"};
    private static final String[] IMAGE_EXTENSIONS = {"jpg", "png", "gif"};

    private ArrayList<String> extensions;

    public MediaFileFilter(int sourceType) {
        if (extensions == null) {
            extensions = new ArrayList<>();
        }
        if (sourceType == 0) {
            Collections.addAll(extensions, VIDEO_EXTENSIONS);
        } else if (sourceType == 1) {
            Collections.addAll(extensions, IMAGE_EXTENSIONS);
        }
    }

    @SuppressLint("DefaultLocale")
    @Override
    public boolean accept(File file) {
        if (file.isDirectory() && "lost+found".equals(file.getName()))
            return false;
        if (file.getName().startsWith(".") || !file.canRead())
            return false;
        if (file.isFile()) {
            String name = file.getName();
            // The text after the last dot is the extension. With no dot, lastIndexOf gives -1, so
            // the whole name is compared, and "Clip.MP4" becomes "mp4" after lowering.
            String nameExtensions = name.substring(Math.min(name.length(), name.lastIndexOf('.') + 1));
            nameExtensions = nameExtensions.toLowerCase();
            // Small GIFs of at most 1024 bytes are dropped even when gif is an accepted extension.
            if (nameExtensions.contains("gif") && file.length() <= 1024) {
                return false;
            }
            return extensions.contains(nameExtensions);
        }
        return true;
    }
}
