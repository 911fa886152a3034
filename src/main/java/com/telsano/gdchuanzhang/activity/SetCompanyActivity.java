/*
 * Lets the user edit the cached company profile (name, industry, size, address, description, logo,
 * a cover image or video) and shows a timeline list. onCreate binds the views and loads cached
 * industries and timeline entries, then setData copies CacheData.companyInfo into the working
 * object data. Every picker, upload callback and the commit handler then modify data. Logo picks
 * are cropped in ClipActivity before upload, while cover picks upload directly; both first fetch
 * an upload token over HTTP, then store the file and keep a public URL built from the upload key.
 * Commit validates the text fields, hands data to UpdateInfoTool and closes the screen once that
 * succeeds.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsano.gdchuanzhang.CacheData;
import com.telsano.gdchuanzhang.Constants;
import com.telsano.gdchuanzhang.MyApplication;
import com.telsano.gdchuanzhang.R;
import com.telsano.gdchuanzhang.adapter.TimebaseAdapter;
import com.telsano.gdchuanzhang.entity.ResponseCompanyInfo;
import com.telsano.gdchuanzhang.entity.ResponseIndustryCategory;
import com.telsano.gdchuanzhang.entity.ResponseTimebase;
import com.telsano.gdchuanzhang.tools.SharedPreferencesTool;
import com.telsano.gdchuanzhang.tools.SoftKeyboardTool;
import com.telsano.gdchuanzhang.tools.StringTools;
import com.telsano.gdchuanzhang.tools.ToastTool;
import com.telsano.gdchuanzhang.tools.UpdateInfoTool;
import com.telsano.gdchuanzhang.tools.UriUtil;
import com.telsano.gdchuanzhang.view.LoadDialog;
import com.telsano.gdchuanzhang.view.MeasuredListView;
import com.telsano.gdchuanzhang.view.MyScrollView;
import com.telsano.gdchuanzhang.view.pickerview.OptionsPopupWindow;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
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
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SetCompanyActivity extends BaseSlidingActivity implements View.OnClickListener {

	private HttpUtils httpUtils;
	private OptionsPopupWindow pwOptions;
	
	private ImageView back, img, img_head, img_head_upload, img_add;
	private TextView tv_commit, tv_business, tv_scale;
	private EditText edt_name, edt_address, edt_description;
	private MyScrollView scrollView;
	private MeasuredListView listView;

	/**
	 * Named by the current millisecond plus .png and recreated whenever a pick or photo option is
	 * tapped. The camera writes into it, and in the logo flow its name later becomes the upload
	 * key, so it must be set before requests 2, 3 and 5 return.
	 */
	private File cropFile;
	/**
	 * Working copy of the profile built in setData; clicks and upload callbacks write into it and
	 * commit sends it, so it must exist before any click is handled.
	 */
	private ResponseCompanyInfo.CompanyInfo data;
	/**
	 * Rebuilt each time a picker opens, from industries or from the company size array.
	 */
	private ArrayList<String> optionsList1;
	private List<ResponseIndustryCategory.Industry> industries;

	private List<ResponseTimebase.Timebase> timebase;
	private TimebaseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_company);

		httpUtils = new HttpUtils();
		pwOptions = new OptionsPopupWindow(this);
		
		init();

		// setData matches the stored category id against this list, and the industry picker
		// indexes into it by position, so both rely on the same order.
		industries = SharedPreferencesTool.getIndustry(SetCompanyActivity.this);
		// On request 6, onActivityResult re-reads this cache and pushes the new list into the
		// adapter.
		timebase = CacheData.timebase;
		adapter = new TimebaseAdapter(this, timebase, 1);
		listView.setAdapter(adapter);

		// Must run after init and after industries is loaded, since it fills the views and looks
		// the category up in that list.
		setData();
	}

	//初始化控件
	private void init() {
		back = (ImageView) findViewById(R.id.back);
		tv_commit = (TextView) findViewById(R.id.tv_commit);
		scrollView = (MyScrollView) findViewById(R.id.scrollView);
		img = (ImageView) findViewById(R.id.img);
		img_head = (ImageView) findViewById(R.id.img_head);
		img_head_upload = (ImageView) findViewById(R.id.img_head_upload);
		edt_name = (EditText) findViewById(R.id.edt_name);
		tv_business = (TextView) findViewById(R.id.tv_business);
		tv_scale = (TextView) findViewById(R.id.tv_scale);
		edt_address = (EditText) findViewById(R.id.edt_address);
		edt_description = (EditText) findViewById(R.id.edt_description);
		img_add = (ImageView) findViewById(R.id.img_add);
		listView = (MeasuredListView) findViewById(R.id.listView);
		back.setOnClickListener(this);
		tv_commit.setOnClickListener(this);
		img.setOnClickListener(this);
		img_head.setOnClickListener(this);
		img_add.setOnClickListener(this);
		tv_scale.setOnClickListener(this);
		tv_business.setOnClickListener(this);
		scrollView.setOnScrollListener(new MyScrollView.OnScrollListener() {
			@Override
			public void onScrollChanged(MyScrollView scrollView, int x, int y, int oldx, int oldy) {
				// Closes the keyboard only on a jump of more than 20 pixels between callbacks: y
				// 150 from oldy 120 is 30 and closes it, while a drift of 5 does not.
				if (Math.abs(y - oldy) > 20) {
					SoftKeyboardTool.closeKeyboard(SetCompanyActivity.this);
				}
			}
		});
	}

	private void setData() {
		ResponseCompanyInfo.CompanyInfo info = CacheData.companyInfo;
		// A fresh object copied field by field, so edits made on this screen land on this copy
		// rather than on the cached CacheData.companyInfo object.
		data = new ResponseCompanyInfo().new CompanyInfo();
		data.setTitle(info.getTitle());
		data.setType(info.getType());
		data.setUrl(info.getUrl());
		data.setAddressDetail(info.getAddressDetail());
		data.setCategory(info.getCategory());
		data.setCompanySize(info.getCompanySize());
		data.setDescription(info.getDescription());
		data.setLogo(info.getLogo());
		data.setModifyTime(info.getModifyTime());
		data.setUserId(info.getUserId());
		
		if (data != null) {
			//公司封面图
			if (data.getType() == 1) {//图片
				ImageLoader.getInstance().displayImage(data.getUrl() + "?imageMogr2/auto-orient/thumbnail/500x/interlace/1", img);
			} else {//视频
				ImageLoader.getInstance().displayImage(data.getUrl() + "?vframe/jpg/offset/1/rotate/auto", img);
			}
			// The upload hint is hidden only when the logo is non-empty and differs from the fixed
			// default logo URL.
			if(!TextUtils.isEmpty(data.getLogo())  && !data.getLogo().equals("http://cdn.shipapp.example/defaultlogo.png")) {
				img_head_upload.setVisibility(View.GONE);
			}
			//头像
			ImageLoader.getInstance().displayImage(data.getLogo() + "?imageMogr2/auto-orient/thumbnail/!200x200r/interlace/1", img_head, MyApplication.getHeadOptions());
			//公司名称
			edt_name.setText(data.getTitle());
			//所属行业
			for (ResponseIndustryCategory.Industry indu : industries) {
				// Matches the category id by value; with no match the view keeps its layout text,
				// and if several entries share the id the last one wins.
				if (indu.getId() == data.getCategory()) {
					tv_business.setText(indu.getTitle());
				}
			}
			//公司规模
			tv_scale.setText(CacheData.ARRAY_COMPANYSIZE[data.getCompanySize()]);
			//公司地址
			edt_address.setText(data.getAddressDetail());
			//公司描述
			edt_description.setText(data.getDescription());
		}
	}

	@Override
	public void onClick(View v) {
		if (v == back) {
			onBackPressed();
		} else if (v == tv_commit) {
			//提交按钮
			String temp = StringTools.replaceSpecialCharacter(edt_name.getText().toString()).trim();
			if (TextUtils.isEmpty(temp)) {
				ToastTool.showToast(SetCompanyActivity.this, R.string.set_company_name_hint);
				return;
			} else {
				data.setTitle(temp);
			}

			// Industry is checked through the displayed text, because the picker writes the title
			// here and the id into data together.
			if (TextUtils.isEmpty(tv_business.getText().toString())) {
				ToastTool.showToast(SetCompanyActivity.this, R.string.set_company_business_hint);
				return;
			}

			temp = StringTools.replaceSpecialCharacter(edt_address.getText().toString()).trim();
			if (TextUtils.isEmpty(temp)) {
				ToastTool.showToast(SetCompanyActivity.this, R.string.set_company_address_hint);
				return;
			} else {
				data.setAddressDetail(temp);
			}

			// The description is trimmed only for the emptiness check, so its leading and trailing
			// whitespace are kept in what is stored.
			temp = StringTools.replaceSpecialCharacter(edt_description.getText().toString());
			if (TextUtils.isEmpty(temp.trim())) {
				ToastTool.showToast(SetCompanyActivity.this, "公司介绍不能为空");
				return;
			} else {
				data.setDescription(temp);
			}
			UpdateInfoTool.updateInfo(SetCompanyActivity.this, data, new UpdateInfoTool.UpdateInfoCallBack() {
				@Override
				public void onFailure(HttpException error, String msg) {
				}

				@Override
				public void onSuccess(ResponseInfo<Object> responseInfo) {
					// After the update succeeds, the chat library's user cache gets the new title
					// and logo under the user id as a string, so chat views show the new name and
					// logo; then the screen closes.
					RongContext.getInstance().getUserInfoCache().put(data.getUserId() + "", new UserInfo(data.getUserId() + "", data.getTitle(), Uri.parse(data.getLogo())));
					finish();
				}
			});
		} else if (v == img) {
			//视频封面图
			final Dialog dialog = new Dialog(SetCompanyActivity.this, R.style.dialog);
			dialog.setContentView(R.layout.dialog_att_choose);
			dialog.findViewById(R.id.tv_album).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Album and camera for the cover both use request 5; onActivityResult tells
					// them apart by whether a result Intent comes back.
					cropFile = new File(Constants.IMG_PATH + System.currentTimeMillis() + ".png");
					Intent i = new Intent(Intent.ACTION_GET_CONTENT);
					i.addCategory(Intent.CATEGORY_OPENABLE);
					i.setType("*/*");
					i.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
					startActivityForResult(i, 5);
					dialog.dismiss();
				}
			});

			dialog.findViewById(R.id.tv_photograph).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cropFile = new File(Constants.IMG_PATH + System.currentTimeMillis() + ".png");
					Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// The camera writes its photo into cropFile, so the upload reads the image
					// from that file.
					i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropFile));
					i.putExtra("return-data", false);
					startActivityForResult(i, 5);
					dialog.dismiss();
				}
			});

			dialog.findViewById(R.id.tv_recorder).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The recorder answers on request 4 with result code 2, carrying a preview
					// path and the uploaded file name.
					startActivityForResult(new Intent(SetCompanyActivity.this, MediaRecorderActivity.class), 4);
					dialog.dismiss();
				}
			});
			dialog.show();

		} else if (v == img_head) {
			// 公司logo修改
			final Dialog dialog = new Dialog(SetCompanyActivity.this, R.style.dialog);
			dialog.setContentView(R.layout.dialog_att_choose);
			dialog.findViewById(R.id.tv_album).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cropFile = new File(Constants.IMG_PATH + System.currentTimeMillis() + ".png");
					Intent i = new Intent(Intent.ACTION_GET_CONTENT);
					i.addCategory(Intent.CATEGORY_OPENABLE);
					i.setType("image/*");
					// Logo album picks use request 1 and camera shots request 2; both lead to
					// cropping via request 3.
					startActivityForResult(i, 1);
					dialog.dismiss();
				}
			});

			dialog.findViewById(R.id.tv_photograph).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cropFile = new File(Constants.IMG_PATH + System.currentTimeMillis() + ".png");
					Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropFile));
					i.putExtra("return-data", false);
					startActivityForResult(i, 2);
					dialog.dismiss();
				}
			});
			// The logo dialog reuses the cover layout but hides the video recorder option.
			dialog.findViewById(R.id.tv_recorder).setVisibility(View.GONE);
			dialog.show();
		} else if (v == img_add) {
			//时光轴添加按钮
			Intent i = new Intent(SetCompanyActivity.this, PublishTimebaseActivity.class);
			// When this returns with result code 0, request 6 reloads the list from
			// CacheData.timebase.
			startActivityForResult(i, 6);
		} else if (v == tv_business) {
			// 所属行业
			optionsList1 = new ArrayList<String>();
			for (ResponseIndustryCategory.Industry indu : industries) {
				optionsList1.add(indu.getTitle());
			}
			// The one popup serves both the industry and size pickers, so the list and listener
			// are set again on every open, and the wheel always starts at entry 0.
			pwOptions.setPicker(optionsList1);
			pwOptions.setSelectOptions(0);
			pwOptions.showAtLocation(tv_business, Gravity.BOTTOM, 0, 0);
			pwOptions.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {
				@Override
				public void onOptionsSelect(int options1, int option2, int options3) {
					// options1 is a position in optionsList1, built in the same order as
					// industries, so the same index gives both the title and the id.
					tv_business.setText(industries.get(options1).getTitle());
					data.setCategory(industries.get(options1).getId());
				}
			});

		} else if (v == tv_scale) {
			// 公司规模
			optionsList1 = new ArrayList<String>();
			for (int i = 0; i < CacheData.ARRAY_COMPANYSIZE.length; i++) {
				optionsList1.add(CacheData.ARRAY_COMPANYSIZE[i]);
			}
			pwOptions.setPicker(optionsList1);
			pwOptions.setSelectOptions(0);
			pwOptions.showAtLocation(tv_scale, Gravity.BOTTOM, 0, 0);
			pwOptions.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {
				@Override
				public void onOptionsSelect(int options1, int option2, int options3) {
					tv_scale.setText(CacheData.ARRAY_COMPANYSIZE[options1]);
					// The stored size is the picked position itself.
					data.setCompanySize(options1);
				}
			});
		}
	}

	private void startPhotoZoom(Uri uri) {
		// Resolves the content Uri to a file path for ClipActivity, whose result arrives on
		// request 3 with the cropped file path in the extra named path.
		String path = UriUtil.getPath(this, uri);
		Intent i = new Intent(SetCompanyActivity.this, ClipActivity.class).putExtra("path", path);
		startActivityForResult(i, 3);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Logo flow: request 1 or 2 feeds startPhotoZoom, then request 3 uploads the crop.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			// 公司logo修改
			startPhotoZoom(data.getData());
		} else if (requestCode == 2 && resultCode == RESULT_OK) {
			// 公司logo拍照
			startPhotoZoom(Uri.fromFile(cropFile));
		} else if (requestCode == 3 && resultCode == RESULT_OK) {
			// 拍照或选取logo后裁剪
			String oldName = cropFile.getName();
			// cropFile now points at the cropped file, but the upload key is the name it had
			// before (for example 12345.png). The timestamped name chosen when the dialog option
			// was tapped stays the key.
			cropFile = new File(data.getStringExtra("path"));
			UpLoadFile(cropFile, oldName, true, 0);
		} else if (requestCode == 4 && resultCode == 2) {
			// 短视频录制
			String path = data.getStringExtra("mapPath");
			ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(path), img);
			String fileName = data.getStringExtra("fileName");
			// The recorded video is not uploaded here; the cover URL is built from the returned
			// file name, and the type is set to 2 for video.
			this.data.setUrl("http://cdn.shipapp.example/" + fileName);
			this.data.setType(2);
		} else if (requestCode == 5 && resultCode == RESULT_OK) {
			// 相机,相册选取，视频封面图
			int type = 0;
			File myFile = cropFile;
			String key;
			// A non-null Intent means an album pick. A null Intent takes the else branch, which
			// uploads cropFile, the camera's EXTRA_OUTPUT target, as an image under its own name.
			if (data != null) {//相册选取
				key = String.valueOf(System.currentTimeMillis());
				Uri uri = data.getData();
				String path = UriUtil.getPath(this, uri);
				if (TextUtils.isEmpty(path)) {
					ToastTool.showToast(SetCompanyActivity.this, "无法识别的类型");
					return;
				}
				// The type comes from the text after the last dot, compared exactly against the
				// video and image extension arrays. A path ending in clip.mp4 gives mp4; if
				// ARRAY_VIDEO holds it, the key becomes the millisecond value plus .mp4 and type
				// becomes 2.
				String suffix = path.substring(path.lastIndexOf(".") + 1);
				for (int i = 0; i < CacheData.ARRAY_VIDEO.length; i++) {
					if (CacheData.ARRAY_VIDEO[i].equals(suffix)) {
						type = 2;
						key = key + ".mp4";
					}
				}
				for (int i = 0; i < CacheData.ARRAY_IMAGE.length; i++) {
					if (CacheData.ARRAY_IMAGE[i].equals(suffix)) {
						type = 1;
						key = key + ".png";
					}
				}
				// A suffix found in neither array leaves type 0 and stops with a toast.
				if (type == 0) {
					ToastTool.showToast(SetCompanyActivity.this, "无法识别的类型");
					return;
				} else {
					myFile = new File(path);
				}
			} else {
				type = 1;
				key = myFile.getName();
			}
			UpLoadFile(myFile, key, false, type);
		} else if (requestCode == 6 && resultCode == 0) {
			timebase = CacheData.timebase;
			adapter.setDataChanged(timebase);
		}
	}

	/**
	 * Uploads in two steps: a GET fetches a token, and only when that succeeds is the file put
	 * under key. The loading dialog stays up until either step ends. isLogo decides whether the
	 * result URL becomes the logo or the cover, and type is read only for covers.
	 */
	private void UpLoadFile(final File file, final String key, final boolean isLogo, final int type) {
		final LoadDialog loadDialog = new LoadDialog(SetCompanyActivity.this, R.style.dialog);
		loadDialog.show();
		String TOKEN_PATH = "http://uptoken.shipapp.example/uptoken.php";
		httpUtils.send(HttpRequest.HttpMethod.GET, TOKEN_PATH, new RequestCallBack<Object>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				ToastTool.showToast(SetCompanyActivity.this, R.string.error_network);
				loadDialog.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<Object> responseInfo) {
				// The whole response body is used as the upload token.
				String token = responseInfo.result.toString();
				// Timeouts are 10 seconds to connect and 60 for the response.
				Configuration config = new Configuration.Builder().connectTimeout(10).responseTimeout(60).zone(Zone.zone0).build();
				UploadManager uploadManager = new UploadManager(config);
				uploadManager.put(file, key, token, new UpCompletionHandler() {
					@Override
					public void complete(String upKey, com.qiniu.android.http.ResponseInfo info, JSONObject response) {
						// On a failed upload nothing in data changes and no message is shown, but
						// the dialog is still dismissed below.
						if (info.isOK()) {
							if (isLogo) {// 公司logo
								// The URL is the fixed storage host plus the key, so uploads with
								// the same key map to the same URL.
								String resultImg = "http://cdn.shipapp.example/" + key;
								ImageLoader.getInstance().displayImage(resultImg + "?imageMogr2/auto-orient/thumbnail/!200x200r/interlace/1", img_head, MyApplication.getHeadOptions());
								data.setLogo(resultImg);
							} else { // 公司封面图
								String resultImg = "http://cdn.shipapp.example/" + key;
								if (type == 1) {
									ImageLoader.getInstance().displayImage(resultImg + "?imageMogr2/auto-orient/thumbnail/500x/interlace/1", img);
								} else {
									ImageLoader.getInstance().displayImage(resultImg + "?vframe/jpg/offset/1/rotate/auto", img);
								}
								data.setUrl(resultImg);
								data.setType(type);
							}
						}
						loadDialog.dismiss();
					}
				}, new UploadOptions(null, null, false, new UpProgressHandler() {
					@Override
					public void progress(String key, double percent) {
						// Progress is only logged as a percentage (0.42 logs 42.0%), and the
						// cancellation signal always returns false, so uploads run to completion.
						Log.d("---------", 100.0 * percent + "%");
					}
				}, new UpCancellationSignal() {
					@Override
					public boolean isCancelled() {
						return false;
					}
				}));
			}
		});
	}
}
