/*
 * Stores bitmaps as PNG files in an icon directory on external storage and reads them back by file
 * name. put creates the directory when needed and overwrites an existing file of the same name.
 * get and clear only see what is already there, so both find nothing when the directory does not
 * exist.
 */
package com.drabenex.android.remoteClient.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileCache {
    private File cacheDir = null;
    private static final String FILE_ROOTPATH = Environment
            .getExternalStorageDirectory().getPath();
    private static final String DIRECTORY_CACHE = FILE_ROOTPATH
            + "/Smart RC/icon";

    public FileCache() {
        cacheDir = new File(DIRECTORY_CACHE);
    }

    public boolean put(String filename, Bitmap bitmap) throws IOException {
        // Writes happen only while external storage is mounted; otherwise, or with a null name or
        // bitmap, or when the directory cannot be created, put returns false.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            if (filename != null && bitmap != null) {
                File cachePath = new File(DIRECTORY_CACHE);
                if (cachePath.exists() || cachePath.mkdirs()) {
                    String pathString = DIRECTORY_CACHE + "/" + filename;
                    File imageFile = new File(pathString);
                    try {
                        if(!imageFile.exists()){
                            imageFile.createNewFile();
                        }
                        FileOutputStream fos = new FileOutputStream(imageFile);
                        // PNG is lossless, so the quality value 100 does not change the output.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        fos.flush();
                        fos.close();
                        return true;
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return false;
    }

    public Bitmap get(String filename) {
        Bitmap bm = null;
        // listFiles gives null when the directory is absent, which makes get return null; a name
        // with no matching file, or a file that fails to decode, also yields null.
        File[] cachedFiles = cacheDir.listFiles();
        if(cachedFiles != null){
            for (int i = 0; i < cachedFiles.length; i++) {
                if (filename.equals(cachedFiles[i].getName())) {
                    if (i >= cachedFiles.length) {
                        break;
                    } else {
                        String pathString = DIRECTORY_CACHE + "/" + filename;
                        return bm = BitmapFactory.decodeFile(pathString);
                    }
                }
            }
        }
     return null;
    }

    public void clear() {
        // Deletes the entries inside the directory but not the directory itself.
        File[] files = cacheDir.listFiles();
        if(files != null)
            for (File f : files) {
                f.delete();
            }
    }
}
