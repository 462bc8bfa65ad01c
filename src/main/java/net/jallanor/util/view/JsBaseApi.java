/*
 * Named handler that JsWebView routes JavaScript calls to by getName.
 */
package net.jallanor.util.view;

import org.json.JSONObject;

public interface JsBaseApi {

    String getName();
    JSONObject onExec(String action,JSONObject data);

}
