/*
 * Shows the cached profile's privacy setting and lets the user pick another from a drop-down, then
 * posts the whole cached profile to the server. The label always comes from CacheData.ARRAY_SECRET
 * indexed by CacheData.myInfo.getIsHide(), so that value must be a valid index into the array.
 * Tapping the row opens MyPopupWindow below it and dims the activity until the popup is dismissed.
 * Choosing an item calls modifyInfo, which writes the new index into the shared cached profile
 * before the request. On network failure or a refused code, it restores the previous index and
 * label.
 */
package com.telsano.gdchuanzhang.activity;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telsano.gdchuanzhang.Constants;
import com.telsano.gdchuanzhang.R;
import com.telsano.gdchuanzhang.entity.CacheData;
import com.telsano.gdchuanzhang.view.MyPopupWindow;
import com.telsano.gdchuanzhang.tools.ResponseCodeUtil;
import com.telsano.gdchuanzhang.tools.ToastTool;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

//隐私设置
public class SetSecretInfoActivity extends BaseActivity  implements View.OnClickListener{
	private ImageView back;
	private LinearLayout layout_baseInfo;
	private TextView tv_baseInfo;
	private HttpUtils httpUtils;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_secretinfo);
		init();
		httpUtils = new HttpUtils();
		// Throws ArrayIndexOutOfBoundsException if the cached isHide value is negative or not less
		// than ARRAY_SECRET.length.
		tv_baseInfo.setText(CacheData.ARRAY_SECRET[CacheData.myInfo.getIsHide()]);
	}
	private void init() {
		back = (ImageView) findViewById(R.id.back);
		layout_baseInfo = (LinearLayout) findViewById(R.id.layout_baseInfo);
		tv_baseInfo = (TextView) findViewById(R.id.tv_baseInfo);
		
		back.setOnClickListener(this);
		layout_baseInfo.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View arg0) {
		if(arg0==back){
			finish();
		}else if(arg0==layout_baseInfo){
			// The popup gets the label view and the same label array, so the popup position
			// matches the index used in ARRAY_SECRET.
			MyPopupWindow popupWindow = new MyPopupWindow(this,tv_baseInfo,CacheData.ARRAY_SECRET);
			popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
			// Matching the row's width lines the drop-down up with the row it hangs from.
			popupWindow.setWidth(layout_baseInfo.getWidth());
			popupWindow.setOnPopupItemClickListener(new MyPopupWindow.OnPopupItemClickListener() {
				@Override
				public void onClick(int position) {
					modifyInfo(position);
				}
			});
			popupWindow.showAsDropDown(layout_baseInfo,0,5);
			WindowManager.LayoutParams lp = getWindow().getAttributes();    
			// Alpha 0.7 dims the whole activity window while the popup is open; the dismiss
			// listener sets it back to 1.
			lp.alpha = 0.7f;    
			getWindow().setAttributes(lp); 
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					WindowManager.LayoutParams lp = getWindow().getAttributes();    
					lp.alpha = 1f;    
					getWindow().setAttributes(lp); 
				}
			});
		}
	}
	private void modifyInfo(int position) {
		// Nothing is sent when the label still shows the text for the cached value. For example,
		// with isHide 0 and the label still showing ARRAY_SECRET[0], the method returns at once.
		if(CacheData.ARRAY_SECRET[CacheData.myInfo.getIsHide()].equals(tv_baseInfo.getText().toString())) return;
		// The cached profile is changed before the request is sent; a failed or refused request
		// puts the old value and its label back.
		final int old = CacheData.myInfo.getIsHide();
		// The popup position is stored directly as isHide, so the order of ARRAY_SECRET defines
		// the stored codes.
		CacheData.myInfo.setIsHide(position);
		
		final RequestParams params = new RequestParams();
		try {
			// The whole cached profile is serialized with Gson as a UTF-8 JSON body, not only the
			// changed field.
			params.setBodyEntity(new StringEntity(new Gson().toJson(CacheData.myInfo), "utf-8"));
		} catch (java.nio.charset.UnsupportedCharsetException e) {
			e.printStackTrace();
		}
		httpUtils.send(HttpRequest.HttpMethod.POST, Constants.url_user_update,
				params, new RequestCallBack<Object>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						CacheData.myInfo.setIsHide(old);
						tv_baseInfo.setText(CacheData.ARRAY_SECRET[old]);
						ToastTool.showToast(SetSecretInfoActivity.this, R.string.error_network);
					}
					@Override
					public void onSuccess(ResponseInfo<Object> arg0) {
						try {
							JSONObject jsonObject = new JSONObject(arg0.result.toString());
							// A false result from DealWithCode rolls back the value and label. If
							// the reply is not JSON with an int "code", the exception is printed
							// and the new value stays cached.
							if(!ResponseCodeUtil.DealWithCode(SetSecretInfoActivity.this, jsonObject.getInt("code"))){
								CacheData.myInfo.setIsHide(old);
								tv_baseInfo.setText(CacheData.ARRAY_SECRET[old]);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
}
