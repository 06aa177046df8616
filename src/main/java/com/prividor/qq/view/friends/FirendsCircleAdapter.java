/*
 * Lists circle posts, each row showing avatar, time, nickname, decoded content, praise names, a
 * comment list and an image grid. getView inflates a row only when none is passed in for reuse.
 * createView finds a row's views once and stores them in a ViewHolder tag, and bindView refills
 * every part for the current position. Praise and comment actions go to the hosting context, cast
 * to QqCircleActivity, with the post position and, for replies, the comment position.
 */
package com.prividor.qq.view.friends;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.util.DateUtils;
import com.prividor.qq.DemoApplication;
import com.prividor.qq.R;
import com.prividor.qq.adapter.FirendImagesAdapter;
import com.prividor.qq.dto.QqEduCircleDTO;
import com.prividor.qq.entity.QqEducirclePrasie;
import com.prividor.qq.entity.QqUserInfo;
import com.prividor.qq.ui.QqCircleActivity;
import com.prividor.qq.utils.SharedPreferencesUtil;
import com.prividor.qq.utils.UILUtil;
import com.prividor.qq.view.TextViewHeightPlus;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * @说明: 朋友圈列表适配器
 */
public class FirendsCircleAdapter extends BaseAdapter {
	/**
	 * Posts behind the rows, held by reference as passed to the constructor.
	 */
	List<QqEduCircleDTO> data;
	/**
	 * Must be a QqCircleActivity for the praise and comment actions, since bindView casts it to
	 * that type.
	 */
	Context context;

	public FirendsCircleAdapter(List<QqEduCircleDTO> snsUserNewsDTO,
			Context context) {
		this.data = snsUserNewsDTO;
		this.context = context;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are simply positions.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// 创建新View
			convertView = createView(position);
		}
		// Bound every time, because a reused row still shows the previous post.
		bindView(convertView, position);
		return convertView;
	}

	/**
	 * @function:创建View
	 * @param position
	 * @return
	 */
	private View createView(final int position) {
		// Inflates one row and stores its child views in a ViewHolder on the row's tag, so
		// bindView does not search for them again.
		ViewHolder viewHolder = new ViewHolder();
		View convertView = LayoutInflater.from(context).inflate(
				R.layout.friends_circle_item, null);
		viewHolder.friendhead = (ImageView) convertView
				.findViewById(R.id.friend_head);
		viewHolder.friendname = (TextView) convertView
				.findViewById(R.id.friend_name);
		viewHolder.content = (TextView) convertView
				.findViewById(R.id.content);
		viewHolder.gridView = (NoScrollGridView) convertView
				.findViewById(R.id.gridView);
		viewHolder.time = (TextView) convertView.findViewById(R.id.time);
		viewHolder.takecommentbtn = (ImageView) convertView
				.findViewById(R.id.take_comment_btn);
		viewHolder.goodimg = (ImageView) convertView
				.findViewById(R.id.good_img);
		viewHolder.commentimg = (ImageView) convertView
				.findViewById(R.id.comment_img);
		viewHolder.rlgoodrl = (RelativeLayout) convertView
				.findViewById(R.id.rl_good_rl);
		viewHolder.rlgoodcomment = (RelativeLayout) convertView
				.findViewById(R.id.rl_good_comment);
		viewHolder.ivshareheart = (ImageView) convertView
				.findViewById(R.id.iv_share_heart);
		viewHolder.tvlovenames = (TextView) convertView
				.findViewById(R.id.tv_love_names);
		viewHolder.loverlayout = (RelativeLayout) convertView
				.findViewById(R.id.lover_layout);
		viewHolder.comment_list_view = (ListView) convertView
				.findViewById(R.id.comment_list_view);
		viewHolder.container = (LinearLayout) convertView
				.findViewById(R.id.container);
		viewHolder.takeCommentLayout = (RelativeLayout) convertView
				.findViewById(R.id.take_comment_layout);
		convertView.setTag(viewHolder);

		return convertView;
	}

	private void bindView(final View v, final int position) {
		// Every row reaching here came from createView, so its tag is a ViewHolder.
		final ViewHolder viewHolder = (ViewHolder) v.getTag();
		// 头像
		UILUtil.displayDefaultImage(data.get(position).getHeadimg(),
				viewHolder.friendhead);
		// 时间
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			long time1 = sdf.parse(data.get(position).getCtime()).getTime();
			// The relative wording comes from DateUtils.getTimestampString; a time that fails to
			// parse leaves the earlier text in place.
			viewHolder.time.setText(DateUtils.getTimestampString(new Date(time1)));
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		// 昵称
		viewHolder.friendname.setText(data.get(position).getNikename());
		// 内容
		if (null != data.get(position).getContent()) {
			try {
				viewHolder.content.setText(URLDecoder.decode(data.get(position)
						.getContent(), "utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else {
			// Cleared so a reused row does not keep an earlier post's text.
			viewHolder.content.setText("");
		}

		// 赞
		if (data.get(position).getPrasieList().size() > 0) {
			viewHolder.loverlayout.setVisibility(View.VISIBLE);
			// Names are joined with commas and the trailing one is cut off, so A and B show as
			// "A,B".
			String upName = "";
			for (QqEducirclePrasie up : data.get(position).getPrasieList()) {
				upName += up.getUsername() + ",";
			}
			viewHolder.tvlovenames.setText(upName.substring(0,
					upName.length() - 1));
		} else {
			viewHolder.loverlayout.setVisibility(View.GONE);
		}

		// 评论
		if (null != data.get(position).getCommentList()
				&& data.get(position).getCommentList().size() > 0) {
			viewHolder.comment_list_view.setAdapter(new FriendCommentAdapter(
					context, data.get(position).getCommentList()));
			setListViewHeight(viewHolder.comment_list_view);
			viewHolder.comment_list_view.setVisibility(View.VISIBLE);
			// A tapped comment starts a reply: the activity gets the post position and the tapped
			// comment's index.
			viewHolder.comment_list_view
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int i, long id) {
							((QqCircleActivity) context).newComment(position, i);
						}
					});
		} else {
			viewHolder.comment_list_view.setVisibility(View.GONE);
		}
		viewHolder.takecommentbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// 这里我们用自定义的View作为弹出页面
				View popView = LayoutInflater.from(context).inflate(
						R.layout.add_status_view, null);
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
								// The signed-in user is read from preferences on each tap and must
								// exist; if the user's id is already among the praises, a toast is
								// shown instead of praising again.
								QqUserInfo sysUserInfo = (QqUserInfo) SharedPreferencesUtil
										.getObject(DemoApplication.getInstance(), "sysUserInfo");
								String stuid = sysUserInfo.getUserid();
								boolean isuped = false;
								for (QqEducirclePrasie up : data.get(position)
										.getPrasieList()) {
									if (stuid.equals(up.getUserid())) {
										Toast.makeText(context, "您已经赞过了！",
												Toast.LENGTH_LONG).show();
										isuped = true;
										break;
									}
								}
								if (!isuped) {
									((QqCircleActivity) context)
											.addLove(position);
								}
								popupWindow.dismiss();
							}
						});
				// Passing -1 asks the activity for a new top-level comment on this post.
				popView.findViewById(R.id.take_comment).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								((QqCircleActivity) context).newComment(
										position, -1);
								popupWindow.dismiss();
							}
						});
				int[] location = new int[2];
				viewHolder.takeCommentLayout.getLocationOnScreen(location);
				popupWindow.showAtLocation(viewHolder.takeCommentLayout,
						Gravity.NO_GRAVITY, location[0], location[1]);
				// Focus and outside touch are set after showing, so update() applies them to the
				// open popup.
				popupWindow.setFocusable(true);
				popupWindow.setOutsideTouchable(true);
				popupWindow.update();
			}
		});

		// 图片
		if (null != data.get(position).getAttachList()
				&& data.get(position).getAttachList().size() > 0) {
			viewHolder.gridView.setAdapter(new FirendImagesAdapter(
					context, data.get(position).getAttachList()));
			viewHolder.gridView.setVisibility(View.VISIBLE);
		} else {
			viewHolder.gridView.setVisibility(View.GONE);
		}

	}

	/**
	 * Measures only the first child of each row, which must be a LinearLayout whose first child is
	 * a TextViewHeightPlus, or the casts fail. The total adds the dividers and 35 px more; two
	 * rows of 30 px with a 1 px divider give 30 + 30 + 1 + 35 = 96.
	 */
	public void setListViewHeight(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();

		if (listAdapter != null) {
			int totalHeight = 0;
			int len = listAdapter.getCount();
			for (int i = 0; i < len; i++) {
				// listAdapter.getCount()返回数据项的数目
				LinearLayout listItem = (LinearLayout) listAdapter.getView(i,
						null, listView);
				TextViewHeightPlus textView = (TextViewHeightPlus) listItem
						.getChildAt(0);
				// 计算子项View 的宽高
				textView.measure(0, 0);
				// 计算所有子项的高度总和
				totalHeight += textView.getMeasuredHeight();
			}

			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.height = totalHeight
					+ (listView.getDividerHeight() * (listAdapter.getCount() - 1))
					+ 35;
			listView.setLayoutParams(params);
		}

	}

	/**
	 * Holds one row's child views; createView fills the fields once and bindView reuses them.
	 */
	public class ViewHolder {
		public ImageView friendhead;
		public TextView friendname;
		public TextView content;
		public NoScrollGridView gridView;
		public TextView time;
		public ImageView takecommentbtn;
		public RelativeLayout takeCommentLayout;

		public ImageView goodimg;

		public ImageView commentimg;

		// 朋友圈点赞区域
		public RelativeLayout rlgoodrl;
		public ImageView ivshareheart;
		public TextView tvlovenames;
		// 评论点赞
		public RelativeLayout rlgoodcomment;

		public RelativeLayout loverlayout;
		public ListView comment_list_view;
		public LinearLayout container;
	}

}
