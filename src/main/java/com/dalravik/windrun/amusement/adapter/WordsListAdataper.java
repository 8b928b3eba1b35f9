/*
 * Binds Word entries into rows with avatar, display name, message text and a relative time.
 * getView recycles rows through a ViewHolder in the view tag and fills them with fallbacks for
 * missing fields. It attaches a long-press handler to the message that opens a choice dialog
 * through LoadingDialogUtills. That dialog receives the OnTextLongclick callback along with the
 * shown text and the word's id, leaving copyText and deleteText to the host.
 */
package com.dalravik.windrun.amusement.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalravik.windrun.R;
import com.dalravik.windrun.bean.Word;
import com.dalravik.windrun.utils.ImageLoaderUtils;
import com.dalravik.windrun.utils.LoadingDialogUtills;
import com.dalravik.windrun.utils.StringUtils;
import com.dalravik.windrun.utils.logcat.LogUtils;
import com.dalravik.windrun.view.imageview.CircleImageView;

import java.util.List;

public class WordsListAdataper extends BaseAdapter{

	private List<Word> words;
	/**
	 * When null, a long press opens no dialog but is still consumed.
	 */
	private OnTextLongclick onTextLongclick;
	
	public WordsListAdataper(List<Word> words,OnTextLongclick onTextLongclick){
		this.words=words;
		this.onTextLongclick=onTextLongclick;
	}
	
	@Override
	public int getCount() {
		return words.size();
	}

	@Override
	public Object getItem(int position) {
		return words.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView==null) {
			viewHolder=new ViewHolder();
			convertView=LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_wors_item, parent, false);
			viewHolder.user_photo=(CircleImageView)convertView.findViewById(R.id.user_photo);
			viewHolder.tv_yes=(TextView)convertView.findViewById(R.id.tv_yes);
			viewHolder.tv_no=(TextView)convertView.findViewById(R.id.tv_no);
			viewHolder.tv_detail=(TextView)convertView.findViewById(R.id.tv_detail);
			viewHolder.tv_title=(TextView)convertView.findViewById(R.id.tv_title);
			viewHolder.tv_time=(TextView)convertView.findViewById(R.id.tv_time);
			convertView.setTag(viewHolder);
		}else {
			viewHolder=(ViewHolder)convertView.getTag();
		}
		
		String ImgUrl;
		if (!TextUtils.isEmpty(words.get(position).getHeadpic())) {
			ImgUrl=StringUtils.getTotalImageUrl(words.get(position).getHeadpic());
		}else {
			ImgUrl="drawable://2130837600";
		}
		LogUtils.d("ImgUrl:"+ImgUrl);
		ImageLoader.getInstance().displayImage(ImgUrl, viewHolder.user_photo, ImageLoaderUtils.getDisplayImageOptions());
		if (!TextUtils.isEmpty(words.get(position).getNickname())) {
			viewHolder.tv_title.setText(words.get(position).getNickname());
		}else {
			viewHolder.tv_title.setText("用户ID："+words.get(position).getUserid());
		}
		
		// An empty message shows a single space, and that space is also the text a long press
		// passes on.
		if (!TextUtils.isEmpty(words.get(position).getMessage())) {
			viewHolder.tv_detail.setText(words.get(position).getMessage());
		}else {
			viewHolder.tv_detail.setText(" ");
		}
		// An addtime of 0 counts as missing. The 1000L literal makes the product long; for
		// example, 3,000,000 × 1000 gives 3,000,000,000, which exceeds the int maximum of
		// 2,147,483,647.
		if (words.get(position).getAddtime()!=0) {
			viewHolder.tv_time.setText(StringUtils.friendlyPubTime(words.get(position).getAddtime()*1000L));
		}else {
			viewHolder.tv_time.setText(" ");
		}
		
		
		// Captured now, after the fallbacks, so the handler uses this bind's text and id even when
		// the row is later recycled for another position.
		final String text = viewHolder.tv_detail.getText().toString();
		final int id = words.get(position).getId();
		
		viewHolder.tv_detail.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				if (onTextLongclick!=null) {
					LoadingDialogUtills.showLongClickChoice(parent.getContext(), onTextLongclick, text, id);
				}
				// Returning true consumes the long press so no ordinary click follows it.
				return true;
			}
		});
		
		
		
		return convertView;
	}

	
	static class ViewHolder{
		CircleImageView user_photo;
		TextView tv_title;
		TextView tv_detail;
		TextView tv_yes;
		TextView tv_no;
		TextView tv_time;
	}
	
	
	/**
	 * Implemented by the host and handed to the long-press dialog together with the row's text and
	 * the word's id.
	 */
	public interface OnTextLongclick{
		public void copyText(String text);
		public void deleteText(int id);
	}
	
	
	
}
