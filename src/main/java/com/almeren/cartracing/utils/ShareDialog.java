/*
 * Shows a dialog with four image buttons that share one fixed web link to WeChat chats, the WeChat
 * timeline, Qzone and Weibo. The constructor inflates the layout, creates the Tencent instance and
 * registers the Weibo share API, then attaches the click handlers, so every share path has its SDK
 * ready before a click can arrive. Each WeChat button calls regToWx before sendMsgToWeiXin and
 * then closes the dialog. The Qzone and Weibo buttons leave the dialog open. Weibo authorization
 * in authXinLangWeiBo is a separate step, and it and initXinLangWeiBo publish their SDK objects
 * through StaticValueClass for other code to use.
 */
package com.almeren.cartracing.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.example.cartracing.R;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.connect.share.QzoneShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.almeren.cartracing.StaticValueClass;

import java.util.ArrayList;

/**
 * Implementing IWeiboHandler.Response lets this dialog be passed Weibo share results, which
 * onResponse receives.
 */
public class ShareDialog extends Dialog implements IWeiboHandler.Response {
	View shareView;
	
	ImageButton weixinBtn, weixinFriendsBtn;
	ImageButton qqZoneBtn, xinlangWeiboBtn;
	
	Activity activity;
	
	boolean registerWeiXin = false;
	
	public static final String weixin_APP_ID = "YOUR_WEIXIN_APP_ID";
	/**
	 * Set only by regToWx, and sendMsgToWeiXin dereferences it, so regToWx must run before every
	 * WeChat send, as both WeChat handlers do.
	 */
	private IWXAPI api;
	
	public static final String WeiBo_AppKey = "YOUR_WEIBO_APP_KEY";
	public static final String WeiBo_redirectAddr = "https://api.weibo.com/oauth2/default.html"; //新浪微博回调地址
	/**
	 * The pieces are joined with no spaces into one comma-separated list, which is passed to
	 * AuthInfo in authXinLangWeiBo.
	 */
	public static final String WeiBo_scope =  //新浪微博授权范围
							"email,direct_messages_read,direct_messages_write,"
							+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
			                + "follow_app_official_microblog,"
			                + "invitation_write";
	private AuthInfo mWeiboAuthInfo;
	private Oauth2AccessToken mWeiboAccessToken;
	/**
	 * Assigned during construction by initXinLangWeiBo, so shareToWeiBo finds it set on any later
	 * click.
	 */
	private IWeiboShareAPI  mWeiboShareAPI = null;
	private SsoHandler mWeiboSsoHandler;
	
	public static final String tencentAppId = "YOUR_TENCENT_APP_ID"; //腾讯的AppID
	/**
	 * Created once in initTencent, then replaced by a new instance on every Qzone share.
	 */
	private Tencent mTencent;
	
	/**
	 * The Weibo actionUrl, Qzone targetUrl and WeChat webpageUrl all point to this link.
	 */
	public static final String shareUrl = "http://www.wandoujia.com/apps/com.example.cartracing";
	
	public ShareDialog(Activity activity) {
		super(activity);
		
		this.activity = activity;
		
		shareView = activity.getLayoutInflater().inflate(R.layout.share_fragment, null);
		setTitle("好友分享");
		setContentView(shareView);
		weixinBtn = (ImageButton)shareView.findViewById(R.id.weixinBtn);
		weixinFriendsBtn = (ImageButton)shareView.findViewById(R.id.weixinFriendsBtn);
		qqZoneBtn = (ImageButton)shareView.findViewById(R.id.qqZoneBtn);
		xinlangWeiboBtn = (ImageButton)shareView.findViewById(R.id.xinlangWeiboBtn);
		
		// Both SDK setups run before the listeners below are attached, so no click can reach an
		// uninitialised API.
		initTencent(activity);
		initXinLangWeiBo(activity);
		
		weixinBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				regToWx();
				sendMsgToWeiXin("分享 好友 👌", 0); //分享微信好友
				// Only the two WeChat handlers dismiss the dialog after sending.
				dismiss();
			}
		});
		
		weixinFriendsBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				regToWx();
				sendMsgToWeiXin("分享 朋友圈，👬", 1); //分享朋友圈
				dismiss();
			}
		});
		
		qqZoneBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				shareToQzone();
			}
		});
		
		xinlangWeiboBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				shareToWeiBo("汽车云管理");
			}
		});
	}

	/**
	 * 授权认证，获取access token
	 */
	public void authXinLangWeiBo() {
		// Authorization starts only while AuthInfo is null, so a second call does nothing, even
		// when the first attempt was cancelled or failed.
		if (mWeiboAuthInfo == null) {
			mWeiboAuthInfo = new AuthInfo(activity,
					WeiBo_AppKey, 
					WeiBo_redirectAddr,
					WeiBo_scope);

			// Also stored in StaticValueClass, so code outside this dialog can reach the same
			// SsoHandler.
			StaticValueClass.mWeiboSsoHandler = mWeiboSsoHandler = new SsoHandler(activity, mWeiboAuthInfo);
			mWeiboSsoHandler.authorizeClientSso(new myWeiboAuthListener());
		}
	}
	
	private class myWeiboAuthListener implements WeiboAuthListener {
		@Override
		public void onComplete(Bundle values) {
			// The token is kept only in this field. An invalid session shows a toast with the
			// Bundle's "code" value, and nothing else happens.
			mWeiboAccessToken = Oauth2AccessToken.parseAccessToken(values);
			if (!mWeiboAccessToken.isSessionValid()) {
				String code = values.getString("code");
				Toast.makeText(activity, "weibo auth err:" + code, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onCancel() {
			
		}

		@Override
		public void onWeiboException(WeiboException exception) {
			
		}
	}
	
	private void initXinLangWeiBo(Context context) {
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(context, WeiBo_AppKey);
		mWeiboShareAPI.registerApp();
		// Published statically so other code uses this same registered instance.
		StaticValueClass.mWeiboShareAPI = mWeiboShareAPI;
	}
	
	private void shareToWeiBo(String text) { //text本身是个微博正文，但这个微博正文不会显示。
		
        // 1. 初始化微博的分享消息
        WebpageObject mediaObject = new WebpageObject();
        
        // A fresh GUID per share gives each media object its own identify value.
        String identity = Utility.generateGUID();
        mediaObject.identify = identity;
        mediaObject.title = "汽车档案";
        
        String actionUrl = shareUrl;
        mediaObject.actionUrl = actionUrl;
        String description = "记录汽车生活，尽享品质人生";
        mediaObject.description = description;
        
		Bitmap bmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.logo_icon);
		int bmp_w = 100;
		int bmp_h = 100;
		// The logo is scaled to 100x100 with filtering for the Weibo thumbnail; the WeChat path
		// uses 150x150.
		Bitmap thumb = Bitmap.createScaledBitmap(bmp, bmp_w, bmp_h, true);
		byte[] bytes = StaticValueClass.bitmapToByteArray(thumb);
		mediaObject.thumbData = bytes;
        
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        weiboMessage.mediaObject = mediaObject;

        // 2. 初始化从第三方到微博的消息请求
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // 用transaction唯一标识一个请求
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;
        
        // 3. 发送请求消息到微博，唤起微博分享界面
        mWeiboShareAPI.sendRequest(activity, request);
	}
	
	private void initTencent(Context context) {
        //第一个参数为AppId，腾讯提供的id，
        //第二个为上下文Context
		mTencent = Tencent.createInstance(tencentAppId, context);
	}
	
	public Tencent getTencentRsg() {
		return mTencent;
	}
	
	private class qqBaseUiListener implements IUiListener{

		@Override
		public void onCancel() {
		}

		@Override
		public void onComplete(Object response) {
		}

		@Override
		public void onError(UiError uiError) {
		}
	}
	
	/**
	 * Each call builds a new Tencent instance, overwriting the one made at construction, and
	 * passes its QQ token to QzoneShare.
	 */
	private void shareToQzone() {
		//分享到QQ空间
		mTencent = Tencent.createInstance(tencentAppId, activity);

		final QzoneShare mQzoneShare = new QzoneShare(activity, mTencent.getQQToken());  
		final Bundle params = new Bundle();
        int shareType = 1;
        params.putInt("req_type", shareType);
        params.putString("title", "汽车档案");
        params.putString("summary",  "记录汽车生活，尽享品质人生。");
        params.putString("targetUrl", shareUrl);
        
        ArrayList<String> imageUrls = new ArrayList<String>();
        // The image address is StaticValueClass.serverAddr followed by a fixed path, placed in a
        // list because the bundle key takes an ArrayList.
        imageUrls.add(StaticValueClass.serverAddr + "cartracing_icon/1024_1024_cg.png");
        params.putStringArrayList("imageUrl", imageUrls);
        
        params.putInt("cflag", 1);
        
        // 在新线程中发起分享
        new Thread(new Runnable() {

			@Override
			public void run() {
				// Runs off the calling thread; mQzoneShare and params reach it through the captured finals.
				mQzoneShare.shareToQzone(activity, params, new qqBaseUiListener());
			}
		}).start();
	}
	
	private void regToWx() {
		// Creates a new IWXAPI on every call; the third argument is the SDK's signature-check
		// flag.
		api = WXAPIFactory.createWXAPI(activity, weixin_APP_ID, true);
		api.registerApp(weixin_APP_ID);
	}
	
	/**
	 * flag goes directly into req.scene, and the two callers pass 0 and 1.
	 */
	private void sendMsgToWeiXin(String text, int flag) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = shareUrl;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = "记录汽车生活，尽享品质人生。";
		Bitmap bmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.logo_icon);
		int bmp_w = 150;
		int bmp_h = 150;
		// Gives a 150x150 thumbnail, which is then converted to bytes by
		// StaticValueClass.bitmapToByteArray.
		Bitmap thumb = Bitmap.createScaledBitmap(bmp, bmp_w, bmp_h, true);
		byte[] bytes = StaticValueClass.bitmapToByteArray(thumb);
		msg.thumbData = bytes;
		
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		
		// The current time in milliseconds labels the request, so two sends in the same
		// millisecond would share a label.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = flag;
		
		api.sendReq(req);
	}

	@Override
	public void onResponse(BaseResponse baseResp) {
		// Every errCode falls to the default branch and returns.
		switch (baseResp.errCode) {
		default:
			return;
		}
	}

}
