/*
 * Lets page JavaScript call registered Java handlers through one bridge object and get answers
 * back. enableApi installs a JsWebViewApi under the name JsWebViewApi and fills its map of
 * JsBaseApi handlers, keyed by their getName. The page calls exec with a JSON request naming
 * class, action, sync and data. A sync call returns the handler's JSON as exec's string result. An
 * async call returns an immediate ok and later pushes the handler's result to
 * window['JsWebView'].onReceiveMessage through sendToJs on the UI thread.
 */
package net.jallanor.util.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.HashMap;

import net.jallanor.util.develop.Debug;

import org.json.JSONException;
import org.json.JSONObject;

public class JsWebView extends WebView {

    /**
     * Keys and values of the JSON that exec returns or pushes to the page.
     */
    public static String EXEC_RESULT="result";
    public static String EXEC_RESULT_DATA_ERROR="error";
    public static String EXEC_RESULT_DATA_OK="ok";

    /**
     * Keys of the request JSON that exec parses; all four must be present.
     */
    public static String EXEC_CLASS="class";
    public static String EXEC_ACTION="action";
    public static String EXEC_SYNC="sync";
    public static String EXEC_DATA="data";


    /**
     * Null until enableApi runs.
     */
    JsWebViewApi jsWebViewApi;



    public JsWebView(Context context){
        super(context);
        onInit();
    }

    public JsWebView(Context context,AttributeSet attrs){
        super(context,attrs);
        onInit();
    }

    public JsWebView(Context context,AttributeSet attrs,int defStyleAttr){
        super(context,attrs,defStyleAttr);
        onInit();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public JsWebView(Context context,AttributeSet attrs,int defStyleAttr,int defStyleRes){
        super(context,attrs,defStyleAttr,defStyleRes);
        onInit();
    }

    /**
     * A handler whose getName matches an earlier one replaces it in the map. The page sees
     * window.JsWebViewApi only after its next load, so call this before loading content.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void enableApi(Activity activity, JsBaseApi[] api){
        jsWebViewApi=new JsWebViewApi(activity,this);

        this.addJavascriptInterface(jsWebViewApi,jsWebViewApi.getName());

        for (int i=0;i<api.length;i++){
            JsBaseApi baseApi=api[i];
            jsWebViewApi.setApi(baseApi.getName(),baseApi);

        }
    }

    /**
     * Runs from every constructor. Content debugging is a static WebView setting, so it applies to
     * every WebView in the process and follows whether the app is built debuggable.
     */
    public void onInit(){
        WebSettings webSettings = this.getSettings();
        webSettings.setJavaScriptEnabled(true);

        boolean debuggable=(getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)!=0;
        WebView.setWebContentsDebuggingEnabled(debuggable);
    }

    public void sendToJs(JSONObject json){
        // The JSON text is inserted as an object literal, so {"result":"ok","class":"x"} runs
        // onReceiveMessage({"result":"ok","class":"x"}). The page must define window['JsWebView']
        // with that function, and this must be called on the UI thread.
        loadUrl("javascript:window['JsWebView'].onReceiveMessage("+json.toString()+")");
    }


    public class JsWebViewApi{


        /**
         * Handlers keyed by name; exec answers {} for a class that is not found here.
         */
        HashMap<String,JsBaseApi> apis=new HashMap<>();
        Activity activity;
        WebView webView;

        public JsWebViewApi(Activity activity,WebView webView){
            this.activity=activity;
            this.webView=webView;
        }

        public String getName(){
            return "JsWebViewApi";
        }

        public void setApi(String name,JsBaseApi api){
            this.apis.put(name,api);
        }




        // {"class":"class","action":"action","sync":true,"data":{"key":"value"}}
        @JavascriptInterface
        public String exec(final String jsonStr){
            // exec runs on the WebView's JavaScript bridge thread, not the UI thread, so a sync
            // handler's onExec runs there too. A missing or wrongly typed key, or text that is not
            // a JSON object, gives {"result":"error"}.
            JSONObject result=new JSONObject();


            try {
                // ここでJsonObjectに変換する
                final JSONObject json=new JSONObject(jsonStr);
                String className=json.getString(EXEC_CLASS);
                String actionName=json.getString(EXEC_ACTION);
                boolean sync=json.getBoolean(EXEC_SYNC);
                JSONObject dataObject=json.getJSONObject(EXEC_DATA);

                JsBaseApi jsApi=apis.get(className);
                if(jsApi!=null){
                    result=doExec(jsApi,actionName,sync,dataObject);
                }
            } catch (JSONException e) {
                Debug.Error("JSONパースエラー");
                try {
                    result.put(EXEC_RESULT,EXEC_RESULT_DATA_ERROR);
                } catch (JSONException jsonException) {
                    Debug.Error("JSON設定エラー");
                }
            }
            return result.toString();
        }


        /**
         * The class key is written last with jsApi.getName() and overwrites any class the handler
         * set. For a handler named calc that returns {"v":1}, a sync call gives
         * {"v":1,"class":"calc"} and an async call gives {"result":"ok","class":"calc"} at once.
         */
        private JSONObject doExec(final JsBaseApi jsApi,String action,boolean sync,JSONObject jsonObject){
            JSONObject result=new JSONObject();

            if(sync) {
                // 同期(JSはブロックされる) APIの戻り値をそのまま返す
                result=jsApi.onExec(action,jsonObject);
                if(result==null){
                    result=new JSONObject();
                }
            }
            else{
                // 非同期 dummyのresultを返す
                activity.runOnUiThread(new OnUiThreadRunnable(jsApi,action,jsonObject));
                try {
                    result.put(EXEC_RESULT,EXEC_RESULT_DATA_OK);
                } catch (JSONException e) {
                    Debug.Error("JSON設定エラー");
                }
            }
            try {
                result.put(EXEC_CLASS,jsApi.getName());
            } catch (JSONException e) {
                Debug.Error("JSON設定エラー");
            }
            return result;

        }

        /**
         * Carries one async call to the UI thread and pushes its result to the page.
         */
        private class OnUiThreadRunnable implements Runnable{

            JsBaseApi api;
            String action;
            JSONObject data;

            public OnUiThreadRunnable(JsBaseApi api, String action,JSONObject data){
                this.api=api;
                this.action=action;
                this.data=data;
            }

            @Override
            public void run(){

                JSONObject result=api.onExec(action,data);

                // null時はresult=okをかえす。
                // これは非同期の場合のみ有効
                try {
                    if(result==null){
                        result=new JSONObject();
                        result.put(EXEC_RESULT,EXEC_RESULT_DATA_OK);
                    }
                    // class is overwritten with the handler's name, as in the sync path. If a
                    // JSONException is thrown, nothing reaches the page.
                    result.put(EXEC_CLASS,api.getName());
                    sendToJs(result);
                } catch (JSONException e) {
                }
            }
        }
    }

}
