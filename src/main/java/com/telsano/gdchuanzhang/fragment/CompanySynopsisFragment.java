/*
 * Fills the company profile screen from the company held by the hosting CompanyActivity. init()
 * looks up the views and must run before setData(), which writes into them. setData() loads a
 * preview image for the first attachment that opens as video on tap, turns coded fields into text
 * through the CacheData arrays, and maps the comma-separated tag ids to titles for the flow
 * layout.
 */
package com.telsano.gdchuanzhang.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telsano.gdchuanzhang.R;
import com.telsano.gdchuanzhang.activity.CompanyActivity;
import com.telsano.gdchuanzhang.entity.Att;
import com.telsano.gdchuanzhang.entity.CacheData;
import com.telsano.gdchuanzhang.entity.ResponseCompany;
import com.telsano.gdchuanzhang.entity.ResponseTag;
import com.telsano.gdchuanzhang.view.FlowLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 企业简介fragment
 *
 */
public class CompanySynopsisFragment extends Fragment {
	private ResponseCompany.Company company;
	
	private ImageView img;
	private RelativeLayout parent;
	
	private TextView tv_seedTime;
	private TextView tv_scale;
	private TextView tv_nature;
	private TextView tv_address;
	private TextView tv_motto;
	private FlowLayout flowLayout;
	private TextView tv_content;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_company_synopsis, null);
		
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
		
		//获取父activity的企业对象
		CompanyActivity aty = (CompanyActivity) getActivity();
		company = aty.getCompany();
		setData();
	}
	
	/**
	 * 初始化控件
	 */
	private void init(){
		View v = getView();
		
		img = (ImageView) v.findViewById(R.id.img);
		parent = (RelativeLayout) v.findViewById(R.id.layout_img);
		
		tv_seedTime = (TextView) v.findViewById(R.id.tv_seedTime);
		tv_scale = (TextView) v.findViewById(R.id.tv_scale);
		tv_nature = (TextView) v.findViewById(R.id.tv_nature);
		tv_address = (TextView) v.findViewById(R.id.tv_address);
		tv_motto = (TextView) v.findViewById(R.id.tv_motto);
		flowLayout = (FlowLayout) v.findViewById(R.id.flowLayout);
		tv_content = (TextView) v.findViewById(R.id.tv_content);
	}
	
	/**
	 * 初始化数据
	 */
	private void setData(){
		// Only the first attachment is used. With none, no preview is loaded and the image area
		// gets no click listener. The list is final because the listener reads it later.
		final List<Att> atts = company.getAtt();
		if(atts!=null&&atts.size()!=0){
			// 视频第一帧作为预览图
			ImageLoader.getInstance().displayImage(atts.get(0).getUri()+"?vframe/jpg/offset/1/w/600/h/300", img);
			parent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					//调用系统自带播放器播放
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.parse(atts.get(0).getUri()), "video/mp4");
					getActivity().startActivity(intent);
				}
			});
		}
		
		// seedTime, companySize and companyNature are indices into the CacheData arrays, so each
		// must lie within its array's bounds or the lookup throws.
		tv_seedTime.setText(CacheData.ARRAY_SEEDTIME[company.getSeedTime()]);
		tv_scale.setText(CacheData.ARRAY_COMPANYSIZE[company.getCompanySize()]);
		tv_nature.setText(CacheData.ARRAY_COMPANYNATURE[company.getCompanyNature()]);
		tv_address.setText(company.getAddressDetail());
		tv_motto.setText(company.getSeduction());
		
		String allTag = company.getCompanyTag();
		if(!TextUtils.isEmpty(allTag)){
			// For a tag string "3,7", each id is parsed and matched against CacheData.tag by id,
			// giving two titles. An id with no match leaves null in its slot, and a part that is
			// not an integer makes parseInt throw.
			String[] tagId = allTag.split(",");
			String[] tagStr = new String[tagId.length];
			for(int i=0;i<tagId.length;i++){
				for(ResponseTag.Tag tag:CacheData.tag){
					if(Integer.parseInt(tagId[i])==tag.getId()){
						tagStr[i] = tag.getTitle();
						break;
					}
				}
			}
			flowLayout.SetLabel(tagStr, getActivity(),1);
			flowLayout.setVisibility(View.VISIBLE);
		}else{
			// A null or empty tag string hides the tag row entirely.
			flowLayout.setVisibility(View.GONE);
		}
		
		tv_content.setText(company.getDescription());
	}
	
}
