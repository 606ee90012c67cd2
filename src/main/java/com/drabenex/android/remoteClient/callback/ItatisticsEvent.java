package com.drabenex.android.remoteClient.callback;

import java.util.HashMap;

/**
 * 
 * Statistics event reporting
 *
 */
public interface ItatisticsEvent {

 /**
  * @param string event id
  */
 public void onEvent(String string);
 
 /**
  * @param item_select_change item id
  * @param context event attributes
  */
 public void onEvent(String item_select_change, HashMap<String, String> context);
}
