/*
 * Lets the user pick tags in a FlowLayout and returns them to the caller. Without an "id" extra it
 * shows the cached tags of the style type. With an id it POSTs {"Id": id} and shows the returned
 * tags when the code is 0. Titles passed in "tagArray" are pre-checked. On confirm, the checked
 * positions are mapped back to the tags list and returned as three parallel arrays.
 */
package com.telsano.gdchuanzhang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsano.gdchuanzhang.Constants;
import com.telsano.gdchuanzhang.R;
import com.telsano.gdchuanzhang.entity.CacheData;
import com.telsano.gdchuanzhang.entity.ResponseTag;
import com.telsano.gdchuanzhang.view.FlowLayout;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 标签选择
 * 
 */
public class LabelChooseActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView tv_commit;//确定
	private ImageView back;//返回

	private HttpUtils httpUtils;//网络请求工具
	private FlowLayout flowLayout;//标签布局

	private String[] tagsStr;//加载标签的分类名
	private String[] checkedTagArray;//已经选择的标签

	private int id;// 父类标签编号
	private List<ResponseTag.Tag> tags;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_labelchoose);

		init();

		// -1 is the default when the caller passes no id, and it selects the local branch.
		id = getIntent().getIntExtra("id", -1);
		checkedTagArray = getIntent().getStringArrayExtra("tagArray");//获取已选择的标签
		if (id == -1) {
			tags = new ArrayList<ResponseTag.Tag>();
			// Filters CacheData.tag down to style tags and keeps their order, so a list index
			// matches a label position.
			for (ResponseTag.Tag tag : CacheData.tag) {
				if (tag.getType()==Constants.TYPE_TAG_STYLE) {
					tags.add(tag);
				}
			}
			tagsStr = new String[tags.size()];
			for (int i = 0; i < tags.size(); i++) {//取出标签名
				tagsStr[i] = tags.get(i).getTitle();
			}
			// Pre-checks the titles from the incoming array, then lays out the labels from
			// tagsStr.
			if (checkedTagArray!=null) {
				flowLayout.setCheckedTagArray(checkedTagArray);
			}
			flowLayout.setClickable(true);
			flowLayout.SetLabel(tagsStr, this, 0);
		} else {
			httpUtils = new HttpUtils();
			String url = "http://api.tagservice.example/taglib/query_category?dev=Android";

			// 请求服务器获取标签数据
			RequestParams params = new RequestParams();
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("Id", id);
				StringEntity entity = new StringEntity(jsonObject.toString());
				params.setBodyEntity(entity);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// Failures are ignored, and the layout stays empty.
			httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
					new RequestCallBack<Object>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
						}

						@Override
						public void onSuccess(ResponseInfo<Object> arg0) {

							// 将返回的json格式的数据转换成bean类
							String json = arg0.result.toString();
							Gson gson = new Gson();
							ResponseTag info = gson.fromJson(json,
									ResponseTag.class);
							// Only code 0 is accepted. tags is replaced by the server list, and
							// confirm indexes into that list.
							if (info.getCode() == 0) {

								tags = info.getData();
								tagsStr = new String[tags.size()];
								for (int i = 0; i < tags.size(); i++) {
									tagsStr[i] = tags.get(i).getTitle();
								}
								flowLayout.setClickable(true);
								if (checkedTagArray!=null) {
									flowLayout.setCheckedTagArray(checkedTagArray);
								}
								flowLayout.SetLabel(tagsStr,
										LabelChooseActivity.this, 0);
							}
						}
					});
		}
	}

	private void init() {
		back = (ImageView) findViewById(R.id.back);
		tv_commit = (TextView) findViewById(R.id.tv_commit);
		flowLayout = (FlowLayout) findViewById(R.id.flowLayout);
		back.setOnClickListener(this);
		tv_commit.setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		// Back returns RESULT_OK with no data.
		setResult(RESULT_OK);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if (v == back) {//返回
			onBackPressed();
		} else if (v == tv_commit) {//确定，获取并返回已选的标签
			// Positions index tags directly because tagsStr was built from tags in the same order.
			// For example, checked positions [0, 2] return the titles, ids and types of tags 0 and
			// 2.
			ArrayList<Integer> posList = flowLayout.getCheckedPosList();
			String[] title = new String[posList.size()];
			int[] id = new int[posList.size()];
			int[] type = new int[posList.size()];
			for (int i = 0; i < posList.size(); i++) {
				ResponseTag.Tag tag=tags.get(posList.get(i));
				title[i] = tag.getTitle();
				id[i] = tag.getId();
				type[i] = tag.getType();
			}
			Intent intent = new Intent();
			intent.putExtra("title", title);
			intent.putExtra("id", id);
			intent.putExtra("type", type);
			// The chosen tags go back with RESULT_CANCELED, while back sends RESULT_OK with no
			// intent, so callers read the "title", "id" and "type" extras on RESULT_CANCELED.
			setResult(RESULT_CANCELED, intent);
			finish();
		}

	}

}
