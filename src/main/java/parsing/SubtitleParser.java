package parsing;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import subtitle.SubtitleSegment;
import subtitles.SubtitleData;

/**
 * Reads a WebVTT (or SRT) caption file into its cues. A file without a single timing line is not
 * a caption file and fails with IllegalArgumentException; a malformed time fails the same way.
 */
public final class SubtitleParser {
    private SubtitleParser() {
    }

    public static SubtitleData parse(InputStream inputStream) throws IOException {
        List<SubtitleSegment> cues = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Only lines containing "-->" start a cue; headers, cue identifiers and other text
                // are skipped.
                int arrow = line.indexOf("-->");
                if (arrow < 0) {
                    continue;
                }
                long start = parseTime(line.substring(0, arrow).trim());
                String endPart = line.substring(arrow + 3).trim();
                // cue settings (position, align...) follow the end time after a space
                int space = endPart.indexOf(' ');
                long end = parseTime(space < 0 ? endPart : endPart.substring(0, space));
                StringBuilder text = new StringBuilder();
                // Cue text runs to the next blank line or end of file. Tags such as <b> are
                // stripped and the lines are joined with '\n'.
                while ((line = reader.readLine()) != null && line.trim().length() > 0) {
                    if (text.length() > 0) {
                        text.append('\n');
                    }
                    text.append(line.replaceAll("<[^>]*>", ""));
                }
                cues.add(new SubtitleSegment(start, end, text.toString()));
            }
        }
        // This is reached only when no timing line was found, so a file of headers alone fails
        // here.
        if (cues.isEmpty()) {
            throw new IllegalArgumentException("no cues in caption file");
        }
        return new SubtitleData(cues);
    }

    /** "hh:mm:ss.mmm", "mm:ss.mmm" or SRT's "hh:mm:ss,mmm" to milliseconds. */
    static long parseTime(String time) {
        // SRT's comma becomes a dot so both formats parse alike. E.g. "01:02:03,500" gives 62
        // minutes and 3.5 s: 62 * 60000 + 3500 = 3723500 ms.
        String[] parts = time.replace(',', '.').split(":");
        if (parts.length < 2 || parts.length > 3) {
            throw new IllegalArgumentException("bad cue time: " + time);
        }
        long minutes = 0;
        for (int i = 0; i < parts.length - 1; i++) {
            // Hours fold into minutes here. A non-numeric part throws NumberFormatException, which
            // is an IllegalArgumentException.
            minutes = minutes * 60 + Long.parseLong(parts[i].trim());
        }
        // Math.round keeps binary fractions from losing a millisecond; e.g. 0.1 * 1000 gives 100.
        return minutes * 60_000 + Math.round(Double.parseDouble(parts[parts.length - 1].trim()) * 1000);
    }
}
