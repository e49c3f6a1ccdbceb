/*
 * Runs Main end to end. The first test leaves out the output option and expects a
 * ParameterException. The second test points every source at a local TestSites server and checks
 * the report, the updated-links file and the log, which are all expected in the report's
 * directory.
 */
package Run;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.beust.jcommander.ParameterException;

import importers.TestSites;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MainTest {

    @Test
    void stopsWithoutAnOutputFile() {
        // Only the input option is given, and Main is expected to fail with ParameterException.
        assertThrows(ParameterException.class, () -> Main.main(new String[] {"-i", "input.txt"}));
    }

    @Test
    void writesTheNewLinksOfEachSourceBesideItsLog(@TempDir Path dir) throws Exception {
        try (TestSites sites = new TestSites()) {
            sites.bodies.put("/repos/rubysec/ruby-advisory-db/commits", sites.commits("r2", "r1"));
            sites.bodies.put("/vuln/", TestSites.page("/vuln/npm:qs:2", "/vuln/npm:qs:1"));
            sites.bodies.put("/advisories", TestSites.page("/advisories/7", "/advisories/6"));
            // Each marker is the older of two served items, so each known source has exactly one
            // new link. Ruby_Sec takes a bare sha, snyk and node_security take full links, and
            // "nobody" is an unknown name.
            Path input = Files.write(dir.resolve("input.txt"), List.of("Ruby_Sec,r1",
                    "snyk," + sites.url + "/vuln/npm:qs:1", "node_security," + sites.url + "/advisories/6",
                    "nobody,x"));
            Path report = dir.resolve("report.txt");

            Main.main(new String[] {"-i", input.toString(), "-o", report.toString()});

            String written = Files.readString(report);
            for (String link : List.of("/commit/r2", "/vuln/npm:qs:2", "/advisories/7")) {
                // Each new link must appear in the report followed by a newline.
                assertTrue(written.contains(sites.url + link + "\n"), written);
            }
            // One line per source with news, so the unknown name adds none.
            assertEquals(3, Files.readAllLines(dir.resolve(Main.UPDATED_LINKS)).size());
            assertTrue(Files.readString(dir.resolve("AST-LOG.txt")).contains("Starting AST"));
        }
    }
}
