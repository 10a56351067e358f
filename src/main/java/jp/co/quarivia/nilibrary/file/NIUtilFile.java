/*
 * Reads images and file metadata addressed by a Uri through a ContentResolver, as static helpers
 * with no shared state. loadBitmapFromUri opens the stream twice, once to learn the bounds and
 * once to decode. The name and size helpers branch on the file and content schemes and fall back
 * to an empty name or zero for any other scheme.
 */
package jp.co.quarivia.nilibrary.file;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class NIUtilFile {

    /**
     * Returns a bitmap no larger than size on either side, or null when opening or decoding throws
     * IOException or the decode yields nothing.
     */
    public static Bitmap loadBitmapFromUri(Uri uri, int size, ContentResolver contentResolver) {
        try {
            InputStream is = contentResolver.openInputStream(uri);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            // With inJustDecodeBounds only outWidth and outHeight are filled, so this stream is
            // used up and a second one is opened for the real decode.
            BitmapFactory.decodeStream(is, null, options);
            is.close();

            // The +1 keeps the sample at least 1: 300x200 with size 500 gives 1, while 4000x3000
            // gives max(9, 7) = 9.
            options.inSampleSize = Math.max(options.outWidth / size + 1, options.outHeight / size + 1);
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inJustDecodeBounds = false;
            is = contentResolver.openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
            is.close();
            if (bitmap == null) throw new IOException();
            // Subsampling alone can still leave a side above size, so the longer side is scaled to
            // size: 600x400 with size 500 gives r = 0.833 and 500x333.
            if (bitmap.getWidth() > size || bitmap.getHeight() > size) {
                double r = (double) size / (double) Math.max(bitmap.getWidth(), bitmap.getHeight());
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * r), (int) (bitmap.getHeight() * r), true);
                bitmap = scaledBitmap;
            }
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A file Uri yields the last path segment and a content Uri the display name from the first
     * row; a null Uri, scheme, path or cursor gives an empty string.
     */
    public static String getFileNameFromUri(Uri uri, ContentResolver contentResolver) {
        String fileName = "";
        if(uri == null) return fileName;

        String scheme = uri.getScheme();
        if(scheme == null) return fileName;

        switch (scheme) {
            case ContentResolver.SCHEME_FILE:
                String path = uri.getPath();
                if(path == null) return fileName;
                fileName = new File(path).getName();
                break;
            case ContentResolver.SCHEME_CONTENT:
                Cursor cursor = contentResolver.query(uri, new String[]{DocumentsContract.Document.COLUMN_DISPLAY_NAME}, null, null, null);
                if (cursor == null) return fileName;
                if (cursor.moveToFirst()) {
                    fileName = cursor.getString(cursor.getColumnIndexOrThrow(DocumentsContract.Document.COLUMN_DISPLAY_NAME));
                }
                cursor.close();
                break;
            default:
                break;
        }

        return fileName;
    }

    /**
     * A content Uri takes the first column of the first row; no row or a null cursor returns 0.
     */
    public static Long getFileSize(Uri uri, ContentResolver contentResolver) {
        long fileSize = 0;
        String scheme = uri.getScheme();
        if(scheme == null) return fileSize;

        switch (scheme) {
            case ContentResolver.SCHEME_FILE:
                File file = new File(uri.getPath());
                fileSize = file.length();
                break;
            case ContentResolver.SCHEME_CONTENT:
                String[] projection = { MediaStore.Images.Media.SIZE };
                Cursor cursor = contentResolver.query(uri, projection, null, null, null);
                if (cursor == null) return fileSize;
                if(cursor.moveToFirst()) {
                    fileSize = cursor.getLong(0);
                }
                cursor.close();
                break;
            default:
                break;
        }

        return fileSize;
    }

}
