/*
 * Fetches the commit list of one repository over a JSON REST API and returns the web links of
 * commits newer than the stored marker. The base URL comes from the github.url system property and
 * falls back to the public API; AdvisoryFactory fixes owner and repo for each instance. The marker
 * kept in the inherited lastUpdate is a commit sha. getUpdatedLinks compares each entry's sha
 * against it and then replaces it with the newest sha.
 */
package importers;

import Run.Main;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import model.Advisory;
import model.AdvisoryName;

import org.json.JSONArray;
import org.json.JSONObject;

public final class GithubBasedAdvisory extends Advisory {

    private static final Logger logger = Logger.getLogger(Main.class.getName());
    private static final String GITHUB_URL_PROPERTY = "github.url";
    private static final String GITHUB_DEFAULT_URL = "https://api.github.com";
    private static final String GITHUB_COMMITS_API = "{0}/repos/{1}/{2}/commits";
    private static final String HTML_URL = "html_url";
    private static final String SHA1 = "sha";

    private final String owner;
    private final String repo;

    public GithubBasedAdvisory(AdvisoryName advisoryName, String owner, String repo) {
        this.owner = owner;
        this.repo = repo;
        this.advisoryName = advisoryName;
    }

    @Override
    public List<String> getUpdatedLinks() {
        List<String> links = new ArrayList<>();
        // Example: owner "retirejs" and repo "retire.js" give
        // "<base>/repos/retirejs/retire.js/commits".
        String linkToScan = MessageFormat.format(GITHUB_COMMITS_API,
                System.getProperty(GITHUB_URL_PROPERTY, GITHUB_DEFAULT_URL), owner, repo);
        JSONArray jsonArray = readJsonFromUrl(linkToScan);
        // A null array means the fetch failed, and an empty one means there are no commits. Both
        // cases only log a warning and return no links.
        if(jsonArray != null && jsonArray.length() > 0) {
            JSONObject jsonObject = jsonArray.getJSONObject(0);
            // The head commit differs from lastUpdate, so the loop adds at least that commit.
            if (!jsonObject.get(SHA1).equals(lastUpdate)) {
                int i;
                // Entries are read newest first, and reading stops at the first sha equal to the
                // marker. If the marker is not on this page, for example the empty marker from an
                // input line that has none, every entry is added. Either way, i ends as the number
                // of links added.
                for (i = 0; i < jsonArray.length(); i++) {
                    jsonObject = jsonArray.getJSONObject(i);
                    if (jsonObject.getString(SHA1).equals(lastUpdate)) {
                        break;
                    }
                    links.add(jsonObject.getString(HTML_URL));
                }
                logger.info("Got " + i + " new updates from " + owner + " advisory.");
                // What is stored is the head commit's sha, the value the comparison above reads.
                setLastUpdate(jsonArray.getJSONObject(0).getString(SHA1)); // Most recent update (head of the list)
            } else {
                logger.log(Level.INFO, "The " + owner + " advisory is up to date");
            }
        }else{
            logger.log(Level.WARNING, "The JSON wasn't read from the url: " + linkToScan);
        }
        return links;
    }

    private JSONArray readJsonFromUrl(String url) {
        JSONArray jsonArray = null;
        // try-with-resources closes the stream. An I/O failure leaves jsonArray null for the
        // caller to check. A response that is not a JSON array makes the JSONArray constructor
        // throw a JSONException, which is not caught here.
        try(InputStream inputStream = new URL(url).openStream()) {
            // InputStreamReader decodes with the platform default charset here.
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            jsonArray = new JSONArray(readAll(reader));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return jsonArray;
    }


    /**
     * Reads one char at a time until end of stream. An I/O error goes to the caller, so no partial
     * text is parsed.
     */
    private String readAll(Reader reader) throws IOException {
        StringBuilder builder = new StringBuilder();
        int currentChar;
        while ((currentChar = reader.read()) != -1) {
            builder.append((char) currentChar);
        }
        return builder.toString();
    }
}
