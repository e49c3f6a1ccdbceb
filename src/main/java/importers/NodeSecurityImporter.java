/*
 * Fetches the Node Security advisories page and returns, newest first, the advisory links that are
 * newer than the stored lastUpdate marker. getUpdatedLinks builds the page address from a system
 * property or the default site, and collects the numbered advisory anchors in page order until it
 * meets the marker. If any links were found, it moves the marker to the newest one, so a second
 * call with nothing new returns an empty list. A failed read is logged, yields no links and leaves
 * the marker as it was.
 */
package importers;

import Run.Main;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import model.Advisory;
import model.AdvisoryName;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * Advisory scraped from the Node Security advisories page.
 */
public final class NodeSecurityImporter extends Advisory {

    /**
     * Keyed by Main's class name, so these messages go through the same logger that Main uses.
     */
    private static final Logger logger = Logger.getLogger(Main.class.getName());
    private static final String NODE_SECURITY_URL_PROPERTY = "nodesecurity.url";
    private static final String NODE_SECURITY_DEFAULT_URL = "https://nodesecurity.io";
    private static final String NODE_SECURITY_ADVISORIES_PATH = "/advisories";
    private static final String ABSOLUTE_PATH = "abs:href";
    /**
     * This selector matches anchors whose href is "/advisories/<number>".
     */
    private static final String ADVISORY_LINKS_REGEX = "a[href~=^/advisories/[0-9]+$]";

    public NodeSecurityImporter() {
        setAdvisoryName(AdvisoryName.NODE_SECURITY);
    }

    @Override
    public List<String> getUpdatedLinks() {
        List<String> links = new ArrayList<>();
        // TestSites sets this property to its local address; when it is unset, the public site is
        // used.
        String pageToScan = System.getProperty(NODE_SECURITY_URL_PROPERTY, NODE_SECURITY_DEFAULT_URL)
                + NODE_SECURITY_ADVISORIES_PATH;
        try {
            Document document = Jsoup.connect(pageToScan).get();
            // The advisories appear newest first; the scan stops where lastUpdate is found.
            for (Element element : document.select(ADVISORY_LINKS_REGEX)) {
                // The selector matches the relative href, but abs:href resolves it against the
                // page address, e.g. sites.url + "/advisories/612". lastUpdate holds links in this
                // full form.
                String absPath = element.attr(ABSOLUTE_PATH);
                // If the marker never appears on the page, every matching link is returned.
                if (absPath.equals(this.lastUpdate)) {
                    break;
                }
                links.add(absPath);
            }
            if (links.isEmpty()) {
                logger.info("The " + getAdvisoryName() + " advisory is up to date.");
            } else {
                // The first link is the newest one, so the next call stops there.
                this.setLastUpdate(links.get(0));
            }
            logger.info("Got " + links.size() + " new updates from " + advisoryName + " advisory.");
        } catch (IOException e) {
            // Jsoup throws an IOException subclass on a 404 answer, so an unreadable page ends
            // here with links still empty.
            logger.log(Level.WARNING, "The program was unable to get updates for " + advisoryName + " from "
                    + pageToScan);
            e.printStackTrace();
        }
        return links;
    }
}
