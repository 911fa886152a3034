/*
 * Lets the user publish a project dynamic. The user first picks one of their type-2 experiences,
 * loaded when the screen opens, or types a new project title. The user then sets the start and end
 * dates, a duty and a description, and attaches images or one video. Publishing first adds or
 * updates the experience record, then posts the dynamic with the resulting experienceId and the
 * att list. Attachments come either from the camera or recorder activities (request code 0) or
 * from a content picker (request code 1). Only picked files are uploaded here, through UpLoadFile,
 * and their progress is tracked in uploadStates. For images, uriList (the grid preview) and att
 * share indexes; a video is shown in img and replaces att with a single entry.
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
import com.telsano.gdchuanzhang.entity.ResponseUserExperience;
import com.telsano.gdchuanzhang.entity.ResponseUserExperience.UserExperience;
import com.telsano.gdchuanzhang.tools.DateTimePickDialogUtil;
import com.telsano.gdchuanzhang.view.LoadDialog;
import com.telsano.gdchuanzhang.view.MyPopupWindow;
import com.telsano.gdchuanzhang.view.MyPopupWindow.OnPopupItemClickListener;
import com.telsano.gdchuanzhang.tools.ResponseCodeUtil;
import com.telsano.gdchuanzhang.tools.StringTools;
import com.telsano.gdchuanzhang.tools.UriUtil;
import com.telsano.gdchuanzhang.view.MeasuredGridView;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * newPro decides whether publishing adds a new experience or updates the picked one, and
 * experienceId links that record to the dynamic posted afterwards.
 */
public class PublishProjectActivity extends BaseActivity implements
		OnClickListener {

	private ImageView back, img_enterEdit, img_quitEdit, img_att;
	private TextView tv_publish, tv_choiceProject, tv_start, tv_end;
	private LinearLayout layout_choiceProject, layout_start, layout_end;
	private EditText edt_addProject, edt_projectDuty, edt_content;
	private HttpUtils httpUtils;
	private BitmapUtils bitmapUtils;
	private String content;
	private SimpleDateFormat sdf;
	private String curDate;
	/**
	 * Epoch milliseconds parsed from the date labels at publish time; they are sent divided by
	 * 1000 as seconds.
	 */
	private long start, end;
	/**
	 * True only between enterEdit and quitEdit. It selects the add endpoint and takes the title
	 * from edt_addProject instead of the picked project.
	 */
	private boolean newPro;
	private String title;
	private String duty;
	private LoadDialog loadDialog;
	private MeasuredGridView gridView;
	/**
	 * Local paths shown in the image grid. Index i matches att index i for images, and the list is
	 * null whenever no image is attached.
	 */
	private List<String> uriList;
	private DynamicImageGridAdapter adapter;
	/**
	 * Attachment records sent by publishProDyn. Style 1 marks an image and style 2 a video. The
	 * list is set to null when the last item is deleted, and a fresh list is created on the next
	 * attachment.
	 */
	private List<Att> att;
	/**
	 * Set by setData when a project is picked, or from the add response's data.Id. It is sent as
	 * id on update and as userexperienceid on the dynamic.
	 */
	private int experienceId;
	private ImageView img;
	/**
	 * One entry per album upload, indexed by the position handed to UpLoadFile. 1 means uploading,
	 * 2 means cancel was asked for or the upload failed, 3 means finished. Publishing is blocked while
	 * any entry is 1.
	 */
	private List<Integer> uploadStates;
	/**
	 * Only type-2 entries from the server. userExperienceStr holds their titles in the same order,
	 * so a popup position indexes both arrays.
	 */
	List<UserExperience> userExperience;
	String[] userExperienceStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publishproject);
		init();
		httpUtils = new HttpUtils();
		bitmapUtils = new BitmapUtils(PublishProjectActivity.this,
				Constants.IMG_PATH, 0.4f);
		loadDialog = new LoadDialog(this, R.style.dialog);
		att = new ArrayList<Att>();

		// The year-month-day pattern formats the labels and also parses them back when publishing,
		// so the labels must keep this format. Because it stores days only, both labels default to
		// today and give equal times, which publishing rejects until the end date is moved later.
		sdf = new SimpleDateFormat("yyyy年MM月dd日");
		curDate = sdf.format(new Date(System.currentTimeMillis()));
		String curTime = sdf.format(new Date(System.currentTimeMillis()));
		tv_start.setText(curTime);
		tv_end.setText(curTime);
		// load项目
		String url = Constants.url_experience_get;
		// Fetches the user's experiences for the project popup. A failed request is ignored, so
		// userExperienceStr stays null.
		httpUtils.send(HttpMethod.POST, url,
				new RequestCallBack<Object>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {

					}

					@Override
					public void onSuccess(ResponseInfo<Object> arg0) {
						Gson gson = new Gson();
						ResponseUserExperience responseUserExperience = gson
								.fromJson(arg0.result.toString(),
										ResponseUserExperience.class);
						if (ResponseCodeUtil.DealWithCode(
								PublishProjectActivity.this,
								responseUserExperience.getCode())) {
							userExperience = new ArrayList<UserExperience>();
							for (UserExperience uExp : responseUserExperience
									.getData()) {
								// Keeps only type 2, the same type this screen sends when adding
								// or updating an experience.
								if (uExp.getType() == 2) {
									userExperience.add(uExp);
								}
							}
							// With no matching projects the chooser is disabled and
							// userExperienceStr is never built, so the popup cannot be opened with
							// a null list.
							if (userExperience.size() == 0) {
								layout_choiceProject.setEnabled(false);
								return;
							}
							userExperienceStr = new String[userExperience.size()];
							for (int i = 0; i < userExperienceStr.length; i++) {
								userExperienceStr[i] = userExperience.get(i)
										.getTitle();
							}

						}
					}
				});
	}

	/**
	 * Binds the views and routes their clicks to onClick.
	 */
	private void init() {
		back = (ImageView) findViewById(R.id.back);
		tv_publish = (TextView) findViewById(R.id.tv_publish);
		img_enterEdit = (ImageView) findViewById(R.id.img_enterEdit);
		layout_choiceProject = (LinearLayout) findViewById(R.id.layout_choiceProject);
		tv_choiceProject = (TextView) findViewById(R.id.tv_choiceProject);
		img_quitEdit = (ImageView) findViewById(R.id.img_quitEdit);
		edt_addProject = (EditText) findViewById(R.id.edt_addProject);
		layout_start = (LinearLayout) findViewById(R.id.layout_start);
		edt_projectDuty = (EditText) findViewById(R.id.edt_projectDuty);
		edt_content = (EditText) findViewById(R.id.edt_content);
		layout_start = (LinearLayout) findViewById(R.id.layout_start);
		tv_start = (TextView) findViewById(R.id.tv_start);
		layout_end = (LinearLayout) findViewById(R.id.layout_end);
		tv_end = (TextView) findViewById(R.id.tv_end);
		img_att = (ImageView) findViewById(R.id.img_att);
		img = (ImageView) findViewById(R.id.img);
		gridView = (MeasuredGridView) findViewById(R.id.gridView);

		back.setOnClickListener(this);
		tv_publish.setOnClickListener(this);
		img_enterEdit.setOnClickListener(this);
		img_quitEdit.setOnClickListener(this);
		layout_choiceProject.setOnClickListener(this);
		layout_start.setOnClickListener(this);
		layout_end.setOnClickListener(this);
		// The start date is editable only in new-project mode (enterEdit turns it on). For a
		// picked project it comes from setData, while the end date stays editable in both modes.
		layout_start.setClickable(false);
		img_att.setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		// Leaving with back reports RESULT_OK, while a successful publish reports RESULT_CANCELED
		// at the end of the publish branch.
		setResult(RESULT_OK);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if (v == back) {
			onBackPressed();
		} else if (v == tv_publish) {
			// Publishing waits while any picked file is still uploading (state 1). Finished (3)
			// and failed or cancelled (2) slots do not block it.
			if(uploadStates!=null&&uploadStates.size()!=0){
			for (Integer state : uploadStates) {
				if(state==1){
					Toast.makeText(this, "请等待附件上传完成", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			}
			String endTime = tv_end.getText().toString();
			String startTime = tv_start.getText().toString();
			// If parsing fails, start and end keep their previous values. On the first attempt
			// both are still 0, so the check below rejects it.
			try {
				end = sdf.parse(endTime).getTime();
				start = sdf.parse(startTime).getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// Equal dates give equal milliseconds, for example start and end both on the same day,
			// so the end must fall on a later day.
			if (end <= start) {
				Toast.makeText(this, "时间错误", Toast.LENGTH_SHORT).show();
				return;
			} else {
				// In new-project mode the typed title is used; otherwise the label filled by
				// setData is used.
				if (newPro) {
					title = StringTools.replaceSpecialCharacter(edt_addProject
							.getText().toString());
				} else {
					title = StringTools.replaceSpecialCharacter(tv_choiceProject
							.getText().toString());
					// A label still showing the literal 无 has had no project picked from the
					// popup, so publishing stops.
					if (title.equals("无")) {
						Toast.makeText(this, "请选择标题", Toast.LENGTH_SHORT).show();
						return;
					}
				}
				duty = StringTools.replaceSpecialCharacter(edt_projectDuty.getText()
						.toString());
				content = StringTools.replaceSpecialCharacter(edt_content.getText()
						.toString());
				// All three fields are checked after special characters are replaced, so input
				// that becomes empty after replacement is also refused.
				if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(duty)
						&& !TextUtils.isEmpty(content)) {
					// In new-project mode the experience is added first. Its returned data.Id
					// becomes experienceId before publishProDyn runs, so the dynamic is posted
					// only after a successful add.
					if (newPro) {
						String url = Constants.url_experience_add;
						RequestParams params = new RequestParams();
						JSONObject jsonObject = new JSONObject();
						try {
							jsonObject.put("type", 2);
							// Milliseconds are divided into seconds, for example 1700000000000
							// becomes 1700000000. setData multiplies by 1000 when reading them
							// back.
							jsonObject.put("starttime", start / 1000);
							jsonObject.put("endtime", end / 1000);
							jsonObject.put("title", title);
							jsonObject.put("jobtitle", duty);

							params.setBodyEntity(new StringEntity(jsonObject
									.toString(), "utf-8"));
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (java.nio.charset.UnsupportedCharsetException e) {
							e.printStackTrace();
						}
						httpUtils.send(HttpMethod.POST, url, params,
								new RequestCallBack<Object>() {

									@Override
									public void onStart() {
										loadDialog.show();
										super.onStart();
									}

									@Override
									public void onFailure(HttpException arg0,
											String arg1) {
										loadDialog.dismiss();
									}

									@Override
									public void onSuccess(
											ResponseInfo<Object> arg0) {
										try {
											JSONObject jsonObject = new JSONObject(
													arg0.result.toString());
											if (ResponseCodeUtil
													.DealWithCode(
															PublishProjectActivity.this,
															jsonObject
																	.getInt("code"))) {
												experienceId = jsonObject
														.getJSONObject("data")
														.getInt("Id");
												publishProDyn();
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								});
					} else {
						// For a picked project the record is updated with the id stored by
						// setData, and the dynamic is posted on success.
						String url = Constants.url_experience_update;
						RequestParams params = new RequestParams();
						JSONObject jsonObject = new JSONObject();
						try {
							jsonObject.put("id", experienceId);
							jsonObject.put("type", 2);
							jsonObject.put("starttime", start / 1000);
							jsonObject.put("endtime", end / 1000);
							jsonObject.put("title", title);
							jsonObject.put("jobtitle", duty);

							params.setBodyEntity(new StringEntity(jsonObject
									.toString(), "utf-8"));
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (java.nio.charset.UnsupportedCharsetException e) {
							e.printStackTrace();
						}
						httpUtils.send(HttpMethod.POST, url, params,
								new RequestCallBack<Object>() {

									@Override
									public void onStart() {
										loadDialog.show();
										super.onStart();
									}

									@Override
									public void onFailure(HttpException arg0,
											String arg1) {
										loadDialog.dismiss();
									}

									@Override
									public void onSuccess(
											ResponseInfo<Object> arg0) {
										try {
											JSONObject jsonObject = new JSONObject(
													arg0.result.toString());
											if (ResponseCodeUtil
													.DealWithCode(
															PublishProjectActivity.this,
															jsonObject
																	.getInt("code"))) {
												publishProDyn();
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								});
					}
					// The screen closes as soon as the requests are sent, without waiting for
					// their responses.
					setResult(RESULT_CANCELED);
					finish();
				} else {
					Toast.makeText(this, "内容不能为空", Toast.LENGTH_SHORT).show();
					return;
				}

			}
		} else if (v == img_enterEdit) {
			enterEdit();
		} else if (v == img_quitEdit) {
			quitEdit();
		} else if (v == layout_choiceProject) {
			// The popup lists userExperienceStr, and the chosen position is passed to setData
			// against userExperience, whose order is the same.
			final MyPopupWindow myPopupWindow = new MyPopupWindow(this,
					tv_choiceProject, userExperienceStr);
			myPopupWindow.setHeight(LayoutParams.WRAP_CONTENT);
			myPopupWindow.setWidth(layout_choiceProject.getWidth());
			myPopupWindow
					.showAsDropDown(layout_choiceProject, 0, 5);
			myPopupWindow
					.setOnPopupItemClickListener(new OnPopupItemClickListener() {

						@Override
						public void onClick(int position) {
							setData(userExperience, position);
						}
					});
		} else if (v == layout_start) {
			// The picker writes the chosen date into the label, where publishing parses it back
			// with sdf.
			DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
					PublishProjectActivity.this, curDate);
			dateTimePicKDialog.dateTimePicKDialog(tv_start);
		} else if (v == layout_end) {
			DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
					PublishProjectActivity.this, curDate);
			dateTimePicKDialog.dateTimePicKDialog(tv_end);
		} else if (v == img_att) {
			// The limit counts att entries. A video adds a single entry, and a null att (nothing
			// attached) passes.
			if (att != null && att.size() >= 6) {
				Toast.makeText(this, "最多只能上传6张图片", Toast.LENGTH_SHORT).show();
			} else {
				final Dialog dialog = new Dialog(PublishProjectActivity.this,
						R.style.dialog);
				dialog.setContentView(R.layout.dialog_att_choose);
				dialog.findViewById(R.id.tv_album).setOnClickListener(
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(
										Intent.ACTION_GET_CONTENT);
								intent.addCategory(Intent.CATEGORY_OPENABLE);// 筛选，只获取支持providor的类型
								// Keeps attachments of one kind. Only images are offered while the
								// grid is shown, only video while the video preview is shown, and
								// either kind when nothing is attached.
								if (gridView.getVisibility() == View.VISIBLE) {
									intent.setType("image/*");

								} else if (img.getVisibility() == View.VISIBLE) {
									intent.setType("video/*");
								} else {
									intent.setType("*/*");
									intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
								}
								startActivityForResult(intent, 1);
								dialog.dismiss();
							}
						});
				dialog.findViewById(R.id.tv_photograph).setOnClickListener(
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								// The camera is offered only when no video is attached, and the
								// recorder below only when no image grid is shown.
								if (img.getVisibility() != View.VISIBLE) {
									Intent intent = new Intent(
											PublishProjectActivity.this,
											PhotographActivity.class);
									startActivityForResult(intent, 0);
									dialog.dismiss();
								}
							}
						});
				dialog.findViewById(R.id.tv_recorder).setOnClickListener(
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								if (gridView.getVisibility() != View.VISIBLE) {
									Intent intent = new Intent(
											PublishProjectActivity.this,
											MediaRecorderActivity.class);
									startActivityForResult(intent, 0);
									dialog.dismiss();
								}
							}
						});

				dialog.show();
			}

		}
	}

	/**
	 * Posts the dynamic for experienceId with the description and one {atttype, atturl} object per
	 * att entry. The array is empty when att is null or empty. A success code only shows a toast.
	 */
	private void publishProDyn() {

		String url = Constants.url_dynamic_publish_project;
		RequestParams params = new RequestParams();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("type", getResources().getString(
					R.string.dynamic_project));
			jsonObject.put("userexperienceid", experienceId);
			jsonObject.put("description", content);
			JSONArray jsonArray = new JSONArray();
			if (att != null && att.size() != 0) {
				for (int j = 0; j < att.size(); j++) {
					JSONObject jsonObject2 = new JSONObject();
					jsonObject2.put("atttype", att.get(j).getStyle());
					jsonObject2.put("atturl", att.get(j).getUri());
					jsonArray.put(jsonObject2);
				}
			}
			jsonObject.put("att", jsonArray);
			params.setBodyEntity(new StringEntity(jsonObject.toString(),
					"utf-8"));

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (java.nio.charset.UnsupportedCharsetException e) {
			e.printStackTrace();
		}
		httpUtils.send(HttpMethod.POST, url, params,
				new RequestCallBack<Object>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {

					}

					@Override
					public void onSuccess(ResponseInfo<Object> arg0) {
						String json = arg0.result.toString();
						try {
							JSONObject jsonObject = new JSONObject(json);
							if (ResponseCodeUtil.DealWithCode(
									PublishProjectActivity.this,
									jsonObject.getInt("code"))) {
								Toast.makeText(PublishProjectActivity.this,
										"发布成功", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

	}

	/**
	 * Fills the form from the picked project. Times are stored in seconds; the (long) cast forces
	 * long multiplication, so 1700000000 × 1000 = 1700000000000 does not overflow an int.
	 */
	private void setData(List<UserExperience> list, int position) {

		String start = sdf.format(new Date(list.get(position).getStartTime()
				* (long) 1000));
		String end = sdf.format(new Date(list.get(position).getEndTime()
				* (long) 1000));
		tv_start.setText(start);
		tv_end.setText(end);
		tv_choiceProject.setText(list.get(position).getTitle());
		edt_projectDuty.setText(list.get(position).getJobTitle());
		// Keeps the picked record's id for the update request and the dynamic.
		experienceId = list.get(position).getId();
	}

	/**
	 * Switches to new-project mode: shows the title input, hides the chooser, and lets the start
	 * date be picked.
	 */
	private void enterEdit() {
		img_quitEdit.setVisibility(View.VISIBLE);
		edt_addProject.setVisibility(View.VISIBLE);
		img_enterEdit.setVisibility(View.GONE);
		layout_choiceProject.setVisibility(View.GONE);
		layout_start.setClickable(true);
		newPro = true;
	}

	/**
	 * Returns to picking an existing project; the start date is no longer clickable.
	 */
	private void quitEdit() {
		img_quitEdit.setVisibility(View.GONE);
		edt_addProject.setVisibility(View.GONE);
		img_enterEdit.setVisibility(View.VISIBLE);
		layout_choiceProject.setVisibility(View.VISIBLE);
		layout_start.setClickable(false);
		newPro = false;
	}

	/**
	 * Handles three results: recorder video (request 0, result 2), camera photo (request 0, result
	 * 1) and a picked file (request 1). Only the picked file is uploaded from here; the other two
	 * take their file name from the extras.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 0 && resultCode == 2) {
			String path = data.getStringExtra("mapPath");
			bitmapUtils.display(img, path);
			img.setVisibility(View.VISIBLE);
			String fileName = data.getStringExtra("fileName");
			// The video replaces att, as a picked video does; the recorder is reachable only while
			// no images are attached.
			att = new ArrayList<Att>();
			att.add(new Att(0, 2, "http://media.example/" + fileName));
			// A long press asks for confirmation, then hides the preview and clears all
			// attachments.
			img.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					final Dialog dialog = new Dialog(PublishProjectActivity.this,
							R.style.dialog);
					dialog.setContentView(R.layout.dialog_delete);
					TextView cancel = (TextView) dialog
							.findViewById(R.id.tv_cancel);
					TextView confirm = (TextView) dialog
							.findViewById(R.id.tv_confirm);
					confirm.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							img.setVisibility(View.GONE);
							att = null;
							dialog.dismiss();
						}
					});
					cancel.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					dialog.show();
					return false;
				}
			});
		} else if (requestCode == 0 && resultCode == 1) {

			// A camera photo is added to the grid in the same way as a picked image, but without
			// an upload slot.
			String path = data.getStringExtra("path");
			String fileName = data.getStringExtra("fileName");
			if (uriList == null) {
				uriList = new ArrayList<String>();
				uriList.add(path);
				adapter = new DynamicImageGridAdapter(PublishProjectActivity.this,
						gridView, uriList);
				gridView.setAdapter(adapter);
				gridView.setVisibility(View.VISIBLE);
				gridView.setOnItemLongClickListener(new OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, final int position, long id) {
						final Dialog dialog = new Dialog(
								PublishProjectActivity.this, R.style.dialog);
						dialog.setContentView(R.layout.dialog_delete);
						dialog.findViewById(R.id.tv_cancel).setOnClickListener(
								new OnClickListener() {

									@Override
									public void onClick(View v) {
										dialog.dismiss();
									}
								});
						dialog.findViewById(R.id.tv_confirm)
								.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										// Removing the same index from uriList and att keeps the
										// two lists aligned.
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
						return false;
					}
				});
				// att starts together with the first grid item, so both lists begin at index 0.
				att = new ArrayList<Att>();
				att.add(new Att(0, 1, "http://media.example/" + fileName));
			} else {
				uriList.add(path);
				adapter.setData(uriList);
				att.add(new Att(0, 1, "http://media.example/" + fileName));
			}
		} else if (requestCode == 1 && resultCode == RESULT_OK) {

			if (uploadStates == null) {
				uploadStates = new ArrayList<Integer>();
			}
			// pos is this upload's slot index. It is marked uploading before any check, so
			// publishing is blocked from this point.
			final int pos = uploadStates.size();
			uploadStates.add(1);

			int i;
			int type = 0;
			// The object key is the current time in milliseconds plus a suffix, for example
			// 1700000000123.png, and the attachment URL is built from it.
			String key = String.valueOf(System.currentTimeMillis());
			Uri originalUri = data.getData();
			String path = UriUtil.getPath(PublishProjectActivity.this, originalUri);
			// The text after the last dot is compared exactly against the video and image
			// extension lists.
			String extension = path.substring(path.lastIndexOf(".") + 1);
			for (i = 0; i < CacheData.ARRAY_VIDEO.length; i++) {
				if (CacheData.ARRAY_VIDEO[i].equals(extension)) {
					type = 2;
					key = key + ".mp4";
				}
			}
			for (i = 0; i < CacheData.ARRAY_IMAGE.length; i++) {
				if (CacheData.ARRAY_IMAGE[i].equals(extension)) {
					type = 1;
					key = key + ".png";
				}
			}
			if (type == 0) {
				// nothing is uploaded, so this entry must not block publishing
				uploadStates.remove(pos);
				Toast.makeText(this, "无法识别的类型", Toast.LENGTH_SHORT).show();
				return;
			}
			File file = new File(path);
			// The upload runs in the background while the preview is built. The attachment URL
			// uses the same key, so uploadFailed can find the entry again.
			UpLoadFile(file, key, pos);
			if (type == 2) {
				// The preview shows a frame read from the local video file.
				MediaMetadataRetriever media = new MediaMetadataRetriever();
				media.setDataSource(file.getPath());
				Bitmap bitmap = media.getFrameAtTime();
				img.setImageBitmap(bitmap);
				img.setVisibility(View.VISIBLE);
				// A video replaces any previous att contents with this single entry.
				att = new ArrayList<Att>();
				att.add(new Att(0, 2, "http://media.example/" + key));
				img.setOnLongClickListener(new OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						final Dialog dialog = new Dialog(PublishProjectActivity.this,
								R.style.dialog);
						dialog.setContentView(R.layout.dialog_delete);
						TextView cancel = (TextView) dialog
								.findViewById(R.id.tv_cancel);
						TextView confirm = (TextView) dialog
								.findViewById(R.id.tv_confirm);
						confirm.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								img.setVisibility(View.GONE);
								att = null;
								dialog.dismiss();
							}
						});
						cancel.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
						dialog.show();
						// Returning true consumes the long press.
						return true;
					}
				});
			} else if (type == 1) {
				// This is the first image, so the grid, its adapter and its delete handler are set
				// up. Later images extend uriList; emptying the grid resets it to null.
				if (uriList == null) {
					uriList = new ArrayList<String>();
					uriList.add(path);
					adapter = new DynamicImageGridAdapter(
							PublishProjectActivity.this, gridView, uriList);
					gridView.setAdapter(adapter);
					gridView.setVisibility(View.VISIBLE);
					gridView.setOnItemLongClickListener(new OnItemLongClickListener() {

						@Override
						public boolean onItemLongClick(AdapterView<?> parent,
								View view, final int position, long id) {
							final Dialog dialog = new Dialog(
									PublishProjectActivity.this, R.style.dialog);
							dialog.setContentView(R.layout.dialog_delete);
							dialog.findViewById(R.id.tv_cancel)
									.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											dialog.dismiss();
										}
									});
							dialog.findViewById(R.id.tv_confirm)
									.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											uriList.remove(position);
											adapter.setData(uriList);
											// Emptied lists are reset to null, so the next image
											// rebuilds the adapter and att.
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
					att = new ArrayList<Att>();
					att.add(new Att(0, 1, "http://media.example/" + key));
				} else {
					// Later images extend both lists at the same index.
					uriList.add(path);
					adapter.setData(uriList);
					att.add(new Att(0, 1, "http://media.example/" + key));
				}
			}
		}
	}

	/**
	 * Fetches an upload token and then sends file under key. On success it marks slot pos as 3, on
	 * failure as 2 and drops the file's attachment. If slot pos is set to 2, the upload is cancelled.
	 */
	private void UpLoadFile(final File file, final String key, final int pos) {
		// Fetches an upload token with a GET request, and uses the whole response body as the
		// token.
		String url = "http://uptoken.example/uptoken_static.php";
		httpUtils.send(HttpMethod.GET, url,
				new RequestCallBack<Object>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(PublishProjectActivity.this,
								R.string.error_network, Toast.LENGTH_SHORT).show();
						uploadFailed(key, pos);
					}

					@Override
					public void onSuccess(ResponseInfo<Object> arg0) {
						String token = arg0.result.toString();
						Recorder recorder = null;
						try {
							String dirPath = Constants.DIR_PATH;
							// The file recorder keeps upload progress under DIR_PATH so an
							// interrupted upload can resume. If it cannot be created, recorder
							// stays null.
							recorder = new FileRecorder(dirPath);
						} catch (IOException e) {
							e.printStackTrace();
						}
						//指定分片上传路径
						KeyGenerator keyGen = new KeyGenerator() {
							@Override
							public String gen(String key, File file) {
								String path = key + "_._"
										+ new StringBuffer(
										file.getAbsolutePath()).reverse();
								return path;
							}
						};
						// Files above 512 KB are sent in 256 KB chunks, with a 10-second connect
						// timeout and a 60-second response timeout. The second recorder call also
						// sets the key generator.
						Configuration config = new Configuration.Builder().chunkSize(256 * 1024).putThreshhold(512 * 1024).connectTimeout(10) // 链接超时
								.responseTimeout(60) // 服务器响应超时
								.recorder(recorder).recorder(recorder, keyGen).zone(Zone.zone0)
								.build();
						UploadManager uploadManager = new UploadManager(
								config);
						// Sends the file under key. The completion handler sets the slot, and the
						// cancellation signal below is polled during the upload.
						uploadManager.put(file, key, token,
								new UpCompletionHandler() {
									@Override
									public void complete(String arg0,
														 com.qiniu.android.http.ResponseInfo arg1, JSONObject arg2) {
										// A successful upload sets the slot to 3, a failed one to
										// 2 and drops its attachment, so neither blocks publishing.
										if (arg1.isOK()) {
											Toast.makeText(
													PublishProjectActivity.this,
													"上传成功", Toast.LENGTH_SHORT).show();
											// Marks the slot finished, so it no longer blocks
											// publishing.
											uploadStates.set(pos, 3);
										} else {
											uploadFailed(key, pos);
										}
									}


								}, new UploadOptions(null, null, false,
										new UpProgressHandler() {
											@Override
											public void progress(String key,
																 double percent) {
												// percent runs from 0 to 1, so it is multiplied by
												// 100 for the log.
												Log.d("---------", 100*percent
														+ "%");
											}
										}, new UpCancellationSignal() {
											@Override
											public boolean isCancelled() {
												// Polled during the upload. A slot set to 2 stops
												// the transfer and shows a toast.
												if(uploadStates.get(pos)==2){
													Toast.makeText(PublishProjectActivity.this, "取消上传", Toast.LENGTH_SHORT).show();
													return true;
												}
												return false;
											}
										}));
					}
				});
	}

	// 上传失败: the slot becomes 2, and the file's picture or video goes with its attachment record
	// (uriList and att share indexes), so the dynamic links to no file that was never stored.
	private void uploadFailed(String key, int pos) {
		// Finds the attachment by the URL built from the same key and removes only the first
		// match. A video hides its preview; an image also loses the grid entry at the same index.
		// If att is null or nothing matches, only the slot changes.
		uploadStates.set(pos, 2);
		for (int i = 0; att != null && i < att.size(); i++) {
			if (att.get(i).getUri().equals("http://media.example/" + key)) {
				if (att.remove(i).getStyle() == 2) {
					img.setVisibility(View.GONE);
				} else {
					uriList.remove(i);
					adapter.setData(uriList);
					// An emptied grid is hidden and both lists are reset to null, so the next
					// image rebuilds the adapter and att.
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

}
