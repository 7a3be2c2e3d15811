/*
 * Turns user-picked URIs into file paths and describes them as ResourceInfo objects. getFilePath
 * chooses a route by URI kind. Document URIs from the external storage, downloads or media
 * providers are mapped to a path, other content URIs are queried for their data column, and file
 * URIs give their own path. For document and content URIs that yield no path, the content is
 * copied into a new local file. getResourceInfo reads the name and size from the resulting file.
 */
package nl.branorio.checkforhotmail.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import nl.branorio.checkforhotmail.custom.AmosFileProvider;
import nl.branorio.checkforhotmail.data.model.item.AttachmentItem;

public class UriUtils {

    private static boolean isImageMimeType(String mimeType) {
        return mimeType != null && mimeType.startsWith("image");
    }

    /**
     * Uses the text after the last dot, so "report.tar.gz" is looked up as "gz". An empty name or
     * one with no dot gives null.
     */
    public static String getMimeTypeFromFileName(String fileName) {
        String mimeType = null;
        if (!TextUtils.isEmpty(fileName)) {
            int pos = fileName.lastIndexOf('.');
            if (pos >= 0) {
                String ext = fileName.substring(pos + 1);
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
            }
        }
        return mimeType;
    }

    /**
     * Returns null when no path is found or the file does not exist. The resolver's type is used
     * first, and the guess from the file name only when that type is null. When the content was
     * copied, the name and size are those of the copy.
     */
    public static ResourceInfo getResourceInfo(Context context, Uri uri) {
        String mimeType = context.getContentResolver().getType(uri);
        Log.e("Type", mimeType + " " + uri);
        ResourceInfo resourceInfo = null;
        String filePath = getFilePath(context, uri);
        if (filePath != null) {
            File file = new File(filePath);
            if (file.exists()) {
                if (mimeType == null) {
                    mimeType = getMimeTypeFromFileName(filePath);
                }
                String name = file.getName();
                long fileSize = file.length();
                resourceInfo = new ResourceInfo(uri, name, fileSize, null, mimeType, true);
            }
        }
        return resourceInfo;
    }

    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * Reads only the data column of the first row, and returns null if there is no cursor or no
     * row. If the provider lacks the column, the URI's own path is returned only when it starts
     * with "/storage/". The finally block closes the cursor on every path.
     */
    public static String getDataColumn(Context context, Uri uri,
                                       String selection, String[] selectionArgs) {
        Cursor cursor = null;
        final String column = MediaStore.Files.FileColumns.DATA;
        final String[] projection = {column};

        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor == null) return null;

            if (!cursor.moveToFirst()) return null;

            int columnIndex = cursor.getColumnIndex(column);
            if (columnIndex == -1) {
                String storagePath = "/storage/";
                if(uri.getPath().startsWith(storagePath))
                    return uri.getPath();
                else
                    return null;
            }

            return cursor.getString(columnIndex);
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    public static String getFilePath(Context context, Uri uri) {

        String selection = null;
        String[] selectionArgs = null;
        String data = null;
        // Uri is different in versions after KITKAT (Android 4.4), we need to deal with different Uris.
        if (uri == null) return null;

        // DocumentsContract exists only from KitKat on. Document URIs are tested first because
        // they also use the content scheme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            data = getPathFromDocument(context, uri);
            // An empty result, for example from an unrecognized document provider, falls back to
            // copying the bytes.
            if(TextUtils.isEmpty(data)) {
                data = copyContentToFile(context, uri);
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            data = getDataColumn(context, uri, selection, selectionArgs);
            if(TextUtils.isEmpty(data)) {
                data = copyContentToFile(context, uri);
            }
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            data = uri.getPath();
        }

        return data;
    }

    /**
     * Copies the URI's bytes into a file from FileFactory, named from the provider's display name,
     * and returns its path. It returns null if the query finds no row or an IOException occurs,
     * and it closes the cursor and both streams either way.
     */
    private static String copyContentToFile(Context context, Uri uri) {
        String path = null;
        Cursor cursor = null;
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null && cursor.getCount() != 0) {
                int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                cursor.moveToFirst();
                // Keeps only the last path segment, so a display name "a/b/photo.jpg" becomes
                // "photo.jpg".
                String name = baseName(cursor.getString(nameIndex));
                inputStream = context.getContentResolver().openInputStream(uri);
                File file = FileFactory.createFile(context, name);
                outputStream = new FileOutputStream(file);
                FileUtils.copy(inputStream, outputStream);
                path = file.getPath();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            closeQuietly(inputStream);
            closeQuietly(outputStream);
        }
        return path;
    }

    /**
     * Swallows the close error so that closing one stream does not stop the other from being
     * closed.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static String baseName(String name) {
        return name == null ? null : new File(name).getName();
    }

    private static String getPathFromDocument(Context context, Uri uri) {
        String path = null;
        if (isExternalStorageDocument(uri)) {
            path = getExternalStoragePath(uri);
        } else if (isDownloadsDocument(uri)) {
            path = getDownloadsPath(context, uri);
        } else if (isMediaDocument(uri)) {
            path = getMediaPath(context, uri);
        }
        return path;
    }

    /**
     * A document id such as "primary:Download/a.pdf" maps to the external storage directory plus
     * "Download/a.pdf". Other volumes give null, so getFilePath falls back to copying.
     */
    private static String getExternalStoragePath(Uri uri) {
        final String docId = DocumentsContract.getDocumentId(uri);
        final String[] split = docId.split(":");
        final String type = split[0];
        String path = null;
        if ("primary".equalsIgnoreCase(type)) {
            path = Environment.getExternalStorageDirectory() + "/" + split[1];
        }
        return path;
    }

    /**
     * An id such as "image:42" picks the images, video or audio table by its prefix and reads the
     * data column of row _id 42. Any other prefix gives null.
     */
    private static String getMediaPath(Context context, Uri uri) {
        String selection;
        final String docId = DocumentsContract.getDocumentId(uri);
        final String[] split = docId.split(":");
        final String type = split[0];

        Uri contentUri = null;
        if ("image".equals(type)) {
            contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        } else if ("video".equals(type)) {
            contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        } else if ("audio".equals(type)) {
            contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        }
        if (contentUri == null) return null;

        selection = "_id=?";
        String[] selectionArgs = new String[]{ split[1] };

        return getDataColumn(context, contentUri, selection, selectionArgs);
    }

    private static String getDownloadsPath(Context context, Uri uri) {
        String path = null;
        String id = DocumentsContract.getDocumentId(uri);
        if(id != null) {
            // A "raw:" id carries the path itself after the four-character prefix. Any other id is
            // parsed as a number and appended to the public downloads URI; a non-numeric id gives null.
            if (id.startsWith("raw:")) {
                return id.substring(4);
            }
            long numericId;
            try {
                numericId = Long.valueOf(id);
            } catch (NumberFormatException e) {
                return null;
            }
            // The number becomes the last path segment of the public downloads URI; for example,
            // id 15 gives a URI ending in /15.
            Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), numericId);
            path = getDataColumn(context, contentUri, null, null);
        }
        return path;
    }


    /**
     * From Android N on, asks the file provider registered as package name plus ".provider" for a
     * content URI. If it throws IllegalArgumentException, or on older versions, a plain file URI
     * is used.
     */
    public static Uri getUriForFile(Context context, File file) {
        Uri uri;
        if(android.support.v4.os.BuildCompat.isAtLeastN()) {
            String appIdentifier = context.getApplicationContext().getPackageName();
            try {
                String provider = appIdentifier + ".provider";
                uri = AmosFileProvider.getUriForFile(context, provider, file);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                uri = Uri.fromFile(file);
            }
        } else {
            uri = Uri.fromFile(file);
        }
        return uri;
    }


    public static class ResourceInfo implements Parcelable {
        public boolean isSelected;
        public boolean isLocalFile;
        public Uri uri;
        public String id;
        public String name;
        public long size;
        /**
         * -1 marks an unknown modification time until a caller sets it.
         */
        public long lastModified = -1L;
        public Bitmap thumbnail;
        public String mimeType;
        public String contentBytes;
        /**
         * A picked drive folder: the composer links it instead of attaching it.
         */
        public boolean isFolder;

        public ResourceInfo(Uri uri, String name, long size, Bitmap thumbnail, String mimeType) {
            this(uri, name, size, thumbnail, mimeType, false);
        }

        public ResourceInfo(Uri uri, String name, long size, Bitmap thumbnail, String mimeType, boolean isLocalFile) {
            this.isLocalFile = isLocalFile;
            this.uri = uri;
            this.name = name;
            this.size = size;
            this.thumbnail = thumbnail;
            this.mimeType = mimeType;
        }

        /**
         * Entry for an existing attachment: it has no URI, it is not local, and it takes its id
         * and content string from the attachment.
         */
        public ResourceInfo(AttachmentItem attachmentItem, Bitmap thumbnail) {
            this(null, attachmentItem.name, attachmentItem.size, thumbnail, attachmentItem.contentType);
            this.id = attachmentItem.id;
            this.contentBytes = attachmentItem.contentBytes;
        }

        /**
         * Reads fields in exactly the order writeToParcel writes them. Changing one side without
         * the other shifts every later field.
         */
        protected ResourceInfo(Parcel in) {
            this.isLocalFile = in.readByte() != 0;
            uri = in.readParcelable(Uri.class.getClassLoader());
            name = in.readString();
            size = in.readLong();
            thumbnail = in.readParcelable(Bitmap.class.getClassLoader());
            mimeType = in.readString();
            contentBytes = in.readString();
            isSelected = in.readByte() != 0;
            lastModified = in.readLong();
            isFolder = in.readByte() != 0;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeByte((byte) (this.isLocalFile ? 1 : 0));
            dest.writeParcelable(uri, flags);
            dest.writeString(name);
            dest.writeLong(size);
            dest.writeParcelable(thumbnail, flags);
            dest.writeString(mimeType);
            dest.writeString(contentBytes);
            dest.writeByte((byte) (this.isSelected ? 1 : 0));
            dest.writeLong(this.lastModified);
            dest.writeByte((byte) (this.isFolder ? 1 : 0));
        }

        @Override
        public String toString() {
            return this.name + " " + getFormattedSize();
        }

        public String getFormattedSize() {
            return FileUtils.formatSize(this.size);
        }

        public boolean isImage() {
            return UriUtils.isImageMimeType(this.mimeType);
        }

        /**
         * False for a zero-byte resource or one whose MIME type is unknown.
         */
        public boolean hasContent() {
            return mimeType != null && size > 0;
        }

        public static final Parcelable.Creator<ResourceInfo> CREATOR = new Parcelable.Creator<ResourceInfo>() {
            @Override
            public ResourceInfo createFromParcel(Parcel source) {
                return new ResourceInfo(source);
            }

            @Override
            public ResourceInfo[] newArray(int size) {
                return new ResourceInfo[size];
            }
        };
    }
}
