/*
 * Lets the user edit their profile: setData copies the cached user info into a working object and
 * fills the form, the click handlers open pickers, media dialogs and a tag chooser, and
 * onActivityResult writes each returned result back into that working object. Images and videos
 * are uploaded by first fetching an upload token over HTTP and then sending the file with the
 * Qiniu UploadManager; the resulting CDN address becomes the avatar or the background. The commit
 * button validates the working object, sends it through UpdateInfoTool, refreshes the RongCloud
 * user cache and finishes. Request codes tie each launched activity to its branch in
 * onActivityResult, and cropFile carries the chosen file between them.
 */
package com.telsano.gdchuanzhang.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsano.gdchuanzhang.CacheData;
import com.telsano.gdchuanzhang.Constants;
import com.telsano.gdchuanzhang.MyApplication;
import com.telsano.gdchuanzhang.R;
import com.telsano.gdchuanzhang.entity.ResponseTag.Tag;
import com.telsano.gdchuanzhang.entity.ResponseUserInfo;
import com.telsano.gdchuanzhang.tools.SharedPreferencesTool;
import com.telsano.gdchuanzhang.tools.SoftKeyboardTool;
import com.telsano.gdchuanzhang.tools.StringTools;
import com.telsano.gdchuanzhang.tools.ToastTool;
import com.telsano.gdchuanzhang.tools.UpdateInfoTool;
import com.telsano.gdchuanzhang.tools.UriUtil;
import com.telsano.gdchuanzhang.view.FlowLayout;
import com.telsano.gdchuanzhang.view.LoadDialog;
import com.telsano.gdchuanzhang.view.MyScrollView;
import com.telsano.gdchuanzhang.view.MyScrollView.OnScrollListener;
import com.telsano.gdchuanzhang.view.pickerview.OptionsPopupWindow;
import com.telsano.gdchuanzhang.view.pickerview.OptionsPopupWindow.OnOptionsSelectListener;
import com.telsano.gdchuanzhang.view.pickerview.TimePopupWindow;
import com.telsano.gdchuanzhang.view.pickerview.TimePopupWindow.OnTimeSelectListener;
import com.telsano.gdchuanzhang.view.pickerview.TimePopupWindow.Type;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qiniu.android.common.Zone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import io.rong.imkit.RongContext;
import io.rong.imlib.model.UserInfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements OnClickListener itself, so a single onClick tells the tapped views apart by comparing
 * references.
 */
public class SetPersonalActivity extends BaseSlidingActivity implements
		OnClickListener {

	private ImageView back;
	private TextView tv_commit;
	private MyScrollView scrollView;
	private ImageView img_head, img_head_upload;
	private EditText edt_name;
	private TextView tv_bg;
	private EditText edt_motto;
	private EditText edt_tall;
	private EditText edt_weight;
	private TextView tv_bwh;
	private TextView tv_tag_function;
	private FlowLayout flowLayout_function;
	private TextView tv_tag_style;
	private FlowLayout flowLayout_style;
	private EditText edt_school;
	private TextView tv_birthday;
	private EditText edt_weChat;
	/**
	 * Target file for the current pick or capture, set by each dialog choice before the external
	 * activity starts and read back in onActivityResult; for a cropped avatar its name also
	 * becomes the upload key.
	 */
	private File cropFile;
	/**
	 * Bounds of the measurement picker: the filling loop stops below BWH_MAX, so the values run
	 * from 40 through 129, which is 90 entries.
	 */
	private final int BWH_MIN = 40;
	private final int BWH_MAX = 130;
	/**
	 * Working profile built in setData; every edit and upload result is written here, and commit
	 * submits it.
	 */
	private ResponseUserInfo.UserInfo data;
	private HttpUtils httpUtils;
	/**
	 * Picker levels for bust, waist and hip, rebuilt by initOptionsList on each tap; levels two
	 * and three wrap the one list of level one.
	 */
	private ArrayList<String> optionsList1;
	private ArrayList<ArrayList<String>> optionsList2;
	private ArrayList<ArrayList<ArrayList<String>>> optionsList3;
	private OptionsPopupWindow pwOptions;
	private TimePopupWindow pwTime;
	private List<Tag> tags;
	private SimpleDateFormat sdf;
	/**
	 * Titles of the selected tags, shown in the flow layouts and sent to the tag chooser as the
	 * tagArray extra.
	 */
	private String[] tagStr_function, tagStr_style;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_set_personal);
		httpUtils = new HttpUtils();
		pwOptions = new OptionsPopupWindow(this);
		tags = SharedPreferencesTool.getTag(this);
		sdf = new SimpleDateFormat("yyyy年MM月dd日");
		// init must run before setData, because setData writes into the views that init looks up.
		init();
		setData();
	}

	private void init() {
		back = (ImageView) findViewById(R.id.back);
		tv_commit = (TextView) findViewById(R.id.tv_commit);
		scrollView = (MyScrollView) findViewById(R.id.scrollView);
		img_head = (ImageView) findViewById(R.id.img_head);
		img_head_upload = (ImageView) findViewById(R.id.img_head_upload);
		edt_name = (EditText) findViewById(R.id.edt_name);
		tv_bg = (TextView) findViewById(R.id.tv_bg);
		edt_motto = (EditText) findViewById(R.id.edt_motto);
		edt_tall = (EditText) findViewById(R.id.edt_tall);
		edt_weight = (EditText) findViewById(R.id.edt_weight);
		tv_bwh = (TextView) findViewById(R.id.tv_bwh);
		tv_tag_function = (TextView) findViewById(R.id.tv_tag_function);
		flowLayout_function = (FlowLayout) findViewById(R.id.flowLayout_function);
		tv_tag_style = (TextView) findViewById(R.id.tv_tag_style);
		flowLayout_style = (FlowLayout) findViewById(R.id.flowLayout_style);
		edt_school = (EditText) findViewById(R.id.edt_school);
		tv_birthday = (TextView) findViewById(R.id.tv_birthday);
		edt_weChat = (EditText) findViewById(R.id.edt_weChat);
		back.setOnClickListener(this);
		tv_commit.setOnClickListener(this);
		img_head.setOnClickListener(this);
		tv_bg.setOnClickListener(this);
		tv_bwh.setOnClickListener(this);
		tv_tag_function.setOnClickListener(this);
		tv_tag_style.setOnClickListener(this);
		tv_birthday.setOnClickListener(this);
		scrollView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollChanged(MyScrollView scrollView, int x, int y,
					int oldx, int oldy) {
				// Closes the keyboard only on a scroll of more than 20 between callbacks, e.g. y
				// 150 from oldy 120 is 30, so small jitters leave it open.
				if (Math.abs(y - oldy) > 20) {
					SoftKeyboardTool.closeKeyboard(SetPersonalActivity.this);
				}
			}
		});
	}

	private void setData() {
		ResponseUserInfo.UserInfo userInfo = CacheData.userInfo;
		// Builds a fresh UserInfo and copies fields over one by one, so edits on this screen
		// change data rather than the cached object they were read from.
		data = new ResponseUserInfo().new UserInfo();
		data.setStyleTag(userInfo.getStyleTag());
		data.setFunctionTag(userInfo.getFunctionTag());
		data.setType(userInfo.getType());
		data.setUrl(userInfo.getUrl());
		data.setBust(TextUtils.isEmpty(userInfo.getBust() + "") ? 0 : userInfo
				.getBust());
		data.setCm(TextUtils.isEmpty(userInfo.getCm() + "") ? 0 : userInfo
				.getCm());
		data.setDateOfBirth(userInfo.getDateOfBirth());
		data.setHip(userInfo.getHip());
		data.setKg(userInfo.getKg());
		data.setLogo(userInfo.getLogo());
		data.setModifyTime(userInfo.getModifyTime());
		data.setMotto(userInfo.getMotto());
		data.setName(userInfo.getName());
		data.setSchool(userInfo.getSchool());
		data.setUserId(userInfo.getUserId());
		data.setWaist(userInfo.getWaist());
		data.setWeixin(userInfo.getWeixin());
		if (data != null) {
			// A background address other than the placeholder image means one is already set, so
			// the label switches to the edit prompt.
			if (!TextUtils.isEmpty(data.getUrl())
					&& !data.getUrl().equals(
							"http://cdn.studio.example/defaultbg.png")) {
				tv_bg.setText("修改你的主页背景");
			}
			if (!TextUtils.isEmpty(data.getLogo())
					&& !data.getLogo().equals(
							"http://cdn.studio.example/defaultlogo.png")) {
				img_head_upload.setVisibility(View.GONE);
			}
			// Appends image-processing parameters that ask for a 200x200 auto-oriented thumbnail
			// instead of the full image.
			ImageLoader.getInstance().displayImage(
					data.getLogo()
							+ "?imageMogr2/auto-orient/thumbnail/!200x200r/interlace/1",
					img_head, MyApplication.getHeadOptions());
			edt_name.setText(data.getName());
			edt_motto.setText(data.getMotto());
			edt_tall.setText(data.getCm() + "");
			edt_weight.setText(data.getKg() + "");
			tv_bwh.setText(data.getBust() + "cm " + data.getWaist() + "cm "
					+ data.getHip() + "cm");
			// Tag fields are comma-separated numeric ids; non-numeric pieces are dropped and each
			// kept id is looked up in the stored tags for its title. For "3,x,7" the ids are 3 and
			// 7 and the array gets two slots; an id with no matching tag leaves its slot null.
			String allTag = data.getFunctionTag();
			if (!TextUtils.isEmpty(allTag)) {
				String tagId[] = allTag.split(",");
				ArrayList<Integer> tagIdList = new ArrayList<Integer>();
				for (int i = 0; i < tagId.length; i++) {
					if (StringTools.isNumeric(tagId[i])) {
						tagIdList.add(Integer.parseInt(tagId[i]));
					}
				}
				tagStr_function = new String[tagIdList.size()];
				for (int i = 0; i < tagIdList.size(); i++) {
					for (Tag tag : tags) {
						if (tagIdList.get(i) == tag.getId()) {
							tagStr_function[i] = tag.getTitle();
							break;
						}
					}
				}
				flowLayout_function.setVisibility(View.VISIBLE);
				flowLayout_function.setLabel(tagStr_function, this, 0);
			}
			String allTag1 = data.getStyleTag();
			if (!TextUtils.isEmpty(allTag1)) {
				String tagId[] = allTag1.split(",");
				ArrayList<Integer> tagIdList = new ArrayList<Integer>();
				for (int i = 0; i < tagId.length; i++) {
					if (StringTools.isNumeric(tagId[i])) {
						tagIdList.add(Integer.parseInt(tagId[i]));
					}
				}
				tagStr_style = new String[tagIdList.size()];
				for (int i = 0; i < tagIdList.size(); i++) {
					for (Tag tag : tags) {
						if (tagIdList.get(i) == tag.getId()) {
							tagStr_style[i] = tag.getTitle();
							break;
						}
					}
				}
				flowLayout_style.setVisibility(View.VISIBLE);
				flowLayout_style.setLabel(tagStr_style, this, 0);
			}
			edt_school.setText(data.getSchool());
			// The birthday is stored in seconds, so it is multiplied by 1000 to give the
			// milliseconds SimpleDateFormat expects.
			tv_birthday.setText(sdf.format(data.getDateOfBirth() * 1000L));
			edt_weChat.setText(data.getWeixin());
		}
	}

	@Override
	public void onClick(View v) {
		if (v == back) {
			onBackPressed();
		} else if (v == tv_commit) {
			// Checks run in a fixed order and the first failure shows a prompt and returns, so
			// nothing is sent until avatar, background, name, both tag sets and birthday are all
			// set.
			if (TextUtils.isEmpty(data.getLogo())
					|| data.getLogo().equals(
							"http://cdn.studio.example/defaultlogo.png")) {
				ToastTool.showToast(this, "请上传头像");
				return;
			}
			if (TextUtils.isEmpty(data.getUrl())
					|| data.getUrl().equals(
							"http://cdn.studio.example/defaultbg.png")) {
				ToastTool.showToast(this, "请设置主页背景");
				return;
			}
			// Special characters are stripped before trimming, so a name made only of such
			// characters and spaces counts as empty.
			String content = StringTools.replaceSpecialCharacter(
					edt_name.getText().toString()).trim();
			if (TextUtils.isEmpty(content)) {
				ToastTool.showToast(this, R.string.set_personal_name_hint);
				return;
			} else {
				data.setName(content);
			}
			if (TextUtils.isEmpty(data.getFunctionTag())) {
				ToastTool.showToast(this, "请设置技能标签");
				return;
			}
			if (TextUtils.isEmpty(data.getStyleTag())) {
				ToastTool.showToast(this, "请设置风格标签");
				return;
			}
			if (data.getDateOfBirth() == 0) {
				ToastTool.showToast(this, "请选择出生日期");
				return;
			}
			data.setMotto(StringTools.replaceSpecialCharacter(
					edt_motto.getText().toString()).trim());
			data.setWeixin(StringTools.replaceSpecialCharacter(
					edt_weChat.getText().toString()).trim());
			data.setSchool(StringTools.replaceSpecialCharacter(
					edt_school.getText().toString()).trim());
			// An emptied field is saved as 0, the value an unset height or weight has.
			data.setCm(TextUtils.isEmpty(edt_tall.getText()) ? 0 : Integer.parseInt(edt_tall.getText().toString()));
			data.setKg(TextUtils.isEmpty(edt_weight.getText()) ? 0 : Integer.parseInt(edt_weight.getText().toString()));
			// The request is sent with data as it is after the fields above have been copied in.
			UpdateInfoTool.updateInfo(this, data,
					new UpdateInfoTool.UpdateInfoCallBack() {
						@Override
						public void onSuccess(ResponseInfo<Object> response) {
							// Puts the new name and avatar into the RongCloud user cache under the
							// user id as a string, so chat views pick up the change.
							RongContext
									.getInstance()
									.getUserInfoCache()
									.put(data.getUserId() + "",
											new UserInfo(data.getUserId() + "",
													data.getName(), Uri
															.parse(data
																	.getLogo())));
							// Result code 0 and finish are reached only after a successful save.
							setResult(0);
							finish();
						}

						// On failure nothing happens here, so the screen stays open with the edits
						// kept.
						@Override
						public void onFailure(HttpException exception,
								String msg) {
						}
					});
		} else if (v == tv_bg) {
			// The background dialog offers album, camera and recorder; album and camera both
			// return under request code 5.
			final Dialog dialog = new Dialog(this, R.style.dialog);
			dialog.setContentView(R.layout.dialog_att_choose);
			dialog.findViewById(R.id.tv_album).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							cropFile = new File(Constants.IMG_PATH
									+ System.currentTimeMillis() + ".png");
							Intent intentFromGallery = new Intent(
									Intent.ACTION_GET_CONTENT);
							intentFromGallery
									.addCategory(Intent.CATEGORY_OPENABLE);
							intentFromGallery.setType("*/*");
							intentFromGallery.putExtra(Intent.EXTRA_MIME_TYPES,
									new String[]{"image/*", "video/*"});
							startActivityForResult(intentFromGallery, 5);
							dialog.dismiss();
						}
					});
			dialog.findViewById(R.id.tv_photograph).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							cropFile = new File(Constants.IMG_PATH
									+ System.currentTimeMillis() + ".png");
							Intent intentFromCapture = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							// The camera writes its picture straight into cropFile, which request
							// 5 uploads when no intent data comes back.
							intentFromCapture.putExtra(
									MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(cropFile));
							intentFromCapture.putExtra("return-data", false);
							startActivityForResult(intentFromCapture, 5);
							dialog.dismiss();
						}
					});
			dialog.findViewById(R.id.tv_recorder).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							// The recorder returns under request code 4, and its result is taken
							// only when the result code is 2.
							startActivityForResult(new Intent(
									SetPersonalActivity.this,
									MediaRecorderActivity.class), 4);
							dialog.dismiss();
						}
					});
			dialog.show();
		} else if (v == img_head) {
			// The avatar dialog uses request 1 for the album and 2 for the camera, both of which
			// lead to the crop screen.
			final Dialog dialog = new Dialog(this, R.style.dialog);
			dialog.setContentView(R.layout.dialog_att_choose);
			dialog.findViewById(R.id.tv_album).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							cropFile = new File(Constants.IMG_PATH
									+ System.currentTimeMillis() + ".png");
							Intent intentFromGallery = new Intent(
									Intent.ACTION_GET_CONTENT);
							intentFromGallery
									.addCategory(Intent.CATEGORY_OPENABLE);
							intentFromGallery.setType("image/*");
							startActivityForResult(intentFromGallery, 1);
							dialog.dismiss();
						}
					});
			dialog.findViewById(R.id.tv_photograph).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							cropFile = new File(Constants.IMG_PATH
									+ System.currentTimeMillis() + ".png");
							Intent intentFromCapture = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							intentFromCapture.putExtra(
									MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(cropFile));
							intentFromCapture.putExtra("return-data", false);
							startActivityForResult(intentFromCapture, 2);
							dialog.dismiss();
						}
					});
			// The avatar is image-only, so the recorder choice is hidden.
			dialog.findViewById(R.id.tv_recorder).setVisibility(View.GONE);
			dialog.show();
		} else if (v == tv_bwh) {
			// The lists are recreated on each tap; without this, each tap would append another 90
			// values to the old ones.
			initOptionsList();
			for (int i = BWH_MIN; i < BWH_MAX; i++) {
				optionsList1.add(i + "");
			}
			// Levels two and three wrap the same list, so every wheel shows the same 40 to 129
			// values.
			optionsList2.add(optionsList1);
			optionsList3.add(optionsList2);
			pwOptions.setPicker(optionsList1, optionsList2, optionsList3, false);
			int b = data.getBust();
			int w = data.getWaist();
			int h = data.getHip();
			// A stored value maps to its index by subtracting 40, e.g. bust 88 gives index 48; an
			// unset value of 0 starts at index 0, which shows 40.
			pwOptions.setSelectOptions(b == 0 ? 0 : b - BWH_MIN,
					w == 0 ? 0 : w - BWH_MIN, h == 0 ? 0 : h - BWH_MIN);
			pwOptions.showAtLocation(tv_bwh, Gravity.BOTTOM, 0, 0);
			pwOptions
					.setOnoptionsSelectListener(new OnOptionsSelectListener() {
						@Override
						public void onOptionsSelect(int options1, int option2,
								int options3) {
							// Reverses the index mapping: index 48 reads back "88" from the shared
							// list, and the same applies to waist and hip.
							int b = Integer.parseInt(optionsList1.get(options1));
							int w = Integer.parseInt(optionsList2.get(0).get(
									option2));
							int h = Integer.parseInt(optionsList3.get(0).get(0)
									.get(options3));
							tv_bwh.setText(b + "cm " + w + "cm " + h + "cm");
							data.setBust(b);
							data.setWaist(w);
							data.setHip(h);
						}
					});
			SoftKeyboardTool.closeKeyboard(this);
		} else if (v == tv_tag_function) {
			// The type extra, 1 for function tags and 2 for style tags, comes back in request 6 to
			// pick the branch that is updated.
			startActivityForResult(new Intent(this,
					SetPersonalChooseTagActivity.class).putExtra("tagArray",
					tagStr_function).putExtra("type", 1), 6);
		} else if (v == tv_tag_style) {
			startActivityForResult(new Intent(this,
					SetPersonalChooseTagActivity.class).putExtra("tagArray",
					tagStr_style).putExtra("type", 2), 6);
		} else if (v == tv_birthday) {
			// A new time picker is built on each tap and opens on the current date.
			pwTime = new TimePopupWindow(this, Type.YEAR_MONTH_DAY);
			pwTime.setOnTimeSelectListener(new OnTimeSelectListener() {
				@Override
				public void onTimeSelect(Date date) {
					tv_birthday.setText(sdf.format(date));
					// Stored as whole seconds, matching the multiplication by 1000 used when the
					// birthday is displayed.
					data.setDateOfBirth(date.getTime() / 1000L);
				}
			});
			pwTime.showAtLocation(tv_birthday, Gravity.BOTTOM, 0, 0,
					new Date());
			SoftKeyboardTool.closeKeyboard(this);
		}
	}

	/**
	 * Resolves the content Uri to a file path for ClipActivity, whose result comes back as request
	 * 3.
	 */
	private void startPhotoZoom(Uri uri) {
		String path = UriUtil.getPath(this, uri);
		startActivityForResult(new Intent(this, ClipActivity.class).putExtra(
				"path", path), 3);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1 && resultCode == RESULT_OK) {
			startPhotoZoom(data.getData());
		} else if (requestCode == 2 && resultCode == RESULT_OK) {
			// The camera wrote into cropFile, so its Uri is passed to the crop step.
			startPhotoZoom(Uri.fromFile(cropFile));
		} else if (requestCode == 3 && resultCode == RESULT_OK) {
			// The name is read before cropFile is replaced by the clipped file, so the upload key
			// is the timestamped name chosen in the dialog.
			String name = cropFile.getName();
			cropFile = new File(data.getStringExtra("path"));
			UpLoadFile(cropFile, name, true, 0);
		} else if (requestCode == 4 && resultCode == 2) {
			// Request 4: the recorded file name is joined to the CDN base address and the
			// background type is set to 2, video.
			String fileName = data.getStringExtra("fileName");
			this.data.setUrl("http://cdn.studio.example/" + fileName);
			this.data.setType(2);
		} else if (requestCode == 5 && resultCode == RESULT_OK) {
			// Request 5: type 1 is an image, 2 a video and 0 unrecognised; the key starts as the
			// current milliseconds and gets an extension added.
			int type = 0;
			File file = cropFile;
			String key;
			if (data != null) {
				key = String.valueOf(System.currentTimeMillis());
				Uri uri = data.getData();
				String path = UriUtil.getPath(this, uri);
				if (TextUtils.isEmpty(path)) {
					ToastTool.showToast(this, "无法识别的类型");
					return;
				}
				// Takes the text after the last dot, e.g. "mp4" from ".../clip.mp4"; a path with
				// no dot yields the whole path, which then matches neither array.
				String extension = path.substring(path.lastIndexOf(".") + 1);
				for (int i = 0; i < CacheData.ARRAY_VIDEO.length; i++) {
					if (CacheData.ARRAY_VIDEO[i].equals(extension)) {
						type = 2;
						key += ".mp4";
					}
				}
				// The image check runs after the video check, so an extension found in both arrays
				// ends as type 1.
				for (int i = 0; i < CacheData.ARRAY_IMAGE.length; i++) {
					if (CacheData.ARRAY_IMAGE[i].equals(extension)) {
						type = 1;
						key += ".png";
					}
				}
				if (type == 0) {
					ToastTool.showToast(this, "无法识别的类型");
					return;
				}
				file = new File(path);
			} else {
				// With no intent data the file is the camera output in cropFile, uploaded as an
				// image under its own name.
				type = 1;
				key = cropFile.getName();
			}
			UpLoadFile(file, key, false, type);
		} else if (requestCode == 6 && resultCode == 0) {
			String[] title = data.getStringArrayExtra("title");
			int[] id = data.getIntArrayExtra("id");
			int[] type = data.getIntArrayExtra("type");
			// type[0] tells which chooser returned: 1 is the function tags and 2 is the style
			// tags, matching the "type" extra sent by onClick for tv_tag_function and tv_tag_style.
			if (type[0] == 1) {
				// An empty selection only hides the layout; the stored tag string keeps its
				// earlier value.
				if (id == null || id.length == 0) {
					flowLayout_function.setVisibility(View.GONE);
				} else {
					// Joins the ids with commas, e.g. {3, 7, 12} becomes "3,7,12", the same format
					// setData parses.
					StringBuffer buffer = new StringBuffer();
					for (int i = 0; i < id.length; i++) {
						buffer.append(id[i]);
						if (i < id.length - 1) {
							buffer.append(",");
						}
					}
					this.data.setFunctionTag(buffer.toString());
					tagStr_function = title;
					flowLayout_function.setLabel(title, this, 0);
					flowLayout_function.setVisibility(View.VISIBLE);
				}
			} else if (type[0] == 2) {
				if (id == null || id.length == 0) {
					flowLayout_style.setVisibility(View.GONE);
				} else {
					StringBuffer buffer = new StringBuffer();
					for (int i = 0; i < id.length; i++) {
						buffer.append(id[i]);
						if (i < id.length - 1) {
							buffer.append(",");
						}
					}
					this.data.setStyleTag(buffer.toString());
					tagStr_style = title;
					flowLayout_style.setLabel(title, this, 0);
					flowLayout_style.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Shows a loading dialog, fetches an upload token with a GET and then uploads the file under
	 * key; isLogo chooses whether the result sets the avatar or the background, and type is stored
	 * with a background.
	 */
	private void UpLoadFile(final File file, final String key,
			final boolean isLogo, final int type) {
		final LoadDialog loadDialog = new LoadDialog(this, R.style.dialog);
		loadDialog.show();
		String url = "https://uptoken.studio.example/uptoken.php";
		httpUtils.send(HttpMethod.GET, url, new RequestCallBack<Object>() {
			@Override
			public void onFailure(HttpException exception, String msg) {
				// Failure of the token request shows a network error and closes the dialog without
				// any upload.
				ToastTool.showToast(SetPersonalActivity.this,
						R.string.error_network);
				loadDialog.dismiss();
			}
			@Override
			public void onSuccess(ResponseInfo<Object> result) {
				// The whole response body is used as the upload token.
				String token = result.result.toString();
				// Uploads use a 10-second connect timeout, a 60-second response timeout and zone0.
				Configuration config = new Configuration.Builder()
						.connectTimeout(10)
						.responseTimeout(60).zone(Zone.zone0).build();
				UploadManager uploadManager = new UploadManager(config);
				uploadManager.put(file, key, token,
						new UpCompletionHandler() {
							@Override
							public void complete(String upKey,
									com.qiniu.android.http.ResponseInfo info,
									JSONObject response) {
								// A failed upload changes nothing in data; only the loading dialog
								// is closed below.
								if (info.isOK()) {
									if (isLogo) {
										String url = "http://cdn.studio.example/"
												+ key;
										ImageLoader
												.getInstance()
												.displayImage(
														url
																+ "?imageMogr2/auto-orient/thumbnail/!200x200r/interlace/1",
														img_head,
														MyApplication
																.getHeadOptions());
										data.setLogo(url);
									} else {
										String url = "http://cdn.studio.example/"
												+ key;
										if (type == 1) {
										}
										// The background address and its type are stored together,
										// so a video address carries type 2 and an image address
										// type 1.
										data.setUrl(url);
										data.setType(type);
									}
								}
								// Runs on success and on failure, so the loading dialog closes in
								// both cases.
								loadDialog.dismiss();
							}
						}, new UploadOptions(null, null, false,
								new UpProgressHandler() {
									public void progress(String key,
											double percent) {
										// Progress arrives as a fraction, so 0.42 is logged as
										// "42.0%".
										Log.d("---------", 100 * percent + "%");
									}
								}, new UpCancellationSignal() {
									// Returning false means the upload is never cancelled from
									// here.
									public boolean isCancelled() {
										return false;
									}
								}));
			}
		});
	}

	/**
	 * Gives the picker empty lists so that each tap on tv_bwh rebuilds them from scratch.
	 */
	private void initOptionsList() {
		optionsList1 = new ArrayList<String>();
		optionsList2 = new ArrayList<ArrayList<String>>();
		optionsList3 = new ArrayList<ArrayList<ArrayList<String>>>();
	}
}
