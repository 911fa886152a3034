/*
 * Shows the detail screen for one post from one of five modules, chosen by the "style" and "id"
 * intent extras, with the post as a list header and its comments as the list rows. On each resume,
 * setData finds the post in CacheData, inflates that module's header layout and fills it through
 * the matching setXxx method. It then starts two POST requests: setComment fills the list adapter
 * and setPraisePerson fills the row of avatars of users who praised the post. Only the entity
 * field that matches style is ever set, and every switch on style in the class reads that same
 * field. Tapping the praise button calls praiseOperate, which adds or removes the praise, updates
 * the cached entity and the counter, then reloads the avatar row.
 */
package com.telsano.gdchuanzhang.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telsano.gdchuanzhang.Constants;
import com.telsano.gdchuanzhang.MyApplication;
import com.telsano.gdchuanzhang.R;
import com.telsano.gdchuanzhang.adapter.CommentListAdapter;
import com.telsano.gdchuanzhang.adapter.DynamicImageGridAdapter;
import com.telsano.gdchuanzhang.entity.Att;
import com.telsano.gdchuanzhang.entity.CacheData;
import com.telsano.gdchuanzhang.entity.ResponseComment;
import com.telsano.gdchuanzhang.entity.ResponseDynJobwanted.DynamicJobwanted;
import com.telsano.gdchuanzhang.entity.ResponseDynLife.DynamicLife;
import com.telsano.gdchuanzhang.entity.ResponseDynProject.DynamicProject;
import com.telsano.gdchuanzhang.entity.ResponseDynRecruitment.DynamicRecruitment;
import com.telsano.gdchuanzhang.entity.ResponseDynReward.DynamicReward;
import com.telsano.gdchuanzhang.entity.ResponseIndustryCategory.Industry;
import com.telsano.gdchuanzhang.entity.ResponsePraisePerson;
import com.telsano.gdchuanzhang.entity.ResponsePraisePerson.PraisePerson;
import com.telsano.gdchuanzhang.entity.ResponseTag.Tag;
import com.telsano.gdchuanzhang.tools.AreaTool;
import com.telsano.gdchuanzhang.tools.BitOperation;
import com.telsano.gdchuanzhang.tools.CountTimeTool;
import com.telsano.gdchuanzhang.tools.DensityUtil;
import com.telsano.gdchuanzhang.view.LoadDialog;
import com.telsano.gdchuanzhang.tools.ResponseCodeUtil;
import com.telsano.gdchuanzhang.view.FlowLayout;
import com.telsano.gdchuanzhang.view.MeasuredGridView;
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
import java.text.SimpleDateFormat;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

//动态模块详情界面
public class DynamicDetailActivity extends BaseActivity implements OnClickListener {

	/**
	 * Holds the post header and, once setComment's request returns, the comment rows supplied by
	 * CommentListAdapter.
	 */
	private ListView listView;
	/**
	 * Header view built by the last setData call; it is kept so the next call can remove it before
	 * adding a new one.
	 */
	private View header;
	private ImageView back;

	/**
	 * Dynamic id from the "id" intent extra, 0 when missing; it is matched against getDynamicId of
	 * the cached entities and sent as the praise target.
	 */
	private int id;
	// 区分子模块：0、1生活分享 2个人求职 3、6企业招聘 4悬赏任务 5项目开发
	private int style;
	/**
	 * Loads the video preview image in setAtt; avatars use the ImageLoader singleton instead.
	 */
	private BitmapUtils bitmapUtils;
	/**
	 * One client shared by every request here: the position title, the comments, the praise list
	 * and praise add or remove.
	 */
	private HttpUtils httpUtils;
	/**
	 * Shown while setData builds the header and dismissed at its end, which is before any of the
	 * requests it starts have answered.
	 */
	private LoadDialog loadDialog;
	/**
	 * Formats the project start and end times in setProject with the pattern yyyy.MM.dd.
	 */
	private SimpleDateFormat sdf;

	//每个模块的实体
	private DynamicLife dynamicLife;
	/**
	 * Only the entity that matches style is assigned, by setData; the others stay null, so each
	 * switch on style must read the same field setData filled.
	 */
	private DynamicJobwanted dynamicJobwanted;
	private DynamicRecruitment dynamicRecruitment;
	private DynamicReward dynamicReward;
	private DynamicProject dynamicProject;

	// 底部栏
	private LinearLayout layout_bottom;
	/**
	 * Apply area, made visible only for recruitment posts; setRecruitment replaces its listener
	 * with one that opens ChooseJobwantedActivity.
	 */
	private LinearLayout layout_apply;
	/**
	 * Comment count button; each setXxx method writes the count into it and sets a listener that
	 * opens CommentActivity for this post.
	 */
	private TextView tv_comment;
	/**
	 * Praise toggle, where checked means the current user has praised the post; it is disabled
	 * while a praise request runs, and its text holds the count that praiseOperate parses and
	 * adjusts.
	 */
	private CheckedTextView tv_praise;

	// header里的点赞人群
	private TextView tv_praisePerson;
	/**
	 * Row of praiser avatars; setPraisePerson keeps its first child and rebuilds the views after
	 * it.
	 */
	private LinearLayout layout_praisePerson;
	/**
	 * Container of the whole praise section, hidden when the praise list comes back empty.
	 */
	private LinearLayout layout_praiseParent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// init must follow setContentView because it looks up views in this layout.
		setContentView(R.layout.activity_dynamicdetail);
		init();

		// Created before the first onResume because setData reaches setAtt, which uses
		// bitmapUtils.
		bitmapUtils = new BitmapUtils(this, Constants.IMG_PATH, 0.4f);
		httpUtils = new HttpUtils();
		loadDialog = new LoadDialog(this, R.style.dialog);

		// style and id are read here and first used by setData from onResume, which the platform
		// runs after onCreate; a missing extra gives 0, which is the life-sharing module and id 0.
		style = getIntent().getIntExtra("style", 0);
		id = getIntent().getIntExtra("id", 0);
		sdf = new SimpleDateFormat("yyyy.MM.dd");
	}

	@Override
	protected void onResume() {
		// The header and both request-driven parts are rebuilt on every resume, so the screen
		// shows the current state of the CacheData entity each time it returns to the foreground.
		setData();
		super.onResume();
	}

	/**
	 * Looks up the views that belong to the activity layout rather than the header, and routes
	 * back and apply taps to onClick.
	 */
	private void init() {
		back = (ImageView) findViewById(R.id.back);
		listView = (ListView) findViewById(R.id.listView);

		layout_bottom = (LinearLayout) findViewById(R.id.layout_bottom);
		layout_apply = (LinearLayout) findViewById(R.id.layout_apply);
		tv_comment = (TextView) findViewById(R.id.tv_comment);
		tv_praise = (CheckedTextView) findViewById(R.id.tv_praise);

		back.setOnClickListener(this);
		// onClick does not handle layout_apply; for recruitment posts setRecruitment replaces this
		// listener.
		layout_apply.setOnClickListener(this);
	}

	private void setData() {
		loadDialog.show();
		// Removing the previous header first keeps a second resume from stacking two headers above
		// the comments.
		listView.removeHeaderView(header);
		// Each case finds the cached entity, tints the bottom bar (except for life sharing),
		// inflates that module's header layout, fills it, adds it and requests its comments;
		// styles 0 and 1 share the life layout, and 3 and 6 share the recruitment layout.
		switch (style) {
		case 0:
		case 1:
			// 生活分享
			for (DynamicLife life : CacheData.dynamicLife) {
				if (life.getDynamicId() == id) {
					dynamicLife = life;
				}
			}
			header = getLayoutInflater().inflate(R.layout.item_dynamic_life_detail, null);
			setLife(header);
			listView.addHeaderView(header);
			setComment(dynamicLife.getDynamicId());
			break;
		case 2:
			// 个人求职
			for (DynamicJobwanted jobwanted : CacheData.dynamicJobwanted) {
				if (jobwanted.getDynamicId() == id) {
					dynamicJobwanted = jobwanted;
				}
			}
			layout_bottom.setBackgroundColor(getResources().getColor(R.color.purple_label));
			header = getLayoutInflater().inflate(R.layout.item_dynamic_jobwanted_detail, null);
			setJobwanted(header);
			listView.addHeaderView(header);
			setComment(dynamicJobwanted.getDynamicId());
			break;
		case 3:
		case 6:
			// 企业招聘
			for (DynamicRecruitment recruitment : CacheData.dynamicRecruitment) {
				if (recruitment.getDynamicId() == id) {
					dynamicRecruitment = recruitment;
				}
			}
			layout_bottom.setBackgroundColor(getResources().getColor(R.color.blue_label));
			header = getLayoutInflater().inflate(R.layout.item_dynamic_recruitment_detail, null);
			setRecruitment(header);
			listView.addHeaderView(header);
			setComment(dynamicRecruitment.getDynamicId());
			// Only recruitment posts show the apply area.
			layout_apply.setVisibility(View.VISIBLE);
			break;
		case 4:
			// 悬赏任务
			for (DynamicReward reward : CacheData.dynamicReward) {
				if (reward.getDynamicId() == id) {
					dynamicReward = reward;
				}
			}
			layout_bottom.setBackgroundColor(getResources().getColor(R.color.red_label));
			header = getLayoutInflater().inflate(R.layout.item_dynamic_reward_detail, null);
			setReward(header);
			listView.addHeaderView(header);
			setComment(dynamicReward.getDynamicId());
			break;
		case 5:
			// 项目开发
			for (DynamicProject project : CacheData.dynamicProject) {
				if (project.getDynamicId() == id) {
					dynamicProject = project;
				}
			}
			layout_bottom.setBackgroundColor(getResources().getColor(R.color.yellow_label));
			header = getLayoutInflater().inflate(R.layout.item_dynamic_project_detail, null);
			setProject(header);
			listView.addHeaderView(header);
			setComment(dynamicProject.getDynamicId());
			break;
		}
		// These views are looked up in the newly inflated header, so this has to come after the
		// switch, and every module's header layout has to contain them.
		tv_praisePerson = (TextView) header.findViewById(R.id.tv_praisePerson);
		layout_praisePerson = (LinearLayout) header.findViewById(R.id.layout_praisePerson);
		layout_praiseParent = (LinearLayout) header.findViewById(R.id.layout_praiseParent);
		// Writes the praise count from the entity and starts the request for the praiser avatars.
		setPraisePerson();
		// Dismissed right after the header is built; the comment and praise requests answer later
		// on their own callbacks.
		loadDialog.dismiss();
	}

	@Override
	public void onClick(View v) {
		// Only the back button is handled here; the other clickable views have their own
		// listeners.
		if (v == back) {
			finish();
		}
	}

	// 设置生活分享的数据
	private void setLife(View headerView) {
		ImageView img_head = (ImageView) headerView.findViewById(R.id.img_head);
		// The avatar URL is the post's getUrl with a fixed thumbnail suffix appended, and every
		// avatar in this class uses the same suffix.
		ImageLoader.getInstance().displayImage(dynamicLife.getUrl() + "/thumbnail/!70x70r", img_head, MyApplication.getHeadOptions());
		// The user id and type travel in the view tag, so the shared onHeadClick can choose
		// between the personal and the company screen.
		Head head = new Head();
		head.id = dynamicLife.getUserId();
		head.Type = dynamicLife.getUserType();
		img_head.setTag(head);
		img_head.setOnClickListener(onHeadClick);

		TextView tv_name = (TextView) headerView.findViewById(R.id.tv_name);
		tv_name.setText(dynamicLife.getName());

		TextView tv_business = (TextView) headerView.findViewById(R.id.tv_business);
		tv_business.setText(dynamicLife.getSubTitle());

		TextView tv_content = (TextView) headerView.findViewById(R.id.tv_content);
		// A null or empty description hides the text view rather than leaving a blank line.
		if (TextUtils.isEmpty((dynamicLife.getDescription()))) {
			tv_content.setVisibility(View.GONE);
		} else {
			tv_content.setText(dynamicLife.getDescription());
		}

		// Appending an empty string turns the int count into text; passing the bare int to setText
		// would treat it as a string resource id.
		tv_comment.setText(dynamicLife.getComment() + "");
		// The listener opens CommentActivity with both the post id and the style.
		tv_comment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(DynamicDetailActivity.this, CommentActivity.class).putExtra("id", dynamicLife.getDynamicId()).putExtra("style", style));
			}
		});

		tv_praise.setText(dynamicLife.getPraise() + "");
		// An isPraise value of 1 marks the post as already praised by the current user.
		if (dynamicLife.getIsPraise() == 1) {
			tv_praise.setChecked(true);
		}
		tv_praise.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabling the button first blocks a second tap until the request answers; the
				// failure callback and the accepted-success path in praiseOperate enable it again.
				tv_praise.setEnabled(false);
				// id here is the activity's id field, the same value setData matched against
				// getDynamicId.
				praiseOperate(id);
			}
		});

		ImageView img = (ImageView) headerView.findViewById(R.id.img);
		MeasuredGridView gv = (MeasuredGridView) headerView.findViewById(R.id.gridView);
		RelativeLayout layout_img = (RelativeLayout) headerView.findViewById(R.id.layout_img);
		List<Att> atts = dynamicLife.getAtt();
		// setAtt decides whether the video preview, the image grid, both or neither are shown.
		setAtt(atts, img, layout_img, gv);
	}

	// 个人求职的数据
	private void setJobwanted(View headerView) {
		ImageView img_head = (ImageView) headerView.findViewById(R.id.img_head);
		ImageLoader.getInstance().displayImage(dynamicJobwanted.getUrl() + "/thumbnail/!70x70r", img_head, MyApplication.getHeadOptions());
		Head head = new Head();
		head.id = dynamicJobwanted.getUserId();
		head.Type = dynamicJobwanted.getUserType();
		img_head.setTag(head);
		img_head.setOnClickListener(onHeadClick);

		TextView tv_name = (TextView) headerView.findViewById(R.id.tv_name);
		tv_name.setText(dynamicJobwanted.getName());

		TextView tv_business = (TextView) headerView.findViewById(R.id.tv_business);
		tv_business.setText(dynamicJobwanted.getSubTitle());

		tv_comment.setText(dynamicJobwanted.getComment() + "");
		tv_comment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(DynamicDetailActivity.this, CommentActivity.class).putExtra("id", dynamicJobwanted.getDynamicId()).putExtra("style", style));
			}
		});

		tv_praise.setText(dynamicJobwanted.getPraise() + "");
		if (dynamicJobwanted.getIsPraise() == 1) {
			tv_praise.setChecked(true);
		}
		tv_praise.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tv_praise.setEnabled(false);
				praiseOperate(id);
			}
		});

		TextView tv_title = (TextView) headerView.findViewById(R.id.tv_title);
		tv_title.setText(dynamicJobwanted.getTitle());

		// AreaTool returns an array of names for the location id; element 2 is shown, and a null
		// array or an empty entry leaves the layout's default text.
		String[] areaArr = AreaTool.getTitleFromId(this, dynamicJobwanted.getJobLocation());
		if (areaArr != null && !TextUtils.isEmpty(areaArr[2])) {
			TextView tv_city = (TextView) headerView.findViewById(R.id.tv_city);
			tv_city.setText(areaArr[2]);
		}

		TextView tv_salary = (TextView) headerView.findViewById(R.id.tv_salary);
		// Salary, experience and education are stored as indices into CacheData's arrays, so a
		// salary of 2 shows ARRAY_SALARY[2]; a value outside an array's range throws
		// ArrayIndexOutOfBoundsException.
		tv_salary.setText(CacheData.ARRAY_SALARY[dynamicJobwanted.getSalary()]);
		TextView tv_experience = (TextView) headerView.findViewById(R.id.tv_experience);
		tv_experience.setText(CacheData.ARRAY_EXPERIENCE[dynamicJobwanted.getExperience()]);
		TextView tv_education = (TextView) headerView.findViewById(R.id.tv_education);
		tv_education.setText(CacheData.ARRAY_EDUCATION[dynamicJobwanted.getEducation()]);

		FlowLayout flowLayout = (FlowLayout) headerView.findViewById(R.id.flowLayout);
		String allTag = dynamicJobwanted.getTag();
		if (!TextUtils.isEmpty(allTag)) {
			// Tags are a comma-separated id list, so "3,7" gives ids 3 and 7, each replaced by the
			// title of the matching CacheData.tag entry; an id with no match leaves null in
			// tagStr, and a non-numeric piece makes Integer.parseInt throw NumberFormatException.
			String[] tagId = allTag.split(",");
			String[] tagStr = new String[tagId.length];
			for (int i = 0; i < tagId.length; i++) {
				for (Tag tag : CacheData.tag) {
					if (Integer.parseInt(tagId[i]) == tag.getId()) {
						tagStr[i] = tag.getTitle();
						break;
					}
				}
			}
			// The titles are passed in the same order as the ids in the tag string.
			flowLayout.SetLabel(tagStr, this, 1);
			flowLayout.setVisibility(View.VISIBLE);
		} else {
			flowLayout.setVisibility(View.GONE);
		}

		ImageView img = (ImageView) headerView.findViewById(R.id.img);
		MeasuredGridView gv = (MeasuredGridView) headerView.findViewById(R.id.gridView);
		RelativeLayout layout_img = (RelativeLayout) headerView.findViewById(R.id.layout_img);
		List<Att> atts = dynamicJobwanted.getAtt();
		setAtt(atts, img, layout_img, gv);

		TextView tv_content = (TextView) headerView.findViewById(R.id.tv_content);
		if (TextUtils.isEmpty(dynamicJobwanted.getDescription())) {
			tv_content.setVisibility(View.GONE);
		} else {
			tv_content.setText(dynamicJobwanted.getDescription());
		}
	}

	// 企业招聘的数据
	private void setRecruitment(View headerView) {
		ImageView img_head = (ImageView) headerView.findViewById(R.id.img_head);
		ImageLoader.getInstance().displayImage(dynamicRecruitment.getUrl() + "/thumbnail/!70x70r", img_head, MyApplication.getHeadOptions());
		Head head = new Head();
		head.id = dynamicRecruitment.getUserId();
		head.Type = dynamicRecruitment.getUserType();
		img_head.setTag(head);
		img_head.setOnClickListener(onHeadClick);

		TextView tv_name = (TextView) headerView.findViewById(R.id.tv_name);
		tv_name.setText(dynamicRecruitment.getName());

		TextView tv_business = (TextView) headerView.findViewById(R.id.tv_business);
		tv_business.setText(dynamicRecruitment.getSubTitle());

		tv_comment.setText(dynamicRecruitment.getComment() + "");
		tv_comment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(DynamicDetailActivity.this, CommentActivity.class).putExtra("id", dynamicRecruitment.getDynamicId()).putExtra("style", style));
			}
		});

		tv_praise.setText(dynamicRecruitment.getPraise() + "");
		if (dynamicRecruitment.getIsPraise() == 1) {
			tv_praise.setChecked(true);
		}
		tv_praise.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tv_praise.setEnabled(false);
				praiseOperate(id);
			}
		});

		// Replaces the listener set in init; ChooseJobwantedActivity receives the post id and the
		// publisher's user id as companyId.
		layout_apply.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				startActivity(new Intent(DynamicDetailActivity.this, ChooseJobwantedActivity.class).putExtra("dynamicId", dynamicRecruitment.getDynamicId()).putExtra("companyId",
						dynamicRecruitment.getUserId()));
			}
		});

		TextView tv_title = (TextView) headerView.findViewById(R.id.tv_title);
		tv_title.setText(dynamicRecruitment.getTitle());

		// Declared final because the request callback below writes the position title into it
		// after this method has returned.
		final TextView tv_position = (TextView) headerView.findViewById(R.id.tv_position);
		// BitOperation turns the stored position into an int array; a null or empty array skips
		// the lookup, and otherwise element 1 is used as the position id.
		int[] posArray = BitOperation.parseIntToArray(dynamicRecruitment.getPosition());
		if (posArray != null && posArray.length != 0) {
			int posId = posArray[1];
			RequestParams params = new RequestParams();
			JSONObject jsonObject = new JSONObject();
			try {
				// The request body is the JSON text with a single "id" key; exceptions while
				// building it are only printed.
				jsonObject.put("id", posId);
				try {
					params.setBodyEntity(new StringEntity(jsonObject.toString()));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// 通过id查title的接口
			httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.app.example/position/query?dev=Android", params, new RequestCallBack<Object>() {

				@Override
				public void onFailure(HttpException error, String msg) {
				}

				@Override
				public void onSuccess(ResponseInfo<Object> responseInfo) {
					try {
						JSONObject jsonObject = new JSONObject(responseInfo.result.toString());
						if (ResponseCodeUtil.DealWithCode(DynamicDetailActivity.this, jsonObject.getInt("code"))) {
							tv_position.setText(jsonObject.getJSONObject("data").getString("Title"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}

		TextView tv_salary = (TextView) headerView.findViewById(R.id.tv_salary);
		// Same index lookups as for job seekers, but experience comes from getJobExperience.
		tv_salary.setText(CacheData.ARRAY_SALARY[dynamicRecruitment.getSalary()]);
		TextView tv_experience = (TextView) headerView.findViewById(R.id.tv_experience);
		tv_experience.setText(CacheData.ARRAY_EXPERIENCE[dynamicRecruitment.getJobExperience()]);
		TextView tv_education = (TextView) headerView.findViewById(R.id.tv_education);
		tv_education.setText(CacheData.ARRAY_EDUCATION[dynamicRecruitment.getEducation()]);

		String[] areaArr = AreaTool.getTitleFromId(this, dynamicRecruitment.getJobLocation());
		// Same area rule as for job seekers: element 2 is shown only when present, here in
		// tv_address.
		if (areaArr != null && !TextUtils.isEmpty(areaArr[2])) {
			TextView tv_address = (TextView) headerView.findViewById(R.id.tv_address);
			tv_address.setText(areaArr[2]);
		}

		FlowLayout flowLayout = (FlowLayout) headerView.findViewById(R.id.flowLayout);
		String allTag = dynamicRecruitment.getTag();
		if (!TextUtils.isEmpty(allTag)) {
			String[] tagId = allTag.split(",");
			String[] tagStr = new String[tagId.length];
			for (int i = 0; i < tagId.length; i++) {
				for (Tag tag : CacheData.tag) {
					if (Integer.parseInt(tagId[i]) == tag.getId()) {
						tagStr[i] = tag.getTitle();
						break;
					}
				}
			}
			flowLayout.SetLabel(tagStr, this, 1);
			flowLayout.setVisibility(View.VISIBLE);
		} else {
			flowLayout.setVisibility(View.GONE);
		}

		ImageView img = (ImageView) headerView.findViewById(R.id.img);
		MeasuredGridView gv = (MeasuredGridView) headerView.findViewById(R.id.gridView);
		RelativeLayout layout_img = (RelativeLayout) headerView.findViewById(R.id.layout_img);
		List<Att> atts = dynamicRecruitment.getAtt();
		setAtt(atts, img, layout_img, gv);

		TextView tv_content = (TextView) headerView.findViewById(R.id.tv_content);
		if (TextUtils.isEmpty(dynamicRecruitment.getDescription())) {
			tv_content.setVisibility(View.GONE);
		} else {
			tv_content.setText(dynamicRecruitment.getDescription());
		}
	}

	// 悬赏任务的数据
	private void setReward(View headerView) {
		ImageView img_head = (ImageView) headerView.findViewById(R.id.img_head);
		ImageLoader.getInstance().displayImage(dynamicReward.getUrl() + "/thumbnail/!70x70r", img_head, MyApplication.getHeadOptions());
		Head head = new Head();
		head.id = dynamicReward.getUserId();
		head.Type = dynamicReward.getUserType();
		img_head.setTag(head);
		img_head.setOnClickListener(onHeadClick);

		TextView tv_name = (TextView) headerView.findViewById(R.id.tv_name);
		tv_name.setText(dynamicReward.getName());

		TextView tv_business = (TextView) headerView.findViewById(R.id.tv_business);
		tv_business.setText(dynamicReward.getSubTitle());

		tv_comment.setText(dynamicReward.getComment() + "");
		tv_comment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(DynamicDetailActivity.this, CommentActivity.class).putExtra("id", dynamicReward.getDynamicId()).putExtra("style", style));
			}
		});

		tv_praise.setText(dynamicReward.getPraise() + "");
		if (dynamicReward.getIsPraise() == 1) {
			tv_praise.setChecked(true);
		}
		tv_praise.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tv_praise.setEnabled(false);
				praiseOperate(id);
			}
		});

		TextView tv_title = (TextView) headerView.findViewById(R.id.tv_title);
		tv_title.setText(dynamicReward.getTitle());

		TextView tv_money = (TextView) headerView.findViewById(R.id.tv_money);
		tv_money.setText(dynamicReward.getSum() + "");

		TextView tv_limitTime = (TextView) headerView.findViewById(R.id.tv_limitTime);
		// Expire is in seconds, and multiplying by 1000L makes the product a long, so
		// 2,000,000,000 seconds becomes 2,000,000,000,000 ms instead of overflowing int; a past
		// expiry shows the ended label, otherwise CountTimeTool renders the time remaining.
		if (dynamicReward.getExpire() * 1000L < System.currentTimeMillis()) {
			tv_limitTime.setText("已结束");
		} else {
			tv_limitTime.setText(CountTimeTool.getTimeFromNowWithChineseUnit(dynamicReward.getExpire() * 1000L));
		}

		TextView tv_category = (TextView) headerView.findViewById(R.id.tv_category);
		// Element 1 of the array from BitOperation is compared with the id of every child
		// industry; the loops do not break, so the last match sets the text, and no match leaves
		// the layout text.
		int[] categoryArray = BitOperation.parseIntToArray(dynamicReward.getCategory());
		for (Industry industry_parent : CacheData.industry) {
			for (Industry industry : industry_parent.getChild()) {
				if (industry.getId() == categoryArray[1]) {
					tv_category.setText(industry.getTitle());
				}
			}
		}

		TextView tv_content = (TextView) headerView.findViewById(R.id.tv_content);
		if (TextUtils.isEmpty(dynamicReward.getDescription())) {
			tv_content.setVisibility(View.GONE);
		} else {
			tv_content.setText(dynamicReward.getDescription());
		}
	}

	// 项目开发的数据
	private void setProject(View headerView) {
		ImageView img_head = (ImageView) headerView.findViewById(R.id.img_head);
		ImageLoader.getInstance().displayImage(dynamicProject.getUrl() + "/thumbnail/!70x70r", img_head, MyApplication.getHeadOptions());
		Head head = new Head();
		head.id = dynamicProject.getUserId();
		head.Type = dynamicProject.getUserType();
		img_head.setTag(head);
		img_head.setOnClickListener(onHeadClick);

		TextView tv_name = (TextView) headerView.findViewById(R.id.tv_name);
		tv_name.setText(dynamicProject.getName());

		TextView tv_business = (TextView) headerView.findViewById(R.id.tv_business);
		tv_business.setText(dynamicProject.getSubTitle());

		TextView tv_content = (TextView) headerView.findViewById(R.id.tv_content);
		if (TextUtils.isEmpty(dynamicProject.getDescription())) {
			tv_content.setVisibility(View.GONE);
		} else {
			tv_content.setText(dynamicProject.getDescription());
		}

		tv_comment.setText(dynamicProject.getComment() + "");
		tv_comment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(DynamicDetailActivity.this, CommentActivity.class).putExtra("id", dynamicProject.getDynamicId()).putExtra("style", style));
			}
		});

		tv_praise.setText(dynamicProject.getPraise() + "");
		if (dynamicProject.getIsPraise() == 1) {
			tv_praise.setChecked(true);
		}
		tv_praise.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tv_praise.setEnabled(false);
				praiseOperate(id);
			}
		});

		TextView tv_title = (TextView) headerView.findViewById(R.id.tv_title);
		tv_title.setText(dynamicProject.getTitle());

		// Start and end are seconds since the epoch, converted to milliseconds for sdf and joined
		// with a hyphen.
		TextView tv_totalTima = (TextView) headerView.findViewById(R.id.tv_totalTima);
		String startTime = sdf.format(dynamicProject.getStartTime() * 1000L);
		String endTime = sdf.format(dynamicProject.getEndTime() * 1000L);
		tv_totalTima.setText(startTime + "-" + endTime);

		TextView tv_duty = (TextView) headerView.findViewById(R.id.tv_duty);
		tv_duty.setText(dynamicProject.getJobTitle());

		ImageView img = (ImageView) headerView.findViewById(R.id.img);
		MeasuredGridView gv = (MeasuredGridView) headerView.findViewById(R.id.gridView);
		RelativeLayout layout_img = (RelativeLayout) headerView.findViewById(R.id.layout_img);
		List<Att> atts = dynamicProject.getAtt();
		setAtt(atts, img, layout_img, gv);
	}

	/**
	 * Shared by every avatar in the header, where the Head stored as the tag picks the target
	 * screen; types other than "User" and "Company" do nothing.
	 */
	OnClickListener onHeadClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Head head = (Head) v.getTag();
			if (head.Type.equals("User")) {
				startActivity(new Intent(DynamicDetailActivity.this, PersonalActivity.class).putExtra("id", head.id));
			} else if (head.Type.equals("Company")) {
				startActivity(new Intent(DynamicDetailActivity.this, CompanyActivity.class).putExtra("id", head.id));
			}
		}
	};

	/**
	 * Carries an avatar's user id and type through the view tag to onHeadClick.
	 */
	class Head {
		int id;
		String Type;
	}

	/**
	 * 设置附件的数据
	 */
	private void setAtt(List<Att> atts, ImageView img, ViewGroup parent, MeasuredGridView gv) {
		// Both attachment views start hidden, so a null or empty attachment list returns with
		// neither shown.
		gv.setVisibility(View.GONE);
		parent.setVisibility(View.GONE);
		if (atts != null && atts.size() != 0) {
			// uris has one slot per attachment; each image URI goes in at its own index, and video
			// slots stay null.
			String[] uris = new String[atts.size()];
			for (int i = 0; i < atts.size(); i++) {
				final Att att = atts.get(i);
				// For a video, the preview image address is the URI with a fixed query appended,
				// and tapping the preview opens the video URI with an ACTION_VIEW intent typed
				// video/mp4; with several videos, each one overwrites the preview and listener, so
				// the last one is shown.
				if (att.getStyle() == Constants.TYPE_VIDEO) {
					bitmapUtils.display(img, att.getUri() + "?vframe/jpg/offset/1/w/600/h/300");
					parent.setVisibility(View.VISIBLE);
					parent.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							Intent intent = new Intent("android.intent.action.VIEW");
							intent.setDataAndType(Uri.parse(att.getUri()), "video/mp4");
							startActivity(intent);
						}
					});
				} else if (att.getStyle() == Constants.TYPE_IMAGE) {
					uris[i] = att.getUri();
				}
			}
			// The grid appears only when slot 0 holds an image URI: attachments [image, video]
			// give uris [img, null] and the grid shows, while [video, image] leaves slot 0 null
			// and the grid stays hidden.
			if (uris != null && !TextUtils.isEmpty(uris[0])) {
				// The adapter receives the whole uris array, null slots included.
				DynamicImageGridAdapter adapter = new DynamicImageGridAdapter(DynamicDetailActivity.this, gv, uris);
				gv.setAdapter(adapter);
				gv.setVisibility(View.VISIBLE);
			}
		} else {
			return;
		}
	}

	//设置点赞人数据
	private void setPraisePerson() {
		// Removes the avatars added by an earlier call while keeping the first child, so calling
		// this again after a praise change does not duplicate them.
		layout_praisePerson.removeViews(1, layout_praisePerson.getChildCount() - 1);
		// This local id hides the id field and stays 0 if style matches no case.
		int id = 0;
		// Takes the dynamic id and praise count from the entity set for this style; the count text
		// is written at once from the cache, before the list request answers.
		switch (style) {
		case 0:
		case 1:
			id = dynamicLife.getDynamicId();
			tv_praisePerson.setText("已有" + dynamicLife.getPraise() + "人觉得很赞");
			break;
		case 2:
			id = dynamicJobwanted.getDynamicId();
			tv_praisePerson.setText("已有" + dynamicJobwanted.getPraise() + "人觉得很赞");
			break;
		case 3:
		case 6:
			id = dynamicRecruitment.getDynamicId();
			tv_praisePerson.setText("已有" + dynamicRecruitment.getPraise() + "人觉得很赞");
			break;
		case 4:
			id = dynamicReward.getDynamicId();
			tv_praisePerson.setText("已有" + dynamicReward.getPraise() + "人觉得很赞");
			break;
		case 5:
			id = dynamicProject.getDynamicId();
			tv_praisePerson.setText("已有" + dynamicProject.getPraise() + "人觉得很赞");
			break;
		default:
			break;
		}
		RequestParams params = new RequestParams();
		JSONObject jsonObject = new JSONObject();
		try {
			// The key is "dynamicid" in lower case, as in praiseOperate, while setComment sends
			// "dynamicId".
			jsonObject.put("dynamicid", id);
			params.setBodyEntity(new StringEntity(jsonObject.toString()));
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url = Constants.url_praise_get_list;
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<Object>() {

			@Override
			public void onFailure(HttpException error, String msg) {
			}

			@Override
			public void onSuccess(ResponseInfo<Object> responseInfo) {
				// Gson parses the whole response into ResponsePraisePerson; a network failure is
				// ignored and leaves the row as the removal above left it.
				ResponsePraisePerson responsePraisePerson = new Gson().fromJson(responseInfo.result.toString(), ResponsePraisePerson.class);
				if (ResponseCodeUtil.DealWithCode(DynamicDetailActivity.this, responsePraisePerson.getCode())) {
					List<PraisePerson> data = responsePraisePerson.getData();
					// An empty list hides the whole praise section, which also covers the case
					// where the only praise has just been removed.
					if (data == null || data.size() == 0) {
						layout_praiseParent.setVisibility(View.GONE);
						return;
					}
					layout_praiseParent.setVisibility(View.VISIBLE);
					for (final PraisePerson praisePerson : data) {
						ImageView img = new ImageView(DynamicDetailActivity.this);
						img.setScaleType(ScaleType.CENTER_CROP);
						// Each avatar is 37 dp square with a 6 dp right margin, converted to
						// pixels for the device density.
						int len = DensityUtil.dip2px(DynamicDetailActivity.this, 37);
						int margin = DensityUtil.dip2px(DynamicDetailActivity.this, 6);
						LayoutParams lp = new LinearLayout.LayoutParams(len, len);
						lp.setMargins(0, 0, margin, 0);
						img.setLayoutParams(lp);
						ImageLoader.getInstance().displayImage(praisePerson.getUrl() + "/thumbnail/!70x70r", img, MyApplication.getHeadOptions());
						img.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
								// Praiser type "User" opens PersonalActivity; any other type opens
								// CompanyActivity.
								if (praisePerson.getType().equals("User")) {
									startActivity(new Intent(DynamicDetailActivity.this, PersonalActivity.class).putExtra("id", praisePerson.getUserId()));
								} else {
									startActivity(new Intent(DynamicDetailActivity.this, CompanyActivity.class).putExtra("id", praisePerson.getUserId()));
								}
							}
						});
						// Avatars are appended after the kept first child, in the order the server
						// returned them.
						layout_praisePerson.addView(img);
					}
				}
			}
		});
	}

	//设置评论数据
	private void setComment(int id) {
		RequestParams params = new RequestParams();
		JSONObject jsonObject = new JSONObject();
		try {
			// Asks for every comment in one page by sending start 0 and number Integer.MAX_VALUE.
			jsonObject.put("dynamicId", id);
			jsonObject.put("start", 0);
			jsonObject.put("number", Integer.MAX_VALUE);
			params.setBodyEntity(new StringEntity(jsonObject.toString()));
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url = Constants.url_comment_get_list;
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<Object>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				// Of the requests in this class, only the comment request tells the user about a
				// network failure.
				Toast.makeText(DynamicDetailActivity.this, R.string.error_network, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<Object> responseInfo) {
				ResponseComment responseComment = new Gson().fromJson(responseInfo.result.toString(), ResponseComment.class);
				if (ResponseCodeUtil.DealWithCode(DynamicDetailActivity.this, responseComment.getCode())) {
					// Each accepted response replaces the adapter, so after every resume the list
					// shows the comments just fetched.
					CommentListAdapter adapter = new CommentListAdapter(DynamicDetailActivity.this, responseComment.getData());
					listView.setAdapter(adapter);
				}
			}
		});
	}

	// 点赞/取消赞操作
	private void praiseOperate(int id) {
		RequestParams params = new RequestParams();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("dynamicid", id);
			params.setBodyEntity(new StringEntity(jsonObject.toString()));
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url;
		// The checked state before the request decides the action: checked removes the praise,
		// unchecked adds it.
		if (tv_praise.isChecked()) {
			url = Constants.url_praise_del;
		} else {
			url = Constants.url_praise_add;
		}
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<Object>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				tv_praise.setEnabled(true);
			}

			@Override
			public void onSuccess(ResponseInfo<Object> responseInfo) {
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result.toString());
					// On an accepted code, the toggle, its counter and the cached entity are
					// flipped together: checked with text "5" becomes unchecked "4" with isPraise
					// 0, and unchecked "5" becomes checked "6" with isPraise 1.
					if (ResponseCodeUtil.DealWithCode(DynamicDetailActivity.this, jsonObject.getInt("code"))) {
						Toast.makeText(DynamicDetailActivity.this, "操作成功", Toast.LENGTH_SHORT).show();
						tv_praise.setEnabled(true);
						// The toggle still shows its state from before the request, so isChecked
						// tells which action the server has just applied.
						if (tv_praise.isChecked()) {
							tv_praise.setChecked(false);
							tv_praise.setText(Integer.parseInt(tv_praise.getText().toString()) - 1 + "");
							// The entity is the object held in CacheData's list, so these updates
							// are what setData reads on the next resume.
							switch (style) {
							case 0:
							case 1:
								dynamicLife.setPraise(dynamicLife.getPraise() - 1);
								dynamicLife.setIsPraise(0);
								break;
							case 2:
								dynamicJobwanted.setPraise(dynamicJobwanted.getPraise() - 1);
								dynamicJobwanted.setIsPraise(0);
								break;
							case 3:
							case 6:
								dynamicRecruitment.setPraise(dynamicRecruitment.getPraise() - 1);
								dynamicRecruitment.setIsPraise(0);
								break;
							case 4:
								dynamicReward.setPraise(dynamicReward.getPraise() - 1);
								dynamicReward.setIsPraise(0);
								break;
							case 5:
								dynamicProject.setPraise(dynamicProject.getPraise() - 1);
								dynamicProject.setIsPraise(0);
								break;
							}
						} else {
							tv_praise.setChecked(true);
							tv_praise.setText(Integer.parseInt(tv_praise.getText().toString()) + 1 + "");
							switch (style) {
							case 0:
							case 1:
								dynamicLife.setPraise(dynamicLife.getPraise() + 1);
								dynamicLife.setIsPraise(1);
								break;
							case 2:
								dynamicJobwanted.setPraise(dynamicJobwanted.getPraise() + 1);
								dynamicJobwanted.setIsPraise(1);
								break;
							case 3:
							case 6:
								dynamicRecruitment.setPraise(dynamicRecruitment.getPraise() + 1);
								dynamicRecruitment.setIsPraise(1);
								break;
							case 4:
								dynamicReward.setPraise(dynamicReward.getPraise() + 1);
								dynamicReward.setIsPraise(1);
								break;
							case 5:
								dynamicProject.setPraise(dynamicProject.getPraise() + 1);
								dynamicProject.setIsPraise(1);
								break;
							}
						}
						// Reloads the avatar row and rewrites the praise count text from the
						// updated entity.
						setPraisePerson();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
