// Stand-in for Jenkins core (not served here): a file or folder of the build's workspace, here
// always on the local machine.
package hudson;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public final class FilePath {
    private final File file;

    public FilePath(File file) {
        this.file = file;
    }

    public String getRemote() {
        return file.getPath();
    }

    public String getName() {
        return file.getName();
    }

    /**
     * An absolute argument is joined under this folder here, whereas Jenkins' FilePath resolves it
     * as an absolute path.
     */
    public FilePath child(String relOrAbsolute) {
        return new FilePath(new File(file, relOrAbsolute));
    }

    public boolean exists() throws IOException, InterruptedException {
        return file.exists();
    }

    public boolean isDirectory() throws IOException, InterruptedException {
        return file.isDirectory();
    }

    public long length() throws IOException, InterruptedException {
        return file.length();
    }

    public InputStream read() throws IOException, InterruptedException {
        return new FileInputStream(file);
    }

    public List<FilePath> list() throws IOException, InterruptedException {
        File[] children = file.listFiles();
        if (children == null) {
            throw new IOException(file + " is not a folder");
        }
        List<FilePath> list = new ArrayList<>();
        for (File child : children) {
            list.add(new FilePath(child));
        }
        return list;
    }
}
