/*
 * Maps each AdvisoryName to a configured Advisory. Five sources share GithubBasedAdvisory and
 * differ only by repository owner and name, while the other two get their own importer classes.
 * Callers such as Utilities.GetAdvisoriesFromInput set the last-update marker on the returned
 * object afterwards.
 */
package model;

import importers.GithubBasedAdvisory;
import importers.NodeSecurityImporter;
import importers.SnykImporter;

public class AdvisoryFactory {

    public static final String RETIREJS_OWNER = "retirejs";
    public static final String RETIRE_JS_REPO = "retire.js";

    public static final String VICTIMS_OWNER = "victims";
    public static final String VICTIMS_REPO = "victims-cve-db";

    public static final String FRIENDS_OF_PHP_OWNER = "FriendsOfPHP";
    public static final String FRIENDS_OF_PHP_REPO = "security-advisories";

    public static final String MAGENTO_OWNER = "Cotya";
    public static final String MAGENTO_REPO = "magento-security-advisories";

    public static final String RUBYSEC_OWNER = "rubysec";
    public static final String RUBY_SEC_REPO = "ruby-advisory-db";

    /**
     * Each call returns a new instance, so no state is shared between advisories. A null argument
     * makes the switch throw a NullPointerException.
     */
    public static Advisory createAdvisory(AdvisoryName advisoryName) {
        switch (advisoryName) {
            case RETIRE_JS:
                return new GithubBasedAdvisory(AdvisoryName.RETIRE_JS, RETIREJS_OWNER, RETIRE_JS_REPO);
            case VICTIMS:
                return new GithubBasedAdvisory(AdvisoryName.VICTIMS, VICTIMS_OWNER,VICTIMS_REPO);
            case FRIENDS_OF_PHP:
                return new GithubBasedAdvisory(AdvisoryName.FRIENDS_OF_PHP, FRIENDS_OF_PHP_OWNER,FRIENDS_OF_PHP_REPO);
            case MAGENTO:
                return new GithubBasedAdvisory(AdvisoryName.MAGENTO, MAGENTO_OWNER,MAGENTO_REPO);
            case RUBY_SEC:
                return new GithubBasedAdvisory(AdvisoryName.RUBY_SEC, RUBYSEC_OWNER, RUBY_SEC_REPO);
            case NODE_SECURITY:
                return new NodeSecurityImporter();
            case SNYK:
                return new SnykImporter();

        }
        // Reached only by a constant that has no case; all seven current constants have one.
        return null;
    }
}
