/*
 * Provides a lazily created singleton that derives a saved file name from a music URL.
 */
package app.media.scan;

import android.text.TextUtils;

import app.util.Logger;

/**
 * 配乐文件的相关操作类
 */
public class OnlineMusicFileManager {

    public static OnlineMusicFileManager instance;

    public static OnlineMusicFileManager getInstance() {
        synchronized (OnlineMusicFileManager.class) {
            if (instance == null) {
                instance = new OnlineMusicFileManager();
            }
        }
        return instance;
    }


    /**
     * 获得文件名称
     *
     * @return 文件名称
     */
    public String getFileName(String url) {
        if (!TextUtils.isEmpty(url)) {
            try {
                String fileName = url.substring(url.lastIndexOf("/") + 1);
                Logger.debug("OnlineMusicFileManager","saved audio file name:" + fileName);
                return fileName;
            } catch(IndexOutOfBoundsException e){
            }
        }
        return null;
    }
}
