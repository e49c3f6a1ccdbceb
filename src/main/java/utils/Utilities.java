/*
 * Reads the input list of sources and writes the results. GetAdvisoriesFromInput turns each line
 * of the form name,marker into an Advisory through AdvisoryFactory and sets its stored marker.
 * WriteLinksToOutputFiles then writes the links the caller collected from each advisory. The
 * string constants are the accepted source names, matched against the lower-cased first field.
 */
package utils;

import Run.Main;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import model.Advisory;
import model.AdvisoryFactory;
import model.AdvisoryName;

public class Utilities {

    /**
     * Shares the logger named after Main, so once that logger is set up these records go to its
     * log file.
     */
    private static final Logger logger = Logger.getLogger(Main.class.getName());

    public static final String NODE_SECURITY = "node_security";
    public static final String RETIRE_JS = "retire_js";
    public static final String VICTIMS = "victims";
    public static final String MAGENTO = "magento";
    public static final String FRIENDS_OF_PHP = "friends_of_php";
    public static final String RUBY_SEC = "ruby_sec";
    public static final String SNYK = "snyk";
    public static final String NEW_LINE = "\n";

    public static File createFile(String filePath) {
        // Only builds a File object; nothing on disk is created or checked.
        return new File(filePath);
    }

    /**
     * read the input file and creates the advisory objects accordingly
     * @param inputFile
     * @return List of advisories after the parsing was done.
     */
    public static List<Advisory> GetAdvisoriesFromInput(File inputFile) {
        List<Advisory> advisories = new ArrayList<>();
        try {
            BufferedReader reader = new BufferedReader(new FileReader(inputFile));
            String currentLine;
            while ((currentLine = reader.readLine()) != null) {
                String[] advisoryParams = currentLine.split(",");
                AdvisoryName advisoryName = null;
                // Only the first two fields are used; any extra commas are ignored. A line without
                // a marker gets an empty one, and a blank line falls to the invalid-name warning.
                String lastUpdate = advisoryParams.length > 1 ? advisoryParams[1] : "";
                // Names are matched without regard to case but are not trimmed. For example,
                // "SNYK,x" is accepted, while " snyk,x" is logged as invalid and skipped.
                switch (advisoryParams[0].toLowerCase()) {
                    case RETIRE_JS:
                        advisoryName = AdvisoryName.RETIRE_JS;
                        break;
                    case VICTIMS:
                        advisoryName = AdvisoryName.VICTIMS;
                        break;
                    case MAGENTO:
                        advisoryName = AdvisoryName.MAGENTO;
                        break;
                    case FRIENDS_OF_PHP:
                        advisoryName = AdvisoryName.FRIENDS_OF_PHP;
                        break;
                    case RUBY_SEC:
                        advisoryName = AdvisoryName.RUBY_SEC;
                        break;
                    case SNYK:
                        advisoryName = AdvisoryName.SNYK;
                        break;
                    case NODE_SECURITY:
                        advisoryName = AdvisoryName.NODE_SECURITY;
                        break;
                    default:
                        logger.log(Level.WARNING, "Invalid advisory advisoryName " + advisoryParams[0]);
                        break;
                }
                if (advisoryName != null) {
                    Advisory advisory = AdvisoryFactory.createAdvisory(advisoryName);
                    // An empty marker matches no fetched entry, so the first fetch reports every
                    // entry it sees.
                    advisory.setLastUpdate(lastUpdate);
                    advisories.add(advisory);
                }
            }
            reader.close();
        } catch (FileNotFoundException e) {
            // FileNotFoundException is caught before IOException, its superclass. In either case
            // the advisories parsed so far are returned, which is an empty list if the file could
            // not be opened.
            logger.log(Level.SEVERE, new StringBuilder().append("The file ") .append(inputFile.toPath().toString()).append(" isn't found").append(NEW_LINE).toString() );
            e.printStackTrace();
        } catch (IOException e) {
            logger.log(Level.WARNING, "The file " + inputFile.getAbsolutePath() + " wasn't closed properly");
            e.printStackTrace();
        }
        return advisories;
    }

    /**
     * This method is responsible to write the results in the output files.
     * If the advisory doesnt have updates - the method will just ignore it.
     * @param linksMap - map of advisory->links
     * @param outputFiles
     */
    public static void WriteLinksToOutputFiles(Map<Advisory, List<String>> linksMap, List<File> outputFiles) {
        // The first file receives the readable report, and the second gets one marker for each
        // advisory that has new links.
        if(outputFiles.size() != 2){
            logger.severe("Wrong number of output files: needs to be two");
            return;
        }
        File outputFile = outputFiles.get(0);
        File updatePerAdvisory = outputFiles.get(1);
        PrintWriter outputWriter = null;
        PrintWriter linksPerAdvisoryWriter = null;
        try {
            // Each PrintWriter creates its file or truncates an existing one, so both files are
            // rewritten on every run.
            outputWriter = new PrintWriter(outputFile);
            linksPerAdvisoryWriter = new PrintWriter(updatePerAdvisory);
        } catch (FileNotFoundException e) {
            logger.severe("The program was unable to find the file:  " + outputFile.getAbsolutePath());
            e.printStackTrace();
            if (outputWriter != null) {
                outputWriter.close();
            }
            return;
        }
        // HashMap order is unspecified, so the advisories appear in no fixed order in either file.
        for (Map.Entry<Advisory, List<String>> entry : linksMap.entrySet()) {
            Advisory advisory = entry.getKey();
            List<String> links = entry.getValue();
            // Sources with no new links are left out of both files entirely. For the rest, the
            // marker is the value getUpdatedLinks stored, such as the head commit sha or the
            // newest link, and it appears once in each file.
            if(links.size() > 0) {
                linksPerAdvisoryWriter.write(advisory.getLastUpdate() + NEW_LINE);
                outputWriter.write("The most updated link for the " + advisory +
                    " advisory, is: " + advisory.getLastUpdate() + NEW_LINE);
                for (String update : links) {
                    outputWriter.write(update);
                    outputWriter.write(NEW_LINE);
                }
                // A blank line separates each advisory's block in the report.
                outputWriter.write(NEW_LINE);
                logger.log(Level.INFO, "Finished writing the " + advisory + " advisory updated links.");
            }
        }
        outputWriter.close();
        linksPerAdvisoryWriter.close();
        // The count covers all map entries, including those skipped for having no links.
        logger.log(Level.INFO, "Finished writing " + linksMap.size() + " advisories.");
    }
}
