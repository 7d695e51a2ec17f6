/*
 * Two key names for the settings file; this class holds no values of its own.
 */
package com.welvaren.sdk.base.login;

/** Keys of the settings file: a JSON map of mail domain to sign-in page, and of search engine to a URL with ${query_word}. */
public class MailConfig {

    public static final String domainUrls = "mail_domain_urls";
    public static final String searchUrls = "mail_search_urls";
}
