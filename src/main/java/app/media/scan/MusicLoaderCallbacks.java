/*
 * Builds MediaStore audio loaders for the music scan and passes each finished cursor, together
 * with the scan callback, to the loader's loadAudios. Loader id 4 queries all external audio,
 * while id 5 queries only files under the given directories. Both exclude the LOSSLESS_MIME_TYPES
 * entries and sort newest first.
 */
package app.media.scan;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import app.media.loader.BaseAudioLoader;
import app.media.loader.LocalAudioLoader;

import java.lang.ref.WeakReference;
import java.util.List;

public class MusicLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * A WeakReference does not keep the context from being collected.
     */
    public WeakReference<Context> contextRef;
    public MusicScanCallback callback;

    public MusicLoaderCallbacks(Context context, MusicScanCallback callback) {
        contextRef = new WeakReference<Context>(context);
        this.callback = callback;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        ((BaseAudioLoader)loader).loadAudios(data, callback);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Any id other than 4 or 5 leaves loader null and throws IllegalArgumentException. For id 5,
     * args must be non-null; a null or empty "IMAGE_DIR" list gives the same query as id 4.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Context context = contextRef.get();
        LocalAudioLoader loader = null;
        // 4: 全部音频； 5: 仅限 "IMAGE_DIR" 中给出的目录
        switch(id) {
            case 4:
                loader = new LocalAudioLoader(context);
                break;
            case 5:
                loader = new LocalAudioLoader(context);
                loader.extensionFilter = args.getStringArrayList("IMAGE_DIR");
                break;
        }

        if (loader != null) {
            loader.setUri(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
            loader.setProjection(LocalAudioLoader.PROJECTION_COLUMNS);
            loader.setSelectionArgs(LocalAudioLoader.LOSSLESS_MIME_TYPES);
            List<String> extensionFilter = loader.extensionFilter;
            StringBuilder select = new StringBuilder();
            // Each directory becomes a DATA LIKE 'dir/%' clause, joined with or. For example, [/a,
            // /b] gives (DATA LIKE '/a/%' or DATA LIKE '/b/%') AND, ahead of the MIME clauses.
            if (extensionFilter != null && extensionFilter.size() > 0) {
                select.append("(");
                for(int i = 0;i < loader.extensionFilter.size();i++) {
                    String extension = loader.extensionFilter.get(i) + "/";
                    select.append(MediaStore.Images.Media.DATA);
                    select.append(" LIKE '");
                    select.append(extension);
                    select.append("%'");
                    if (i != loader.extensionFilter.size() - 1) {
                        select.append(" or ");
                    }
                }
                select.append(") AND ");
            }
            // Adds one "mime_type NOT LIKE ?" per LOSSLESS_MIME_TYPES entry, joined by AND and
            // bound to those values through setSelectionArgs; with two entries the text is
            // "mime_type NOT LIKE ? AND mime_type NOT LIKE ? ".
            int mimeTypeCount = LocalAudioLoader.LOSSLESS_MIME_TYPES.length;
            for(int i = 0;i < mimeTypeCount;i++) {
                select.append(MediaStore.Audio.Media.MIME_TYPE);
                select.append(" NOT LIKE ");
                select.append("? ");
                if (i < mimeTypeCount - 1) {
                    select.append("AND ");
                }
            }
            loader.setSelection(select.toString());
            loader.setSortOrder(MediaStore.Audio.Media.DATE_ADDED + " DESC");
        } else {
            throw new IllegalArgumentException("The id of Loader is invalid!");
        }
        return loader;
    }
}
