// Stand-in for the GIPHY API (v1/gifs/search, v1/gifs/trending) and its media host (<id>/<rendition>.gif), served by the
// local backend: solid-colour GIFs drawn at startup, each with tag words that search matches; trending ranks by downloads.
package localserver;

import com.sun.net.httpserver.HttpExchange;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.*;
import javax.imageio.ImageIO;
import localserver.Backend.Row;
import static localserver.Backend.R;

class Giphy {
    static final String[] TAGS = {"red love heart angry", "green nature yes ok", "blue sad calm sea", "yellow happy sun smile", "purple party dance", "black night sleep"};
    static final int[] RGB = {0xE53935, 0x43A047, 0x1E88E5, 0xFDD835, 0x8E24AA, 0x212121};
    static final Map<String, Integer> SIZES = Map.of("giphy", 240, "200w", 200, "100w", 100, "200", 200, "100", 100);
    final Backend b;
    final Map<String, byte[]> files = new HashMap<>();
    final Map<String, String> tags = new LinkedHashMap<>();
    final Map<String, Integer> hits = new HashMap<>();

    Giphy(Backend b) {
        this.b = b;
        for (int i = 0; i < TAGS.length; i++) {
            String id = "pm" + TAGS[i].split(" ")[0];
            tags.put(id, TAGS[i]);
            for (Map.Entry<String, Integer> s : SIZES.entrySet()) files.put(id + "/" + s.getKey() + ".gif", gif(RGB[i], s.getValue()));
        }
    }

    static byte[] gif(int rgb, int size) {
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < size; y++) for (int x = 0; x < size; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        try { ImageIO.write(img, "gif", o); } catch (IOException e) { throw new RuntimeException(e); }
        return o.toByteArray();
    }

    Row entry(String id) {
        String base = b.baseUrl() + "giphy/media/" + id + "/";
        Row im = new Row();
        for (String[] r : new String[][] {{"original", "giphy"}, {"fixed_width", "200w"}, {"fixed_width_small", "100w"}, {"fixed_height", "200"}, {"fixed_height_small", "100"}}) {
            String n = "" + SIZES.get(r[1]);
            im.put(r[0], R("url", base + r[1] + ".gif", "width", n, "height", n, "size", "" + files.get(id + "/" + r[1] + ".gif").length));
        }
        return R("type", "gif", "id", id, "url", base + "giphy.gif", "title", tags.get(id), "images", im);
    }

    /** Answers the GIPHY paths; false for any other path. */
    synchronized boolean serve(HttpExchange x, String path) throws IOException {
        if (path.startsWith("giphy/media/")) {
            byte[] f = files.get(path.substring(12));
            if (f == null) { Backend.send(x, 404, Backend.no("GIF not found")); return true; }
            hits.merge(path.substring(12).split("/")[0], 1, Integer::sum);
            Backend.raw(x, "image/gif", f);
            return true;
        }
        // GIPHY requires an api_key on these endpoints, but this stub never reads or checks one.
        if (!path.equals("v1/gifs/search") && !path.equals("v1/gifs/trending")) return false;
        Row q = new Row();
        Backend.parse(x.getRequestURI().getRawQuery(), q);
        List<String> words = Arrays.stream(q.s("q").toLowerCase().split("[^\\p{L}\\p{N}]+")).filter(w -> !w.isEmpty()).toList();
        // Both endpoints filter by the q words here, so trending also narrows by search terms,
        // whereas GIPHY's trending endpoint takes no q.
        List<String> ids = tags.keySet().stream().filter(id -> words.isEmpty() || words.stream().anyMatch(w -> (" " + tags.get(id)).contains(" " + w))).toList();
        // Trending here is ordered by how many times each GIF was fetched through the media path,
        // not by GIPHY's own ranking.
        if (path.endsWith("trending")) ids = ids.stream().sorted(Comparator.comparing(id -> -hits.getOrDefault(id, 0))).toList();
        int off = Math.min(ids.size(), Math.max(0, q.i("offset"))), lim = q.s("limit").isEmpty() ? 25 : Math.max(0, q.i("limit"));
        List<Row> data = ids.subList(off, Math.min(ids.size(), off + lim)).stream().map(this::entry).toList();
        Backend.send(x, 200, R("data", data, "pagination", R("total_count", ids.size(), "count", data.size(), "offset", off), "meta", R("status", 200, "msg", "OK")));
        return true;
    }
}
