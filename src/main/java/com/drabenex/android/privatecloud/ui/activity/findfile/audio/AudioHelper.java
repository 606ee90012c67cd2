/*
 * Lists the audio files on external storage by querying the MediaStore and turning each row into a
 * MusicBean. Callers get the one shared instance through getHelper and call init to store a
 * content resolver. buildAudioList then runs the query; init must come first, because the query
 * uses that resolver.
 */
package com.drabenex.android.privatecloud.ui.activity.findfile.audio;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class AudioHelper {
    final String TAG = getClass().getSimpleName();
    Context context;
    ContentResolver cr;
    /**
     * Reused across builds: buildAudioList clears and refills this same list and returns it, so a
     * list held from an earlier call changes with the next call.
     */
    List<MusicBean> musicList = new ArrayList<MusicBean>();
    /**
     * Created lazily by getHelper; the private constructor keeps all callers on this one instance.
     */
    private static AudioHelper instance;

    private AudioHelper() {
    }

    public static AudioHelper getHelper() {
        if (instance == null) {
            instance = new AudioHelper();
        }
        return instance;
    }

    boolean hasBuildImagesBucketList = false;

    /**
     * Only the first context is kept; later calls, even with a different context, change nothing.
     */
    public void init(Context context) {
        if (this.context == null) {
            this.context = context;
            cr = context.getContentResolver();
        }
    }

    /**
     * 查询外部存储中的音频，读取的列：1、 _ID 2、 _DATA 3、 _DISPLAY_NAME 4、 TITLE 5、 _SIZE
     * 其中 _DATA 是音频文件的实际路径。
     */
    public List<MusicBean> buildAudioList() {
        // Cleared first so a repeated build does not append the same files twice.
        musicList.clear();
        long startTime = System.currentTimeMillis();
        String[] columns = {MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.DATA, MediaStore.MediaColumns.DISPLAY_NAME,
                MediaStore.MediaColumns.TITLE, MediaStore.MediaColumns.SIZE};
        Cursor cur = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                columns, null, null, null);

        // An empty result makes moveToFirst false, so the loop is skipped and an empty list is
        // returned.
        if (cur.moveToFirst()) {
            // Column indexes are looked up once before the loop; getColumnIndexOrThrow throws if a
            // requested column is absent from the cursor.
            int photoIDIndex = cur.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
            int photoPathIndex = cur.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
            int photoNameIndex = cur
                    .getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME);
            int photoTitleIndex = cur.getColumnIndexOrThrow(MediaStore.MediaColumns.TITLE);
            int photoSizeIndex = cur.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE);
            cur.getCount();
            do {

                String _id = cur.getString(photoIDIndex);
                String name = cur.getString(photoNameIndex);
                String path = cur.getString(photoPathIndex);
                String title = cur.getString(photoTitleIndex);
                // Size is kept as the column's text rather than a number, e.g. a 3 MB file gives
                // the string 3145728.
                String size = cur.getString(photoSizeIndex);
                Log.i(TAG, _id + " name:" + name + " path:" + path
                        + " title: " + title + " size: " + size + "---");
                MusicBean bean = new MusicBean();
                bean.Id = _id;
                bean.Path = path;
                bean.name = name;
                bean.Size = size;
                musicList.add(bean);

            } while (cur.moveToNext());
        }
        // Closed after the loop so the cursor is released before the timing is logged.
        cur.close();
        hasBuildImagesBucketList = true;
        long endTime = System.currentTimeMillis();
        Log.d(TAG, "use time: " + (endTime - startTime) + " ms");
        return musicList;
    }

}
