/*
 * Hosts the game in a system WebView that exposes a JSBridge to page scripts and serves game files
 * from local storage or the APK's assets before falling back to the network. Every constructor
 * builds the bridge first and then applies settings and clients, so the bridge exists before it is
 * registered. Each request is classified by WebViewUrlProtocol. Versioned files are checked
 * against version keys kept through GameUtils, stored copies are streamed back, assets are the
 * fallback, and misses are queued for asynchronous download into the cache path. A failed load of
 * the game page opens a retry dialog, so the context passed in must be an Activity.
 */
package com.mivivan.myapplication;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.coden.an.netfun.R;
import com.mivivan.myapplication.KView.WebViewUrlProtocol;

import java.io.File;
import java.io.InputStream;

public class GameSysWebView extends WebView implements IGameWebView {
    /**
     * Created in initSysWebView by every constructor and registered with the page, so it is
     * non-null once construction ends.
     */
    public JSBridge jsBridge = null;
    private Handler mHandler = null;
    private Context mContext = null;
    @Override
    public void setHandler(Handler h) {
        // The handler is kept only when the bridge exists; since the constructors always create
        // it, the handler is in practice always forwarded.
        if(this.jsBridge != null){
            this.mHandler = h;
            jsBridge.setHandler(mHandler);
        }
    }
    @Override
    public Handler getHandler() { return jsBridge.getHandler();}



   /* ----------------------  以下是必要的构造函数 ---------------------------*/
    public GameSysWebView(Context context) {
        super( context );
        mContext = context;
        initSysWebView(context);
    }

    public GameSysWebView(Context context, AttributeSet attrs) {
        super( context, attrs );
        mContext = context;
        initSysWebView(context);
    }

    public GameSysWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super( context, attrs, defStyleAttr );
        mContext = context;
        initSysWebView(context);
    }

    public GameSysWebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super( context, attrs, defStyleAttr, privateBrowsing );
        mContext = context;
        initSysWebView(context);
    }

    /* ----------------------以下是内部私有方法 ---------------------------*/
    private void initSysWebView(Context context){
        // Must come before initSettings, because initSettings registers this exact bridge instance
        // with addJavascriptInterface.
        jsBridge = new JSBridge(context);
        initSettings();
    }

    private void initSettings(){
        getSettings().setDisplayZoomControls( true );
        getSettings().setBlockNetworkImage( false );// 解决图片不显示
        getSettings().setLoadsImagesAutomatically(true);  //支持自动加载图片
        getSettings().setDefaultTextEncodingName( "utf-8" );//设置编码格式
        getSettings().setJavaScriptCanOpenWindowsAutomatically( true );
        getSettings().setAllowFileAccess( true );
        getSettings().setLayoutAlgorithm( WebSettings.LayoutAlgorithm.NARROW_COLUMNS );
        getSettings().setSupportZoom( false);
        getSettings().setBuiltInZoomControls(true);
        getSettings().setAllowContentAccess(true);
        getSettings().setUseWideViewPort(true);
        getSettings().setSupportMultipleWindows( false );
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getSettings().setMixedContentMode( getSettings().getMixedContentMode());
        }

        getSettings().setAppCacheEnabled(true);
        getSettings().setDomStorageEnabled(true);
        getSettings().setGeolocationEnabled(true);
        getSettings().setLoadWithOverviewMode(true);
        getSettings().setAppCacheMaxSize(Long.MAX_VALUE);
        getSettings().setPluginState( WebSettings.PluginState.ON_DEMAND );
        // The WebView's own HTTP cache is bypassed; local copies of game files are managed in
        // shouldInterceptRequest.
        getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Together with the next line, pages loaded from file URLs may read other local files and
        // reach any origin.
        getSettings().setAllowUniversalAccessFromFileURLs(true);
        getSettings().setAllowFileAccessFromFileURLs(true);



        //远程调试
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // This switch is process-wide, so it affects every WebView in the app, driven by
            // Gloable.debug.
            setWebContentsDebuggingEnabled(Gloable.debug);
        }

        // 添加js接口类
        addJavascriptInterface(jsBridge,"native");

        // JavaScript is switched on after the bridge is registered under "native", so page scripts
        // reach it as window.native.
        getSettings().setJavaScriptEnabled(true);

        setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    String url = request.getUrl().toString();
                    // Only failures of the game's main page prompt the user; failed sub-resources
                    // are ignored.
                    if(isIndexRequset(url)){
                        GameUtils.log("onReceivedError : retry to load index.html ");
                        ((Activity)mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The message is read inside the runnable, and the dialog is built
                                // on the activity's UI thread; mContext must be an Activity or the
                                // cast throws.
                                final String tip = mContext.getResources().getString(R.string.game_load_fail);
                                showReconnectTip(mContext,tip);
                            }
                        });
                    }
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    String url  = request.getUrl().toString();
                    if(isIndexRequset(url)){
                        ((Activity)mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                GameUtils.log("onReceivedHttpError : retry to load index.html ");
                                final String tip = mContext.getResources().getString(R.string.game_load_fail);
                                showReconnectTip(mContext,tip);
                            }
                        });

                    }
                }
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                /*1. 判断文件类型 */
                String localFileName = WebViewUrlProtocol.urlStr2FilePath(url);
                // Type 3 returns null, so the WebView fetches it normally with no caching; the
                // branches below treat 2 as a plain cached file and 1 as a versioned file.
                int fileType = WebViewUrlProtocol.isResFile( localFileName );
                if(fileType == 3){
                    return  null;
                }

                /*2. 构造目标文件 */
                String localFileFullPath = null;
                // Without a local name there is no cache path, and the storage checks below are
                // skipped.
                if(localFileName != null){
                    localFileFullPath = WebViewUrlProtocol.getCachePath( localFileName );
                }

                /*3. 首选从storage中添加 */
                boolean setCache = true;
                InputStream input_stream = null;
                if(localFileName != null && fileType == 2){
                    //判断storage中是否有缓存的数据
                    if(new File(localFileFullPath).exists()){
                        //直接使用缓存
                        input_stream = WebViewUrlProtocol.getInputStreamFromStorage( localFileFullPath );
                    }
                }else if(localFileName != null && fileType == 1){//带版本的文件，需比较版本

                    // A stored copy of a versioned file is used only if handleCodeAndData confirms
                    // its version.
                    if(new File(localFileFullPath).exists()){

                        //选择相应的缓存，判断版本
                        int hasReturnCache = handleCodeAndData(mContext,url,localFileName);
                        // A result of 0 means the stored version key equals this file name. Any
                        // other result leaves input_stream null, so the asset or download path
                        // below runs, and the old version directory may already have been deleted.
                        if(hasReturnCache == 0){
                            //版本一致，使用缓存
                            setCache = true;
                            input_stream = WebViewUrlProtocol.getInputStreamFromStorage( localFileFullPath );
                        }else{
                            //否则删除原先版本，异步下载
                            setCache = true;
                        }
                    }else{

                        // No stored copy exists, so the matching version key is cleared and no
                        // stale version is recorded.
                        if(localFileName.contains("main.js")){
                            GameUtils.setCodeAndData(mContext,"gameVer","");
                        }else if(localFileName.contains("data.ss")){
                            GameUtils.setCodeAndData(mContext,"dataVer","");
                        }else if(localFileName.contains("preload.ss")){
                            GameUtils.setCodeAndData(mContext,"preloadVer","");
                        }
                    }
                }

                /*4. 再从assets子目录加载 */
                AssetManager asm;
                if(input_stream == null){
                    setCache = true;
                    asm = mContext.getAssets();
                    try {
                        // main.js and data.ss are opened from the assets root, everything else
                        // under res/; for example "img/a.png" opens "res/img/a.png".
                        if(localFileName.contains("main.js")||localFileName.contains("data.ss")){
                            input_stream = asm.open(localFileName);
                        }else{
                            input_stream = asm.open("res/"+localFileName);
                        }

                        // Found in assets, so no download is queued for it.
                        if ( input_stream != null){
                            setCache = false;
                        }
                    } catch (Exception e){
                        // A missing asset throws; the stream stays null and setCache stays true,
                        // so a download is queued.
                        if ( input_stream != null){
                            setCache = false;
                        }
                    }
                }

                /*5.将数据返回给 WebView，否则添加异步下载任务 */
                if(input_stream != null) {
                    // The MIME type comes from the URL, while the encoding is declared as utf-8
                    // for every type.
                    String mimeType = WebViewUrlProtocol.getMIMEType(url);
                    WebResourceResponse resp = new WebResourceResponse(mimeType, "utf-8", input_stream);
                    return resp;
                }else if(setCache) {
                    // The download task writes to localFileFullPath, so its parent directory is
                    // created first.
                    mkDir( localFileFullPath );
                    //添加异步拷贝的任务
                    WebViewUrlProtocol.addAsyncTask(url,localFileFullPath);
                }

                return null;
            }


            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            // Only links on the game's own host stay in this WebView, which carries the native
            // bridge; any other link opens in the system's browser.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String gameHost = Uri.parse(Gloable.appinfo.get("gameUrl")).getHost();
                if (gameHost != null && gameHost.equals(Uri.parse(url).getHost())) {
                    view.loadUrl(url);
                } else {
                    ((MainActivity) mContext).openURI(url);
                }
                // Returning true in both branches means the WebView never follows a link on its
                // own; same-host links are reloaded explicitly through loadUrl.
                return true;
            }
        });


        // Progress updates are received and ignored.
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {

            }
        });

    }

    @Override
    public void evaluateJavascript0(String js) {
            // Below KitKat nothing is evaluated, and the script's result is always discarded.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                evaluateJavascript(js, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {

                    }
                });
            }

    }


    /**
     * Returns 0 only when the stored version key for this kind of file equals localFileName,
     * otherwise 1. For example, if the stored gameVer is "a/main.js" and "b/main.js" is requested,
     * and the cache file for "a/main.js" exists, its parent directory is deleted, gameVer is
     * cleared and the method returns 1.
     */
    public int handleCodeAndData( final Context mContext, String url, String localFileName ){
        if(localFileName.contains("main.js")){
            //获取相应的版本标识，比较
            String cache_result = GameUtils.getCodeAndData( mContext,"gameVer");
            // An empty or absent key means no known version, so the stored file is not trusted.
            if(cache_result == null || cache_result.isEmpty()){
                return 1;
            }else{
                //直接比较

                if(localFileName.equals(cache_result)){
                    return 0;
                }else{
                    //版本不同，删除旧版本数据目录并清除版本标识
                    File file = new File(WebViewUrlProtocol.getCachePath(cache_result));
                    // The old cache file is already gone, so nothing is deleted and the key is
                    // left unchanged.
                    if(!file.exists()){
                        return 1;
                    }

                    WebViewUrlProtocol.deleteDir(file.getParent());
                    GameUtils.setCodeAndData(mContext,"gameVer","");
                }

            }
        }else if(localFileName.contains("data.ss")){
            //获取相应的版本标识，比较
            String cache_result = GameUtils.getCodeAndData( mContext,"dataVer" );
            if(cache_result == null || cache_result.isEmpty()){
                return 1;
            }else{
                //版本不同，删除旧版本数据目录并清除版本标识
                if(localFileName.equals(cache_result)){
                    return 0;
                }else {
                    File file = new File(WebViewUrlProtocol.getCachePath(cache_result));
                    if (!file.exists()) {
                        return 1;
                    }
                    WebViewUrlProtocol.deleteDir(file.getParent());
                    GameUtils.setCodeAndData(mContext,"dataVer","");
                }
            }

        }else if(localFileName.contains("preload.ss")){
            //获取相应的版本标识，比较
            String cache_result = GameUtils.getCodeAndData( mContext,"preloadVer" );
            if(cache_result == null ||cache_result.isEmpty()){
                return 1;
            }else{
                //版本不同，删除旧版本数据目录并清除版本标识
                if(localFileName.equals(cache_result)){
                    return 0;
                }else{
                    File file = new File(WebViewUrlProtocol.getCachePath(cache_result));
                    if(!file.exists()){
                        return 1;
                    }else{
                        WebViewUrlProtocol.deleteDir(file.getParent());
                        GameUtils.setCodeAndData(mContext,"preloadVer","");
                    }
                }
            }

        }
        // Reached after deleting an old version, or when the name matches none of the three
        // versioned files.
        return 1;
    }

    public boolean isIndexRequset(String url){

        // A substring test, so any URL that contains the configured gameUrl counts, for example
        // the same address with a query string appended.
        if(url.contains( Gloable.appinfo.get( "gameUrl")))return true;
        return false;
    }


    public void showReconnectTip(final Context mContext,final String tip){
        // Yes reloads the page, and No ends the app.
        final ConnectNetTip connectNetTip = new ConnectNetTip(mContext,tip);

        connectNetTip.setYesOnclickListener(new ConnectNetTip.onOkClickListener() {
            @Override
            public void onOKClick() {
                connectNetTip.dismiss();
                // Reloads the current page of this WebView, which retries the game page.
                reload();
            }
        });

        connectNetTip.setNoOnclickListener(new ConnectNetTip.onNoClickListener() {
            @Override
            public void onNoClick() {
                connectNetTip.dismiss();
                ((Activity) mContext).finish();
                // After finishing the activity, the whole process is terminated.
                System.exit(0);
            }
        });

        connectNetTip.show();
    }

    public void mkDir(String cachePath){
        File gameFileSavePath = new File(cachePath);
        // Only the parent directory is created, never the file itself, and an existing file leaves
        // everything untouched.
        if (!gameFileSavePath.exists()) {
            File dirSavePath = new File(gameFileSavePath.getParent());
            if (!dirSavePath.exists())//判断文件目录是否存在
            {
                dirSavePath.mkdirs();
            }
        }
    }

}
