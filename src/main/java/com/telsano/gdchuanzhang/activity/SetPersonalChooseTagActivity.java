/*
 * Tag picker that lists tags in a FlowLayout and returns the user's selection to the caller. The
 * "id" extra chooses the source: -1 filters the tags stored in SharedPreferences by the "type"
 * extra, while any other value requests that category's tags from the server. Either path fills
 * tags and tagsStr in the same order, so a FlowLayout position indexes straight into tags. Titles
 * passed in "tagArray" are handed to the layout as already checked. Commit packs the checked tags
 * into parallel title, id and type arrays, sets them as the result and finishes.
 */
package com.telsano.gdchuanzhang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsano.gdchuanzhang.R;
import com.telsano.gdchuanzhang.entity.ResponseTag;
import com.telsano.gdchuanzhang.tools.SharedPreferencesTool;
import com.telsano.gdchuanzhang.tools.ToastTool;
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
import java.util.Iterator;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class SetPersonalChooseTagActivity extends BaseSlidingActivity implements View.OnClickListener{
	private ImageView back;
	private TextView tv_commit, tv_add;
	private EditText edt_title;
    private HttpUtils httpUtils;
    /**
     * Parallel lists: tagsStr[i] is the title of tags.get(i), and checked positions from
     * flowLayout index both.
     */
    private List<ResponseTag.Tag> tags;
    private String[] tagsStr, checkedTagArray;
    private FlowLayout flowLayout;
    /**
     * Values from the starting intent; -1 when an extra is missing.
     */
    private int id, type;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_personal_choose_tag);
		init();
		id = getIntent().getIntExtra("id", -1);
		type = getIntent().getIntExtra("type", -1);
		checkedTagArray = getIntent().getStringArrayExtra("tagArray");
		// -1 means no category id was supplied, so tags come from local storage instead of the
		// network.
		if (id == -1){
			tags = new ArrayList<ResponseTag.Tag>();
			List<ResponseTag.Tag> allTags = SharedPreferencesTool.getTag(SetPersonalChooseTagActivity.this);
			for (Iterator<ResponseTag.Tag> iterator = allTags.iterator(); iterator.hasNext();) {
				ResponseTag.Tag tag = iterator.next();
				// Keeps only tags whose type matches the requested one; an absent "type" extra is
				// -1 and is compared like any other value.
				if (tag.getType() == type){
					tags.add(tag);
				}
			}
			tagsStr = new String[tags.size()];
			for (int i = 0; i < tags.size(); i++){
				tagsStr[i] = tags.get(i).getTitle();
			}
			if (checkedTagArray != null){
				flowLayout.setCheckedTagArray(checkedTagArray);
			}
			flowLayout.setClickable(true);
			flowLayout.setLabel(tagsStr, this, 0);
		} else {
			httpUtils = new HttpUtils();
			String url = "http://api.vendor.example/taglib/query_category?dev=Android";
			RequestParams params = new RequestParams();
			JSONObject json = new JSONObject();
			try {
				json.put("Id", id);
				// The body is the JSON object {"Id": id}, sent as UTF-8 text.
				params.setBodyEntity(new StringEntity(json.toString(), "utf-8"));
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (java.nio.charset.UnsupportedCharsetException e) {
				e.printStackTrace();
			}
			httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<Object>(){
				@Override
				public void onFailure(HttpException arg0, String arg1) {
					ToastTool.showToast(SetPersonalChooseTagActivity.this, R.string.error_network);
				}

				@Override
				public void onSuccess(ResponseInfo<Object> arg0) {
					String s = arg0.result.toString();
					Gson gson = new Gson();
					ResponseTag responseTag = gson.fromJson(s, ResponseTag.class);
					// A code of 0 means success; any other code leaves the layout empty with no
					// message.
					if (responseTag.getCode() == 0){
						tags = responseTag.getData();
						tagsStr = new String[tags.size()];
						for (int i = 0; i < tags.size(); i++){
							tagsStr[i] = tags.get(i).getTitle();
						}
						flowLayout.setClickable(true);
						// Checked titles are set before setLabel builds the labels, the same order
						// as the local branch.
						if (checkedTagArray != null){
							flowLayout.setCheckedTagArray(checkedTagArray);
						}
						flowLayout.setLabel(tagsStr, SetPersonalChooseTagActivity.this, 0);
					}
				}
			});
		}
	}

	private void init() {
		back = (ImageView) findViewById(R.id.back);
		tv_commit = (TextView) findViewById(R.id.tv_commit);
		edt_title = (EditText) findViewById(R.id.edt_title);
		tv_add = (TextView) findViewById(R.id.tv_add);
		flowLayout = (FlowLayout) findViewById(R.id.flowLayout);

		back.setOnClickListener(this);
		tv_commit.setOnClickListener(this);
		tv_add.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == back) {
			onBackPressed();
		} else if (v == tv_commit) {
			ArrayList<Integer> checkedPosList = flowLayout.getCheckedPosList();
			String[] title = new String[checkedPosList.size()];
			int[] id = new int[checkedPosList.size()];
			// With nothing checked, title and id are empty but type still carries the requested
			// type: for type 3 the result is title [], id [], type [3].
			int[] type = checkedPosList.isEmpty() ? new int[]{this.type} : new int[checkedPosList.size()];
			for (int i = 0; i < checkedPosList.size(); i++){
				ResponseTag.Tag tag = tags.get(checkedPosList.get(i));
				title[i] = tag.getTitle();
				id[i] = tag.getId();
				type[i] = tag.getType();
			}
			Intent intent = new Intent();
			intent.putExtra("title", title);
			intent.putExtra("id", id);
			intent.putExtra("type", type);
			// Result code 0 is the same value as RESULT_CANCELED, so the caller has to read the
			// extras without filtering on RESULT_OK.
			setResult(0, intent);
			finish();
		} else if (v == tv_add) {

		}
	}

}
