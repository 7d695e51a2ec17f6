/*
 * Page script in a WebView calls these annotated methods. Each one turns its call into an Android
 * Message, whose what code names the action and whose Bundle carries the callback and info
 * strings, and posts it to the Handler given to setHandler. The Handler's Looper thread then does
 * the work, so none of it runs on the thread that called from JavaScript. Until a Handler is set,
 * every call is dropped silently.
 */
package com.mivivan.myapplication;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;

public class JSBridge {
	/**
	 * Read only by curLanguage, to look up the device language.
	 */
	private Context mContext = null;
	/**
	 * Null until setHandler runs. Every dispatch path checks it first and returns without posting
	 * when it is null.
	 */
	private Handler mHandler = null;
	public JSBridge(Context context){
		mContext = context;
	}
	
	/**
	 * The receiver can tell actions apart only by the what number. Changing a number here changes
	 * which action the handler performs, so the numbers must match the receiver's cases.
	 */
	@JavascriptInterface
	public void login(final String callback,final String info){
		GameUtils.log("--on Android login");
		sendMessage(callback,info,2);
	}
	
	@JavascriptInterface
	public void logout(final String callback,final String info){
		GameUtils.log("--on Android SdkLogout");
		sendMessage(callback,info,3);
	}
	
	@JavascriptInterface
	public void switchAccount(final String callback,final String info){
		GameUtils.log("--on Android switchAccount");
		sendMessage(callback,info,4);
	}
	
	@JavascriptInterface
	public void pay(final String callback,final String info){
		GameUtils.log("--on Android pay:"+info);
		sendMessage(callback,info,6);
	}
	
	@JavascriptInterface
	public void appinfo(final String callback,final String info){
		GameUtils.log("--on Android appinfo");
		sendMessage(callback,info,8);
	}
	
	@JavascriptInterface
	public void splashFinish(final String callback,final String info){
		GameUtils.log("--on Android splashFinish ");
		sendMessage(callback,info,7);
	}
	
	@JavascriptInterface
	public void analysisLogEvent(final String callback,final String info){
		GameUtils.log("--on Android analysisLogEvent:"+info);
		sendMessage(callback,info,15);
	}
	
	/**
	 * Posts code 23 and also returns the language to script straight away. The return value does
	 * not depend on a Handler being set.
	 */
	@JavascriptInterface
	public String curLanguage(final String callback,final String info){
		GameUtils.log("--on Android Language:"+info);
		sendMessage(callback,info,23);
		return GameUtils.getLocalLanguage(mContext);
	}
	
	/**
	 * Posts a bare message with no Bundle, so the callback argument never reaches the handler.
	 * exitGame (25) and scoreHandle (30) work the same way.
	 */
	@JavascriptInterface
	public void closeUserCenter(final String callback){
		GameUtils.log("--on Android CloseUserCenter");
		if(mHandler == null) return;
		Message msg = Message.obtain();
		msg.what = 24;
		mHandler.sendMessage(msg);
	}
	
	@JavascriptInterface
	public void urlBase(final String callback,final String info){
		GameUtils.log("--on Android baseUrl ");
		sendMessage(callback,info,9);
	}
	
	@JavascriptInterface
	public void md5Cfg(final String callback,final String info){
		GameUtils.log("--on Android md5Cfg ");
		sendMessage(callback,info,10);
	}
	
	@JavascriptInterface
	public void clearLResCache(final String callback){
		GameUtils.log("--on Android clearLResCache ");
		// The Bundle holds null under "info". getGameVersion passes an empty string instead.
		sendMessage(callback,null,11);
	}

	@JavascriptInterface
	public void getClipboarTxt(final String callback){
		sendMessage(callback,null,13);
	}

	@JavascriptInterface
	public void setClipboarTxt(final String callback,final String info){
		sendMessage(callback,info,14);
	}

    @JavascriptInterface
    public void codeCfg(final String callback,final String info){
        GameUtils.log("--on Android codeCfg:"+info);
        sendMessage(callback,info,12);
    }
    
    @JavascriptInterface
    public void exitGame(final String callback){
        if(mHandler == null) return;
        Message msg = Message.obtain();
        msg.what = 25;
        mHandler.sendMessage(msg);
    }
    
    @JavascriptInterface
    public void getGameVersion(final String callback){
        sendMessage(callback, "", 26);
    }
    
    @JavascriptInterface
    public void openURI(final String callback,final String info){
        sendMessage(callback, info, 27);
    }

    @JavascriptInterface
    public void shareMessage(final String callback,final String info){
        sendMessage(callback, info, 28);
    }
    
    @JavascriptInterface
    public void rechargeProtoLoad(final String callback,final String info){
        sendMessage(callback, info, 29);
    }

    @JavascriptInterface
    public void scoreHandle(final String callback){
        if(mHandler == null) return;
        Message msg = Message.obtain();
        msg.what = 30;
        mHandler.sendMessage(msg);
    }

    @JavascriptInterface
    public void rechargeCompleted(final String callback,final String info){
    	sendMessage(callback,info,31);
    }

	@JavascriptInterface
	public void sendEmail(final String callback,final String info){
		sendMessage(callback,info,32);
	}
    
	/**
	 * For example, pay("cb", "{...}") posts what=6 with both strings under the keys "callback" and
	 * "info". Message.obtain takes a pooled Message rather than allocating a new one.
	 */
	private void sendMessage(final String callback,final String info,int msgType){
		if(mHandler == null) return;
		Message msg = Message.obtain();
		Bundle bundle = new Bundle();
		bundle.putString("callback", callback);
		bundle.putString("info", info);
		msg.what = msgType;
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Calls made after this go to the new Handler. Passing null turns dispatch off again.
	 */
	public void setHandler(Handler handler){
		mHandler = handler;
	}

	public Handler getHandler(){
		return mHandler;
	}
}
