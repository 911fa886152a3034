/*
 * Lets a user create a new job-wanted post or edit one of their existing posts, including its
 * industry, position, salary, experience, tags, description and picture or video attachments.
 * onCreate fetches the user's posts, and setData either fills the form from one of them or clears
 * it for a new post. The industry and position fields form a four-level cascade: choosing a level
 * resets the levels below it, and each lower level's list comes from the cached industry tree or
 * from a server query. Attachments arrive through onActivityResult, which keeps three pieces of
 * state aligned: att (the records that are published), uriList (local picture paths shown in the
 * grid) and uploadStates (one status per album upload started by UpLoadFile). Publishing collects
 * the form into JSON and posts it to the create endpoint when newPos is set, or to the update
 * endpoint otherwise.
 */
package com.telsano.gdchuanzhang.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telsano.gdchuanzhang.Constants;
import com.telsano.gdchuanzhang.R;
import com.telsano.gdchuanzhang.adapter.DynamicImageGridAdapter;
import com.telsano.gdchuanzhang.entity.Att;
import com.telsano.gdchuanzhang.entity.CacheData;
import com.telsano.gdchuanzhang.entity.ResponseFunction;
import com.telsano.gdchuanzhang.entity.ResponseIndustryCategory;
import com.telsano.gdchuanzhang.entity.ResponseIndustryCategory.Industry;
import com.telsano.gdchuanzhang.entity.ResponseJobWanted;
import com.telsano.gdchuanzhang.entity.ResponsePosition;
import com.telsano.gdchuanzhang.entity.ResponseTag;
import com.telsano.gdchuanzhang.entity.ResponseTag.Tag;
import com.telsano.gdchuanzhang.tools.ArrayTools;
import com.telsano.gdchuanzhang.tools.BitOperation;
import com.telsano.gdchuanzhang.view.LoadDialog;
import com.telsano.gdchuanzhang.view.MyPopupWindow;
import com.telsano.gdchuanzhang.view.MyPopupWindow.OnPopupItemClickListener;
import com.telsano.gdchuanzhang.tools.ResponseCodeUtil;
import com.telsano.gdchuanzhang.tools.StringTools;
import com.telsano.gdchuanzhang.tools.UriUtil;
import com.telsano.gdchuanzhang.view.FlowLayout;
import com.telsano.gdchuanzhang.view.FlowLayout.OnAddClickListener;
import com.telsano.gdchuanzhang.view.MeasuredGridView;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qiniu.android.common.Zone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.KeyGenerator;
import com.qiniu.android.storage.Recorder;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.qiniu.android.storage.persistent.FileRecorder;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single onClick dispatches every control registered in init. Throughout the form, the text "无"
 * is the marker for "nothing chosen yet", and validation and the cascade resets both test for that
 * text.
 */
public class PublishJobWantedActivity extends BaseActivity implements OnClickListener {
	private ImageView back;
	// 发表
	private TextView tv_publish;
	// 进入编辑状态
	private ImageView img_enterEdit;
	// 内容
	private EditText edt_content;
	// 添加附件
	private ImageView img_att;
	// 单张图片
	private ImageView img;
	// 多张图片
	private MeasuredGridView gridView;
	// 职位
	private LinearLayout layout_choicePosition;
	/**
	 * Shows the title of the selected existing post. In update mode this text is also the title
	 * that gets sent.
	 */
	private TextView tv_choicePosition;
	// 退出编辑状态
	private ImageView img_quitEdit;
	/**
	 * Visible only in edit mode, where it supplies the title of a new post.
	 */
	private EditText edt_addPosition;
	// 主营父分类
	private LinearLayout layout_business_parent;
	private TextView tv_business_parent;
	// 主营子分类
	private LinearLayout layout_business;
	private TextView tv_business;
	// 所能父职务
	private LinearLayout layout_position_parent;
	private TextView tv_position_parent;
	// 所能子职务
	private LinearLayout layout_position;
	private TextView tv_position;
	// 工作经验
	private LinearLayout layout_experience;
	private TextView tv_experience;
	// 期望月薪
	private LinearLayout layout_salary;
	private TextView tv_salary;
	// 标签
	private FlowLayout flowLayout;

	private HttpUtils httpUtils;
	private LoadDialog dialog;

	/**
	 * Holds the posts fetched in onCreate. data_title holds their URL-decoded titles at the same
	 * indexes, so a popup choice at index n maps to entry n here.
	 */
	private List<ResponseJobWanted.Jobwanted> list_jobwanted;
	// 主营一级分类
	private List<ResponseIndustryCategory.Industry> list_business_parent;
	// 主营二级分类
	private List<ResponseIndustryCategory.Industry> list_business;
	// 所能一级分类
	private List<ResponseFunction.Function> list_position_parent;
	// 所能二级分类
	private List<ResponsePosition.Position> list_position;
	/**
	 * Each data_* array lists the titles of the list_* field with the same suffix, index for
	 * index. getObjPositionFromArr finds a TextView's text in one of these arrays, and that index
	 * then picks the entity from the parallel list, so an array must be rebuilt every time its
	 * list is replaced.
	 */
	private String[] data_title;
	private String[] data_business_parent;
	private String[] data_business;
	private String[] data_position_parent;
	private String[] data_position;
	/**
	 * The post currently loaded by setData. Its dynamic id identifies the post in the update
	 * request.
	 */
	private ResponseJobWanted.Jobwanted jobwanted;
	/**
	 * Parent and child ids decoded from the loaded post by parseIntToArray. setData uses them to
	 * find the matching titles to display.
	 */
	private int id_business_parent;
	private int id_business;
	private int id_position_parent;
	private int id_position;
	// 附件
	private BitmapUtils bitmapUtils;
	/**
	 * The attachment records sent as "att" when publishing, built as Att(id, style, uri). Style 1
	 * is a picture and 2 a video, and id 0 marks a record added here rather than loaded from the
	 * server. Null or empty means no attachments.
	 */
	private List<Att> att;
	/**
	 * The attachments of the loaded post as the server returned them.
	 */
	private List<Att> views;
	// 展示图片相关
	private String[] uris;
	private DynamicImageGridAdapter adapter;
	/**
	 * Local paths of pictures added in this session, with each picture's att record at the same
	 * index. Null means the grid has not been built for local pictures, and the first addition
	 * rebuilds it.
	 */
	private List<String> uriList;
	
	/**
	 * The labels shown in flowLayout, with the plus label as the last element. The same array is
	 * passed to the tag chooser.
	 */
	private String[] tagStr;
	/**
	 * The chosen tags. Their ids are joined with commas to form the "tag" field.
	 */
	private List<ResponseTag.Tag> checkedTags;
	
	/**
	 * True in edit mode, where publishing creates a new post. False means publishing updates
	 * jobwanted.
	 */
	private boolean newPos;
	// 各附件的上传状态，1 表示正在上传，2 上传失败，3 上传成功
	private List<Integer> uploadStates;
	
	// 点击标签的加号跳转到Activity事件
	private OnAddClickListener onAddClickListener = new OnAddClickListener() {
		
		// To show the tag chooser, the currently chosen child industry's id is looked up through
		// data_business and passed along with the current labels. The result returns with request
		// code 0. If no industry is chosen, only a toast is shown.
		@Override
		public void onAddClick() {
			if (!tv_business.getText().toString().equals("无")) {
				int pos = ArrayTools.getObjPositionFromArr(tv_business.getText().toString(), data_business);
				int id = list_business.get(pos).getId();
				startActivityForResult(new Intent(PublishJobWantedActivity.this, LabelChooseActivity.class)
					.putExtra("id", id)
					.putExtra("tagArray", tagStr), 0);
			}else {
				Toast.makeText(PublishJobWantedActivity.this, "请选择行业", Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	/**
	 * init must run first because the listeners and fields used below rely on the bound views. The
	 * parent industry titles are copied from CacheData.industry, which must already be loaded when
	 * this screen opens. The user's posts are then fetched asynchronously.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publishjobwanted);
		init();
		
		httpUtils = new HttpUtils();
		bitmapUtils = new BitmapUtils(this, Constants.IMG_PATH, 0.4f);
		att = new ArrayList<>();
		dialog = new LoadDialog(this, R.style.dialog);
		// 父主营列表
		list_business_parent = CacheData.industry;
		data_business_parent = new String[list_business_parent.size()];
		for (int i = 0; i < list_business_parent.size(); i++) {
			data_business_parent[i] = list_business_parent.get(i).getTitle();
		}
		// 获取求职信
		String url = Constants.url_jobwanted_get;
		httpUtils.send(HttpMethod.POST, url, new RequestCallBack<Object>() {
			
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				dialog.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<Object> responseInfo) {
				// On success, the first post is shown through setData(list, 0). If there are no
				// posts, the selector is disabled so that only edit mode can supply a title.
				Gson gson = new Gson();
				ResponseJobWanted responseJobWanted = gson.fromJson(responseInfo.result.toString(), ResponseJobWanted.class);
				if (ResponseCodeUtil.DealWithCode(PublishJobWantedActivity.this, responseJobWanted.getCode())) {
					list_jobwanted = responseJobWanted.getData();
					if (list_jobwanted.size() != 0) {
						data_title = new String[list_jobwanted.size()];
						for(int i = 0; i < list_jobwanted.size(); i++) {
							try {
								// Titles arrive URL-encoded and are decoded as UTF-8. If decoding
								// throws, that slot in data_title is left null.
								data_title[i] = URLDecoder.decode(list_jobwanted.get(i).getTitle(), "utf-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}
						// 显示数据
						setData(list_jobwanted, 0);
					}else {
						layout_choicePosition.setEnabled(false);
					}
				}
			}
		});
		// 加号初始化
		if (tagStr == null) {
			flowLayout.setOnAddClickListener(onAddClickListener);
			flowLayout.SetLabel(new String[]{"    +    "}, this, 0);
		}
	}

	/**
	 * Binds the views and registers this activity as the click listener. img, gridView and
	 * flowLayout get their listeners later, once content is shown in them.
	 */
	private void init() {
		back = (ImageView) findViewById(R.id.back);
		tv_publish = (TextView) findViewById(R.id.tv_publish);
		
		img_enterEdit = (ImageView) findViewById(R.id.img_enterEdit);
		edt_content = (EditText) findViewById(R.id.edt_content);
		img_att = (ImageView) findViewById(R.id.img_att);
		img = (ImageView) findViewById(R.id.img);
		gridView = (MeasuredGridView) findViewById(R.id.gridView);
		
		layout_choicePosition = (LinearLayout) findViewById(R.id.layout_choicePosition);
		tv_choicePosition = (TextView) findViewById(R.id.tv_choicePosition);
		
		img_quitEdit = (ImageView) findViewById(R.id.img_quitEdit);
		edt_addPosition = (EditText) findViewById(R.id.edt_addPosition);
		
		layout_business_parent = (LinearLayout) findViewById(R.id.layout_business_parent);
		tv_business_parent = (TextView) findViewById(R.id.tv_business_parent);
		
		layout_business = (LinearLayout) findViewById(R.id.layout_business);
		tv_business = (TextView) findViewById(R.id.tv_business);
		
		layout_position_parent = (LinearLayout) findViewById(R.id.layout_position_parent);
		tv_position_parent = (TextView) findViewById(R.id.tv_position_parent);
		
		layout_position = (LinearLayout) findViewById(R.id.layout_position);
		tv_position = (TextView) findViewById(R.id.tv_position);
		
		layout_experience = (LinearLayout) findViewById(R.id.layout_experience);
		tv_experience = (TextView) findViewById(R.id.tv_experience);
		
		layout_salary = (LinearLayout) findViewById(R.id.layout_salary);
		tv_salary = (TextView) findViewById(R.id.tv_salary);
		
		flowLayout = (FlowLayout) findViewById(R.id.flowLayout);
		
		back.setOnClickListener(this);
		tv_publish.setOnClickListener(this);
		
		img_enterEdit.setOnClickListener(this);
		img_quitEdit.setOnClickListener(this);
		
		layout_choicePosition.setOnClickListener(this);
		layout_business_parent.setOnClickListener(this);
		layout_business.setOnClickListener(this);
		layout_position_parent.setOnClickListener(this);
		layout_position.setOnClickListener(this);
		layout_salary.setOnClickListener(this);
		layout_experience.setOnClickListener(this);
		
		img_att.setOnClickListener(this);
	}
	
	/**
	 * Back returns RESULT_OK, while a successful publish or update returns RESULT_CANCELED, so the
	 * caller receives different codes for leaving and for saving.
	 */
	@Override
	public void onBackPressed() {
		setResult(RESULT_OK);
		super.onBackPressed();
	}

	/**
	 * Controls are told apart by comparing references with the bound fields.
	 */
	@Override
	public void onClick(View v) {
		if (v == back) {
			onBackPressed();
		}else if (v == tv_publish) {
			// 先判断附件都是否上传完成
			if (uploadStates != null && uploadStates.size() != 0) {
				for(Integer state : uploadStates){
					if (state == 1) {
						Toast.makeText(PublishJobWantedActivity.this, "请等待附件上传完成", Toast.LENGTH_SHORT).show();
						return;
					}
				}
			}			
			// The title comes from the text field in edit mode and from the selected post's title
			// otherwise.
			String title;
			if (newPos) {
				title = edt_addPosition.getText().toString();
			} else {			
				title = tv_choicePosition.getText().toString();
			}
			String content = edt_content.getText().toString();
			// Publishing needs a title, a description, and all four cascade levels chosen. A title
			// equal to "无" counts as empty because that is the selector's blank text.
			if (TextUtils.isEmpty(title) || title.equals("无") || TextUtils.isEmpty(content) || tv_business_parent.getText().toString().equals("无") 
					|| tv_business.getText().toString().equals("无")|| tv_position_parent.getText().toString().equals("无") 
					|| tv_position.getText().toString().equals("无")) {
				Toast.makeText(PublishJobWantedActivity.this, "内容不能为空", Toast.LENGTH_SHORT).show();
			} else {
				if (newPos) {
					// 新的求职信
					String url = Constants.url_dynamic_publish_jobwanted;
					RequestParams params = new RequestParams();
					JSONObject jsonObject = new JSONObject();
					try {
						jsonObject.put("title", StringTools.replaceSpecialCharacter(title));
						jsonObject.put("type", getResources().getString(R.string.dynamic_jobwanted));
						// 主营
						int pos = ArrayTools.getObjPositionFromArr(tv_business_parent.getText().toString(), data_business_parent);
						int id_former = list_business_parent.get(pos).getId();
						pos = ArrayTools.getObjPositionFromArr(tv_business.getText().toString(), data_business);
						int id_latter = list_business.get(pos).getId();
						int id = BitOperation.pakageInt(id_former, id_latter);						
						jsonObject.put("category", id);
						// 所能
						pos = ArrayTools.getObjPositionFromArr(tv_position_parent.getText().toString(), data_position_parent);
						// Position ids use getFunctionId and getPositionId, not getId as the
						// industry levels do.
						id_former = list_position_parent.get(pos).getFunctionId();
						pos = ArrayTools.getObjPositionFromArr(tv_position.getText().toString(), data_position);
						id_latter = list_position.get(pos).getPositionId();
						id = BitOperation.pakageInt(id_former, id_latter);
						jsonObject.put("position", id);
						// 期望薪资
						pos = ArrayTools.getObjPositionFromArr(tv_salary.getText().toString(), CacheData.ARRAY_SALARY);
						jsonObject.put("salary", pos);
						// 工作经验
						pos = ArrayTools.getObjPositionFromArr(tv_experience.getText().toString(), CacheData.ARRAY_EXPERIENCE);
						jsonObject.put("experience", pos);
						// tag
						StringBuffer buffer = new StringBuffer();
						if (checkedTags != null) {							
							for (int i = 0; i < checkedTags.size(); i++) {
								buffer.append(checkedTags.get(i).getId());
								if (i < checkedTags.size() - 1) {
									buffer.append(",");
								}
							}
						}
						jsonObject.put("tag", buffer.toString());
						// 文字描述
						jsonObject.put("description", StringTools.replaceSpecialCharacter(content));
						// 视图
						JSONArray jsonArray = new JSONArray();
						// Each element carries the record's style as atttype and its URL as
						// atturl.
						if (att != null && att.size() != 0) {
							for (int j = 0; j < att.size(); j++) {
								JSONObject jsonObject2 = new JSONObject();
								jsonObject2.put("atttype", att.get(j).getStyle());
								jsonObject2.put("atturl", att.get(j).getUri());
								jsonArray.put(jsonObject2);
							}
						}
						jsonObject.put("att", jsonArray);
						// The JSON text is sent as a UTF-8 string body.
						params.setBodyEntity(new StringEntity(jsonObject.toString(), "utf-8"));
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (java.nio.charset.UnsupportedCharsetException e) {
						e.printStackTrace();
					}
					httpUtils.send(HttpMethod.POST, url, params, new RequestCallBack<Object>() {

						@Override
						public void onStart() {
							dialog.show();
							super.onStart();
						}
						
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							dialog.dismiss();
						}

						@Override
						public void onSuccess(ResponseInfo<Object> arg0) {
							try {
								JSONObject jsonObject = new JSONObject(arg0.result.toString());
								if (ResponseCodeUtil.DealWithCode(PublishJobWantedActivity.this, jsonObject.getInt("code"))) {
									Toast.makeText(PublishJobWantedActivity.this, "发表成功", Toast.LENGTH_SHORT).show();
									setResult(RESULT_CANCELED);
									finish();
								}else {
									dialog.dismiss();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				}else {
					// 更改原有的求职信
					String url = Constants.url_dynamic_update_jobwanted;
					RequestParams params = new RequestParams();
					JSONObject jsonObject = new JSONObject();
					try {
						jsonObject.put("id", jobwanted.getDynamicId());
						// In update mode the title is always the selected post's title, so the
						// first title computed above is not used here.
						jsonObject.put("title", StringTools.replaceSpecialCharacter(tv_choicePosition.getText().toString()));
						jsonObject.put("type", getResources().getString(R.string.dynamic_jobwanted));
						// 主营
						int pos = ArrayTools.getObjPositionFromArr(tv_business_parent.getText().toString(), data_business_parent);
						int id_former = list_business_parent.get(pos).getId();
						pos = ArrayTools.getObjPositionFromArr(tv_business.getText().toString(), data_business);
						int id_latter = list_business.get(pos).getId();
						int id = BitOperation.pakageInt(id_former, id_latter);						
						jsonObject.put("category", id);
						// 所能
						pos = ArrayTools.getObjPositionFromArr(tv_position_parent.getText().toString(), data_position_parent);
						id_former = list_position_parent.get(pos).getFunctionId();
						pos = ArrayTools.getObjPositionFromArr(tv_position.getText().toString(), data_position);
						id_latter = list_position.get(pos).getPositionId();
						id = BitOperation.pakageInt(id_former, id_latter);
						jsonObject.put("position", id);
						// 期望薪资
						pos = ArrayTools.getObjPositionFromArr(tv_salary.getText().toString(), CacheData.ARRAY_SALARY);
						jsonObject.put("salary", pos);
						// 工作经验
						pos = ArrayTools.getObjPositionFromArr(tv_experience.getText().toString(), CacheData.ARRAY_EXPERIENCE);
						jsonObject.put("experience", pos);
						// tag
						StringBuffer buffer = new StringBuffer();
						if (checkedTags != null) {							
							for (int i = 0; i < checkedTags.size(); i++) {
								buffer.append(checkedTags.get(i).getId());
								if (i < checkedTags.size() - 1) {
									buffer.append(",");
								}
							}
						}
						jsonObject.put("tag", buffer.toString());
						// 文字描述
						jsonObject.put("description", StringTools.replaceSpecialCharacter(edt_content.getText().toString()));
						// 视图
						JSONArray jsonArray = new JSONArray();
						if (att != null && att.size() != 0) {
							for (int j = 0; j < att.size(); j++) {
								JSONObject jsonObject2 = new JSONObject();
								jsonObject2.put("atttype", att.get(j).getStyle());
								jsonObject2.put("atturl", att.get(j).getUri());
								// Each attachment also sends its id: the server id for records
								// loaded by setData, and 0 for records added in this session.
								jsonObject2.put("id", att.get(j).getId());
								jsonArray.put(jsonObject2);
							}
						}
						jsonObject.put("att", jsonArray);
						params.setBodyEntity(new StringEntity(jsonObject.toString(), "utf-8"));
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (java.nio.charset.UnsupportedCharsetException e) {
						e.printStackTrace();
					}
					// No dialog is shown here. Only a success code closes the screen, and failures
					// change nothing.
					httpUtils.send(HttpMethod.POST, url, params, new RequestCallBack<Object>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {}

						@Override
						public void onSuccess(ResponseInfo<Object> arg0) {
							try {
								JSONObject jsonObject = new JSONObject(arg0.result.toString());
								if (ResponseCodeUtil.DealWithCode(PublishJobWantedActivity.this, jsonObject.getInt("code"))) {
									setResult(RESULT_CANCELED);
									finish();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				}
			}
		}else if (v == img_enterEdit) {
			enterEdit();
		}else if (v == img_quitEdit){
			quitEdit();
		}else if (v == layout_choicePosition) {
			// Picking a title reloads the whole form from that post through setData, which also
			// replaces att and the tags.
			MyPopupWindow myPopupWindow = new MyPopupWindow(this, tv_choicePosition, data_title);
			myPopupWindow.setHeight(LayoutParams.WRAP_CONTENT);
			myPopupWindow.setWidth(layout_choicePosition.getWidth());
			myPopupWindow.showAsDropDown(layout_choicePosition, 0, 5);
			myPopupWindow.setOnPopupItemClickListener(new OnPopupItemClickListener() {
				
				@Override
				public void onClick(int position) {
					setData(list_jobwanted, position);
				}
			});
		}else if (v == layout_business_parent) {
			// When a new parent is picked, the three dependent fields reset to "无", so a child
			// chosen under the old parent cannot be published with the new one.
			if(data_business_parent != null){					
				MyPopupWindow popupWindow = new MyPopupWindow(this, tv_business_parent, data_business_parent);
				popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
				popupWindow.setWidth(layout_business_parent.getWidth());
				popupWindow.showAsDropDown(layout_business_parent, 0, 5);
				popupWindow.setOnPopupItemClickListener(new OnPopupItemClickListener() {
					
					@Override
					public void onClick(int position) {
						// 清空子项
						tv_business.setText("无");
						tv_position_parent.setText("无");
						tv_position.setText("无");
					}
				});
			}
		}else if (v == layout_business) {
			// 先选择一级分类
			String str = tv_business_parent.getText().toString();
			if (str.equals("无")) {
				return;
			}
			int position = ArrayTools.getObjPositionFromArr(str, data_business_parent);
			if (position == -1) {
				return;
			}
			list_business = list_business_parent.get(position).getChild();
			data_business = new String[list_business.size()];
			for (int i = 0; i < list_business.size(); i++) {
				data_business[i] = list_business.get(i).getTitle();
			}
			MyPopupWindow popupWindow = new MyPopupWindow(this, tv_business, data_business);
			popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
			popupWindow.setWidth(layout_business.getWidth());
			popupWindow.showAsDropDown(layout_business, 0, 5);
			popupWindow.setOnPopupItemClickListener(new OnPopupItemClickListener() {
				
				@Override
				public void onClick(int position) {
					// 清空子项
					tv_position_parent.setText("无");
					tv_position.setText("无");
				}
			});
		}else if (v == layout_position_parent) {
			// The position parents depend on the chosen child industry and are fetched from the
			// server. The popup opens only after the reply, and only when its code is 0. A failed
			// request does nothing.
			String str = tv_business.getText().toString();
			if (str.equals("无")) {
				return;
			}
			int position = ArrayTools.getObjPositionFromArr(str, data_business);
			if (position == -1) {
				return;
			}
			int id = list_business.get(position).getId();
			String url = "http://api.example/functioncategory/query_category?dev=Android";
			RequestParams params = new RequestParams();
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("id", id);
				params.setBodyEntity(new StringEntity(jsonObject.toString()));
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			httpUtils.send(HttpMethod.POST, url, params, new RequestCallBack<Object>() {

				@Override
				public void onFailure(HttpException arg0, String arg1) {}

				@Override
				public void onSuccess(ResponseInfo<Object> arg0) {
					Gson gson = new Gson();
					ResponseFunction responseFunction = gson.fromJson(arg0.result.toString(), ResponseFunction.class);
					if (responseFunction.getCode() == 0) {
						list_position_parent = responseFunction.getData();
						data_position_parent = new String[list_position_parent.size()];
						for (int i = 0; i < list_position_parent.size(); i++) {
							data_position_parent[i] = list_position_parent.get(i).getTitle();
						}
						MyPopupWindow popupWindow = new MyPopupWindow(PublishJobWantedActivity.this, tv_position_parent, data_position_parent);
						popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
						popupWindow.setWidth(layout_position_parent.getWidth());
						popupWindow.showAsDropDown(layout_position_parent, 0, 5);
						popupWindow.setOnPopupItemClickListener(new OnPopupItemClickListener() {
							
							@Override
							public void onClick(int position) {
								tv_position.setText("无");
							}
						});
					}
				}
			});
		}else if (v == layout_position) {
			// Positions are fetched by the chosen parent's function id. The popup opens only on
			// code 0. Unlike the other levels, this one has nothing below it to reset.
			String str = tv_position_parent.getText().toString();
			if (str.equals("无")) {
				return;
			}
			int position = ArrayTools.getObjPositionFromArr(str, data_position_parent);
			if (position == -1) {
				return;
			}
			int id = list_position_parent.get(position).getFunctionId();
			String url = "http://api.example/position/query_function?dev=Android";
			RequestParams params = new RequestParams();
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("id", id);
				params.setBodyEntity(new StringEntity(jsonObject.toString()));
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			httpUtils.send(HttpMethod.POST, url, params, new RequestCallBack<Object>() {

				@Override
				public void onFailure(HttpException arg0, String arg1) {}

				@Override
				public void onSuccess(ResponseInfo<Object> arg0) {
					Gson gson = new Gson();
					ResponsePosition responsePosition = gson.fromJson(arg0.result.toString(), ResponsePosition.class);
					if (responsePosition.getCode() == 0) {
						list_position = responsePosition.getData();
						data_position = new String[list_position.size()];
						for (int i = 0; i < list_position.size(); i++) {
							data_position[i] = list_position.get(i).getTitle();
						}
						MyPopupWindow popupWindow = new MyPopupWindow(PublishJobWantedActivity.this, tv_position, data_position);
						popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
						popupWindow.setWidth(layout_position.getWidth());
						popupWindow.showAsDropDown(layout_position, 0, 5);
					}
				}
			});
		}else if (v == layout_experience) {
			// Experience and salary choose from fixed CacheData arrays, so they need no request.
			MyPopupWindow myPopupWindow = new MyPopupWindow(this, tv_experience, CacheData.ARRAY_EXPERIENCE);
			myPopupWindow.setHeight(LayoutParams.WRAP_CONTENT);
			myPopupWindow.setWidth(layout_experience.getWidth());
			myPopupWindow.showAsDropDown(layout_experience, 0, 5);
		}else if (v == layout_salary) {
			MyPopupWindow myPopupWindow = new MyPopupWindow(this, tv_salary, CacheData.ARRAY_SALARY);
			myPopupWindow.setHeight(LayoutParams.WRAP_CONTENT);
			myPopupWindow.setWidth(layout_salary.getWidth());
			myPopupWindow.showAsDropDown(layout_salary, 0, 5);
		}else if (v == img_att) {
			// 如果有图片，最多只能选择六张
			if (att != null && att.size() >= 6) {
				Toast.makeText(PublishJobWantedActivity.this, "最多只能上传6张图片", Toast.LENGTH_SHORT).show();
			}else if (att !=null && att.size() != 0 && uriList == null) {
				final Dialog dialog = new Dialog(this, R.style.dialog);
				dialog.setContentView(R.layout.dialog_delete);
				TextView tv_title = (TextView) dialog.findViewById(R.id.tv_title);
				tv_title.setText("添加附件");
				TextView tv_content = (TextView) dialog.findViewById(R.id.tv_content);
				tv_content.setText("这将覆盖原附件，是否继续？");
				dialog.findViewById(R.id.tv_cancel).setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
					}
				});
				dialog.findViewById(R.id.tv_confirm).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// 删除原附件
						deleteAtt();
						// 重新添加
						addAtt();
						dialog.dismiss();
					}
				});
				dialog.show();
			}else {
				addAtt();
			}
			
		}
	}
	/**
	 * 添加附件
	 */
	private void addAtt() {
		// The album branch returns through request code 2. The camera and recorder branches both
		// use request code 1 and are told apart by their result codes: 1 for a picture and 2 for a
		// video.
		final Dialog dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(R.layout.dialog_att_choose);
		dialog.findViewById(R.id.tv_album).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				// 根据不同情况在打开图库时限制文件类型
				if (gridView.getVisibility() == View.VISIBLE) {
					intent.setType("image/*");
				}else if (img.getVisibility() == View.VISIBLE){					
					intent.setType("video/*");
				}else {
					intent.setType("*/*");
					intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
				}
				startActivityForResult(intent, 2);
				dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.tv_photograph).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The camera does nothing while a video is shown, and the recorder does nothing
				// while pictures are shown, so pictures and a video never mix in att. In both
				// cases the dialog stays open.
				if (img.getVisibility() != View.VISIBLE) {					
					startActivityForResult(new Intent(PublishJobWantedActivity.this, PhotographActivity.class), 1);
					dialog.dismiss();
				}
			}
		});
		dialog.findViewById(R.id.tv_recorder).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (gridView.getVisibility() != View.VISIBLE) {					
					startActivityForResult(new Intent(PublishJobWantedActivity.this, MediaRecorderActivity.class), 1);
					dialog.dismiss();
				}
			}
		});
		dialog.show();
	}
	/**
	 * 进入编辑状态
	 */
	private void enterEdit() {
		// Switches to edit mode and blanks the form by calling setData(null, 0), which also resets
		// att, uriList and the tags.
		img_enterEdit.setVisibility(View.GONE);
		layout_choicePosition.setVisibility(View.GONE);
		img_quitEdit.setVisibility(View.VISIBLE);
		edt_addPosition.setVisibility(View.VISIBLE);
		setData(null, 0);
		newPos = true;
	}
	/**
	 * 退出编辑状态
	 */
	private void quitEdit() {
		// Only the controls and the mode are switched back. The form keeps whatever it currently
		// holds until a post is chosen again.
		img_quitEdit.setVisibility(View.GONE);
		edt_addPosition.setVisibility(View.GONE);
		img_enterEdit.setVisibility(View.VISIBLE);
		layout_choicePosition.setVisibility(View.VISIBLE);
		newPos = false;
	}
	/**
	 * 处理标签、拍照、录像及相册的回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The tag chooser returns three parallel arrays. For example, titles {"A","B"} with ids
		// {4,9} give checkedTags with ids 4 and 9 and labels {"A","B","+"}.
		if (requestCode == 0 && resultCode == 0) {
			// tag的回调
			String[] title = data.getStringArrayExtra("title");
			int[] id = data.getIntArrayExtra("id");
			int[] type = data.getIntArrayExtra("type");
			checkedTags = new ArrayList<>();
			ResponseTag responseTag = new ResponseTag();
			tagStr = new String[title.length + 1];
			for (int i = 0; i < title.length; i++) {
				Tag tag = responseTag.new Tag().setId(id[i]).setTitle(title[i]).setType(type[i]);
				checkedTags.add(tag);
				tagStr[i] = title[i];
			}
			tagStr[title.length] = "    +    ";
			flowLayout.SetLabel(tagStr, this, 0);
		}else if (requestCode == 1 && resultCode == 2){
			// 录像的回调
			String path = data.getStringExtra("mapPath");
			bitmapUtils.display(img, path);
			img.setVisibility(View.VISIBLE);
			String fileName = data.getStringExtra("fileName");
			// A recorded video replaces att, as a picked one does.
			att = new ArrayList<>();
			// 上传七牛公开空间地址
			att.add(new Att(0, 2, "http://cdn.example/" + fileName));
			// 设置长按事件
			img.setOnLongClickListener(new OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View arg0) {
					final Dialog dialog = new Dialog(PublishJobWantedActivity.this, R.style.dialog);
					dialog.setContentView(R.layout.dialog_delete);
					TextView tv_cancel = (TextView) dialog.findViewById(R.id.tv_cancel);
					TextView tv_confirm = (TextView) dialog.findViewById(R.id.tv_confirm);
					tv_confirm.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							img.setVisibility(View.GONE);
							att = null;
							dialog.dismiss();
						}
					});
					tv_cancel.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					dialog.show();
					return false;
				}
			});
		}else if (requestCode == 1 && resultCode == 1) {
			// 图片的回调
			String path = data.getStringExtra("path");
			String fileName = data.getStringExtra("fileName");
			// The first picture builds the adapter and its long-press handler. Later pictures are
			// appended to the existing lists.
			if (uriList == null) {
				uriList = new ArrayList<>();
				uriList.add(path);
				adapter = new DynamicImageGridAdapter(PublishJobWantedActivity.this, gridView, uriList);
				gridView.setAdapter(adapter);
				// 处理长按事件
				gridView.setOnItemLongClickListener(new OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent, View view,
							final int position, long id) {
						final Dialog dialog = new Dialog(PublishJobWantedActivity.this, R.style.dialog);
						dialog.setContentView(R.layout.dialog_delete);
						dialog.findViewById(R.id.tv_cancel).setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
						dialog.findViewById(R.id.tv_confirm).setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								uriList.remove(position);
								adapter.setData(uriList);
								att.remove(position);
								// Once the last picture is removed, the grid is hidden and both
								// lists go back to null, so the next picture rebuilds the grid.
								if (adapter.getCount() == 0) {
									gridView.setVisibility(View.GONE);
									uriList = null;
									att = null;
								}
								dialog.dismiss();
							}
						});
						dialog.show();
						return false;
					}
				});
				att = new ArrayList<>();
				att.add(new Att(0, 1, "http://cdn.example/" + fileName));
			}else {
				uriList.add(path);
				adapter.setData(uriList);
				att.add(new Att(0, 1, "http://cdn.example/" + fileName));
			}
			gridView.setVisibility(View.VISIBLE);
		}else if(requestCode == 2 && resultCode == RESULT_OK){
			// 相册回调
			if (uploadStates == null) {
				uploadStates = new ArrayList<>();
			}
			// 当前上传任务的标号
			int pos = uploadStates.size();
			// 每次开始上传任务则添加进uploadStates
			uploadStates.add(1);
			// The upload key is the current time in milliseconds with an extension. If "mp4" is
			// listed in ARRAY_VIDEO, a file "clip.mp4" gets key "<millis>.mp4". Matching is exact
			// and case-sensitive, and a path with no dot uses the whole path as its extension.
			String key = String.valueOf(System.currentTimeMillis());
			Uri originalUri = data.getData();
			String path = UriUtil.getPath(PublishJobWantedActivity.this, originalUri);
			String extension = path.substring(path.lastIndexOf(".") + 1);
			// 判断类型
			int type = 0;
			for (int i = 0; i < CacheData.ARRAY_VIDEO.length; i++) {
				if (CacheData.ARRAY_VIDEO[i].equals(extension)) {
					type = 2;
					key += ".mp4";
				}
			}
			for (int i = 0; i < CacheData.ARRAY_IMAGE.length; i++) {
				if (CacheData.ARRAY_IMAGE[i].equals(extension)) {
					type = 1;
					key += ".png";
				}
			}
			// Unknown extensions stop here; nothing is uploaded, so their entry must not block publishing.
			if (type == 0) {
				// remove(int) drops the slot by its index, which is the slot just appended.
				uploadStates.remove(pos);
				Toast.makeText(PublishJobWantedActivity.this, "无法识别的类型", Toast.LENGTH_SHORT).show();
				return;
			}
			final File file = new File(path);
			// The upload runs asynchronously. The preview and att record added below let
			// uploadFailed find and remove them by their URL if the upload fails.
			UpLoadFile(file, key, pos);
			if (type == 2) {
				// For a video, the thumbnail is a frame taken from the local file, and att is
				// replaced with the single video record.
				MediaMetadataRetriever media = new MediaMetadataRetriever();
				media.setDataSource(file.getPath());
				Bitmap bitmap = media.getFrameAtTime();
				img.setImageBitmap(bitmap);
				img.setVisibility(View.VISIBLE);
				att = new ArrayList<>();
				att.add(new Att(0, 2, "http://cdn.example/" + key));
				// 设置长按事件
				img.setOnLongClickListener(new OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View arg0) {
						final Dialog dialog = new Dialog(PublishJobWantedActivity.this, R.style.dialog);
						dialog.setContentView(R.layout.dialog_delete);
						TextView tv_cancel = (TextView) dialog.findViewById(R.id.tv_cancel);
						TextView tv_confirm = (TextView) dialog.findViewById(R.id.tv_confirm);
						tv_confirm.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								img.setVisibility(View.GONE);
								att = null;
								dialog.dismiss();
							}
						});
						tv_cancel.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
						dialog.show();
						return true;
					}
				});
			}else if (type == 1) {
				// Picked pictures follow the same rules as camera pictures: a shared index between
				// uriList and att, and both lists reset to null once the grid empties.
				if (uriList == null) {
					uriList = new ArrayList<>();
					uriList.add(path);
					adapter = new DynamicImageGridAdapter(PublishJobWantedActivity.this, gridView, uriList);
					gridView.setAdapter(adapter);
					// 处理长按事件
					gridView.setOnItemLongClickListener(new OnItemLongClickListener() {

						@Override
						public boolean onItemLongClick(AdapterView<?> parent, View view,
								final int position, long id) {
							final Dialog dialog = new Dialog(PublishJobWantedActivity.this, R.style.dialog);
							dialog.setContentView(R.layout.dialog_delete);
							dialog.findViewById(R.id.tv_cancel).setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									dialog.dismiss();
								}
							});
							dialog.findViewById(R.id.tv_confirm).setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									uriList.remove(position);
									adapter.setData(uriList);
									att.remove(position);
									if (adapter.getCount() == 0) {
										gridView.setVisibility(View.GONE);
										uriList = null;
										att = null;
									}
									dialog.dismiss();
								}
							});
							dialog.show();
							return true;
						}
					});
					att = new ArrayList<>();
					att.add(new Att(0, 1, "http://cdn.example/" + key));
				}else {
					uriList.add(path);
					adapter.setData(uriList);
					att.add(new Att(0, 1, "http://cdn.example/" + key));
				}
				gridView.setVisibility(View.VISIBLE);
			}
		}
	}
	/**
	 * 上传到七牛
	 * @param file
	 */
	private void UpLoadFile(File file, String key, int filePos){
		// Uploading happens in two steps: first a GET fetches an upload token, whose response body
		// is used as-is, and then the Qiniu UploadManager sends the file. A failure in either step
		// goes to uploadFailed, and a success sets the slot to 3.
		String url_token = "http://uptoken.example/uptoken_static.php";
		httpUtils.send(HttpMethod.GET, url_token, new RequestCallBack<Object>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(PublishJobWantedActivity.this, R.string.error_network, Toast.LENGTH_SHORT).show();
				uploadFailed(key, filePos);
			}

			@Override
			public void onSuccess(ResponseInfo<Object> arg0) {
				String token = arg0.result.toString();
				// 保存已上传位置
				Recorder recorder = null;
				try {
					String dirPath = Constants.DIR_PATH;
					recorder = new FileRecorder(dirPath);
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				KeyGenerator keyGen = new KeyGenerator() {
					
					@Override
					public String gen(String key, File file) {
						// Record key example: upload key "123.png" with path "/a/b.png" gives
						// "123.png_._gnp.b/a/".
						String path = key + "_._" + new StringBuffer(file.getAbsolutePath()).reverse();
						return path;
					}
				};
				// Files over 512 KiB are sent in 256 KiB chunks. The connection and response
				// timeouts are 10 and 60.
				Configuration config = new Configuration.Builder()
				// 分块上传时，每片的大小
				.chunkSize(256 * 1024)
				// 启动分块上传阀值
				.putThreshhold(512 * 1024)
				// 链接超时
				.connectTimeout(10)
				// 服务器响应超时
				.responseTimeout(60)
				// 记录上传进度
				.recorder(recorder)
				// 记录上传进度，并指定记录的key生成方式
				.recorder(recorder, keyGen)
				// 设置七牛的存储区域
				.zone(Zone.zone0)
				.build();
				UploadManager uploadManager = new UploadManager(config);
				// No extra parameters or MIME type are passed, and the CRC check is off. Progress
				// is only logged, and the cancellation signal never cancels.
				uploadManager.put(file, key, token, new UpCompletionHandler() {
					// 上传完成
					@Override
					public void complete(String key, com.qiniu.android.http.ResponseInfo info, JSONObject response) {
						// Only a response that isOK marks the slot as done. Any other result
						// removes the file's preview and record.
						if (info.isOK()) {
							Toast.makeText(PublishJobWantedActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
							uploadStates.set(filePos, 3);
						 } else {
							uploadFailed(key, filePos);
						 }
					}
				},
				new UploadOptions(null, null,
				     	false,
				        new UpProgressHandler(){
				        @Override
				        public void progress(String key, double percent){
				        	Log.d("---------", 100*percent + "%");
				        }
				        }, new UpCancellationSignal(){
				        	@Override
				        	public boolean isCancelled(){
				        		return false;
				        	}
				        }
				      )
				);
			}
		});
	}
	/**
	 * 上传失败: the slot becomes 2, and the file's picture or video goes with its attachment record,
	 * so the post links to no file that was never stored. A picked picture's record sits in att at
	 * its index in uriList, since att is rebuilt whenever uriList is; server attachments never
	 * share att with it.
	 */
	private void uploadFailed(String key, int filePos) {
		uploadStates.set(filePos, 2);
		// The att null test is repeated on every pass because a long-press can set att to null
		// before the upload fails.
		for (int i = 0; att != null && i < att.size(); i++) {
			if (att.get(i).getUri().equals("http://cdn.example/" + key)) {
				// The style of the removed record decides what to remove on screen: the video
				// thumbnail, or the picture at the same index in uriList.
				if (att.remove(i).getStyle() == 2) {
					img.setVisibility(View.GONE);
				} else {
					uriList.remove(i);
					adapter.setData(uriList);
					if (adapter.getCount() == 0) {
						gridView.setVisibility(View.GONE);
						uriList = null;
						att = null;
					}
				}
				return;
			}
		}
	}
	/**
	 * 点击标题进行数据变化
	 * @param list
	 * @param position
	 */
	public void setData(List<ResponseJobWanted.Jobwanted> list, int position) {
		// With a list, the form is filled from list[position]. With null, the form is blanked for
		// a new post. The load dialog is shown and dismissed within this call, while the two
		// position requests finish later.
		dialog.show();
		if (list != null) {
			jobwanted = list.get(position);
			tv_choicePosition.setText(StringTools.replaceSpecialCharacter(jobwanted.getTitle()));
			// Element 0 of each decoded pair is the parent id and element 1 the child id.
			int[] businessArray = BitOperation.parseIntToArray(jobwanted.getCategory());
			id_business_parent = businessArray[0];
			id_business = businessArray[1];
			int[] positionArray = BitOperation.parseIntToArray(jobwanted.getPosition());
			id_position_parent = positionArray[0];
			id_position = positionArray[1];
			// The matching parent's children become list_business, which publishing and onAddClick
			// index through data_business. If no parent matches, the previous list_business is
			// kept.
			for (Industry industry : list_business_parent) {
				if (industry.getId() == this.id_business_parent) {
					tv_business_parent.setText(industry.getTitle());
					this.list_business = industry.getChild();
				}
			}
			data_business = new String[list_business.size()];
			for (int i = 0; i < list_business.size(); i++) {
				data_business[i] = list_business.get(i).getTitle();
			}
			for (Industry industry : list_business) {
				if (industry.getId() == this.id_business) {
					tv_business.setText(industry.getTitle());
				}
			}
			// 所能
			String url = "http://api.example/functioncategory/query_category?dev=Android";
			RequestParams params = new RequestParams();
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("Id", this.id_business);
				params.setBodyEntity(new StringEntity(jsonObject.toString()));
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			httpUtils.send(HttpMethod.POST, url, params, new RequestCallBack<Object>() {

				@Override
				public void onFailure(HttpException arg0, String arg1) {}

				@Override
				public void onSuccess(ResponseInfo<Object> arg0) {
					Gson gson = new Gson();
					ResponseFunction responseFunction = gson.fromJson(arg0.result.toString(), ResponseFunction.class);
					list_position_parent = responseFunction.getData();
					data_position_parent = new String[list_position_parent.size()];
					for (int i = 0; i < list_position_parent.size(); i++) {
						if (list_position_parent.get(i).getFunctionId() == id_position_parent) {
							tv_position_parent.setText(list_position_parent.get(i).getTitle());
						}
						data_position_parent[i] = list_position_parent.get(i).getTitle();
					}
				}
			});
			url = "http://api.example/position/query_function?dev=Android";
			params = new RequestParams();
			jsonObject = new JSONObject();
			try {
				jsonObject.put("Id", id_position_parent);
				params.setBodyEntity(new StringEntity(jsonObject.toString()));
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			httpUtils.send(HttpMethod.POST, url, params, new RequestCallBack<Object>() {

				@Override
				public void onFailure(HttpException arg0, String arg1) {}

				@Override
				public void onSuccess(ResponseInfo<Object> arg0) {
					Gson gson = new Gson();
					ResponsePosition responsePosition = gson.fromJson(arg0.result.toString(), ResponsePosition.class);
					list_position = responsePosition.getData();
					data_position = new String[list_position.size()];
					for (int i = 0; i < list_position.size(); i++) {
						if (list_position.get(i).getPositionId() == id_position) {
							tv_position.setText(list_position.get(i).getTitle());
						}
						data_position[i] = list_position.get(i).getTitle();
					}
				}
			});
			// Stored experience and salary values are indexes into the CacheData arrays.
			tv_experience.setText(CacheData.ARRAY_EXPERIENCE[jobwanted.getExperience()]);
			tv_salary.setText(CacheData.ARRAY_SALARY[jobwanted.getSalary()]);
			edt_content.setText(jobwanted.getDescription());
			// att is rebuilt from the post's views, keeping their server ids so updates and
			// deletes can refer to them; pictures added before belong to no post now.
			att = new ArrayList<>();
			uriList = null;
			// 展示视图
			gridView.setVisibility(View.GONE);
			img.setVisibility(View.GONE);
			views = jobwanted.getView();
			if (views != null && views.size() != 0) {				
				uris = new String[views.size()];
				// If the first view is a video, the post is treated as having a single video,
				// whose thumbnail URL is the video URL with ".mp4" replaced by ".png". Otherwise
				// every view is shown in the picture grid.
				if (views.get(0).getStyle() == 2) {
					String url_img = views.get(0).getUri();
					ImageLoader.getInstance().displayImage(url_img.replace(".mp4", ".png"), img);
					img.setVisibility(View.VISIBLE);
					att.add(new Att(views.get(0).getId(), views.get(0).getStyle(), url_img));
					// 设置长按事件
					img.setOnLongClickListener(new OnLongClickListener() {
						
						@Override
						public boolean onLongClick(View arg0) {
							final Dialog dialog = new Dialog(PublishJobWantedActivity.this, R.style.dialog);
							dialog.setContentView(R.layout.dialog_delete);
							TextView tv_cancel = (TextView) dialog.findViewById(R.id.tv_cancel);
							TextView tv_confirm = (TextView) dialog.findViewById(R.id.tv_confirm);
							tv_confirm.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									// Deleting the loaded video sends a server delete for every
									// att record before att is dropped.
									img.setVisibility(View.GONE);
									deleteAtt();
									att = null;
									dialog.dismiss();
								}
							});
							tv_cancel.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									dialog.dismiss();
								}
							});
							dialog.show();
							return true;
						}
					});
				}else {
					for (int i = 0; i < views.size(); i++) {
						uris[i] = views.get(i).getUri();
						att.add(new Att(views.get(i).getId(), views.get(i).getStyle(), uris[i]));
					}
					adapter = new DynamicImageGridAdapter(PublishJobWantedActivity.this, gridView, uris);
					gridView.setAdapter(adapter);
					gridView.setVisibility(View.VISIBLE);
					// 设置长按事件
					gridView.setOnItemLongClickListener(new OnItemLongClickListener() {

						@Override
						public boolean onItemLongClick(AdapterView<?> parent, View view,
								final int position, long id) {
							final Dialog dialog = new Dialog(PublishJobWantedActivity.this, R.style.dialog);
							dialog.setContentView(R.layout.dialog_delete);
							dialog.findViewById(R.id.tv_cancel).setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									dialog.dismiss();
								}
							});
							dialog.findViewById(R.id.tv_confirm).setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									// deleteAtt(position) reads att at that index, so it must run
									// before att.remove(position) shifts the records. The uris
									// array and att shrink together to keep their indexes aligned.
									uris = ArrayTools.deleteObjectFromPosition(uris, position);
									deleteAtt(position);
									adapter.setData(uris);
									att.remove(position);
									// Unlike local pictures, the lists here stay as empty
									// containers when the grid empties.
									if (adapter.getCount() == 0) {
										gridView.setVisibility(View.GONE);
									}
									dialog.dismiss();
								}
							});
							dialog.show();
							return true;
						}
					});					
				}
			}
			// 标签
			String allTag = jobwanted.getTag();
			if (!TextUtils.isEmpty(allTag)) {
				String[] tagId = allTag.split(",");
				checkedTags = new ArrayList<>();
				// 多加一位 供添加+号
				tagStr = new String[tagId.length + 1];
				for (int i = 0; i < tagId.length; i++) {
					for (Tag tag : CacheData.tag) {
						if (Integer.parseInt(tagId[i]) == tag.getId()) {
							checkedTags.add(tag);
							tagStr[i] = tag.getTitle();
							break;
						}
					}
				}
				tagStr[tagId.length] = "   +   ";
				flowLayout.setOnAddClickListener(onAddClickListener);
				flowLayout.SetLabel(tagStr, this, 0);
			}
		}else {
			// The blank form uses the first entry of the experience and salary arrays, empty
			// attachments, and a tag row with only the plus label.
			tv_choicePosition.setText("无");
			tv_business_parent.setText("无");
			tv_business.setText("无");
			tv_position_parent.setText("无");
			tv_position.setText("无");
			tv_experience.setText(CacheData.ARRAY_EXPERIENCE[0]);
			tv_salary.setText(CacheData.ARRAY_SALARY[0]);
			edt_content.setText("");
			img.setVisibility(View.GONE);
			gridView.setVisibility(View.GONE);
			att = new ArrayList<>();
			uriList = null;
			checkedTags = null;
			tagStr = new String[1];
			tagStr[0] = "   +   ";
			flowLayout.setOnAddClickListener(onAddClickListener);
			flowLayout.SetLabel(tagStr, this, 0);
		}
		dialog.dismiss();
	}
	/**
	 * 删除存放在服务器上的附件
	 */
	private void deleteAtt() {
		// Sends one delete request per att record, by its id, with no callback, so the results are
		// not checked. Att itself is not changed here; callers clear or replace it.
		if (att != null && att.size() != 0) {
			String url = Constants.url_att_del;
			for (Att att : att) {
				RequestParams params = new RequestParams();
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("id", att.getId());
					params.setBodyEntity(new StringEntity(jsonObject.toString()));
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				httpUtils.send(HttpMethod.POST, url, params, null);
			}
		}
	}
	/**
	 * Deletes one server record by its index in att. Callers must call this before removing that
	 * index from att.
	 */
	private void deleteAtt(int location) {
		if (att != null && att.size() != 0) {
			String url = Constants.url_att_del;
			RequestParams params = new RequestParams();
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("id", att.get(location).getId());
				params.setBodyEntity(new StringEntity(jsonObject.toString()));
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			httpUtils.send(HttpMethod.POST, url, params, null);
		}
	}
}
