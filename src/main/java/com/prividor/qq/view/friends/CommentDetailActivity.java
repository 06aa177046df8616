/*
 * Shows one circle post in full, with its praise names, comments and images, and lets the
 * signed-in user praise it, comment on it or reply to a comment. onCreate loads the cached
 * MomentItem chosen by the "index" extra, parses its JSON into data and calls bingData to fill the
 * views found by initView. Praising and commenting send a request on a worker thread, store the
 * reply in the response field and post a code to mHandler. On the main thread, mHandler caches the
 * returned posts through saveData, makes the first of them the post shown and rebinds.
 */
package com.prividor.qq.view.friends;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.prividor.qq.DemoApplication;
import com.prividor.qq.R;
import com.prividor.qq.adapter.FirendImagesAdapter;
import com.prividor.qq.dto.QqEduCircleDTO;
import com.prividor.qq.entity.MomentItem;
import com.prividor.qq.entity.QqEducirclePrasie;
import com.prividor.qq.entity.QqUserInfo;
import com.prividor.qq.http.api.DefaultHttpApiClient;
import com.prividor.qq.http.api.HttpApiException;
import com.prividor.qq.http.request.CommonRequest;
import com.prividor.qq.http.response.EsMyResponse;
import com.prividor.qq.ui.BaseActivity;
import com.prividor.qq.utils.Constants;
import com.prividor.qq.utils.SharedPreferencesUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 评论详细页面
 */
public class CommentDetailActivity extends BaseActivity {
	// 错误
	private static final int MSG_ERROR = 0;
	/**
	 * Besides these named codes, mHandler also acts on 2 after a comment is sent and on 3 after a
	 * praise is sent.
	 */
	private static final int MSG_RESULT = 1;

	ImageView backbtn;

	TextView basecentertxt;

	ImageView friendhead;
	TextView friendname;
	TextView content;
	NoScrollGridView gridView;
	TextView time;
	ImageView takecommentbtn;
	RelativeLayout takecommentlayout;

	ImageView goodimg;

	ImageView commentimg;

	// 朋友圈点赞区域
	RelativeLayout rlgoodrl;
	ImageView ivshareheart;
	TextView tvlovenames;
	// 评论点赞
	RelativeLayout rlgoodcomment;

	RelativeLayout loverlayout;
	ListView commentlistview;

	/**
	 * Position of the post in the application's moment cache; -1 when the intent carries no
	 * "index" extra.
	 */
	Integer index;
	/**
	 * Post currently shown; after a praise or comment it is replaced by the first post the server
	 * returns, then rebound.
	 */
	private QqEduCircleDTO data;
	private RelativeLayout addCommentLayout;
	private TextView commentCommit;
	private EditText commentTextview;
	private QqUserInfo sysUserInfo;
	/**
	 * Signed-in user's id, read once in onCreate and compared against praise user ids to block a
	 * second praise.
	 */
	private String stuid;
	/**
	 * Last server reply, written by the worker threads and read by mHandler; it is also the object
	 * their synchronized blocks lock on, so it starts as an empty response rather than null.
	 */
	private EsMyResponse response;
	private MomentItem momentItem;
	private boolean mIsLoading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_detail);
		index = getIntent().getIntExtra("index", -1);
		// getMomentByIndex may return null, in which case onCreate leaves the post views unbound.
		momentItem = DemoApplication.getInstance().getMomentByIndex(index);
		response = new EsMyResponse();
		// Assumes a user object was saved under "sysUserInfo", since getUserid is called on it at
		// once.
		sysUserInfo = (QqUserInfo) SharedPreferencesUtil.getObject(
				CommentDetailActivity.this, "sysUserInfo");
		stuid = sysUserInfo.getUserid();
		initView();
		if (null != momentItem) {
			Gson gson = new Gson();
			// The cached item holds the post as JSON, the same form saveData writes.
			data = gson.fromJson(momentItem.getJson(), QqEduCircleDTO.class);
			bingData();
		}
	}

	private void initView() {
		backbtn = (ImageView) findViewById(R.id.back_btn);
		basecentertxt = (TextView) findViewById(R.id.base_center_txt);
		friendhead = (ImageView) findViewById(R.id.friend_head);
		friendname = (TextView) findViewById(R.id.friend_name);
		content = (TextView) findViewById(R.id.content);

		gridView = (NoScrollGridView) findViewById(R.id.gridView);
		time = (TextView) findViewById(R.id.time);
		takecommentbtn = (ImageView) findViewById(R.id.take_comment_btn);
		takecommentlayout = (RelativeLayout) findViewById(R.id.take_comment_layout);

		goodimg = (ImageView) findViewById(R.id.good_img);
		commentimg = (ImageView) findViewById(R.id.comment_img);

		rlgoodrl = (RelativeLayout) findViewById(R.id.rl_good_rl);
		rlgoodcomment = (RelativeLayout) findViewById(R.id.rl_good_comment);

		ivshareheart = (ImageView) findViewById(R.id.iv_share_heart);
		tvlovenames = (TextView) findViewById(R.id.tv_love_names);
		loverlayout = (RelativeLayout) findViewById(R.id.lover_layout);

		commentlistview = (ListView) findViewById(R.id.comment_list_view);

		addCommentLayout = (RelativeLayout) findViewById(R.id.add_comment_layout);
		commentTextview = (EditText) findViewById(R.id.comment_textview);
		commentCommit = (TextView) findViewById(R.id.comment_commit);

		backbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});

	}

	/**
	 * Fills every view from data and sets the click listeners again; it runs after each server
	 * reply too, so each branch sets visibility both ways to clear what an earlier bind showed.
	 */
	private void bingData() {
		// 头像
		ImageLoader
				.getInstance()
				.displayImage(
						data.getHeadimg(),
						friendhead,
						new DisplayImageOptions.Builder()
								.cacheInMemory(false)
								.cacheOnDisk(true)
								.bitmapConfig(Bitmap.Config.RGB_565)
								.resetViewBeforeLoading(true).build());
		// 时间
		long time1 = 0;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// If parsing fails, time1 stays 0 and the offset below is counted from the epoch,
			// which lands in the month-day branch.
			time1 = sdf.parse(data.getCtime()).getTime();
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		// Age in seconds picks the label: 45 gives 刚刚, 300 gives 5分钟前, 5400 gives 1小时前 by integer
		// division, 100000 gives 昨天, 200000 gives 前天, and 259200 or more shows month and day. A
		// time in the future gives a negative offset and so 刚刚.
		long timeOffset = (new Date().getTime() - time1) / 1000;
		if (timeOffset < 60) {
			time.setText("刚刚");
		} else if (timeOffset < 60 * 60 && timeOffset >= 60) {
			time.setText(timeOffset / 60 + "分钟前");
		} else if (timeOffset < 60 * 60 * 24 && timeOffset >= 3600) {
			time.setText(timeOffset / 3600 + "小时前");
		} else if (timeOffset < 60 * 60 * 24 * 2 && timeOffset >= 60 * 60 * 24) {
			time.setText("昨天");
		} else if (timeOffset < 60 * 60 * 72 && timeOffset >= 60 * 60 * 48) {
			time.setText("前天");
		} else if (timeOffset >= 60 * 60 * 72) {
			SimpleDateFormat df = new SimpleDateFormat("MM-dd");
			time.setText(df.format(new Date(time1)));
		}
		// 昵称
		friendname.setText(data.getNikename());
		// 内容
		if (null != data.getContent()) {
			try {
				// Content is stored URL-encoded; sendComment encodes it with the same UTF-8
				// charset.
				content.setText(URLDecoder.decode(data.getContent(), "utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		// 赞
		if (data.getPrasieList().size() > 0) {
			loverlayout.setVisibility(View.VISIBLE);
			// Each name is followed by a comma and the substring drops the last one, so A and B
			// build "A,B," and show "A,B".
			String upName = "";
			for (QqEducirclePrasie up : data.getPrasieList()) {
				upName += up.getUsername() + ",";
			}
			tvlovenames.setText(upName.substring(0, upName.length() - 1));
		} else {
			loverlayout.setVisibility(View.GONE);
		}

		// 评论
		if (null != data.getCommentList() && data.getCommentList().size() > 0) {
			commentlistview.setAdapter(new FriendCommentAdapter(
					CommentDetailActivity.this, data.getCommentList()));
			// Sized only after the adapter is set, because setListViewHeight measures the
			// adapter's rows.
			setListViewHeight(commentlistview);
			commentlistview.setVisibility(View.VISIBLE);
			commentlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Tapping a comment starts a reply to it, passing its position in the comment
					// list.
					newComment(position);
				}
			});
		} else {
			commentlistview.setVisibility(View.GONE);
		}
		takecommentbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// 这里我们用自定义的View作为弹出页面
				View popView = LayoutInflater.from(CommentDetailActivity.this)
						.inflate(R.layout.add_status_view, null);
				// 设置PopupWindow的宽高等属性
				final PopupWindow popupWindow = new PopupWindow(popView,
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				// 我们需要设置一下这个属性,当我们点击窗口外面的时候窗口消失
				popupWindow.setBackgroundDrawable(new ColorDrawable(0));
				// 监听
				popView.findViewById(R.id.lover_btn).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								boolean isuped = false;
								// A user may praise once: the scan stops at the first praise whose
								// user id equals stuid.
								for (QqEducirclePrasie up : data.getPrasieList()) {
									if (stuid.equals(up.getUserid())) {
										Toast.makeText(
												CommentDetailActivity.this,
												"您已经赞过了！", Toast.LENGTH_LONG)
												.show();
										isuped = true;
										break;
									}
								}
								if (!isuped) {
									addLove();
								}
								popupWindow.dismiss();
							}
						});
				popView.findViewById(R.id.take_comment).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								// -1 marks a new top-level comment rather than a reply.
								newComment(-1);
								popupWindow.dismiss();
							}
						});
				// The popup opens at the top-left screen corner of the comment button area.
				int[] location = new int[2];
				takecommentlayout.getLocationOnScreen(location);
				popupWindow.showAtLocation(takecommentlayout, Gravity.NO_GRAVITY,
						location[0], location[1]);
				// Focus and outside touch are set after the popup is shown, so update() is needed
				// to apply them to the open window.
				popupWindow.setFocusable(true);
				popupWindow.setOutsideTouchable(true);
				popupWindow.update();
			}
		});
		// 图片
		if (null != data.getAttachList() && data.getAttachList().size() > 0) {
			gridView.setAdapter(new FirendImagesAdapter(
					CommentDetailActivity.this, data.getAttachList()));
			gridView.setVisibility(View.VISIBLE);
		} else {
			gridView.setVisibility(View.GONE);
		}
	}

	/**
	 * Sets the list's height to the sum of its rows' natural heights plus the dividers between
	 * them, so all comments are laid out at once; three rows of 40 px with a 2 px divider give 124
	 * px. measure(0, 0) passes unspecified specs, so each row reports its own size. bingData calls
	 * it only for lists with at least one row.
	 */
	public void setListViewHeight(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();

		if (listAdapter != null) {
			int totalHeight = 0;
			int len = listAdapter.getCount();
			for (int i = 0; i < len; i++) {
				// listAdapter.getCount()返回数据项的数目
				View listItem = listAdapter.getView(i, null, listView);
				// 计算子项View 的宽高
				listItem.measure(0, 0);
				// 计算所有子项的高度总和
				totalHeight += listItem.getMeasuredHeight();
			}

			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.height = totalHeight
					+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
			listView.setLayoutParams(params);
		}

	}

	// 添加朋友圈赞
	public void addLove() {
		// Runs the network call off the main thread and hands the result to mHandler with code 3,
		// which refreshes the post on the main thread.
		new Thread() {
			@Override
			public void run() {
				super.run();
				synchronized (response) {
					mIsLoading = true;
					Map<String, String> params = new HashMap<String, String>();
					QqUserInfo sysUserInfo = (QqUserInfo) SharedPreferencesUtil
							.getObject(CommentDetailActivity.this,
									"sysUserInfo");
					params.put("qqEducirclePrasie.educircleid", data.getEducircleid());
					params.put("qqEducirclePrasie.userid", sysUserInfo.getUserid());
					params.put("qqEducirclePrasie.username", data.getNikename());
					CommonRequest request = new CommonRequest(Constants.Api.Http.SNS_ADD_LOVE_COMMENT, params,
							EsMyResponse.class);
					try {
						response = (EsMyResponse) DefaultHttpApiClient.getDefaulRestApiClient().execute(request);
						mHandler.sendEmptyMessage(3);
					} catch (HttpApiException e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(MSG_ERROR);
					}
				}
			}
		}.start();
	}

	/**
	 * Opens the input bar and focuses it. childPosition is -1 for a new comment, or the index of
	 * the comment being replied to, in which case the hint names that comment's writer. The commit
	 * listener is replaced on every call, so the latest call decides what is sent.
	 */
	public void newComment(final int childPosition) {
		addCommentLayout.setVisibility(View.VISIBLE);
		commentTextview.setFocusable(true);
		commentTextview.requestFocus();
		if (childPosition != -1) {
			commentTextview.setHint("回复"
					+ data.getCommentList().get(childPosition).getUsername()
					+ ":");
		}
		commentCommit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addCommentLayout.setVisibility(View.GONE);
				sendComment(childPosition);
			}
		});
		InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Toggles the soft keyboard, which brings it up while it is hidden.
		inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

	}

	// 发送评论
	void sendComment(final int childPosition) {
		// 隐藏软键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Any view in the window can supply the token; the comment list's is used.
		imm.hideSoftInputFromWindow(commentlistview.getWindowToken(), 0);
		new Thread() {
			@Override
			public void run() {
				super.run();
				synchronized (response) {
					mIsLoading = true;
					Map<String, String> params = new HashMap<String, String>();
					params.put("qqEducircleComment.educircleid", data.getEducircleid());
					params.put("qqEducircleComment.userid", stuid);
					params.put("qqEducircleComment.source", "android");
					params.put("qqEducircleComment.username", data.getNikename());
					params.put("qqEducircleComment.uheadimg", data.getHeadimg());
					// A reply names that comment's writer, as the circle list sends it.
					if (childPosition != -1) {
						params.put("qqEducircleComment.replyname", data.getCommentList()
								.get(childPosition).getUsername());
						params.put("qqEducircleComment.replyid", data.getCommentList()
								.get(childPosition).getUserid()); // 回复谁的信息iD
						params.put("qqEducircleComment.rheadimg", data.getCommentList()
								.get(childPosition).getUheadimg());
					}
					try {
						params.put(
								"qqEducircleComment.content",
								URLEncoder.encode(commentTextview.getText()
										.toString(), "utf-8")); // 回复内容
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					CommonRequest request = new CommonRequest(Constants.Api.Http.SNS_ADD_COMMENT, params,
							EsMyResponse.class);
					try {
						response = (EsMyResponse) DefaultHttpApiClient.getDefaulRestApiClient().execute(request);
						// Code 2 lets mHandler report success and rebind on the main thread.
						mHandler.sendEmptyMessage(2);
					} catch (HttpApiException e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(MSG_ERROR);
					}
				}
			}
		}.start();
	}

	/**
	 * Caches each returned post as a JSON MomentItem with its educircleid as id and its ctime as
	 * business id; onCreate reads items back from this same cache.
	 */
	private void saveData(List<QqEduCircleDTO> snsUserNews) {
		for (QqEduCircleDTO adto : snsUserNews) {
			Gson gson = new Gson();
			String ss = gson.toJson(adto);
			MomentItem item = new MomentItem();
			item.setJson(ss);
			item.setId(adto.getEducircleid());
			item.setBusinessId(adto.getCtime());
			DemoApplication.getInstance().saveMoment(item);
		}
	}

	/**
	 * Runs on the main thread, so it may update views that the worker threads must not touch.
	 * MSG_ERROR shows a toast and then runs the MSG_RESULT branch with whatever response holds at
	 * that moment.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_ERROR:
				Toast.makeText(CommentDetailActivity.this, "网络错误,请稍后再试",
						Toast.LENGTH_LONG).show();
				// 继续执行MSG_RESULT的处理
			case MSG_RESULT:
				if (response != null && response.getSnsUserNewsList() != null
						&& response.getSnsUserNewsList().size() > 0) {
					List<QqEduCircleDTO> snsUserNews = new ArrayList<QqEduCircleDTO>();
					snsUserNews.addAll(response.getSnsUserNewsList());
					saveData(snsUserNews);
				}
				break;
			case 2:// 评论UI刷新
				// A comment counts as sent only when the reply carries at least one post; the
				// input is then cleared and the first returned post becomes the one shown.
				if (response != null && response.getSnsUserNewsList() != null
						&& response.getSnsUserNewsList().size() > 0) {
					Toast.makeText(CommentDetailActivity.this, "评论成功",
							Toast.LENGTH_LONG).show();
					commentTextview.setText("");
					List<QqEduCircleDTO> snsUserNews = new ArrayList<QqEduCircleDTO>();
					snsUserNews.addAll(response.getSnsUserNewsList());
					saveData(snsUserNews);
					data = snsUserNews.get(0);
					bingData();
				}
				break;
			case 3:// 重新获取点赞数据
				// Same refresh as code 2, without the checks or the toast.
				List<QqEduCircleDTO> snsUserNews = new ArrayList<QqEduCircleDTO>();
				snsUserNews.addAll(response.getSnsUserNewsList());
				saveData(snsUserNews);
				data = snsUserNews.get(0);
				bingData();
				break;
			default:
				break;
			}
		};
	};

}
