/*
 * Handles the result of a WeChat payment. onCreate registers the app, passes the launching intent
 * to the WeChat API so that it can call onResp, and then finishes the activity at once. onResp
 * reports only payment responses to WeixinModule's shared static callbacks: ERR_OK goes to
 * success, and a general failure or a user cancel goes to error with a fixed message.
 */
package com.df.artemis.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.df.artemis.MainActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.talvedex.WeixinModule;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    
	/**
	 * Created in onCreate and reused by onNewIntent.
	 */
	private IWXAPI api;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this,null);
        api.registerApp(MainActivity.properties.getProperty("wechatAppId"));

        api.handleIntent(this.getIntent(), this);
        // finish follows the dispatch directly, so the activity closes whether or not a response
        // was delivered.
        finish();
    }

	@Override
	public void onReq(BaseReq req) {
        finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		// Responses of any other type invoke neither callback.
		if(resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX){
    	    switch (resp.errCode) {
    	        case BaseResp.ErrCode.ERR_COMM:  //一般错误
    	            WeixinModule.error.invoke("普通错误类型");
    	            break;
    	        case BaseResp.ErrCode.ERR_USER_CANCEL: //取消支付
    	            WeixinModule.error.invoke("用户点击取消并返回");
    	            break;
    	        case BaseResp.ErrCode.ERR_OK: //支付成功
    	        	WeixinModule.success.invoke();
    	            break;
    	        // Payment codes other than the three above, such as ERR_SENT_FAILED, invoke
    	        // neither callback.
    	        default:
    	            break;
    	    }
	    }
	}
	
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if(api == null) {
            startMainActivity();
        } else {
            // setIntent makes later getIntent calls return this newer intent.
            this.setIntent(intent);
            api.handleIntent(intent, this);
        }
    }
    
    /**
     * Starts an activity of this app in a new task, identified only by the package name.
     */
    protected void startMainActivity() {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage(getApplicationContext().getPackageName());
        getApplicationContext().startActivity(intent);
    }
}
