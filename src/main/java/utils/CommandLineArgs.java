/*
 * Holds the two required JCommander options: -i, the input file path, and -o, the output report
 * path.
 */
package utils;

import com.beust.jcommander.Parameter;

public class CommandLineArgs {

    @Parameter(names = { "-i" }, description = "the input file text", required = true)
    private String inputFile;

    @Parameter(names = { "-o" }, description = "output file", required = true)
    private String outputFile;

    public String getInputPath() {
        return inputFile;
    }

    public String getOutputPath() {
        return outputFile;
    }
}
