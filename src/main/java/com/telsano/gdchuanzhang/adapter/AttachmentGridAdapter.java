/*
 * Grid adapter that shows each attachment as its file name without the extension plus an icon
 * picked from that extension. The constructor splits every entry once at its last dot into
 * parallel name and extension lists. getView asks getType for one of five type constants and sets
 * the matching drawable.
 */
package com.telsano.gdchuanzhang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsano.gdchuanzhang.R;

import java.util.ArrayList;
import java.util.List;

public class AttachmentGridAdapter extends BaseAdapter{
	private Context context;
	/**
	 * name and extension are built once in the constructor, with the same indexes as data, so later
	 * changes to data are not reflected in them.
	 */
	private List<String> name,extension,data;
	/**
	 * TYPE_PNG also covers jpg and jpeg, and TYPE_TXT is the fallback for any unlisted extension.
	 */
	public static final int TYPE_TXT = 1,//.txt
	TYPE_DOC = 2,//.doc
	TYPE_PNG = 3,//.png
	TYPE_PDF = 4,
	TYPE_PSD = 5;
	public AttachmentGridAdapter(Context context, List<String> data) {
		this.context = context;
		this.data = data;
		name = new ArrayList<String>();
		extension = new ArrayList<String>();
		for (String item : data) {
			// For example, "report.final.pdf" gives name "report.final" and extension "pdf". An
			// entry with no dot makes lastIndexOf return -1, and substring(0, -1) throws
			// StringIndexOutOfBoundsException.
			name.add(item.substring(0, item.lastIndexOf(".")));
			extension.add(item.substring(item.lastIndexOf(".")+1));
		}
	}

	public int getType(int pos){
		String strExtension = extension.get(pos);
		// Comparisons are case-sensitive, so "PDF" or "DOCX" fall through to TYPE_TXT.
		if(strExtension.equals("doc")||strExtension.equals("docx")){
			return TYPE_DOC;
		}else if(strExtension.equals("png")||strExtension.equals("jpg")||strExtension.equals("jpeg")){
			return TYPE_PNG;
		}else if(strExtension.equals("pdf")){
			return TYPE_PDF;
		}else if(strExtension.equals("psd")){
			return TYPE_PSD;
		}else{
			return TYPE_TXT;
		}
	}
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public String getItem(int pos) {
		return data.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup viewGroup) {
		ViewHolder holder = null;
		if(convertView==null){
			// Inflating with a null parent means layout_* attributes on the item layout's root are
			// not applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_attachment_reward, null);
			holder = new ViewHolder();
			holder.tv_attachmentName = (TextView) convertView.findViewById(R.id.tv_attachmentName);
			holder.img_attachmentType = (ImageView) convertView.findViewById(R.id.img_attachmentType);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// getType is evaluated again in each branch. Because it only returns the five constants,
		// exactly one icon is always set.
		if(getType(pos)==TYPE_PDF){
			holder.img_attachmentType.setImageResource(R.drawable.att_pdf);
		}else if(getType(pos)==TYPE_PSD){
			holder.img_attachmentType.setImageResource(R.drawable.att_psd);
		}else if(getType(pos)==TYPE_TXT){
			holder.img_attachmentType.setImageResource(R.drawable.att_txt);
		}else if(getType(pos)==TYPE_DOC){
			holder.img_attachmentType.setImageResource(R.drawable.att_doc);
		}else if(getType(pos)==TYPE_PNG){
			holder.img_attachmentType.setImageResource(R.drawable.att_png);
		}
		holder.tv_attachmentName.setText(name.get(pos));
		
		return convertView;
	}
	/**
	 * Cached in the row's tag so that recycled rows skip findViewById.
	 */
	class ViewHolder{
		ImageView img_attachmentType;
		TextView tv_attachmentName;
	}
}
