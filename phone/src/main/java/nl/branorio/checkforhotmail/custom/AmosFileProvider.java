package nl.branorio.checkforhotmail.custom;

import android.support.v4.content.FileProvider;

/**
 * The app's file provider (authority: package name + ".provider", paths in
 * res/xml/provider_paths.xml), so shared files get content:// uris.
 */
public class AmosFileProvider extends FileProvider {
}
