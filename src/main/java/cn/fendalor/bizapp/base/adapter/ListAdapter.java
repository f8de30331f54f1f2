/*
 * Base adapter for a flat list: it keeps the items, the row layout id and the Settings, and
 * answers count, item and id. It leaves getView to subclasses, which inflate rows through
 * getConvertView and tint them with setColor. A null list gives zero rows.
 */
package cn.fendalor.bizapp.base.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.fendalor.bizapp.base.bean.Settings;

import java.util.List;

public abstract class ListAdapter<T> extends BaseAdapter {
	/**
	 * May be null; getCount treats null as empty.
	 */
	private List<T> list;
	protected Activity activity;
	private int resource;
	private Settings settings;

	public ListAdapter(Activity activity, List<T> list,int resource,Settings settings) {
		this.activity=activity;
		this.list = list;
		this.settings=settings;
		this.resource=resource;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public T getItem(int position) {
		// No bounds or null check; the ListView only asks for positions below getCount.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	protected View getConvertView(){
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflates a new view with no parent on every call, so recycled views are never used.
		return inflater.inflate(resource, null);
	}
	
	/**
	 * Same parity and colour rules as GroupListAdapter.setColor: position 0 uses OddRowColor, and
	 * backgrounds get alpha "#B0". Unlike that version, settings is read with no null check, so it
	 * must be non-null whenever a subclass calls this.
	 */
	protected void setColor(int position, View convertView, TextView...textViews){
			if(position%2==0){
				if(settings.getOddRowColor()!=null&&!"".equals(settings.getOddRowColor())){
					convertView.setBackgroundColor(Color.parseColor("#B0"+settings.getOddRowColor()));
				}
				if(settings.getOddRowTextColor()!=null&&!"".equals(settings.getOddRowTextColor()) && !settings.getOddRowTextColor().equalsIgnoreCase("FFFFFF")){
					for(int i=0;i<textViews.length;i++){
						TextView textView=textViews[i];
						textView.setTextColor(Color.parseColor("#"+settings.getOddRowTextColor()));
					}
				}
			}else{
				if(settings.getEvenRowColor()!=null&&!"".equals(settings.getEvenRowColor())){
					convertView.setBackgroundColor(Color.parseColor("#B0"+settings.getEvenRowColor()));
					// Inside the background check, so even-row text colour needs EvenRowColor to
					// be set as well.
					if(settings.getEvenRowTextColor()!=null&&!"".equals(settings.getEvenRowTextColor()) && !settings.getEvenRowTextColor().equalsIgnoreCase("FFFFFF")){
						for(int i=0;i<textViews.length;i++){
							TextView textView=textViews[i];
							textView.setTextColor(Color.parseColor("#"+settings.getEvenRowTextColor()));
						}
					}
				}
			}
	}
}
