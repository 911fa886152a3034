/*
 * Swipe-list adapter for comments left on the user's posts. fillValues shows the commenter's
 * avatar, name, subtitle and comment, plus a preview of the commented post. getDataFromType looks
 * the post up by id in the static CacheData list for its kind. On a miss it sends a POST for the
 * post; a successful reply is added to that list and notifyDataSetChanged is called, so the next
 * fillValues finds the post in the cache. Until then the preview has no attachment, title or
 * content, and the row is shown as deleted.
 */
package com.telsano.gdchuanzhang.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsano.gdchuanzhang.Constants;
import com.telsano.gdchuanzhang.MyApplication;
import com.telsano.gdchuanzhang.R;
import com.telsano.gdchuanzhang.activity.PersonalActivity;
import com.telsano.gdchuanzhang.entity.Att;
import com.telsano.gdchuanzhang.entity.CacheData;
import com.telsano.gdchuanzhang.entity.CommentMe;
import com.telsano.gdchuanzhang.entity.ResponseDynJobwanted;
import com.telsano.gdchuanzhang.entity.ResponseDynLife;
import com.telsano.gdchuanzhang.entity.ResponseDynProject;
import com.telsano.gdchuanzhang.entity.ResponseDynRecruitment;
import com.telsano.gdchuanzhang.entity.ResponseDynReward;
import com.telsano.gdchuanzhang.tools.ResponseCodeUtil;
import com.telsano.gdchuanzhang.view.zlistview.BaseSwipeAdapter;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论我的Adapter
 */
public class CommentMeAdapter extends BaseSwipeAdapter {
	private List<CommentMe> data;
	private Activity context;
	private HttpUtils httpUtils;
	private BitmapUtils bitmapUtils;

	/**
	 * context must be an Activity because generateView uses its layout inflater and rows start
	 * activities from it.
	 */
	public CommentMeAdapter(Activity context, List<CommentMe> data) {
		this.context = context;
		this.data = data;
		httpUtils = new HttpUtils();
		bitmapUtils = new BitmapUtils(context, Constants.IMG_PATH, .4f);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getSwipeLayoutResourceId(int position) {
		return R.id.item_dynamicCommentMe;
	}

	@Override
	public View generateView(int position, ViewGroup parent) {
		// Inflating with the parent but attachToRoot false applies the root's layout params
		// without adding the view to the list.
		View view = context.getLayoutInflater().inflate(
				R.layout.item_dynamic_comment_me, parent, false);
		return view;
	}

	@Override
	public void fillValues(int position, View convertView) {
		final CommentMe commentMe = data.get(position);
		// The post's kind string is turned into an index 0 to 5, which chooses the cache list and
		// URL in getDataFromType.
		int dynamicType = getType(commentMe.dynamicMain.getType());
		String[] dataStr = getDataFromType(dynamicType,
				commentMe.dynamicMain.getDynamicId());
		// Slots of the returned array are: attachment URI, title, description, and the attachment
		// style as a string.
		final String attUrl = dataStr[0];
		String title = dataStr[1];
		String content = dataStr[2];
		// style is only set together with an attachment
		int attType = dataStr[3] == null ? 0 : Integer.parseInt(dataStr[3]);
		ImageView img_head = (ImageView) convertView.findViewById(R.id.img_head);
		// The suffix is appended to the avatar URL to ask for a 70x70 thumbnail.
		ImageLoader.getInstance().displayImage(commentMe.comment.getUrl()+"/thumbnail/!70x70r",img_head, MyApplication.getHeadOptions());
		img_head.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the commenter's profile, passing their user id under the "id" extra.
				context.startActivity(new Intent(context,PersonalActivity.class).putExtra("id", commentMe.comment.getUserId()));
			}
		});
		TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
		tv_name.setText(commentMe.comment.getName());
		TextView tv_business = (TextView) convertView
				.findViewById(R.id.tv_business);
		tv_business.setText(commentMe.comment.getSubTitle());
		TextView tv_comment = (TextView) convertView
				.findViewById(R.id.tv_content);
		tv_comment.setText(commentMe.comment.getComment());

		ImageView img = (ImageView) convertView.findViewById(R.id.img);
		TextView tv_title = (TextView) convertView.findViewById(R.id.tv_title);
		TextView tv_content = (TextView) convertView
				.findViewById(R.id.tv_description);
		// When there is no attachment, title or content, the item is treated as deleted.
		if (TextUtils.isEmpty(attUrl) && TextUtils.isEmpty(title)
				&& TextUtils.isEmpty(content)) {
			// This branch also runs the first time an uncached post is bound, until its fetch
			// succeeds and the list is refreshed.
			tv_content.setVisibility(View.GONE);
			tv_title.setVisibility(View.GONE);
			TextView tv_delete = (TextView) convertView
					.findViewById(R.id.tv_delete);
			tv_delete.setVisibility(View.VISIBLE);
		} else {
			tv_content.setVisibility(View.VISIBLE);
			tv_title.setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.tv_delete).setVisibility(View.GONE);
		}
		// img is hidden when attUrl is empty.
		if (!TextUtils.isEmpty(attUrl)) {
			// Style 1 loads the attachment URL as is. Any other style appends a frame query asking
			// for a 600x300 jpg taken at offset 1.
			if(attType==1){
				bitmapUtils.display(img, attUrl);
			}else{
				bitmapUtils.display(img, attUrl+"?vframe/jpg/offset/1/w/600/h/300");
			}
			img.setVisibility(View.VISIBLE);
		} else {
			img.setVisibility(View.GONE);
		}
		// Life and job posts never fill the title slot, so their title view is always hidden here
		// even when the row is not treated as deleted.
		if (TextUtils.isEmpty(title)) {
			tv_title.setVisibility(View.GONE);
		}
		tv_title.setText(title);
		tv_content.setText(content);
	}

	/**
	 * Compares the kind against localized string resources and returns 0 to 5. Any unmatched
	 * string gives 0, the same as life, and a null style throws NullPointerException. It never
	 * returns 6, although getDataFromType has a case for it.
	 */
	public int getType(String style) {
		int type = 0;
		if (style.equals(context.getResources().getString(
				R.string.dynamic_life))) {
			type = 0;
		} else if (style.equals(context.getResources().getString(
				R.string.dynamic_job))) {
			type = 1;
		} else if (style.equals(context.getResources().getString(
				R.string.dynamic_jobwanted))) {
			type = 2;
		} else if (style.equals(context.getResources().getString(
				R.string.dynamic_recruitment))) {
			type = 3;
		} else if (style.equals(context.getResources().getString(
				R.string.dynamic_reward))) {
			type = 4;
		} else if (style.equals(context.getResources().getString(
				R.string.dynamic_project))) {
			type = 5;
		}
		return type;
	}

	/**
	 * 根据type获取需要的数据
	 * 
	 * @return dataStr数组，第一个为uri,第二个为title，第三个为description,第四个为style(图片还是视频)
	 */
	private String[] getDataFromType(final int type, final int dynamicId) {
		// Returns at once. The array holds data only on a cache hit; on a miss, the callback's
		// writes to dataStr go to an array the caller has already read. The lasting effect is the
		// cache insert and the refresh.
		boolean isExist = false;
		final String[] dataStr = new String[4];
		RequestParams params = new RequestParams();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("id", dynamicId);
			// The request body is {"id": dynamicId}, the same for every kind; only the URL
			// differs.
			params.setBodyEntity(new StringEntity(jsonObject.toString()));
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// This default is replaced in every branch that sends a request.
		String url = Constants.url_dynamic_get_life;
		switch (type) {
		// Life (0) and job (1) posts share the dynamicLife cache and the ResponseDynLife parser;
		// type only chooses the fetch URL.
		case 0:
		case 1:
			List<ResponseDynLife.DynamicLife> lifes = CacheData.dynamicLife;
			for (ResponseDynLife.DynamicLife dynamicLife : lifes) {
				// Linear scan; the first post with a matching id wins.
				if (dynamicLife.getDynamicId() != dynamicId)
					continue;
				isExist = true;
				List<Att> att = dynamicLife.getAtt();
				if (att != null && att.size() != 0) {
					dataStr[0] = att.get(0).getUri();
					dataStr[3] = att.get(0).getStyle()+"";
				}
				dataStr[2] = dynamicLife.getDescription();
				break;
			}
			if (!isExist) {
				if(type==1){
					url = Constants.url_dynamic_get_job;
				}else{
					url = Constants.url_dynamic_get_life;
				}
				// Nothing records a pending request, so each fillValues for this row before a
				// reply arrives sends another POST. Each successful reply is added to the cache.
				httpUtils.send(HttpRequest.HttpMethod.POST, url,
						params, new RequestCallBack<Object>() {
							// A failed fetch leaves the cache unchanged, so the row stays shown as
							// deleted and the next bind tries again.
							@Override
							public void onFailure(HttpException paramHttpException, String paramString) {
							}

							@Override
							public void onSuccess(ResponseInfo<Object> paramResponseInfo) {
								ResponseDynLife responseDynLife = new Gson().fromJson(paramResponseInfo.result.toString(), ResponseDynLife.class);
								// Only when DealWithCode accepts the code is the post cached and
								// the list refreshed.
								if (ResponseCodeUtil.DealWithCode(context,responseDynLife.getCode())) {
									ResponseDynLife.DynamicLife dynamicLife = responseDynLife.getData();
									CacheData.dynamicLife.add(dynamicLife);
									List<Att> att = dynamicLife.getAtt();
									if (att != null && att.size() != 0) {
										dataStr[0] = att.get(0).getUri();
										dataStr[3] = att.get(0).getStyle()+"";
									}
									dataStr[2] = dynamicLife.getDescription();
									// Re-runs fillValues for visible rows, which now find the post
									// in the cache on the next lookup.
									notifyDataSetChanged();
								}
							}
						});
			}
			break;
		// Job-wanted posts fill all three text slots, including the title.
		case 2:
			List<ResponseDynJobwanted.DynamicJobwanted> jobwanteds = CacheData.dynamicJobwanted;
			for (ResponseDynJobwanted.DynamicJobwanted dynamicJobwanted : jobwanteds) {
				if (dynamicJobwanted.getDynamicId() != dynamicId)
					continue;
				isExist = true;
				List<Att> att = dynamicJobwanted.getAtt();
				if (att != null && att.size() != 0) {
					dataStr[0] = att.get(0).getUri();
					dataStr[3] = att.get(0).getStyle()+"";
				}
				dataStr[1] = dynamicJobwanted.getTitle();
				dataStr[2] = dynamicJobwanted.getDescription();
				break;
			}
			if (!isExist) {
				url = Constants.url_dynamic_get_jobwanted;
				httpUtils.send(HttpRequest.HttpMethod.POST, url,
						params, new RequestCallBack<Object>() {
							@Override
							public void onFailure(HttpException paramHttpException,
									String paramString) {
							}

							@Override
							public void onSuccess(ResponseInfo<Object> paramResponseInfo) {
								ResponseDynJobwanted responseDynJobwanted = new Gson()
										.fromJson(paramResponseInfo.result.toString(),
												ResponseDynJobwanted.class);
								if (ResponseCodeUtil.DealWithCode(context,
										responseDynJobwanted.getCode())) {
									ResponseDynJobwanted.DynamicJobwanted dynamicJobwanted = responseDynJobwanted.getData();
									CacheData.dynamicJobwanted.add(dynamicJobwanted);
									List<Att> att = dynamicJobwanted.getAtt();
									if (att != null && att.size() != 0) {
										dataStr[0] = att.get(0).getUri();
										dataStr[3] = att.get(0).getStyle()+"";
									}
									dataStr[1] = dynamicJobwanted.getTitle();
									dataStr[2] = dynamicJobwanted.getDescription();
									notifyDataSetChanged();
								}
							}
						});
			}
			break;
		// Recruitment posts are looked up for index 3 and for 6, which getType never produces.
		case 3:
		case 6:
			List<ResponseDynRecruitment.DynamicRecruitment> recruits = CacheData.dynamicRecruitment;
			for (ResponseDynRecruitment.DynamicRecruitment dynamicRecruitment : recruits) {
				if (dynamicRecruitment.getDynamicId() != dynamicId)
					continue;
				isExist = true;
				List<Att> att = dynamicRecruitment.getAtt();
				if (att != null && att.size() != 0) {
					dataStr[0] = att.get(0).getUri();
					dataStr[3] = att.get(0).getStyle()+"";
				}
				dataStr[1] = dynamicRecruitment.getTitle();
				dataStr[2] = dynamicRecruitment.getDescription();
				break;
			}
			if (!isExist) {
				url = Constants.url_dynamic_get_recruitment;
				httpUtils.send(HttpRequest.HttpMethod.POST, url,
						params, new RequestCallBack<Object>() {
							@Override
							public void onFailure(HttpException paramHttpException,
									String paramString) {
							}

							@Override
							public void onSuccess(ResponseInfo<Object> paramResponseInfo) {
								ResponseDynRecruitment responseDynRecruitment = new Gson()
										.fromJson(paramResponseInfo.result.toString(),
												ResponseDynRecruitment.class);
								if (ResponseCodeUtil.DealWithCode(context, responseDynRecruitment.getCode())) {
									ResponseDynRecruitment.DynamicRecruitment dynamicRecruitment = responseDynRecruitment.getData();
									CacheData.dynamicRecruitment.add(dynamicRecruitment);
									List<Att> att = dynamicRecruitment.getAtt();
									if (att != null && att.size() != 0) {
										dataStr[0] = att.get(0).getUri();
										dataStr[3] = att.get(0).getStyle()+"";
									}
									dataStr[1] = dynamicRecruitment.getTitle();
									dataStr[2] = dynamicRecruitment.getDescription();
									notifyDataSetChanged();
								}
							}
						});
			}
			break;
		// Reward posts follow the same cache-then-fetch steps with their own list and URL.
		case 4:
			List<ResponseDynReward.DynamicReward> rewards = CacheData.dynamicReward;
			for (ResponseDynReward.DynamicReward dynamicReward : rewards) {
				if (dynamicReward.getDynamicId() != dynamicId)
					continue;
				isExist = true;
				List<Att> att = dynamicReward.getAtt();
				if (att != null && att.size() != 0) {
					dataStr[0] = att.get(0).getUri();
					dataStr[3] = att.get(0).getStyle()+"";
				}
				dataStr[1] = dynamicReward.getTitle();
				dataStr[2] = dynamicReward.getDescription();
				break;
			}
			if (!isExist) {
				url = Constants.url_dynamic_get_reward;
				httpUtils.send(HttpRequest.HttpMethod.POST, url,
						params, new RequestCallBack<Object>() {
							@Override
							public void onFailure(HttpException paramHttpException, String paramString) {
							}

							@Override
							public void onSuccess(ResponseInfo<Object> paramResponseInfo) {
								ResponseDynReward responseDynReward = new Gson().fromJson(paramResponseInfo.result.toString(), ResponseDynReward.class);
								if (ResponseCodeUtil.DealWithCode(context,responseDynReward.getCode())) {
									ResponseDynReward.DynamicReward dynamicReward = responseDynReward.getData();
									CacheData.dynamicReward.add(dynamicReward);
									List<Att> att = dynamicReward.getAtt();
									if (att != null && att.size() != 0) {
										dataStr[0] = att.get(0).getUri();
										dataStr[3] = att.get(0).getStyle()+"";
									}
									dataStr[1] = dynamicReward.getTitle();
									dataStr[2] = dynamicReward.getDescription();
									notifyDataSetChanged();
								}
							}
						});
			}
			break;
		// Project posts follow the same cache-then-fetch steps with their own list and URL.
		case 5:
			List<ResponseDynProject.DynamicProject> projects = CacheData.dynamicProject;
			for (ResponseDynProject.DynamicProject dynamicProject : projects) {
				if (dynamicProject.getDynamicId() != dynamicId)
					continue;
				isExist = true;
				List<Att> att = dynamicProject.getAtt();
				if (att != null && att.size() != 0) {
					dataStr[0] = att.get(0).getUri();
					dataStr[3] = att.get(0).getStyle()+"";
				}
				dataStr[1] = dynamicProject.getTitle();
				dataStr[2] = dynamicProject.getDescription();
				break;
			}
			if (!isExist) {
				url = Constants.url_dynamic_get_project;
				httpUtils.send(HttpRequest.HttpMethod.POST, url,
						params, new RequestCallBack<Object>() {
							@Override
							public void onFailure(HttpException paramHttpException,
									String paramString) {
							}

							@Override
							public void onSuccess(ResponseInfo<Object> paramResponseInfo) {
								ResponseDynProject responseDynProject = new Gson()
										.fromJson(paramResponseInfo.result.toString(),
												ResponseDynProject.class);
								if (ResponseCodeUtil.DealWithCode(context,
										responseDynProject.getCode())) {
									ResponseDynProject.DynamicProject dynamicProject = responseDynProject.getData();
									CacheData.dynamicProject.add(dynamicProject);
									List<Att> att = dynamicProject.getAtt();
									if (att != null && att.size() != 0) {
										dataStr[0] = att.get(0).getUri();
										dataStr[3] = att.get(0).getStyle()+"";
									}
									dataStr[1] = dynamicProject.getTitle();
									dataStr[2] = dynamicProject.getDescription();
									notifyDataSetChanged();
								}
							}
						});
			}
			break;
		}
		// Any type outside 0 to 6 leaves all four slots null, which fillValues renders as a
		// deleted post.
		return dataStr;
	}

}
