/*
 * Checks each importer's getUpdatedLinks against a TestSites server that is started fresh for each
 * test. The tests cover which links count as new, the order they come in, and whether lastUpdate
 * moves or stays. The server answers only the paths put in sites.bodies and gives 404 for the
 * rest. The tests use this to stand for a missing repository or a page that cannot be read.
 */
package importers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import model.Advisory;
import model.AdvisoryFactory;
import model.AdvisoryName;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ImportersTest {

    private TestSites sites;

    @BeforeEach
    void startSites() throws Exception {
        // The constructor also points the site properties at this new server, so each test reads
        // its own port.
        sites = new TestSites();
    }

    @AfterEach
    void stopSites() {
        sites.close();
    }

    @Test
    void githubGivesTheNewerCommitsOnceAndKeepsTheHeadShaAsMarker() {
        sites.bodies.put("/repos/retirejs/retire.js/commits", sites.commits("c3", "c2", "c1", "c0"));
        Advisory advisory = AdvisoryFactory.createAdvisory(AdvisoryName.RETIRE_JS);
        // With marker c1, the scan keeps c3 and c2, stops at c1 and never reaches c0.
        advisory.setLastUpdate("c1");

        assertEquals(List.of(sites.url + "/commit/c3", sites.url + "/commit/c2"), advisory.getUpdatedLinks());
        assertEquals("c3", advisory.getLastUpdate());
        // A second call finds c3 at the top, which is now the marker, so nothing is new.
        assertTrue(advisory.getUpdatedLinks().isEmpty());
    }

    @Test
    void githubRepositoryThatAnswers404GivesNone() {
        // No body is registered for this repository's commits path, so the server answers 404.
        Advisory advisory = AdvisoryFactory.createAdvisory(AdvisoryName.VICTIMS);
        advisory.setLastUpdate("c1");

        assertTrue(advisory.getUpdatedLinks().isEmpty());
        assertEquals("c1", advisory.getLastUpdate());
    }

    @Test
    void snykLeavesOutLinksThatAreNotNpmAndKeepsTheMarkerWhenNothingIsNew() {
        // The maven link is left out of the result, and moment is the marker, so only qs and
        // lodash count as new.
        sites.bodies.put("/vuln/", TestSites.page("/vuln/npm:qs:20180130", "/vuln/maven:org.foo:20180101",
                "/vuln/npm:lodash:20170905", "/vuln/npm:moment:20170213"));
        Advisory advisory = new SnykImporter();
        advisory.setLastUpdate(sites.url + "/vuln/npm:moment:20170213");

        assertEquals(List.of(sites.url + "/vuln/npm:qs:20180130", sites.url + "/vuln/npm:lodash:20170905"),
                advisory.getUpdatedLinks());
        assertTrue(advisory.getUpdatedLinks().isEmpty());
        assertEquals(sites.url + "/vuln/npm:qs:20180130", advisory.getLastUpdate());
    }

    @Test
    void nodeSecurityGivesTheNewerAdvisoriesAndNoneWhenThePageCantBeRead() {
        // "/advisories?page=2" and "/about" fail the numbered-advisory selector. 598 is the
        // marker, so 590 is never reached.
        sites.bodies.put("/advisories", TestSites.page("/advisories/612", "/advisories?page=2", "/advisories/611",
                "/about", "/advisories/598", "/advisories/590"));
        Advisory advisory = new NodeSecurityImporter();
        advisory.setLastUpdate(sites.url + "/advisories/598");

        assertEquals(List.of(sites.url + "/advisories/612", sites.url + "/advisories/611"),
                advisory.getUpdatedLinks());
        assertEquals(sites.url + "/advisories/612", advisory.getLastUpdate());

        // With no bodies, /advisories answers 404. The call returns nothing and the marker stays
        // at 612.
        sites.bodies.clear();
        assertTrue(advisory.getUpdatedLinks().isEmpty());
        assertEquals(sites.url + "/advisories/612", advisory.getLastUpdate());
    }
}
