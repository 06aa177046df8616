/*
 * Shows one public-welfare item's web page in a WebView and offers a popup menu to share, collect,
 * copy or open the link. onCreate reads the item and an isCollection flag from the launching
 * Intent, sets up the WebView, shows the progress dialog pd and loads the content URL. Collecting
 * goes through save(), which posts the item to the server on a worker thread and reports back to
 * mHandler with MSG_SUCCESS or MSG_ERROR. mHandler then dismisses pd and shows a message. The
 * static instance is set in onCreate, cleared in onDestroy and used as the Activity for the share
 * panel.
 */
package com.prividor.qq.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.easeui.adapter.PublicWelfareEntity;
import com.prividor.qq.DemoApplication;
import com.prividor.qq.R;
import com.prividor.qq.entity.QqUserInfo;
import com.prividor.qq.http.api.DefaultHttpApiClient;
import com.prividor.qq.http.api.HttpApiException;
import com.prividor.qq.http.request.CommonRequest;
import com.prividor.qq.http.response.GroupResponse;
import com.prividor.qq.utils.SharedPreferencesUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PublicWelfareViewDetailActivity extends BaseActivity {

	/**
	 * Message codes the save thread sends to mHandler; MSG_ERROR covers both a null response and
	 * an HttpApiException.
	 */
	private static final int MSG_ERROR = 0;

	private static final int MSG_SUCCESS = 1;
	/**
	 * 用来加载网络数据的webview
	 */
	private WebView webView;
	/**
	 * 加载数据的进度条
	 */
	private ProgressDialog pd;

	private TextView title_textview;
	private Button right_button;

	protected SwipeRefreshLayout swipeRefreshLayout;

	private LinearLayout back_button;

	private LinearLayout right_imagebutton;
	private ImageView back_imageview;
	private ImageView rightimage_imageview;

	private WebChromeClient xwebchromeclient;
	private PublicWelfareEntity publicWelfareEntity;
	private List<String> homeworklist;
	/**
	 * Holds the last save result; the save thread locks on it, replaces it with the server reply,
	 * and puts back an empty GroupResponse when the reply is null.
	 */
	private GroupResponse response = new GroupResponse();
	/**
	 * Read from the Intent and may be null; when it equals "1", showPopupWindow hides the collect
	 * entry and its divider line.
	 */
	private String isCollection = "";
	
	//分享
		private UMShareListener umShareListener = new UMShareListener() {
	        @Override
	        public void onResult(SHARE_MEDIA platform) {
	            Toast.makeText(PublicWelfareViewDetailActivity.this,platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
	        }

	        @Override
	        public void onError(SHARE_MEDIA platform, Throwable t) {
	            Toast.makeText(PublicWelfareViewDetailActivity.this,platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
	        }

	        @Override
	        public void onCancel(SHARE_MEDIA platform) {
	            Toast.makeText(PublicWelfareViewDetailActivity.this,platform + " 分享取消了", Toast.LENGTH_SHORT).show();
	        }
	    };
	
	public static final String TAG = "GroupsActivity";

	/**
	 * Static reference to the live screen, set in onCreate and reset to null in onDestroy;
	 * ShareAction takes it as its Activity.
	 */
	public static PublicWelfareViewDetailActivity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.em_activity_public_welfare_view_detail);
		instance = this;
		webView = (WebView) findViewById(R.id.es_autoinsurance_webview);
		// The entity must be in the Intent, since the title, the loaded URL and every popup action
		// read it without a null check.
		publicWelfareEntity = (PublicWelfareEntity) getIntent().getSerializableExtra("publicWelfareEntity");
		isCollection = getIntent().getStringExtra("isCollection");
		back_button=(LinearLayout)findViewById(R.id.back_button);
		back_imageview=(ImageView)findViewById(R.id.back_imageview);
		title_textview=(TextView)findViewById(R.id.title_textview);
		right_button=(Button)findViewById(R.id.right_button);
		right_imagebutton=(LinearLayout)findViewById(R.id.right_imagebutton);
		rightimage_imageview=(ImageView)findViewById(R.id.rightimage_imageview);
		title_textview.setText(publicWelfareEntity.getPublicwelfarename());
		back_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {

			
					// The back button first walks the WebView history and only closes the screen
					// when there is no earlier page.
					if (webView.canGoBack()) {
						webView.goBack();//goBack()表示返回webView的上一页面
					} 
					else {
						finish();
					}
			}
		});
		rightimage_imageview.setBackgroundResource(R.drawable.rightdd);
		right_imagebutton.setVisibility(View.VISIBLE);
		right_imagebutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopupWindow(v);
			}
		});
		
		// JavaScript and DOM storage let the page run its scripts; wide viewport plus overview
		// mode fit the page to the screen width.
		WebSettings ws = webView.getSettings();
		ws.setPluginState(WebSettings.PluginState.ON);
		ws.setJavaScriptEnabled(true);
		ws.setSupportZoom(true);//可以缩放
		ws.setUseWideViewPort(true);
		ws.setLoadWithOverviewMode(true);

		xwebchromeclient = new WebChromeClient();
		webView.setWebChromeClient(xwebchromeclient);

		webView.setWebViewClient(new WebViewClient());
		ws.setDomStorageEnabled(true);

		// App cache limit is 1024*1024*8 = 8,388,608 bytes (8 MiB), kept in the app's own cache
		// directory.
		ws.setAppCacheMaxSize(1024*1024*8);
		String appCachePath = getCacheDir().getAbsolutePath();  
		ws.setAppCachePath(appCachePath);  
		ws.setAllowFileAccess(true);  
		ws.setAppCacheEnabled(true);
		//webview的二级加载
		webView.setWebViewClient(new WebViewClient() {

			// This client replaces the plain WebViewClient set just above; pd is created before
			// loadUrl runs, so it exists when this callback fires.
			@Override
			public void onPageFinished(WebView view, String url) {
				//页面加载完毕，关闭进度条
				pd.dismiss();
			}
		});

		// This dialog stays up until onPageFinished; save() later overwrites pd with its own
		// dialog.
		pd = new ProgressDialog(this);
		pd.setMessage(getString(R.string.wmloading));
		pd.show();

		// When adduserid is "1", the stored user's id is appended as a query, e.g. contenturl
		// "page" and userid "42" load "page?id=42"; this reads QqUserInfo from shared preferences
		// and assumes it is there.
		if (isNotEmpty(publicWelfareEntity.getAdduserid()) && publicWelfareEntity.getAdduserid().equals("1")) {
			QqUserInfo qquserinfo = (QqUserInfo) SharedPreferencesUtil.getObject(DemoApplication.getInstance(), SharedPreferencesUtil.name.SYSUSERINFO);
			webView.loadUrl(publicWelfareEntity.getContenturl() + "?id=" + qquserinfo.getUserid());
		} else {
			webView.loadUrl(publicWelfareEntity.getContenturl());
		}
		
	}
	
	/**
	 * Inflates a full-screen, focusable popup, wires each menu entry to dismiss it after acting,
	 * and shows it below the anchor view shifted 3 pixels down.
	 */
	private void showPopupWindow(View view) {
			View contentView = LayoutInflater.from(context).inflate(R.layout.em_chat_publicwelfare_popwindow, null);
			final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
			TextView sharefirend_textview = (TextView)contentView.findViewById(R.id.sharefirend_textview);
			TextView collection_textview = (TextView)contentView.findViewById(R.id.collection_textview);
			TextView copylink_textview = (TextView)contentView.findViewById(R.id.copylink_textview);
			TextView openinbrowser_textview = (TextView)contentView.findViewById(R.id.openinbrowser_textview);
			// Hiding both the entry and its divider keeps the menu free of a stray line.
			if (isNotEmpty(isCollection) && "1".equals(isCollection)) {
				collection_textview.setVisibility(View.GONE);
				contentView.findViewById(R.id.line_collection_view).setVisibility(View.GONE);
			}
			sharefirend_textview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					popupWindow.dismiss();
					// The share panel offers only WeChat and WeChat Moments; it sends the item's
					// image, description and title and points to the content URL.
					UMImage image = new UMImage(PublicWelfareViewDetailActivity.this, publicWelfareEntity.getPublicwelfareimg());
					SHARE_MEDIA[] displaylist = new SHARE_MEDIA[] {
			                SHARE_MEDIA.WEIXIN,
			                SHARE_MEDIA.WEIXIN_CIRCLE,
			                 };
				new ShareAction(PublicWelfareViewDetailActivity.instance).setDisplayList(displaylist)
					.withText(publicWelfareEntity.getDescribe())
					.withTitle(publicWelfareEntity.getTitle())
					.withTargetUrl(publicWelfareEntity.getContenturl())
					.withMedia(image)
					.setListenerList(umShareListener,umShareListener)
					.open();
				}
			});
			
			// Collecting starts save(), which shows its own dialog, then closes the menu.
			collection_textview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					save();
					popupWindow.dismiss();
				}
			});
			copylink_textview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Uses the older android.text.ClipboardManager, whose setText puts the plain
					// URL on the clipboard.
					android.text.ClipboardManager cmb = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE); 
					cmb.setText(publicWelfareEntity.getContenturl()); 
					showMessage("复制成功");
					popupWindow.dismiss();
				}
			});
			openinbrowser_textview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();  
			        // An ACTION_VIEW intent with the content URL lets the system pick the app that
			        // opens it.
			        intent.setAction("android.intent.action.VIEW");    Uri content_url = Uri.parse(publicWelfareEntity.getContenturl());   intent.setData(content_url);  
			        startActivity(intent);
					popupWindow.dismiss();
				}
			});
	        // The background fills the whole popup, so a tap outside the menu entries dismisses
	        // it.
	        RelativeLayout background_relativelayout =(RelativeLayout)contentView.findViewById(R.id.background_relativelayout);
	        background_relativelayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					popupWindow.dismiss();
				}
			});
	        popupWindow.setTouchable(true); 
	        // Returning false lets touches reach the popup itself, so its own outside-touch
	        // handling still works.
	        popupWindow.setTouchInterceptor(new View.OnTouchListener() { 
	            @Override 
	            public boolean onTouch(View v, MotionEvent event) { 
	                Log.i("popupdemo", "onTouch : "); 
	                // 这里如果返回true的话，touch事件将被拦截 
	                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss 
	                return false;    
	            } 
	        }); 

			popupWindow.showAsDropDown(view, 0, 3);
		}

	/**
	 * Clearing instance stops the static field from keeping the destroyed screen alive.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}
	
	/**
	 * Shows a collecting dialog, then sends the user id and the item's name, image, URL and title
	 * to the save endpoint on a new thread. The result goes to mHandler, never straight to the UI.
	 */
	protected void save() {
		pd = new ProgressDialog(this);
		pd.setMessage(getString(R.string.collectioning));
		pd.show();
		new Thread() {
			public void run() {
				super.run();
				// The network call runs inside this lock and blocks the worker thread, not the UI.
				synchronized (response) {
					QqUserInfo qqUserInfo = (QqUserInfo) SharedPreferencesUtil.getObject(DemoApplication.getInstance(), SharedPreferencesUtil.name.SYSUSERINFO);
					Map<String, String> params = new HashMap<String, String>();
					params.put("esSpcNewsCollection.userid", qqUserInfo.getUserid());
					params.put("esSpcNewsCollection.publicwelfarename", publicWelfareEntity.getPublicwelfarename());
					params.put("esSpcNewsCollection.publicwelfareimg", publicWelfareEntity.getPublicwelfareimg());
					params.put("esSpcNewsCollection.contenturl", publicWelfareEntity.getContenturl());
					params.put("esSpcNewsCollection.title", publicWelfareEntity.getTitle());

					// The path is passed to CommonRequest, which parses the reply as a
					// GroupResponse.
					CommonRequest request = new CommonRequest("App/QqAssistantController/saveNewsCollection.json", params, GroupResponse.class);
					try {
						response = (GroupResponse) DefaultHttpApiClient.getDefaulRestApiClient().execute(request);

						// Any non-null reply counts as success; its fields are not checked here.
						if (null != response) {
							mHandler.sendEmptyMessage(MSG_SUCCESS);
						} else {
							response = new GroupResponse();
							mHandler.sendEmptyMessage(MSG_ERROR);
						}
					} catch (HttpApiException e) {
						// A failed request is reported the same way as a null reply, as MSG_ERROR.
						e.printStackTrace();
						mHandler.sendEmptyMessage(MSG_ERROR);
					}
				}
			}
		}.start();
	}
	
	/**
	 * Created on the main thread, so handleMessage runs there and may touch views and dialogs for
	 * the save thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SUCCESS:
				showMessage(getString(R.string.collection_success));
				// The dialog is dismissed only while the activity is not finishing and the dialog
				// is still showing, which avoids dismissing a dialog whose window is going away.
				if (null != pd && !((Activity) context).isFinishing() && pd.isShowing()) {
					pd.dismiss();
				}
				break;

			case MSG_ERROR:
				if (null != pd && !((Activity) context).isFinishing() && pd.isShowing()) {
					pd.dismiss();
				}
				// Every failure shows the same generic network-error toast, whatever the cause.
				Toast.makeText(context, "网络异常", Toast.LENGTH_LONG).show();
				break;
			}
		}
	};
}
