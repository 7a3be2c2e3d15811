package nl.branorio.checkforhotmail.module.file.all;

import java.io.File;

/**
 * The files the file screens list: mail attachments and OneDrive items.
 */
public class FileItemSource {

    /**
     * One listed file: what it is, its name, and its copy on this device once downloaded.
     */
    public interface FileEntry {

        String getContentType();

        String getName();

        File getDownloadedFile();
    }
}
