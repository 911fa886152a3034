/*
 * Edits the signed-in user's base profile. onCreate fills the form from the cached profile in
 * CacheData.myInfo, and the user then edits text fields or picks values from popup lists, a date
 * dialog, and two three-level area pickers. updateInfo validates the form and POSTs one JSON body
 * to the update endpoint. After a successful update, the profile is fetched again into
 * CacheData.myInfo and the screen closes. Choice fields round-trip through fixed arrays in
 * CacheData: the stored integer is an index into the array, and on save the shown label is turned
 * back into its index. The avatar is changed separately, from the system gallery through a Qiniu
 * upload or from PhotographActivity.
 */
package com.telsano.gdchuanzhang.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telsano.gdchuanzhang.Constants;
import com.telsano.gdchuanzhang.MyApplication;
import com.telsano.gdchuanzhang.R;
import com.telsano.gdchuanzhang.entity.CacheData;
import com.telsano.gdchuanzhang.entity.ResponseArea;
import com.telsano.gdchuanzhang.entity.ResponseMyInfo;
import com.telsano.gdchuanzhang.entity.ResponseTag;
import com.telsano.gdchuanzhang.entity.ResponseTag.Tag;
import com.telsano.gdchuanzhang.tools.ArrayTools;
import com.telsano.gdchuanzhang.tools.DateTimePickDialogUtil;
import com.telsano.gdchuanzhang.view.MyPopupWindow;
import com.telsano.gdchuanzhang.view.MyPopupWindow.OnPopupItemClickListener;
import com.telsano.gdchuanzhang.tools.ResponseCodeUtil;
import com.telsano.gdchuanzhang.tools.StringTools;
import com.telsano.gdchuanzhang.tools.UriUtil;
import com.telsano.gdchuanzhang.view.FlowLayout;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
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

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener for every row registered in init, so onClick dispatches
 * by comparing the clicked view against these fields.
 */
public class SetBaseInfoActivity extends BaseActivity implements OnClickListener{
	
	private Context mContext;
	private HttpUtils httpUtils;
	
	private ImageView back,img_head;
	private TextView tv_confirm,tv_sex,tv_experience,tv_birthday,tv_marriage,tv_education;
	private TextView tv_register_parent,tv_register,tv_register_child,tv_jobLocation_parent,tv_jobLocation,tv_jobLocation_child;
	private EditText edt_nickName,edt_business,edt_name,edt_phone,edt_mail,edt_school,edt_motto,edt_introduce;
	private LinearLayout layout_sex,layout_experience,layout_birthday,layout_marriage,layout_education;
	private LinearLayout layout_register_parent,layout_register,layout_register_child;
	private LinearLayout layout_jobLocation_parent,layout_jobLocation,layout_jobLocation_child;
	private FlowLayout flowLayout;
	
	private SimpleDateFormat sdf;
	/**
	 * Profile shown on the form and partly resent on save, taken from CacheData.myInfo in
	 * onCreate. When it is null, setData does nothing and updateInfo leaves out the copied fields.
	 */
	private ResponseMyInfo.MyInfo data;
	
	/**
	 * Title arrays and area lists for the three levels of the pickers, named with suffix P for
	 * top, none for middle and C for bottom. areaListP and areaArrayP are built once and shared by
	 * both address chains. The other four are rebuilt each time a middle or bottom popup opens.
	 */
	private String[] areaArrayP,areaArray,areaArrayC;
	private List<ResponseArea.Area> areaListP,areaList,areaListC;
	
	/**
	 * Area ids sent on save. They are set from the stored profile in setData and afterwards change
	 * only when a bottom-level area is picked.
	 */
	private int registerId,jobLocationId;
	/**
	 * Labels handed to the FlowLayout: one title per chosen tag, followed by a padded plus entry
	 * as the last slot. The same array is passed to LabelChooseActivity.
	 */
	private String[] tagStr;
	/**
	 * Chosen tags whose ids are joined into the Tag field on save. The field stays null when the
	 * profile had no tags and the chooser never returned.
	 */
	private ArrayList<Tag> checkedTags;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_baseinfo);
		
		// init only looks up views and registers listeners. setData needs mContext-free views plus
		// sdf and data, so it runs last, after sdf and data are assigned.
		init();
		mContext=this;
		httpUtils=new HttpUtils();
		// This pattern both shows the birthday and parses it back in updateInfo. Any text placed
		// in tv_birthday must match it, or the parse throws ParseException and the save stops.
		sdf=new SimpleDateFormat("yyyy年MM月dd日");
		
		data=CacheData.myInfo;
		setData();
	}
	
	private void init(){
		back=(ImageView)findViewById(R.id.back);
		tv_confirm=(TextView)findViewById(R.id.tv_confirm);
		img_head=(ImageView)findViewById(R.id.img_head);
		
		edt_nickName=(EditText)findViewById(R.id.edt_nickName);
		layout_sex=(LinearLayout)findViewById(R.id.layout_sex);
		tv_sex=(TextView)findViewById(R.id.tv_sex);
		edt_business=(EditText)findViewById(R.id.edt_business);
		layout_experience=(LinearLayout)findViewById(R.id.layout_experience);
		tv_experience=(TextView)findViewById(R.id.tv_experience);
		layout_birthday=(LinearLayout)findViewById(R.id.layout_birthday);
		tv_birthday=(TextView)findViewById(R.id.tv_birthday);
		
		edt_name=(EditText)findViewById(R.id.edt_name);
		edt_phone=(EditText)findViewById(R.id.edt_phone);
		layout_marriage=(LinearLayout)findViewById(R.id.layout_marriage);
		tv_marriage=(TextView)findViewById(R.id.tv_marriage);
		edt_mail=(EditText)findViewById(R.id.edt_mail);
		layout_education=(LinearLayout)findViewById(R.id.layout_education);
		tv_education=(TextView)findViewById(R.id.tv_education);
		edt_school=(EditText)findViewById(R.id.edt_school);
		edt_motto=(EditText)findViewById(R.id.edt_motto);
		
		flowLayout=(FlowLayout)findViewById(R.id.flowLayout);
		edt_introduce=(EditText)findViewById(R.id.edt_introduce);
		
		layout_register_parent=(LinearLayout)findViewById(R.id.layout_register_parent);
		tv_register_parent=(TextView)findViewById(R.id.tv_register_parent);
		layout_register=(LinearLayout)findViewById(R.id.layout_register);
		tv_register=(TextView)findViewById(R.id.tv_register);
		layout_register_child=(LinearLayout)findViewById(R.id.layout_register_child);
		tv_register_child=(TextView)findViewById(R.id.tv_register_child);
		
		layout_jobLocation_parent=(LinearLayout)findViewById(R.id.layout_jobLocation_parent);
		tv_jobLocation_parent=(TextView)findViewById(R.id.tv_jobLocation_parent);
		layout_jobLocation=(LinearLayout)findViewById(R.id.layout_jobLocation);
		tv_jobLocation=(TextView)findViewById(R.id.tv_jobLocation);
		layout_jobLocation_child=(LinearLayout)findViewById(R.id.layout_jobLocation_child);
		tv_jobLocation_child=(TextView)findViewById(R.id.tv_jobLocation_child);
		
		back.setOnClickListener(this);
		tv_confirm.setOnClickListener(this);
		img_head.setOnClickListener(this);
		layout_sex.setOnClickListener(this);
		layout_experience.setOnClickListener(this);
		layout_birthday.setOnClickListener(this);
		layout_marriage.setOnClickListener(this);
		layout_education.setOnClickListener(this);
		layout_register_parent.setOnClickListener(this);
		layout_register.setOnClickListener(this);
		layout_register_child.setOnClickListener(this);
		layout_jobLocation_parent.setOnClickListener(this);
		layout_jobLocation.setOnClickListener(this);
		layout_jobLocation_child.setOnClickListener(this);
	}
	
	/**
	 * Fills each field from data and wires the tag layout and its add listener. All of this is
	 * skipped when no profile is cached.
	 */
	public void setData(){
		if(data!=null){
			ImageLoader.getInstance().displayImage(data.getUrl(), img_head, MyApplication.getHeadOptions());
			
			edt_nickName.setText(data.getNickName());
			// Choice fields index straight into the CacheData arrays with the stored integers, so
			// a stored sex of 1 shows ARRAY_SEX[1].
			tv_sex.setText(CacheData.ARRAY_SEX[data.getSex()]);
			edt_business.setText(data.getBusiness());
			tv_experience.setText(CacheData.ARRAY_EXPERIENCE[data.getWorkExperience()]);
			// The birthday is stored in seconds. Multiplying by the long 1000L gives the
			// milliseconds sdf formats and keeps the product out of int range.
			tv_birthday.setText(sdf.format(data.getDateOfBirth()*1000L).toString());
			
			edt_name.setText(data.getName());
			edt_phone.setText(data.getMobile());
			tv_marriage.setText(CacheData.ARRAY_MARITALSTATUS[data.getMaritalStatus()]);
			edt_mail.setText(data.getEmail());
			tv_education.setText(CacheData.ARRAY_EDUCATION[data.getEducation()]);
			edt_school.setText(data.getSchool());
			
			//户口地址
			List<ResponseArea.Area> areaL = null;
			// Area ids encode the three levels in decimal digits. For a register value of 440106,
			// the top level is 440106/10000*10000 = 440000, the middle level is 440106/100*100 =
			// 440100, and the district is the value itself. Each level is searched among the
			// children of the match above it.
			int areaPId = data.getRegister()/10000*10000;
			String areaPTitle = "";
			int areaId=data.getRegister()/100*100;
			String areaTitle = "";
			int areaCId=data.getRegister();
			String areaCTitle = "";
			for(ResponseArea.Area area:CacheData.area){
				if(area.getId()==areaPId){
					areaL=area.getChild();
					areaPTitle=area.getTitle();
					break;
				}
			}
			// When the top level is not found, all three labels stay empty. updateInfo then
			// refuses to save until a district is picked.
			if(areaL!=null){
				for(ResponseArea.Area area:areaL){
					if(area.getId()==areaId){
						areaL=area.getChild();
						areaTitle=area.getTitle();
						break;
					}
				}
				for(ResponseArea.Area area:areaL){
					if(area.getId()==areaCId){
						areaCTitle=area.getTitle();
						registerId=area.getId();
						break;
					}
				}
			}
			tv_register_parent.setText(areaPTitle);
			tv_register.setText(areaTitle);
			tv_register_child.setText(areaCTitle);
			
			//工作城市
			areaL = null;
			// Same three-level lookup, reusing the locals, for the job location. It fills
			// jobLocationId instead of registerId.
			areaPId = data.getJobLocation()/10000*10000;
			areaPTitle = "";
			areaId=data.getJobLocation()/100*100;
			areaTitle = "";
			areaCId=data.getJobLocation();
			areaCTitle = "";
			for(ResponseArea.Area area:CacheData.area){
				if(area.getId()==areaPId){
					areaL=area.getChild();
					areaPTitle=area.getTitle();
					break;
				}
			}
			if(areaL!=null){
				for(ResponseArea.Area area:areaL){
					if(area.getId()==areaId){
						areaL=area.getChild();
						areaTitle=area.getTitle();
						break;
					}
				}
				for(ResponseArea.Area area:areaL){
					if(area.getId()==areaCId){
						areaCTitle=area.getTitle();
						jobLocationId=area.getId();
						break;
					}
				}
			}
			tv_jobLocation_parent.setText(areaPTitle);
			tv_jobLocation.setText(areaTitle);
			tv_jobLocation_child.setText(areaCTitle);
			
			edt_motto.setText(data.getMotto());
			String allTag = data.getTag();
			// Tag holds a comma-separated id list. For "3,7", tagStr gets three slots: the titles
			// of tags 3 and 7 from CacheData.tag in that order, then the plus entry. Each id must
			// parse as an integer.
			if(!TextUtils.isEmpty(allTag)){
				String[] tagId = allTag.split(",");
				checkedTags = new ArrayList<ResponseTag.Tag>();
				tagStr = new String[tagId.length+1];
				for(int i=0;i<tagId.length;i++){
					for(Tag tag:CacheData.tag){
						if(Integer.parseInt(tagId[i])==tag.getId()){
							checkedTags.add(tag);
							tagStr[i]=tag.getTitle();
							break;
						}
					}
				}
				tagStr[tagId.length] =  "   +   ";
			}else {
				tagStr = new String[1];
				tagStr[0] = "   +   ";
			}
			// The add entry opens LabelChooseActivity with request code 0 and the current labels.
			// Its reply comes back in onActivityResult with result code 0.
			flowLayout.setOnAddClickListener(new FlowLayout.OnAddClickListener() {
				@Override
				public void onAddClick() {
					startActivityForResult(new Intent(SetBaseInfoActivity.this, LabelChooseActivity.class).putExtra("tagArray", tagStr), 0);
				}
			});
			flowLayout.SetLabel(tagStr,this,0);
			
			edt_introduce.setText(data.getDescription());
		}
	}
	
	/**
	 * Back, from either the hardware key or the on-screen arrow, asks before leaving. Cancel drops
	 * the edits and finishes. Confirm runs the same save as tv_confirm, and the screen then closes
	 * only after the save and the profile reload both succeed.
	 */
	@Override
	public void onBackPressed() {
		final Dialog dialog=new Dialog(mContext, R.style.dialog);
		dialog.setContentView(R.layout.dialog_update);
		dialog.findViewById(R.id.tv_cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				finish();
			}
		});
		dialog.findViewById(R.id.tv_confirm).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				try {
					updateInfo();
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		});
		dialog.show();
	}
	
	/**
	 * Checks required fields in screen order and stops at the first empty one with a toast, before
	 * any request is built. Mobile, email, school and motto are optional and sent as typed.
	 * Nickname, business, name and description pass through StringTools.replaceSpecialCharacter.
	 * Choice labels go back to array indexes, the birthday goes back to seconds, and areas are
	 * sent as the ids kept in registerId and jobLocationId rather than their text.
	 */
	private void updateInfo() throws JSONException, ParseException, UnsupportedEncodingException{
		RequestParams params=new RequestParams();
		
		JSONObject jsonObject=new JSONObject();
		String content = edt_nickName.getText().toString();
		if(TextUtils.isEmpty(content)){
			Toast.makeText(mContext, "昵称不能为空", Toast.LENGTH_SHORT).show();
			return;
		}	
		jsonObject.put("NickName", StringTools.replaceSpecialCharacter(content));
		
		content = tv_sex.getText().toString();
		if(TextUtils.isEmpty(content)){
			Toast.makeText(mContext, "性别不能为空", Toast.LENGTH_SHORT).show();
			return;
		}else{
			// This lookup is the inverse of setData's array indexing: the shown label's position
			// in ARRAY_SEX becomes the value sent.
			int pos=ArrayTools.getObjPositionFromArr(content, CacheData.ARRAY_SEX);
			jsonObject.put("Sex", pos);
		}
		
		content=edt_business.getText().toString();
		if(TextUtils.isEmpty(content)){
			Toast.makeText(mContext, "职业不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		jsonObject.put("Business", StringTools.replaceSpecialCharacter(content));
		
		content = tv_experience.getText().toString();
		if(TextUtils.isEmpty(content)){
			Toast.makeText(mContext, "经验不能为空", Toast.LENGTH_SHORT).show();
			return;
		}else{
			int pos=ArrayTools.getObjPositionFromArr(content, CacheData.ARRAY_EXPERIENCE);
			jsonObject.put("WorkExperience", pos);
		}
		
		content = tv_birthday.getText().toString();
		if(TextUtils.isEmpty(content)){
			Toast.makeText(mContext, "生日不能为空", Toast.LENGTH_SHORT).show();
			return;
		}else{
			// Parsing with sdf gives milliseconds, and dividing by 1000 gives seconds, reversing
			// the conversion in setData.
			jsonObject.put("DateOfBirth", sdf.parse(content).getTime()/1000);
		}
		
		content=edt_name.getText().toString();
		if(TextUtils.isEmpty(content)){
			Toast.makeText(mContext, "姓名不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		jsonObject.put("Name", StringTools.replaceSpecialCharacter(content));
		
		jsonObject.put("Mobile",edt_phone.getText().toString());
		
		content = tv_marriage.getText().toString();
		if(TextUtils.isEmpty(content)){
			Toast.makeText(mContext, "婚姻状况不能为空", Toast.LENGTH_SHORT).show();
			return;
		}else{
			int pos=ArrayTools.getObjPositionFromArr(content, CacheData.ARRAY_MARITALSTATUS);
			jsonObject.put("MaritalStatus", pos);
		}
		
		jsonObject.put("Email", edt_mail.getText().toString());
		
		content = tv_education.getText().toString();
		if(TextUtils.isEmpty(content)){
			Toast.makeText(mContext, "学历不能为空", Toast.LENGTH_SHORT).show();
			return;
		}else{
			int pos=ArrayTools.getObjPositionFromArr(content, CacheData.ARRAY_EDUCATION);
			jsonObject.put("Education", pos);
		}
		
		jsonObject.put("School", edt_school.getText().toString());
		
		
		// Only the bottom-level label is checked. It is empty whenever a higher level was changed
		// without picking a new district, because those popups clear it.
		if(TextUtils.isEmpty(tv_register_child.getText().toString())){
			Toast.makeText(mContext, "户籍地址不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		jsonObject.put("Register", registerId);
		
		if(TextUtils.isEmpty(tv_jobLocation_child.getText().toString())){
			Toast.makeText(mContext, "工作地址不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		jsonObject.put("JobLocation", jobLocationId);
		
		jsonObject.put("Motto",edt_motto.getText().toString());
		
		// Joins the ids with no trailing comma, so ids 3 and 7 give "3,7". With no tags, Tag is
		// sent as an empty string.
		StringBuffer buffer=new StringBuffer();
		if(checkedTags!=null){
			for(int i=0;i<checkedTags.size();i++){
				buffer.append(checkedTags.get(i).getId());
				if(i<checkedTags.size()-1){
					buffer.append(",");
				}
			}
		}
		jsonObject.put("Tag", buffer.toString());
		
		jsonObject.put("Description",StringTools.replaceSpecialCharacter(edt_introduce.getText().toString()));
		
		// These fields are not edited on this screen. They are copied from the cached profile so
		// the update keeps their current values; with no cached profile they are not sent.
		if(data!=null){
			jsonObject.put("Area", data.getArea());
			jsonObject.put("PositionDesired", data.getPositionDesired());
			jsonObject.put("JobNature", data.getJobNature());
			jsonObject.put("Earnings", data.getEarnings());
			jsonObject.put("WorkingState", data.getWorkingState());
		}
		
		// The modification time is sent as the current time in seconds.
		jsonObject.put("ModifyTime", System.currentTimeMillis()/1000);
		if(data!=null){
			jsonObject.put("IsHide", data.getIsHide());
			jsonObject.put("JobTag", data.getJobTag());
		}
		
		// The JSON is encoded as UTF-8, so non-ASCII text such as Chinese names reaches the server
		// intact.
		params.setBodyEntity(new StringEntity(jsonObject.toString(),"utf-8"));
		String url=Constants.url_user_update;
		httpUtils.send(HttpMethod.POST, url,params, new RequestCallBack<Object>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<Object> arg0) {
				try {
					// The reply is a JSON object with a code. The profile is reloaded only when
					// ResponseCodeUtil.DealWithCode accepts that code.
					int code=new JSONObject(arg0.result.toString()).getInt("code");
					if(ResponseCodeUtil.DealWithCode(mContext, code)){
						updateMyInfo();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Reloads the full profile after a save, so CacheData.myInfo holds the server's copy, then
	 * closes the screen. A failed request does nothing and leaves the screen open.
	 */
	private void updateMyInfo(){
		httpUtils.send(HttpMethod.POST, Constants.url_user_myinfo, new RequestCallBack<Object>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {}

			@Override
			public void onSuccess(ResponseInfo<Object> arg0) {
				ResponseMyInfo responseMyInfo=new Gson().fromJson(arg0.result.toString(), ResponseMyInfo.class);
				if(ResponseCodeUtil.DealWithCode(SetBaseInfoActivity.this, responseMyInfo.getCode())){
					CacheData.myInfo=responseMyInfo.getData();
					finish();
				}
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		// The arrow routes through onBackPressed, so it shows the same confirm dialog as the back
		// key.
		if(v==back){
			onBackPressed();
		}else if(v==tv_confirm){
			try {
				updateInfo();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}else if(v==img_head){
			// Avatar source chooser. The gallery uses request code 1 and the camera screen uses
			// request code 0. The recorder option in this shared dialog layout is hidden.
			final Dialog dialog=new Dialog(mContext, R.style.dialog);
			dialog.setContentView(R.layout.dialog_att_choose);
			dialog.findViewById(R.id.tv_album).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			        intent.addCategory(Intent.CATEGORY_OPENABLE);
			        intent.setType("image/*");
			        startActivityForResult(intent, 1);
			        dialog.dismiss();
				}
			});
			dialog.findViewById(R.id.tv_photograph).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivityForResult(new Intent(mContext, PhotographActivity.class), 0);
			        dialog.dismiss();
				}
			});
			dialog.findViewById(R.id.tv_recorder).setVisibility(View.GONE);
			dialog.show();
		}else if(v==layout_sex){
			// The popup lists the array below the row, 5 pixels down and as wide as the row. Its
			// target TextView holds the chosen label, which updateInfo later maps back to an
			// index.
			MyPopupWindow popupWindow=new MyPopupWindow(mContext, tv_sex, CacheData.ARRAY_SEX);
			popupWindow.setHeight(android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
			popupWindow.setWidth(layout_sex.getWidth());
			popupWindow.showAsDropDown(layout_sex,0,5);
		}else if(v==layout_experience){
			MyPopupWindow popupWindow=new MyPopupWindow(mContext, tv_experience, CacheData.ARRAY_EXPERIENCE);
			popupWindow.setHeight(android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
			popupWindow.setWidth(layout_experience.getWidth());
			popupWindow.showAsDropDown(layout_experience,0,5);
		}else if(v==layout_birthday){
			// The picker starts from today's date formatted with sdf and writes its result into
			// tv_birthday.
			DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
					this, sdf.format(System.currentTimeMillis()));
			dateTimePicKDialog.dateTimePicKDialog(tv_birthday);
		}else if(v==layout_marriage){
			MyPopupWindow popupWindow=new MyPopupWindow(mContext, tv_marriage, CacheData.ARRAY_MARITALSTATUS);
			popupWindow.setHeight(android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
			popupWindow.setWidth(layout_marriage.getWidth());
			popupWindow.showAsDropDown(layout_marriage,0,5);
		}else if(v==layout_education){
			MyPopupWindow popupWindow=new MyPopupWindow(mContext, tv_education, CacheData.ARRAY_EDUCATION);
			popupWindow.setHeight(android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
			popupWindow.setWidth(layout_education.getWidth());
			popupWindow.showAsDropDown(layout_education,0,5);
		}else if(v==layout_register_parent){
			// The top-level list and titles are built from CacheData.area on first use and then
			// reused by both address chains.
			if(areaListP == null||areaArrayP == null){
				areaListP = CacheData.area;
				areaArrayP = new String[areaListP.size()];
				for(int i = 0 ; i < areaArrayP.length;i ++){
					areaArrayP[i] = areaListP.get(i).getTitle();
				}
			}
			MyPopupWindow popupWindow=new MyPopupWindow(mContext, tv_register_parent, areaArrayP);
			popupWindow.setHeight(android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
			popupWindow.setWidth(layout_register_parent.getWidth());
			// Picking a top level clears both lower labels, so a stale city or district cannot
			// pass validation under a new province.
			popupWindow.setOnPopupItemClickListener(new OnPopupItemClickListener() {
				@Override
				public void onClick(int position) {
					tv_register.setText("");
					tv_register_child.setText("");
				}
			});
			popupWindow.showAsDropDown(layout_register_parent,0,5);
		}else if(v==layout_register){
			// The middle list is rebuilt from the top-level label currently shown. An empty or
			// unknown label gives a toast instead of a popup.
			String parent = tv_register_parent.getText().toString();
			int pos = ArrayTools.getObjPositionFromArr(parent, areaArrayP);
			if(!TextUtils.isEmpty(parent)&&pos!=-1){
				areaList = areaListP.get(pos).getChild();
				areaArray = new String[areaList.size()];
				for(int i = 0 ; i < areaArray.length;i ++){
					areaArray[i] = areaList.get(i).getTitle();
				}
				MyPopupWindow popupWindow=new MyPopupWindow(mContext, tv_register, areaArray);
				popupWindow.setHeight(android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
				popupWindow.setWidth(layout_register.getWidth());
				popupWindow.setOnPopupItemClickListener(new OnPopupItemClickListener() {
					@Override
					public void onClick(int position) {
						tv_register_child.setText("");
					}
				});
				popupWindow.showAsDropDown(layout_register,0,5);
			}else{
				Toast.makeText(mContext, "请先选择上一级地址", Toast.LENGTH_SHORT).show();
			}
		}else if(v==layout_register_child){
			// The bottom list is rebuilt from the middle label's position in areaArray, taking
			// that entry's children in areaList.
			String parent = tv_register.getText().toString();
			int pos = ArrayTools.getObjPositionFromArr(parent, areaArray);
			if(!TextUtils.isEmpty(parent)&&pos!=-1){
				areaListC = areaList.get(pos).getChild();
				areaArrayC = new String[areaListC.size()];
				for(int i = 0 ; i < areaArrayC.length;i ++){
					areaArrayC[i] = areaListC.get(i).getTitle();
				}
				MyPopupWindow popupWindow=new MyPopupWindow(mContext, tv_register_child, areaArrayC);
				popupWindow.setHeight(android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
				popupWindow.setWidth(layout_register_child.getWidth());
				popupWindow.setOnPopupItemClickListener(new OnPopupItemClickListener() {
					@Override
					public void onClick(int position) {
						// This is the only place after setData where registerId changes. The id
						// comes from the clicked position in areaListC.
						registerId = areaListC.get(position).getId();
					}
				});
				popupWindow.showAsDropDown(layout_register_child,0,5);
			}else{
				Toast.makeText(mContext, "请先选择上一级地址", Toast.LENGTH_SHORT).show();
			}
		}else if(v==layout_jobLocation_parent){
			// The job location chain mirrors the register chain and shares the same cached
			// top-level list.
			if(areaListP == null||areaArrayP == null){
				areaListP = CacheData.area;
				areaArrayP = new String[areaListP.size()];
				for(int i = 0 ; i < areaArrayP.length;i ++){
					areaArrayP[i] = areaListP.get(i).getTitle();
				}
			}
			MyPopupWindow popupWindow=new MyPopupWindow(mContext, tv_jobLocation_parent, areaArrayP);
			popupWindow.setHeight(android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
			popupWindow.setWidth(layout_jobLocation_parent.getWidth());
			popupWindow.setOnPopupItemClickListener(new OnPopupItemClickListener() {
				@Override
				public void onClick(int position) {
					tv_jobLocation.setText("");
					tv_jobLocation_child.setText("");
				}
			});
			popupWindow.showAsDropDown(layout_jobLocation_parent,0,5);
		}else if(v==layout_jobLocation){
			String parent = tv_jobLocation_parent.getText().toString();
			int pos = ArrayTools.getObjPositionFromArr(parent, areaArrayP);
			if(!TextUtils.isEmpty(parent)&&pos!=-1){
				areaList = areaListP.get(pos).getChild();
				areaArray = new String[areaList.size()];
				for(int i = 0 ; i < areaArray.length;i ++){
					areaArray[i] = areaList.get(i).getTitle();
				}
				MyPopupWindow popupWindow=new MyPopupWindow(mContext, tv_jobLocation, areaArray);
				popupWindow.setHeight(android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
				popupWindow.setWidth(layout_jobLocation.getWidth());
				popupWindow.setOnPopupItemClickListener(new OnPopupItemClickListener() {
					@Override
					public void onClick(int position) {
						tv_jobLocation_child.setText("");
					}
				});
				popupWindow.showAsDropDown(layout_jobLocation,0,5);
			}else{
				Toast.makeText(mContext, "请先选择上一级地址", Toast.LENGTH_SHORT).show();
			}
		}else if(v==layout_jobLocation_child){
			String parent = tv_jobLocation.getText().toString();
			int pos = ArrayTools.getObjPositionFromArr(parent, areaArray);
			if(!TextUtils.isEmpty(parent)&&pos!=-1){
				areaListC = areaList.get(pos).getChild();
				areaArrayC = new String[areaListC.size()];
				for(int i = 0 ; i < areaArrayC.length;i ++){
					areaArrayC[i] = areaListC.get(i).getTitle();
				}
				MyPopupWindow popupWindow=new MyPopupWindow(mContext, tv_jobLocation_child, areaArrayC);
				popupWindow.setHeight(android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
				popupWindow.setWidth(layout_jobLocation_child.getWidth());
				popupWindow.setOnPopupItemClickListener(new OnPopupItemClickListener() {
					@Override
					public void onClick(int position) {
						// This is the only place after setData where jobLocationId changes.
						jobLocationId = areaListC.get(position).getId();
					}
				});
				popupWindow.showAsDropDown(layout_jobLocation_child,0,5);
			}else{
				Toast.makeText(mContext, "请先选择上一级地址", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Request code 0 is shared by the tag chooser and the camera screen; the result code tells
	 * them apart, 0 for tags and 1 for a photo. Inside this method, the Intent parameter named
	 * data hides the profile field of the same name.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode==0&&resultCode==0){//tag选中
			if(data==null){
				return;
			}
			// The chooser returns parallel arrays of title, id and type, one entry per tag.
			// Together they replace the previous selection entirely.
			String[] title = data.getStringArrayExtra("title");
			int[] id = data.getIntArrayExtra("id");
			int[] type = data.getIntArrayExtra("type");
			checkedTags = new ArrayList<ResponseTag.Tag>();
			ResponseTag responseTag = new ResponseTag();
			tagStr = new String[title.length+1];
			for(int i=0;i<title.length;i++){
				Tag tag = responseTag.new Tag().setId(id[i]).setTitle(title[i]).setType(type[i]);
				checkedTags.add(tag);
				tagStr[i]=title[i];
			}
			// The plus entry is rebuilt as the last slot so the add action stays available after
			// every choice.
			tagStr[title.length] =  "    +    ";
			flowLayout.SetLabel(tagStr,this,0);
		}else if(requestCode==1&&resultCode==RESULT_OK){//系统相册选中图片
			// The storage key is the current time in milliseconds plus ".png".
			String timeString=String.valueOf(System.currentTimeMillis());
			String key=new StringBuilder(timeString).append(".png").toString();
			Uri originalUri = data.getData();
			// UriUtil turns the picked content URI into a file path the uploader can open.
			String path=UriUtil.getPath(this, originalUri);
			File file=new File(path);
			UpLoadFile(file, key);
		}else if(requestCode==0&&resultCode==1){//相机拍摄的图片
			// The camera screen returns only a file name. The code builds the CDN URL from it,
			// shows a 200x200 thumbnail, and posts the URL to the head-update endpoint.
			String fileName = data.getStringExtra("fileName");
			String url = new StringBuilder("http://cdn.app.example/").append(fileName).append("?imageMogr").toString();
			ImageLoader.getInstance().displayImage(new StringBuilder(url).append("/thumbnail/!200x200r").toString(), img_head, MyApplication.getHeadOptions());
			RequestParams params=new RequestParams();
			JSONObject jsonObject=new JSONObject();
			try {
				jsonObject.put("url",url);
				params.setBodyEntity(new StringEntity(jsonObject.toString()));
			} catch (JSONException e1) {
				e1.printStackTrace();
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			url=Constants.url_user_head_update;
			httpUtils.send(HttpMethod.POST, url, params, new RequestCallBack<Object>() {

				@Override
				public void onFailure(HttpException arg0, String arg1) {}

				@Override
				public void onSuccess(ResponseInfo<Object> arg0) {
					try {
						int code=new JSONObject(arg0.result.toString()).getInt("code");
						ResponseCodeUtil.DealWithCode(mContext, code);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
	
	/**
	 * Two-step upload. First the upload token is fetched as the raw body of a GET. Then the file
	 * is put to Qiniu under key, in zone0, with a 10-second connect timeout and a 60-second
	 * response timeout. Only when the upload reports OK does the code redisplay the avatar, update
	 * the cached profile URL, and post the URL to the head-update endpoint. A failed upload
	 * changes nothing on screen.
	 */
	private void UpLoadFile(final File file,final String key){
		String url="http://uptoken.app.example/uptoken_static.php";
		httpUtils.send(HttpMethod.GET, url, new RequestCallBack<Object>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(SetBaseInfoActivity.this, R.string.error_network, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<Object> arg0) {
				String token=arg0.result.toString();
				Configuration configuration = new Configuration.Builder()
	            .connectTimeout(10)
	            .responseTimeout(60)
	            .zone(Zone.zone0)
	            .build();
				UploadManager uploadManager = new UploadManager(configuration);
				uploadManager.put(file, key, token, new UpCompletionHandler() {
					@Override
					public void complete(String arg0, com.qiniu.android.http.ResponseInfo arg1, JSONObject arg2) {
						if(arg1.isOK()){
							// As for a camera shot, the stored and cached URL carries the "?imageMogr"
							// suffix, and the thumbnail path is added after it only for display.
							String url=new StringBuilder("http://cdn.app.example/").append(key).append("?imageMogr").toString();
							ImageLoader.getInstance().displayImage(new StringBuilder(url).append("/thumbnail/!200x200r").toString(), img_head, MyApplication.getHeadOptions());
							if(CacheData.myInfo!=null) CacheData.myInfo.setUrl(url);
							RequestParams params=new RequestParams();
							JSONObject jsonObject=new JSONObject();
							try {
								jsonObject.put("url",url);
								params.setBodyEntity(new StringEntity(jsonObject.toString()));
							} catch (JSONException e) {
								e.printStackTrace();
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							url=Constants.url_user_head_update;
							httpUtils.send(HttpMethod.POST, url, params, new RequestCallBack<Object>() {

								@Override
								public void onFailure(HttpException arg0, String arg1) {}

								@Override
								public void onSuccess(ResponseInfo<Object> arg0) {
									try {
										int code=new JSONObject(arg0.result.toString()).getInt("code");
										ResponseCodeUtil.DealWithCode(mContext, code);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});
						}
					}
				}, new UploadOptions(null, null, false, new UpProgressHandler() {
					@Override
					public void progress(String arg0, double arg1) {
						// Progress arrives as a fraction, so 0.5 is logged as "50.0%".
						Log.d("---------", new StringBuilder(String.valueOf(arg1*100)).append("%").toString());
					}
				}, new UpCancellationSignal() {
					@Override
					public boolean isCancelled() {
						// This signal never reports cancellation, so the upload runs until it
						// completes or fails.
						return false;
					}
				}));
			}
		});
	}
}
