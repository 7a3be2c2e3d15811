/*
 * Keeps attachment files in the app's storage and in the Downloads folder, and writes base64
 * attachment content to disk. Around these files it gives a mail screen readable sizes, a type
 * color by MIME type or extension, bitmaps from files, content Uris or base64, the EXIF rotation
 * of an image, and intents to view a file or pick attachments. File names pass through safeName
 * before they are joined to a directory. Opening a file goes through the app's FileProvider, so
 * another app can read it.
 */
package nl.branorio.checkforhotmail.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Base64;

import com.alphamailapps.connectmailforoutlook.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

import nl.branorio.checkforhotmail.data.model.item.AttachmentItem;

/**
 * Attachment files: where they are kept, copying, sizes, type icons, decoding images and
 * opening or picking files.
 */
public class FileUtils {

    /**
     * The request value that pickAttachment compares against to limit the picker to photos and
     * videos.
     */
    private static final int MEDIA_REQUEST = 201;

    private FileUtils() {
    }

    // ----- files -----

    /** The local file of an attachment: files/attachments/&lt;id&gt;/&lt;name&gt;. */
    public static File getAttachmentFile(Context context, String id, String name) {
        // Each id gets its own folder, so attachments with the same name under different ids don't
        // overwrite each other; mkdirs creates the folders on first use.
        File dir = new File(new File(context.getFilesDir(), "attachments"), safeName(id));
        //noinspection ResultOfMethodCallIgnored
        dir.mkdirs();
        return new File(dir, safeName(name));
    }

    private static String safeName(String name) {
        // Replaces characters that file names can't hold or that would add a path level, so
        // a/b.pdf becomes a_b.pdf; a null or empty name becomes unnamed.
        return TextUtils.isEmpty(name) ? "unnamed" : name.replaceAll("[\\\\/:*?\"<>|]", "_");
    }

    /** Copies everything and closes both streams. */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            // Reads in 8 KB blocks until read returns -1 at the end of the stream.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.flush();
        } finally {
            // The nested finally closes out even when closing in throws; an exception from the
            // copy itself still reaches the caller.
            try {
                in.close();
            } finally {
                out.close();
            }
        }
    }

    /** Where a downloaded attachment is saved: the public Downloads folder, under its name. */
    public static File getDownloadedFile(AttachmentItem item, File directory) {
        // A null directory falls back to the public Downloads folder, and the name passes through
        // safeName as for attachment files.
        File dir = directory != null ? directory
                : Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        return new File(dir, safeName(item.name));
    }

    /** Writes the attachment's bytes (base64 contentBytes) to its downloadedFile. */
    public static void saveAttachment(Context context, AttachmentItem item) {
        // Nothing is written unless there is both a target file and content.
        if (item.downloadedFile == null || item.contentBytes == null) {
            return;
        }
        File parent = item.downloadedFile.getParentFile();
        if (parent != null) {
            //noinspection ResultOfMethodCallIgnored
            parent.mkdirs();
        }
        // Try-with-resources closes the stream before the catch runs, so the partial file can then
        // be deleted; a write failure and invalid base64 (an IllegalArgumentException from
        // Base64.decode) both lead to that delete.
        try (OutputStream out = new FileOutputStream(item.downloadedFile)) {
            out.write(Base64.decode(ContentBytesUtils.convert(item.contentBytes), Base64.DEFAULT));
        } catch (IOException | IllegalArgumentException e) {
            //noinspection ResultOfMethodCallIgnored
            item.downloadedFile.delete();
        }
    }

    // ----- sizes -----

    /** "512 B", "1.5 KB", "12.3 MB" (1024 steps). */
    public static String formatSize(long size) {
        // Sizes below 1024 are shown as whole bytes, with no decimal.
        if (size < 1024) {
            return size + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size;
        // unit starts at -1, and the loop always runs at least once here because size is at least
        // 1024, so units[unit] is valid.
        int unit = -1;
        // Divides by 1024 until the value is below 1024 or TB is reached: 1536 gives 1.5 KB,
        // 12,900,000 gives about 12.30, shown as 12.3 MB, and larger sizes stay in TB, such as
        // 1024.0 TB.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // Locale.US keeps a dot as the decimal sign whatever the device language.
        return String.format(Locale.US, "%.1f %s", value, units[unit]);
    }

    public static String formatFileSize(long size) {
        return formatSize(size);
    }

    // ----- icons -----

    public static int getIconRes(String contentType) {
        if (TextUtils.isEmpty(contentType)) {
            return R.color.util_file_other;
        }
        // The order of the tests matters: text/csv is matched as a sheet before the text/ rule,
        // and the Office sheet and slide types also contain document, so they are tested before
        // the document rule.
        String type = contentType.toLowerCase(Locale.US);
        if (type.startsWith("image/")) {
            return R.color.util_file_image;
        } else if (type.startsWith("audio/")) {
            return R.color.util_file_audio;
        } else if (type.startsWith("video/")) {
            return R.color.util_file_video;
        } else if (type.contains("pdf")) {
            return R.color.util_file_pdf;
        } else if (type.contains("spreadsheet") || type.contains("excel") || type.contains("csv")) {
            return R.color.util_file_sheet;
        } else if (type.contains("presentation") || type.contains("powerpoint")) {
            return R.color.util_file_slide;
        } else if (type.contains("word") || type.contains("document") || type.contains("rtf")) {
            return R.color.util_file_doc;
        } else if (type.contains("zip") || type.contains("compressed") || type.contains("tar") || type.contains("rar")) {
            return R.color.util_file_archive;
        } else if (type.startsWith("text/")) {
            return R.color.util_file_text;
        }
        return R.color.util_file_other;
    }

    public static int getIconForType(String contentType) {
        return getIconRes(contentType);
    }

    public static int getIconForContentType(String contentType) {
        return getIconRes(contentType);
    }

    public static int getMimeTypeIcon(String mimeType) {
        return getIconRes(mimeType);
    }

    public static int getIconForExtension(String extension) {
        if (TextUtils.isEmpty(extension)) {
            return R.color.util_file_other;
        }
        // The extension is lower-cased and its dots removed, so .PDF looks up pdf; an unknown
        // extension gives a null type and so the other color.
        String mime = android.webkit.MimeTypeMap.getSingleton()
                .getMimeTypeFromExtension(extension.toLowerCase(Locale.US).replace(".", ""));
        return getIconRes(mime);
    }

    // ----- images -----

    public static Bitmap decodeBitmap(File file) {
        // A null file gives null, and BitmapFactory also returns null for a file it can't decode.
        return file == null ? null : BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    public static Bitmap decodeBitmap(ContentResolver resolver, Uri uri) {
        try (InputStream in = resolver.openInputStream(uri)) {
            // openInputStream can return null; a missing or unreadable stream or a missing
            // permission all give null instead of an exception.
            return in == null ? null : BitmapFactory.decodeStream(in);
        } catch (IOException | SecurityException e) {
            return null;
        }
    }

    public static Bitmap decodeBase64Bitmap(String contentBytes) {
        if (TextUtils.isEmpty(contentBytes)) {
            return null;
        }
        try {
            // Invalid base64 makes Base64.decode throw IllegalArgumentException, which is caught
            // below; bytes that are not an image decode to null.
            byte[] bytes = Base64.decode(ContentBytesUtils.convert(contentBytes), Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** The clockwise rotation (0, 90, 180, 270) an image's EXIF orientation asks for. */
    public static int getRotation(Context context, Uri uri) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                return 0;
            }
            // A missing tag reads as ORIENTATION_NORMAL.
            int orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                // Normal, mirrored and transposed orientations all give 0 here.
                default:
                    return 0;
            }
        } catch (IOException | SecurityException e) {
            return 0;
        }
    }

    // ----- intents -----

    /** A view intent for the file, shared through the app's file provider. */
    public static Intent createOpenIntent(Context context, File file, String mimeType) {
        // The authority must match the file provider declared for the app, and the file must lie
        // under a path it shares, or getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, TextUtils.isEmpty(mimeType) ? "*/*" : mimeType);
        // Lets the viewing app read the content Uri without needing storage permission.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    public static void openFile(Fragment fragment, File file, String mimeType, int requestCode) {
        try {
            fragment.startActivityForResult(createOpenIntent(fragment.getContext(), file, mimeType), requestCode);
        } catch (ActivityNotFoundException e) {
            // When no app handles the exact type, a chooser tries again with any type, titled with
            // the file name.
            fragment.startActivityForResult(Intent.createChooser(
                    createOpenIntent(fragment.getContext(), file, "*/*"), file.getName()), requestCode);
        }
    }

    /** Lets the user pick attachments: photos and videos (201) or any files. */
    public static void pickAttachment(Activity activity, int requestCode, int request) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Several files can be picked at once.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        if (request == MEDIA_REQUEST) {
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
        } else {
            intent.setType("*/*");
        }
        activity.startActivityForResult(Intent.createChooser(intent, null), requestCode);
    }
}
