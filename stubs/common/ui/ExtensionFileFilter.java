/* Stand-in for the client's shared file filter: folders and files with the given extension. */
package common.ui;

import java.io.File;
import java.util.Locale;

import javax.swing.filechooser.FileFilter;

public class ExtensionFileFilter extends FileFilter {
    private final String extension;
    private final String description;

    /** extension with its dot, e.g. ".vcf"; matched without regard to case. */
    public ExtensionFileFilter(String extension, String description) {
        this.extension = extension.toLowerCase(Locale.ROOT);
        this.description = description;
    }

    @Override
    public boolean accept(File file) {
        return file.isDirectory() || file.getName().toLowerCase(Locale.ROOT).endsWith(extension);
    }

    @Override
    public String getDescription() {
        return description;
    }
}
