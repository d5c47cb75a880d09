// Stand-in for the media server that records each portal broadcast (a host that can't be had here): for each
// portal that ends it keeps one plain placeholder recording, the solid-colour clip portal-recording.mp4 beside
// this file (the same clip each time, fragmented MP4), with its HLS playlist portal-recording.m3u8, among the
// backend's files. The clip is the portal's video (download, episodes); the playlist is what the replay plays.
package localserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

class Recorder {
    static final File DIR = new File("stubs/server/localserver");

    /** Keeps the recording of portal [id]; returns the URLs the backend serves its video and playlist under. */
    static String[] keep(Backend b, int id) {
        String name = "portal" + id;
        try {
            Files.copy(new File(DIR, "portal-recording.mp4").toPath(), new File(b.upDir, name + ".mp4").toPath(), StandardCopyOption.REPLACE_EXISTING);
            String list = Files.readString(new File(DIR, "portal-recording.m3u8").toPath()).replace("portal-recording.mp4", name + ".mp4");
            Files.write(new File(b.upDir, name + ".m3u8").toPath(), list.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) { throw new IllegalStateException("recording of portal " + id + ": " + e); }
        return new String[] {b.baseUrl() + "files/" + name + ".mp4", b.baseUrl() + "files/" + name + ".m3u8"};
    }
}
