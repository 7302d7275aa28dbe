/* Stand-in for AndEngine (not served): a plain replacement with only the members this project calls; no rendering. */
package org.andengine.extension.tmx;

import java.util.ArrayList;

public class TMXProperties<T> extends ArrayList<T> {
}
