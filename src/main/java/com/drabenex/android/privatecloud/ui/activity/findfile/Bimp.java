package com.drabenex.android.privatecloud.ui.activity.findfile;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The pictures chosen for upload: pathMap holds the chosen paths; drr the ones chosen earlier,
 * which count towards the limit of 9.
 */
public class Bimp {
	/**
	 * Static, so the choice lasts across screens until cleared. Key and value are both the
	 * picture's path.
	 */
	public static Map<String, String> pathMap = new LinkedHashMap<String, String>();
	public static List<String> drr = new ArrayList<String>();
}
