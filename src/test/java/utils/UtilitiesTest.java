/*
 * Tests the two file steps in Utilities. GetAdvisoriesFromInput turns "name,marker" lines into
 * advisories, keeping file order and skipping what it cannot use. WriteLinksToOutputFiles writes
 * the report and the updated-links file, given a map of advisories to their new links.
 */
package utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import model.Advisory;
import model.AdvisoryFactory;
import model.AdvisoryName;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UtilitiesTest {

    @TempDir
    Path dir;

    @Test
    void readsNamesInAnyCaseWithTheirMarkersAndSkipsUnknownNames() throws Exception {
        Path input = Files.write(dir.resolve("input.txt"),
                List.of("Retire_JS,abc", "nobody,x", "SNYK,link", "node_security,n1"));

        List<Advisory> advisories = Utilities.GetAdvisoriesFromInput(input.toFile());

        assertEquals(List.of("RETIRE_JS abc", "SNYK link", "NODE_SECURITY n1"),
                advisories.stream().map(a -> a.getAdvisoryName() + " " + a.getLastUpdate()).toList());
    }

    @Test
    void blankLineIsSkippedAndLineWithoutMarkerGetsAnEmptyOne() throws Exception {
        // "victims" has no comma, so its marker is empty and the result reads "VICTIMS " with a
        // trailing space. The blank line yields no advisory.
        Path input = Files.write(dir.resolve("input.txt"), List.of("victims", "", "snyk,link"));

        List<Advisory> advisories = Utilities.GetAdvisoriesFromInput(input.toFile());

        assertEquals(List.of("VICTIMS ", "SNYK link"),
                advisories.stream().map(a -> a.getAdvisoryName() + " " + a.getLastUpdate()).toList());
    }

    @Test
    void missingInputFileGivesNoAdvisories() {
        // A file that does not exist gives an empty list rather than an exception.
        assertTrue(Utilities.GetAdvisoriesFromInput(dir.resolve("missing.txt").toFile()).isEmpty());
    }

    @Test
    void writesTheReportAndOneMarkerPerAdvisoryWithNews() throws Exception {
        Advisory snyk = AdvisoryFactory.createAdvisory(AdvisoryName.SNYK);
        snyk.setLastUpdate("l2");
        // LinkedHashMap keeps insertion order, so the expected file contents are fixed.
        Map<Advisory, List<String>> links = new LinkedHashMap<>();
        // An advisory with no new links writes nothing to either file.
        links.put(AdvisoryFactory.createAdvisory(AdvisoryName.VICTIMS), List.of());
        links.put(snyk, List.of("l2", "l1"));
        File report = dir.resolve("report.txt").toFile();
        File updated = dir.resolve("updatedLinks.txt").toFile();

        Utilities.WriteLinksToOutputFiles(links, List.of(report, updated));

        // The report has a header naming the advisory and l2, then each link on its own line, then
        // a blank line.
        assertEquals("The most updated link for the SNYK advisory, is: l2\nl2\nl1\n\n", Files.readString(report.toPath()));
        // The updated-links file holds one line per advisory with news, here snyk's l2.
        assertEquals("l2\n", Files.readString(updated.toPath()));
    }
}
