/*
 * Lets the user write a job or life post made of text plus either up to six pictures or one video,
 * then sends it as a JSON POST. Media comes back through onActivityResult from a photo screen, a
 * video recorder or the system picker. Picked files are also uploaded to Qiniu storage by
 * UpLoadFile, which first fetches an upload token. The lists uris (local picture paths shown in
 * the grid) and att (records sent with the post) are appended and trimmed together, so they share
 * indexes, while uploadStates holds one state per picker upload, which the publish button checks.
 * Whether gridView or img is visible tells which media kind is in use, and the attachment dialog
 * reads this to keep pictures and video apart.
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
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telsano.gdchuanzhang.Constants;
import com.telsano.gdchuanzhang.R;
import com.telsano.gdchuanzhang.adapter.DynamicImageGridAdapter;
import com.telsano.gdchuanzhang.entity.Att;
import com.telsano.gdchuanzhang.entity.CacheData;
import com.telsano.gdchuanzhang.view.LoadDialog;
import com.telsano.gdchuanzhang.tools.StringTools;
import com.telsano.gdchuanzhang.tools.UriUtil;
import com.telsano.gdchuanzhang.view.MeasuredGridView;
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
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布工作/生活界面
 */
public class PublishLifeWorkActivity extends BaseActivity implements OnClickListener {

	private ImageView back, img_att;
	private TextView tv_title, tv_publish;
	private EditText edt_content;
	/**
	 * Shows picture thumbnails; it is made visible when a picture is added and hidden once the
	 * last one is removed.
	 */
	private MeasuredGridView gridView;
	/**
	 * Shows the cover frame of the single video; its visibility marks that a video is attached.
	 */
	private ImageView img;

	private HttpUtils httpUtils;
	/**
	 * Endpoint of the latest request; publishing and UpLoadFile both overwrite it right before
	 * sending.
	 */
	private String url = "";

	private BitmapUtils bitmapUtils;
	private DynamicImageGridAdapter adapter;// 图片的适配器
	/**
	 * Slots are appended in onActivityResult and only the just-added last slot is ever removed, so
	 * a position held by an upload callback stays valid; slots outlive the attachments they belong
	 * to.
	 */
	private List<Integer> uploadStates;// 记录每个附件的上传状态

	/**
	 * Local paths in grid order; null while no picture is shown.
	 */
	private List<String> uris;
	/**
	 * Records sent as the post's "att" array; the second constructor argument, read back by
	 * getStyle, is 1 for pictures and 2 for video here. Null when nothing is attached.
	 */
	private List<Att> att;

	private LoadDialog loadDialog;

	private String style;// 界面标题，用来区分发布工作还是发布生活

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publishlifework);
		
		// Must run before the title is set, because tv_title is looked up here.
		init();
		// 判断style的字段是工作或者生活
		style = getIntent().getStringExtra("style"); //用style存储界面选择的是工作还是生活
		tv_title.setText(style);

		httpUtils = new HttpUtils();
		// Used only to display the cover image of a recorded video.
		bitmapUtils = new BitmapUtils(this, Constants.IMG_PATH, 0.4f);
		loadDialog = new LoadDialog(this, R.style.dialog);
	}

	private void init() {
		// initView
		back = (ImageView) findViewById(R.id.back);
		tv_publish = (TextView) findViewById(R.id.tv_publish);
		tv_title = (TextView) findViewById(R.id.tv_title);

		img_att = (ImageView) findViewById(R.id.img_att);
		img = (ImageView) findViewById(R.id.img);

		gridView = (MeasuredGridView) findViewById(R.id.gridView);
		edt_content = (EditText) findViewById(R.id.edt_content);
		
		// add listener
		back.setOnClickListener(this);
		tv_publish.setOnClickListener(this);
		img_att.setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		// Back returns RESULT_OK (-1), while a successful post returns 0, so the caller can tell
		// the two apart.
		setResult(RESULT_OK);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if (v == back) {// 返回按钮
			onBackPressed();
		} else if (v == img_att) {// 附件按钮
			// A video also counts here, as a one-item att list, so the limit mainly applies to
			// pictures.
			if (att != null && att.size() >= 6) {
				Toast.makeText(this, "最多只能上传6张图片", Toast.LENGTH_SHORT).show();
			} else {
				final Dialog dialog = new Dialog(this, R.style.dialog);
				dialog.setContentView(R.layout.dialog_att_choose);
				// 以下都是dialog_att_choose的控件
				dialog.findViewById(R.id.tv_album).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// 从相册中获取
						Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
						intent.addCategory(Intent.CATEGORY_OPENABLE);
						// The picker's MIME filter follows what is attached: pictures allow only
						// images, a video allows only videos, and nothing attached offers both
						// through EXTRA_MIME_TYPES.
						if (gridView.getVisibility() == View.VISIBLE) {// 在动态之中上传了图片
							intent.setType("image/*");
						} else if (img.getVisibility() == View.VISIBLE) {// 在动态之中上传了视频
							intent.setType("video/*");
						} else {
							intent.setType("*/*");
							intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
						}
						// Request code 1 routes the pick to the upload branch of onActivityResult.
						startActivityForResult(intent, 1);
						dialog.dismiss();
					}
				});
				dialog.findViewById(R.id.tv_photograph).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// 拍照
						if (img.getVisibility() == View.VISIBLE) {
							Toast.makeText(PublishLifeWorkActivity.this, "不能同时上传视频和图片", Toast.LENGTH_SHORT).show();
						} else {
							startActivityForResult(new Intent(PublishLifeWorkActivity.this, PhotographActivity.class),
									0);
							dialog.dismiss();
						}
					}
				});
				dialog.findViewById(R.id.tv_recorder).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// 录像
						if (gridView.getVisibility() == View.VISIBLE) {
							Toast.makeText(PublishLifeWorkActivity.this, "不能同时上传视频和图片", Toast.LENGTH_SHORT).show();
						} else {
							if (img.getVisibility() == View.VISIBLE) {
								// This inner dialog hides the chooser dialog of the same name; the
								// chooser is dismissed right after the inner one is shown.
								final Dialog dialog = new Dialog(PublishLifeWorkActivity.this, R.style.dialog);
								dialog.setContentView(R.layout.dialog_delete);
								TextView tv_title = (TextView) dialog.findViewById(R.id.tv_title);
								TextView tv_content = (TextView) dialog.findViewById(R.id.tv_content);
								tv_title.setText("覆盖确认");
								tv_content.setText("视频只能单独上传，确认重新拍摄？");
								dialog.findViewById(R.id.tv_cancel).setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										dialog.dismiss();
									}
								});
								dialog.findViewById(R.id.tv_confirm).setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										startActivityForResult(
												new Intent(PublishLifeWorkActivity.this, MediaRecorderActivity.class),
												0);
										dialog.dismiss();
									}
								});
								dialog.show();
							} else {
								startActivityForResult(
										new Intent(PublishLifeWorkActivity.this, MediaRecorderActivity.class), 0);
							}
							dialog.dismiss();
						}
					}
				});
				dialog.show();
			}
		} else if (v == tv_publish) {// 发布按钮
			// Only a slot equal to 1 blocks publishing; failed (2) and finished (3) slots let it
			// go ahead. For example, states [3, 1] show the toast and return.
			if (uploadStates != null && uploadStates.size() != 0) {
				for (Integer state : uploadStates) {
					if (state == 1) {// 还有附件正在上传，阻塞
						Toast.makeText(this, "请等待附件上传完成", Toast.LENGTH_SHORT).show();
						return;
					}
				}

			}
			String content = edt_content.getText().toString().trim();
			// A post needs text or at least one attachment; empty text with a null or empty att
			// shows the empty-post toast.
			if ((att != null && att.size() != 0) || (!TextUtils.isEmpty(content))) {
				RequestParams params = new RequestParams();
				JSONObject jsonObject = new JSONObject();
				try {
					// A style equal to the job title string picks the job endpoint and adds
					// userexperienceid 0; any other value picks the life endpoint.
					if (style.equals("工作发布")) {
						url = Constants.url_dynamic_publish_job;
						jsonObject.put("type", getResources().getString(R.string.dynamic_job));
						jsonObject.put("userexperienceid", 0);
					} else {
						url = Constants.url_dynamic_publish_life;
						jsonObject.put("type", getResources().getString(R.string.dynamic_life));
					}
					jsonObject.put("description", StringTools.replaceSpecialCharacter(content));
					JSONArray jsonArray = new JSONArray();
					// Each record becomes {atttype, atturl}; the "att" key is always sent, as an
					// empty array when nothing is attached.
					if (att != null && att.size() != 0) {
						JSONObject jsonObject2;
						for (int i = 0; i < att.size(); i++) {
							jsonObject2 = new JSONObject();
							jsonObject2.put("atttype", att.get(i).getStyle());
							jsonObject2.put("atturl", att.get(i).getUri());
							jsonArray.put(jsonObject2);
						}

					}
					jsonObject.put("att", jsonArray);
					params.setBodyEntity(new StringEntity(jsonObject.toString(), "utf-8"));

				} catch (JSONException e1) {
					e1.printStackTrace();
				} catch (java.nio.charset.UnsupportedCharsetException e) {
					e.printStackTrace();
				}
				// onStart shows the loading dialog before the request, and both onFailure and
				// onSuccess dismiss it.
				httpUtils.send(HttpMethod.POST, url, params, new RequestCallBack<Object>() {

					@Override
					public void onStart() {
						loadDialog.show();// 进度条圈显示
						super.onStart();
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						loadDialog.dismiss();// 进度条圈隐藏
					}

					@Override
					public void onSuccess(ResponseInfo<Object> responseInfo) {
						// The body is read as JSON with an integer code; 0 shows success and
						// closes with result 0, any other code shows an error toast and keeps the
						// screen open.
						String result = responseInfo.result.toString();
						try {
							JSONObject jsonObject = new JSONObject(result);
							Toast.makeText(PublishLifeWorkActivity.this,
									(jsonObject.getInt("code") == 0 ? "发送成功" : "错误"), Toast.LENGTH_SHORT).show();
							loadDialog.dismiss();
							// a refused post stays on screen to be sent again
							if (jsonObject.getInt("code") == 0) {
								setResult(0);
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			} else {
				Toast.makeText(this, "不能发布空的动态", Toast.LENGTH_SHORT).show();
			}

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 is shared by the photo screen and the recorder, so the result code tells
		// them apart: 2 for video, 1 for photo.
		if (requestCode == 0 && resultCode == 2) {// 录制视频：显示封面，保存url
			String path = data.getStringExtra("mapPath");
			bitmapUtils.display(img, path);
			img.setVisibility(View.VISIBLE);
			String fileName = data.getStringExtra("fileName");
			// A recorded video replaces att with a one-item list, dropping any earlier attachment.
			att = new ArrayList<Att>();
			att.add(new Att(0, 2, "http://files.example/" + fileName));
			// Long press offers removal; confirming hides the cover and nulls att, which frees the
			// chooser to accept pictures again.
			img.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					final Dialog dialog = new Dialog(PublishLifeWorkActivity.this, R.style.dialog);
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
		} else if (requestCode == 0 && resultCode == 1) {// 拍摄图片 显示图，保存url
			String path = data.getStringExtra("path");
			String fileName = data.getStringExtra("fileName");
			// The first photo builds the list, the adapter and the long-press listener once; later
			// photos only append and refresh the adapter.
			if (uris == null) {//刚上传的第一张照片
				uris = new ArrayList<String>();
				uris.add(path);
				adapter = new DynamicImageGridAdapter(this, gridView, uris);
				gridView.setAdapter(adapter);// 调用adapter在 gridView上面显示缩略图，并显示
				gridView.setVisibility(View.VISIBLE);
				//加入原生的监听 可以实现图片的删除
				gridView.setOnItemLongClickListener(new OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

						final Dialog dialog = new Dialog(PublishLifeWorkActivity.this, R.style.dialog);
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
								// The same position is removed from both lists, since each photo
								// was appended to uris and att together.
								uris.remove(position);
								adapter.setData(uris);
								att.remove(position);
								// Removing the last picture hides the grid and nulls both lists,
								// so the next photo goes through the first-photo branch again.
								if (adapter.getCount() == 0) {
									gridView.setVisibility(View.GONE);
									uris = null;
									att = null;
								}
								dialog.dismiss();
							}
						});
						dialog.show();
						return false;
					}
				});
				
				att = new ArrayList<Att>();
				att.add(new Att(0, 1, "http://files.example/" + fileName));
			} else {
				uris.add(path);
				adapter.setData(uris);
				att.add(new Att(0, 1, "http://files.example/" + fileName));
			}
		} else if (requestCode == 1 && resultCode == RESULT_OK) {// 从相册选的图片或视频：上传到七牛，保存url，显示封面或图

			// Created on the first pick and kept for the life of the screen.
			if (uploadStates == null) {
				uploadStates = new ArrayList<Integer>();
			}

			final int pos = uploadStates.size();
			// The index is reserved before the upload starts so the Qiniu callbacks can update
			// this attachment's entry by position. Values: 1 uploading, 2 cancel requested or
			// failed, 3 uploaded.
			uploadStates.add(1);// 1：上传中 2：取消上传 3：上传成功(key存好)

			// The storage key is the current time in milliseconds plus a suffix chosen by table
			// lookup, not the file's own extension: a path ending in "a.jpg" gives extension "jpg"
			// and, if "jpg" is in ARRAY_IMAGE, a key like "<millis>.png".
			String fileName = String.valueOf(System.currentTimeMillis());// 文件名
			Uri uri = data.getData();// 获取uri
			String path = UriUtil.getPath(this, uri);// 根据uri路径(请看uri工具类)
			// Takes the text after the last dot; a path with no dot gives lastIndexOf -1, so the
			// whole path becomes the extension and matches neither table.
			String extension = path.substring(path.lastIndexOf(".") + 1);// 获取扩展后缀
			boolean isVideo = false;
			// The comparison is case-sensitive, so "MP4" and "mp4" count as different extensions.
			for (int i = 0; i < CacheData.ARRAY_VIDEO.length; i++) {// 查表是否包含该后缀
				if (CacheData.ARRAY_VIDEO[i].equals(extension)) {
					isVideo = true;
					fileName += ".mp4";
				}
			}
			boolean isImage = false;
			for (int i = 0; i < CacheData.ARRAY_IMAGE.length; i++) {// 查表是否包含该后缀
				if (CacheData.ARRAY_IMAGE[i].equals(extension)) {
					isImage = true;
					fileName += ".png";
				}
			}
			// The slot reserved above is the last one, so removing it leaves every other upload's
			// position unchanged.
			if (!isVideo && !isImage) {
				uploadStates.remove(pos);
				Toast.makeText(this, "无法识别的类型", Toast.LENGTH_SHORT).show();
				return;
			}
			File file = new File(path);
			// The upload starts before the preview is built; its callbacks later update slot pos
			// from another context.
			UpLoadFile(file, fileName, pos);// 七牛上传
			// 后缀同时出现在两张表中时按图片处理
			if (isVideo && !isImage) {
				// The cover is a frame read from the file with MediaMetadataRetriever, shown
				// directly without the bitmap cache.
				MediaMetadataRetriever retriever = new MediaMetadataRetriever();
				retriever.setDataSource(file.getPath()); // 根据文件路径获取缩略图
				Bitmap bitmap = retriever.getFrameAtTime();// 获得视频一帧的Bitmap对象
				img.setImageBitmap(bitmap);
				img.setVisibility(View.VISIBLE);

				// As with a recorded video, a picked video replaces att with a one-item list.
				att = new ArrayList<Att>();
				att.add(new Att(0, 2, "http://files.example/" + fileName));
				// Removing the video here leaves its upload slot unchanged, so a finished upload
				// stays at 3.
				img.setOnLongClickListener(new OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						final Dialog dialog = new Dialog(PublishLifeWorkActivity.this, R.style.dialog);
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
			} else if (isImage) {
				// Same first/later pattern as the photo branch: the adapter and long-press
				// listener are created only when uris is null.
				if (uris == null) {//第一次获取图片
					uris = new ArrayList<String>();
					uris.add(path);
					adapter = new DynamicImageGridAdapter(this, gridView, uris);
					gridView.setAdapter(adapter);//调用adapter在gridView上面显示缩略图，并显示。
					gridView.setVisibility(View.VISIBLE);
					//显示缩略图后要实现图片删除功能，故加入原生的onitemlongclicklisteren
					gridView.setOnItemLongClickListener(new OnItemLongClickListener() {
						@Override
						public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

							final Dialog dialog = new Dialog(PublishLifeWorkActivity.this, R.style.dialog);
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
									uris.remove(position);
									adapter.setData(uris);
									att.remove(position);
									// As with photos, emptying resets both lists to null, so the
									// next picture rebuilds the adapter and att.
									if (adapter.getCount() == 0) {
										gridView.setVisibility(View.GONE);
										uris = null;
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
					att.add(new Att(0, 1, "http://files.example/" + fileName));
				} else {//第一次以后获取的图片
					// The grid is shown with every picture added; emptying it resets uris to null.
					gridView.setVisibility(View.VISIBLE);
					// file.getPath() is the same path resolved from the picked uri above.
					uris.add(file.getPath());
					adapter.setData(uris);

					att.add(new Att(0, 1, "http://files.example/" + fileName));
				}
			}
		}

	}

	/**
	 * 上传七牛
	 * 
	 * @param file
	 *            要上传的文件
	 * @param key
	 *            文件名称
	 * @param pos
	 *            上传状态在uploadStates中的位置
	 */
	private void UpLoadFile(final File file, final String key, final int pos) {
		// A fresh token is fetched with a GET before every upload.
		url = "http://uptoken.example/uptoken_static.php";
		httpUtils.send(HttpMethod.GET, url, new RequestCallBack<Object>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// A token failure shows a toast and drops this upload, so it no longer blocks publishing.
				Toast.makeText(PublishLifeWorkActivity.this, R.string.error_network, Toast.LENGTH_SHORT).show();
				uploadFailed(key, pos);
			}

			@Override
			public void onSuccess(ResponseInfo<Object> responseInfo) {
				// The whole response body is used as the upload token.
				String token = responseInfo.result.toString();

				// FileRecorder keeps chunk progress under Constants.DIR_PATH so an interrupted
				// upload can resume; if creating it fails, recorder stays null and the upload runs
				// without a resume record.
				String dirPath = Constants.DIR_PATH;// 七牛断点缓存路径
				Recorder recorder = null;
				try {
					recorder = new FileRecorder(dirPath);
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Each resume record is named by the key, "_._" and the reversed absolute path, so
				// the same key and file reuse one record: key "k.png" with path "/a/b" gives
				// "k.png_._b/a/".
				KeyGenerator keyGen = new KeyGenerator() {

					@Override
					public String gen(String key, File file) {
						String path = key + "_._" + new StringBuffer(file.getAbsolutePath()).reverse();
						return path;
					}
				};
				// Files above 512 KB go up in 256 KB chunks, with a 10 s connect timeout and a 60
				// s response timeout; the second recorder call also installs keyGen.
				Configuration config = new Configuration.Builder().chunkSize(256 * 1024).putThreshhold(512 * 1024)
						.connectTimeout(10).responseTimeout(60).recorder(recorder) // recorder分片上传时，已上传片记录器。默认null
						.recorder(recorder, keyGen).zone(Zone.zone0).build();

				// A new UploadManager is built for each upload, with the configuration above.
				UploadManager uploadManager = new UploadManager(config);
				uploadManager.put(file, key, token, new UpCompletionHandler() {

					@Override
					public void complete(String key, com.qiniu.android.http.ResponseInfo info, JSONObject response) {
						// Success marks slot pos as 3; any other outcome goes to uploadFailed,
						// which marks it 2 and drops the attachment.
						if (info.isOK()) {
							Toast.makeText(PublishLifeWorkActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
							// 改变状态，代表上传成功
							uploadStates.set(pos, 3);
						} else {
							uploadFailed(key, pos);
						}
					}
				}, new UploadOptions(null, null, false, new UpProgressHandler() {// 上传进度
							public void progress(String key, double percent) {
								// The percent is a fraction from 0 to 1, so it is scaled by 100
								// for the log.
								Log.d("---------", 100.0 * percent + "%");
							}
						}, new UpCancellationSignal() {// 什么时候停止上传，取消上传
							@Override
							public boolean isCancelled() {
								boolean isCancelled = false;
								if (uploadStates.get(pos) == 2) {
									isCancelled = true;
									Toast.makeText(PublishLifeWorkActivity.this, "取消上传", Toast.LENGTH_SHORT).show();
								}
								return isCancelled;
							}
						}));
			}
		});

	}

	// 上传失败: the slot becomes 2 so publishing doesn't wait for it, and the file's picture or video
	// goes with its attachment record (uris and att share indexes), so the post links to no file
	// that was never stored.
	private void uploadFailed(String key, int pos) {
		// Marking 2 before the search means the slot stops blocking publish even when no matching
		// record is found.
		uploadStates.set(pos, 2);
		// Records are matched by rebuilding the full file URL from the key; only the first match
		// is removed.
		for (int i = 0; att != null && i < att.size(); i++) {
			if (att.get(i).getUri().equals("http://files.example/" + key)) {
				// remove returns the dropped record: a video (style 2) only hides the cover, and a
				// picture is also removed from uris at the same index.
				if (att.remove(i).getStyle() == 2) {
					img.setVisibility(View.GONE);
				} else {
					uris.remove(i);
					adapter.setData(uris);
					// Emptying the grid resets both lists to null, exactly as a manual removal
					// does.
					if (adapter.getCount() == 0) {
						gridView.setVisibility(View.GONE);
						uris = null;
						att = null;
					}
				}
				// Stops after the first match; when the user already deleted the attachment,
				// nothing matches and the lists stay as they are.
				return;
			}
		}
	}

}
