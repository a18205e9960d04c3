package de.beltano.tff.utils;

/**
 * The string helpers the app calls (splitByWholeSeparatorPreserveAllTokens, isEmpty, isNotEmpty)
 * are those of commons-lang3, reached under the app's own package.
 */
public class StringUtils extends org.apache.commons.lang3.StringUtils {
}
