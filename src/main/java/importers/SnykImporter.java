/*
 * Scrapes the vulnerability listing page and returns the absolute links of package entries newer
 * than the stored marker. The page root is the snyk.url system property or the public site,
 * followed by "/vuln/". Here the marker in lastUpdate is an absolute link. Links are taken in page
 * order up to the one equal to it, and the first new link becomes the next marker.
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
import org.jsoup.select.Elements;

public final class SnykImporter extends Advisory {

    private static final Logger logger = Logger.getLogger(Main.class.getName());
    private static final String SNYK_URL_PROPERTY = "snyk.url";
    private static final String SNYK_DEFAULT_URL = "https://snyk.io";
    private static final String SNYK_VULN_PATH = "/vuln/";
    private static final String ABSOLUTE_PATH = "abs:href";
    /**
     * A jsoup [attr~=regex] selector: it picks anchors whose href matches '/vuln/npm', then a
     * colon, any text, a colon and digits.
     */
    private static final String AFFECTED_PKG_NAMES_REGEX = "a[href~=(/vuln/npm)\\:.*\\:[0-9]*]";

    public SnykImporter() {
        setAdvisoryName(AdvisoryName.SNYK);
    }

    @Override
    public List<String> getUpdatedLinks() {
        List<String> links = new ArrayList<>();
        try {
            // A connection or HTTP failure throws an IOException, caught below. That leaves the
            // marker unchanged and returns an empty list.
            Document document = Jsoup.connect(System.getProperty(SNYK_URL_PROPERTY, SNYK_DEFAULT_URL) + SNYK_VULN_PATH).get();
            Elements elements = document.select(AFFECTED_PKG_NAMES_REGEX);
            if (elements.size() > 0) {
                if (!elements.get(0).attr(ABSOLUTE_PATH).equals(this.lastUpdate)) { //If the most recent link in the web
                    // page is different than what the program noted
                    for (Element element : elements) {
                        String absPath = element.attr(ABSOLUTE_PATH);
                        if (absPath.equals(this.lastUpdate)) {
                            break; // Great, we found where is the begining of the data that was not updated
                        }
                        links.add(absPath);
                    }
                } else {
                    logger.info("The " + getAdvisoryName() + " advisory is up to date.");
                }
            }
            // When there are no new links, including when nothing on the page matches, the old
            // marker is kept.
            String mostRecentUpdate = links.size() > 0 ? links.get(0) : this.lastUpdate;
            this.setLastUpdate(mostRecentUpdate);
            logger.info("Got " + links.size() + " new updates from " + advisoryName + " advisory.");
        } catch (IOException e) {
            logger.log(Level.WARNING, "The program was unable to get updates for " + advisoryName.toString() + " due" +
                    " to URL's issues.");
            e.printStackTrace();
        }
        return links;
    }
}
