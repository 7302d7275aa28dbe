package jp.zalteren.android;

import java.util.HashMap;

/**
 * Targeting values, by name, sent with each ad request.
 */
public class ZalterenTargetingParameters extends HashMap<String, String> {
}
