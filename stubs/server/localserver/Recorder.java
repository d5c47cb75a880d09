// Stand-in for the media server that records each portal broadcast (a host that can't be had here): for each
// portal that ends it keeps one plain placeholder recording, the solid-colour clip portal-recording.mp4 beside
// this file (the same clip each time), among the backend's files, and hands back its URL as the portal's video.
package localserver;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

class Recorder {
    static final File CLIP = new File("stubs/server/localserver/portal-recording.mp4");

    /** Keeps the recording of portal [id] and returns the URL the backend serves it under. */
    static String keep(Backend b, int id) {
        String name = "portal" + id + ".mp4";
        try { Files.copy(CLIP.toPath(), new File(b.upDir, name).toPath(), StandardCopyOption.REPLACE_EXISTING); }
        catch (IOException e) { throw new IllegalStateException("recording of portal " + id + ": " + e); }
        return b.baseUrl() + "files/" + name;
    }
}
