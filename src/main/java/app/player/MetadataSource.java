package app.player;

import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * A source whose bytes are read through a file channel (a ParcelFileDescriptor's file).
 */
public interface MetadataSource {
    /**
     * Opening can fail with IOException, which callers must handle.
     */
    FileChannel openChannel() throws IOException;
}
