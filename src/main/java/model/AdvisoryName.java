/*
 * Identifies the seven supported sources; Utilities maps the input names onto these.
 */
package model;

public enum AdvisoryName {
    RETIRE_JS, VICTIMS, MAGENTO, FRIENDS_OF_PHP, RUBY_SEC, SNYK, NODE_SECURITY
}
