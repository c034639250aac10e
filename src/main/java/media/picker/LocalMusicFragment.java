/*
 * Lists the device's audio files grouped into folders and returns the file the user picks, from
 * the list or from the system file chooser, as the activity result. onCreate starts a MediaStore
 * loader, or reports no data when storage permission is missing. The load callback sorts each
 * folder newest first and refills the folders list shared by the song adapter and the folder
 * drop-down adapter. Because the instance is retained, the data and the view may arrive in either
 * order; viewCreated and dataLoaded let whichever comes second check whether the not-found row is
 * visible and log its display.
 */
package media.picker;

import app.media.bytes.MediaUtils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.base.BaseFragment;
import app.media.files.MediaFiles;
import app.media.loader.AudioInfo;
import app.media.model.MediaFolder;
import app.media.model.MediaItem;
import app.media.scan.DateDescComparator;
import app.media.scan.MusicLoaderCallbacks;
import app.media.scan.MusicScanCallback;
import app.media.text.CommonUtils;
import app.music.ui.directory.AudioDirectoryAdapter;
import app.music.ui.directory.BaseAudioAdapter;
import app.music.ui.directory.item.AudioActionListener;
import app.music.ui.directory.item.AudioViewHolder;
import app.permission.constants.PermissionUtils;
import app.util.Logger;
import app.util.VideoUtils;

import com.lanvolia.videoeditor.videocreator.R;
import com.lanvolia.videoeditor.videocreator.base.ui.EmptyView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class LocalMusicFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Wanted state of the empty view. It is kept even when no view exists, so onViewCreated can
     * reapply it to a recreated view.
     */
    public boolean emptyShown;

    /**
     * Set on first inflation in setEmptyVisible and cleared in onDestroyView, so each new view
     * inflates its own empty view.
     */
    public ViewStub emptyStub;

    public RecyclerView recyclerView;

    public MusicAdapter adapter;

    public RecyclerView.OnScrollListener scrollListener;

    //全局名字
    public String selectedFolderName;

    public View folderSelectView;

    public TextView folderNameView;

    public ListPopupWindow folderPopup;

    /**
     * Both adapters hold this one list. The load callback clears and refills it in place instead
     * of replacing it, so both adapters see the new folders.
     */
    public List<MediaFolder> folders;

    public AudioDirectoryAdapter folderAdapter;

    public View shadowCover;

    public AudioActionListener itemListener;

    /**
     * Reads only the first cursor row into an AudioInfo marked selected, or returns null for an
     * empty cursor. A missing column throws from getColumnIndexOrThrow and a null cursor fails on
     * moveToFirst; both callers catch these and keep a null result.
     */
    public final AudioInfo readAudioItem(Cursor cursor) {
        AudioInfo audioInfo = null;
        if (cursor.moveToFirst()) {
            String mMusicPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
            String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
            long duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
            int album = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
            int id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
            long dataCommonMsg = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_ADDED));
            long dataNum = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));
            Logger.debug("LocalMusicFragment", CommonUtils.builder("audio info ,duration=", duration, ",size=")
                    .append(dataNum).append(",path=").append(mMusicPath).toString());
            audioInfo = new AudioInfo();
            audioInfo.id = id;
            audioInfo.path = mMusicPath;
            audioInfo.dateAdded = dataCommonMsg;
            audioInfo.type = MediaItem.MediaType.AUDIO;
            audioInfo.size = dataNum;
            audioInfo.displayName = title;
            audioInfo.duration = duration;
            audioInfo.albumId = album;
            audioInfo.selected = true;
        }
        return audioInfo;
    }

    //下拉框重设大小
    public void updatePopupHeight() {
        //重新处理一下高度

        if (folderAdapter == null) {
            return;
        }
        // The height is one row's dimension times the folder count, capped at five. For example, 3
        // folders give 3 rows, 8 folders give 5 rows and the rest scroll, and no folders give a
        // height of 0.
        int count = folderAdapter.directories.size();
        if (count >= 5) {
            count = 5;
        }
        if (folderPopup != null) {
            folderPopup.setHeight(getResources().getDimensionPixelOffset(R.dimen.vids_picker_item_folder_height)
                    * count);
        }
    }

    //数据加载完成回调
    public void showFolders(List<MediaFolder> folders) {
        // A null list means no data and hides the selector. Otherwise the label and title default
        // to the first folder, which is the one the song list shows at layoutMode 0.
        if (folders != null) {
            folderSelectView.setVisibility(View.VISIBLE);
            folderAdapter.notifyDataSetChanged();
            if (folders.size() > 0) {
                MediaFolder folder = folders.get(0);
                folderNameView.setText(folder.name);
                selectedFolderName = folder.name;
            } else {
                folderNameView.setText(R.string.vids_all_music);
                selectedFolderName = getString(R.string.vids_all_music);
            }
            updateTitle();
            updatePopupHeight();
        } else {
            if (folderSelectView != null) {
                folderSelectView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 打开系统文件选择器获取音频
     */
    public final void openSystemPicker() {
        // Asks the system for any openable audio file; the result goes to onActivityResult, which
        // does not check the request code. If no chooser can start, a toast is shown instead.
        try {
            Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
            photoPickerIntent.setType("audio/*");
            photoPickerIntent.addCategory(Intent.CATEGORY_OPENABLE);

            Intent intent = Intent.createChooser(
                photoPickerIntent, "");
            startActivityForResult(intent, 153, null);
        } catch (Exception exception) {
            MediaUtils.showShortToast(R.string.vids_fail_to_open_system_file_system);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // intent stays null unless the picked file resolves to a MediaStore row; only then is
        // RESULT_OK set before the activity finishes.
        AudioInfo audioInfo = null;
        Intent intent = null;
        if (resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();
            Logger.debug("LocalMusicFragment", "uri=" + uri);
            String path = VideoUtils.getFilePathFromUri(getActivity(), uri);

            // A rejection here or on the extension returns before the finish below, so the
            // activity stays open for another pick.
            if (CommonUtils.logAndIsEmpty("path=", path, "LocalMusicFragment", path)) {
                MediaUtils.showShortToast(R.string.vids_nonsupport_music);
                return;
            }
            if (path.lastIndexOf(".") == -1) {
                MediaUtils.showShortToast(R.string.vids_nonsupport_music);
                return;
            }
            // The extension is the text after the last dot. So "/music/a.live.mp3" yields "mp3",
            // while "/my.dir/track" yields "dir/track" and is rejected.
            String header = path.substring(path.lastIndexOf(".") + 1);
            List<String> list = Arrays.asList(  //支持的音频扩展名
                    "aac", "mp3", "mp4", "m4a", "3gp", "wav", "ogg", "wma","webm", "mkv");
            if (!list.contains(header)) {
                MediaUtils.showShortToast(R.string.vids_nonsupport_music);
                return;
            }

            Cursor cursor = null;
            try {
                // Looks up an existing MediaStore row whose DATA column equals the path. Any
                // exception is swallowed and leaves audioInfo null.
                cursor = getContext().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Audio.Media.DATA + "=?", new String[]{path}, null);
                audioInfo = readAudioItem(cursor);
            } catch (Exception e) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            //媒体库中未找到时，通过路径取得 Uri 后再查询
            if (audioInfo == null) {
                // The uri returned by VideoUtils.insertAudioToMediaStore is queried directly for
                // the row; a failed query again leaves audioInfo null.
                Uri audioUri = VideoUtils.insertAudioToMediaStore(getContext(), path);
                Logger.debug("LocalMusicFragment", "audio uri=" + audioUri);
                try {
                    cursor = getContext().getContentResolver().query(audioUri, null, null, null, null);
                    audioInfo = readAudioItem(cursor);
                } catch (Exception e) {
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
            if (audioInfo != null) {
                Bundle bundle = new Bundle();
                bundle.putString("event", "user_selected_music_path");
                bundle.putString("value", path);
                MediaUtils.reportEvent("other", bundle);
                ArrayList<AudioInfo> audios = new ArrayList<>();
                audios.add(audioInfo);
                intent = new Intent();
                intent.putParcelableArrayListExtra("SELECTED_MEDIAS", audios);
            }
        } else {
            Logger.debug("LocalMusicFragment", "result code=" + resultCode);
        }
        // Reached on cancel, on a failed lookup and on success alike; in each case the activity
        // finishes while it is still alive.
        if (getActivity() != null && !getActivity().isDestroyed()) {
            if (intent != null) {
                getActivity().setResult(Activity.RESULT_OK, intent);
            }
            getActivity().finish();
        }
    }

    /**
     * All four flags start false. The scroll listener is made once and reused for every view this
     * retained instance creates.
     */
    public LocalMusicFragment() {
        emptyShown = false;
        autoLoadPending = false;
        dataLoaded = false;
        viewCreated = false;

        scrollListener = new LoadMoreScrollListener(this);
    }
    @Override
    public void onClick(View v) {
        // Tapping the selector toggles the popup, which opens only while the activity is not
        // finishing. The shadow cover shows with it until the dismiss listener set in onCreateView
        // hides it, and the tap is reported either way.
        if (v == folderSelectView) {
            if (folderPopup.isShowing()) {//弹窗显示
                folderPopup.dismiss();
            } else if (getActivity() != null && !getActivity().isFinishing()) {
                updatePopupHeight();
                shadowCover.setVisibility(View.VISIBLE);
                folderPopup.show();
            }
            MediaUtils.analytics.reportVideoLabel("folder_click", "music");
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is retained across configuration changes, so onCreate and the data load run
        // once while onCreateView can run again against the same adapters and flags.
        setRetainInstance(true);
        folders = new ArrayList<>();

        // This header listener is tied to the adapter's trailing not-found row and opens the
        // system picker.
        adapter = new MusicAdapter(folders, itemListener, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSystemPicker();
                MediaFiles.logNotFoundClick();
            }
        });
        // Passing the same folders list keeps the drop-down rows aligned with the folder indexes
        // that FolderItemClickListener uses.
        folderAdapter = new AudioDirectoryAdapter(getContext(), folders,
            R.string.__picker_video_one_count,
            R.string.__picker_video_count,
            R.drawable.vids_dir_no_video);
        if (getActivity() != null) {
            //加载数据
            FragmentActivity activity = getActivity();
            MusicScanCallback<AudioInfo> musicScanCallback = files -> {
                if (!isAdded()) {
                    return;
                }
                List<MediaFolder> haveData = null;
                if (files != null && files.size() > 0) {
                    setEmptyVisible(false);

                    if (files != null && files.size() > 0) {
                        //内部排序
                        for (MediaFolder folder : files) {
                            List<AudioInfo> data_folder = folder.items;
                            // Each folder's songs are sorted in place with DateDescComparator
                            // before the list is filled.
                            Collections.sort(data_folder,new DateDescComparator());
                            folder.items = data_folder;
                        }
                    }

                    folders.clear();
                    //为每个非空文件夹中的音频记录文件夹序号
                    int albumLock = 0;
                    // The counter advances only for non-empty folders, yet every folder is added
                    // below. For sizes [3, 0, 2], the first folder's songs get progress 0 and the
                    // third folder's songs get 1, though that folder sits at list index 2.
                    for (int i = 0; i < files.size(); i++) {
                        MediaFolder imageFolder = files.get(i);
                        List<AudioInfo> items = imageFolder.items;
                        if (items == null || items.size() <= 0) {
                            continue;
                        }

                        for (int j = 0; j < imageFolder.items.size(); j++) {
                            AudioInfo audioInfo = (AudioInfo) imageFolder.items.get(j);
                            audioInfo.progress = albumLock;
                        }
                        albumLock++;
                    }
                    folders.addAll(files);
                    // Resets the song list to the first folder, matching the default selection
                    // that showFolders applies next.
                    adapter.layoutMode = 0;
                    adapter.notifyDataSetChanged();
                    haveData = folders;
                } else {
                    setEmptyVisible(true);
                }
                // haveData is null when nothing was found, which makes showFolders hide the
                // selector.
                showFolders(haveData);

                // The reported count is the number of folders, not songs; a null result reports
                // "0".
                String count = (files == null) ? String.valueOf(0)
                    : String.valueOf(files.size());
                MediaUtils.analytics.reportVideoLabel("music_number", count);

                dataLoaded = true;
                // If the view does not exist yet, onCreateView runs this same check once it does.
                if (viewCreated) {
                    if (isLastItemVisible()) {
                        autoLoadPending = true;
                        MediaFiles.logNotFoundShow();
                    } else {
                        autoLoadPending = false;
                    }
                }
            };
            // Without storage permission the callback runs at once with null, which shows the
            // empty view and hides the selector. Otherwise loader 4 delivers the scan to the same
            // callback.
            if(!PermissionUtils.hasPermission(activity.getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                musicScanCallback.onMusicLoaded(null);
            } else {
                LoaderManager.getInstance(activity).initLoader(4, null,
                        new MusicLoaderCallbacks(activity, musicScanCallback));
            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.vids_video_edit_music_list_layout, container, false);
        recyclerView = view.findViewById(R.id.rv_list);
        shadowCover = view.findViewById(R.id.shadow_cover);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setPadding(0, 0, 0, getResources().getDimensionPixelOffset(R.dimen.vids_picker_recyclerview_pb));

        folderSelectView = view.findViewById(R.id.dir_select_btn);
        folderSelectView.setVisibility(View.VISIBLE);
        folderNameView = folderSelectView.findViewById(R.id.file_dir);
        folderNameView.setText(R.string.vids_all_music);

        folderPopup = new ListPopupWindow(getActivity());
        // -1 is MATCH_PARENT.
        folderPopup.setWidth(-1);
        folderPopup.setAnchorView(folderSelectView);
        folderPopup.setAdapter(folderAdapter);
        folderPopup.setModal(true);

        folderPopup.setBackgroundDrawable(new BitmapDrawable());
        folderPopup.setDropDownGravity(Gravity.BOTTOM);
        folderPopup.setOnItemClickListener(new FolderItemClickListener(this));
        folderSelectView.setOnClickListener(this);
        folderPopup.setOnDismissListener(() -> shadowCover.setVisibility(View.GONE));

        recyclerView.addOnScrollListener(scrollListener);

        // Mirrors the check in the load callback: whichever of view creation and data load comes
        // second decides whether the not-found row is visible. If it is, the display is logged and
        // autoLoadPending is set, so the scroll listener does not log it again.
        viewCreated = true;
        if (dataLoaded) {
            if (isLastItemVisible()) {
                autoLoadPending = true;
                MediaFiles.logNotFoundShow();
            } else {
                autoLoadPending = false;
            }
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        // Detaches the shared listener from the outgoing RecyclerView, since the retained instance
        // adds it to the next one.
        recyclerView.removeOnScrollListener(scrollListener);
        if (folderPopup != null) {
            folderPopup.dismiss();
        }
        // Cleared so setEmptyVisible finds and inflates the stub in the next view instead of the
        // old one.
        emptyStub = null;
        super.onDestroyView();
    }

    public boolean viewCreated;
    public boolean dataLoaded;
    //底部条目的显示已上报时为 true，滚动停止时不再重复上报
    public boolean autoLoadPending;

    /**
     * True when the trailing not-found row is on screen, and false when there is no recycler view.
     * Before layout the last visible position is -1 (RecyclerView.NO_POSITION), which cannot equal
     * a count minus one of zero or more, so the result is also false.
     */
    public final boolean isLastItemVisible() {
        if (recyclerView == null) {
            return false;
        }
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // The count includes the not-found row: with 3 songs it is 4 and the test is for position
        // 3, and with no songs position 0 alone counts.
        return layoutManager.findLastVisibleItemPosition() == layoutManager.getItemCount() - 1;
    }

    public final void setEmptyVisible(boolean visible) {
        // The state is stored first, so a call made before the view exists still takes effect in
        // onViewCreated.
        emptyShown = visible;
        if (visible) {
            // Inflated once per view; later calls only toggle visibility, which a ViewStub forwards to its
            // inflated view.
            if (emptyStub == null) {
                if (getView() == null) {
                    return;
                }
                emptyStub = (ViewStub)getView().findViewById(R.id.vids_empty_view);
                EmptyView emptyView = (EmptyView) emptyStub.inflate();
                emptyView.setIcon(R.drawable.vids_no_music);
                emptyView.setMessage(R.string.vids_no_available_music);

                // A not-found entry is added under the empty message; tapping it opens the system
                // picker, like the list's trailing row.
                LinearLayout parentView =(LinearLayout)emptyView.findViewById(R.id.vids_empty_message).getParent();
                View inflate = LayoutInflater.from(getActivity())
                        .inflate(R.layout.vids_video_edit_no_find_music_layout, null, false);
                inflate.setBackgroundResource(R.color.vids_background);
                parentView.addView(inflate);
                inflate.setOnClickListener(v -> {
                    //打开系统文件选择器获取音频
                    openSystemPicker();
                    MediaFiles.logNotFoundClick();
                });
            }
            emptyStub.setVisibility(View.VISIBLE);
        } else if (emptyStub != null) {
            emptyStub.setVisibility(View.GONE);
        }
    }

    /**
     * These static accessors let FolderItemClickListener and LoadMoreScrollListener reach the
     * fragment's state; this one also returns the name it stored.
     */
    public static String setSelectedName(LocalMusicFragment fragment, String name) {
        fragment.selectedFolderName = name;
        return name;
    }

    public static boolean isAutoLoadPending(LocalMusicFragment fragment) {
        return fragment.autoLoadPending;
    }

    public static boolean checkLastItemVisible(LocalMusicFragment fragment) {
        return fragment.isLastItemVisible();
    }

    public static ListPopupWindow getFolderPopup(LocalMusicFragment fragment) {
        return fragment.folderPopup;
    }

    public static TextView getFolderNameView(LocalMusicFragment fragment) {
        return fragment.folderNameView;
    }

    public static MusicAdapter getAdapter(LocalMusicFragment fragment) {
        return fragment.adapter;
    }

    /**
     * Sends the title as a local broadcast with EXTRA_TITLE. An empty folder name falls back to
     * the add-music string, but only while attached, because getString needs a host.
     */
    public void updateTitle() {
        Intent intent = new Intent("com.videocreator.action.SET_TITLE");
        String name = selectedFolderName;
        if(isAdded() && TextUtils.isEmpty(name)){
            name = getString(R.string.vids_add_music);
        }
        intent.putExtra(Intent.EXTRA_TITLE, name);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Reapplies the empty-view state recorded while no view existed, such as after a load that
        // finished first or after the view was recreated.
        setEmptyVisible(emptyShown);
    }

    /**
     * items is the shared folders list and layoutMode is the index of the folder shown. The rows
     * are that folder's songs followed by one not-found row.
     */
    public static class MusicAdapter extends BaseAudioAdapter<RecyclerView.ViewHolder> {

        public AudioActionListener itemListener;
        public View.OnClickListener headerClickListener;

        public MusicAdapter(List<MediaFolder> list, AudioActionListener itemListener,
            View.OnClickListener headerClickListener) {
            this.items = list;
            this.itemListener = itemListener;
            this.headerClickListener = headerClickListener;
        }

        //最后一项为“找不到音乐”条目，类型为 153
        @Override
        public int getItemViewType(int position) {
            // With 3 songs the count is 4: positions 0 to 2 return their item's type value (2 for
            // AUDIO) and position 3 returns 153.
            return position == getItemCount() - 1 ? 153 : ((MediaItem) items.get(layoutMode).items.get(position)).type.value;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 153) {
                NoMusicViewHolder  holder = new NoMusicViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.vids_video_edit_no_find_music_layout, parent, false));
                return holder;
            } else {
                AudioViewHolder holder =  new AudioViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.video_edit_bgm_picker_audio_item, parent, false));
                return  holder;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int viewType = position == getItemCount() - 1 ? 153 : ((MediaItem) items.get(layoutMode).items.get(position)).type.value;
            if (viewType != 153) {
                AudioInfo audioInfo = (AudioInfo) this.items.get(layoutMode).items.get(position);
                AudioViewHolder viewHolder = (AudioViewHolder) holder;
                // The holder's position field receives the folder index, and its index field
                // receives the row within that folder.
                int folderIndex = layoutMode;

                viewHolder.itemView.setOnClickListener(v -> viewHolder.triggerPlay(v));

                viewHolder.audio = audioInfo;
                viewHolder.index = position;
                viewHolder.position = folderIndex;
                viewHolder.nameView.setText(audioInfo.displayName);
                viewHolder.playButton.setOnClickListener(viewHolder);
                viewHolder.addButton.setOnClickListener(viewHolder);
                // PREPARED passes true to toggleVisibility, PLAYING shows the pause icon, and
                // STOPPED and ERROR show the play icon. Any other state leaves the views as the
                // recycled holder had them.
                AudioInfo.PlayState state = viewHolder.audio.playState;
                if (state == AudioInfo.PlayState.PREPARED) {
                    viewHolder.toggleVisibility(viewHolder.playButton, viewHolder.progressBar, Boolean.valueOf(true));
                } else if (state == AudioInfo.PlayState.PLAYING) {
                    viewHolder.toggleVisibility(viewHolder.playButton, viewHolder.progressBar, Boolean.valueOf(false));
                    viewHolder.playButton.setImageResource(R.drawable.vids_music_pause);
                } else if (state == AudioInfo.PlayState.STOPPED || state == AudioInfo.PlayState.ERROR) {
                    viewHolder.toggleVisibility(viewHolder.playButton, viewHolder.progressBar, Boolean.valueOf(false));
                    viewHolder.playButton.setImageResource(R.drawable.vids_music_play);
                }
                viewHolder.listener = itemListener;

            }
        }

        @Override
        public int getItemCount() {
            // The trailing row is counted even with no folders, so an empty list still shows the
            // not-found row with a count of 1.
            return (items == null || items.size() <= 0 ? 0 : items.get(layoutMode).items.size()) + 1;
        }

        private class NoMusicViewHolder extends RecyclerView.ViewHolder {

            public NoMusicViewHolder(View itemView) {
                super(itemView);
                // Tapping this row runs headerClickListener, which the fragment sets to open the
                // system picker.
                itemView.setOnClickListener(headerClickListener);
            }
        }
    }
}
