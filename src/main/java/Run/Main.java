/*
 * Runs one update check from the command line: parses -i and -o, sets up a log file next to the
 * output, builds an Advisory for each input line, asks each for its new links, and writes two
 * report files. getUpdatedLinks must run for every advisory before WriteLinksToOutputFiles,
 * because it also moves that advisory's last-update marker, and the writer prints the new marker.
 * The log file is set up first so that it captures the records the other classes write to the
 * same-named logger while reading and fetching.
 */
package Run;

import com.beust.jcommander.JCommander;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import model.Advisory;

import utils.CommandLineArgs;
import utils.Utilities;

public class Main {

    public static final String UPDATED_LINKS = "updatedLinks.txt";
    /**
     * The other classes log under this class's name, so they share this logger and the file
     * handler that setLogger adds to it.
     */
    private static Logger logger = Logger.getLogger(Main.class.getName());
    private static final CommandLineArgs LINE_ARGS = new CommandLineArgs();
    private static final String AST_LOG = "AST-LOG.txt";
    public static final String USER_DIR = "user.dir";

    public static void main(String[] args) {

        /* --- Arguments handling --- */
        if(args.length == 0){
            System.out.println("No arguments in input file");
            System.exit(1);
        }
        // Fills LINE_ARGS from args. Both -i and -o are required, so JCommander rejects a call
        // that lacks either one with an exception before any work starts.
        new JCommander(LINE_ARGS, args);
        // The output directory is the parent of the -o path; a path without one uses the working
        // directory. Example: "/out/res.txt" gives "/out".
        String parsedPathToOutputDir = Objects.requireNonNullElse(new File(LINE_ARGS.getOutputPath()).getParent(),
                System.getProperty(USER_DIR));

         /* --- Logger handling --- */
        setLogger(parsedPathToOutputDir);

        // Keys are Advisory objects, which do not override equals or hashCode and so compare by
        // identity; two input lines naming the same source stay as separate entries.
        Map<Advisory, List<String>> advisoryToLinksMap = new HashMap<>();
        List<Advisory> advisories = Utilities.GetAdvisoriesFromInput(new File(LINE_ARGS.getInputPath()));
        for (Advisory advisory: advisories) {
            List<String> advisoryLinks = advisory.getUpdatedLinks();
            advisoryToLinksMap.put(advisory,advisoryLinks);
        }
        // The marker file always sits in the same directory as the -o file, e.g.
        // "/out/updatedLinks.txt".
        String updatedLinksOutputPath = parsedPathToOutputDir + File.separator + UPDATED_LINKS;
        List<File> outputFiles = Arrays.asList(new File(LINE_ARGS.getOutputPath())
                , new File(updatedLinksOutputPath));
        Utilities.WriteLinksToOutputFiles(advisoryToLinksMap, outputFiles);
    }

    private static void  setLogger(String path) {

        String fullLoggerPath = path + File.separator + AST_LOG;
        logger.setLevel(Level.ALL);
        try {
            // createFile only builds a File object. The FileHandler opens or creates the log file
            // in append mode because of the true flag, so records from earlier runs are kept.
            Utilities.createFile(fullLoggerPath);
            FileHandler handler = new FileHandler(fullLoggerPath, true);
            handler.setLevel(Level.ALL);
            SimpleFormatter formatter = new SimpleFormatter();
            handler.setFormatter(formatter);
            logger.addHandler(handler);
            logger.info("/* ---- Starting AST ---- */");
        } catch (IOException e) {
            System.out.println("The program was unable to create the " + fullLoggerPath + " directory");
            e.printStackTrace();
        }
    }
}
