/*
 * Flattens a map from section name to item list into one list in which each section name is
 * followed by its items. Order comes from the sections list, not from the map. getView and
 * isEnabled treat a String found in sections as a disabled header, which getSectionView draws with
 * optional Settings colours. Every other position goes to the subclass's getChildrenView, which
 * can call setColor for alternating row colours.
 */
package cn.fendalor.bizapp.base.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.fendalor.bizapp.base.bean.Settings;
import cn.fendalor.bizapp.xhbfp.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * <p>title: 一般列表的适配器</p>
 * <p>Description:提供分组列表的基本功能</p>
 */
public abstract class GroupListAdapter<T> extends BaseAdapter {
	/**
	 * Holds String headers and T items together; positions in the ListView index straight into
	 * this list.
	 */
	private List<Object> data;//封装列表数据
	/**
	 * The same items in the same order, with the headers left out.
	 */
	protected List<T> tintData;
	protected Context context;
	protected List<String> sections;
	private Settings settings;
	
	public GroupListAdapter(Context context, Map<String, List<T>> data, List<String> sections,Settings settings) {
		this.data = new ArrayList<Object>();
		this.tintData = new ArrayList<T>();
		this.context=context;
		// Must be assigned before initData runs, because processListData iterates it.
		this.sections=sections;
		this.settings=settings;
		initData(data);
	}
	
	/**初始化数据
	 * @Title: initData
	 * @Description: 初始化数据
	 * @param data
	 */
	private void initData(Map<String, List<T>> data) {
		processListData(data);
	}
	
	/**
	 * @Title: processListData
	 * @Description: 处理数据，把原始的数据转换为列表数据
	 * @param data
	 */
	private void processListData(Map<String, List<T>> data) {
		// Example: sections ["A","B"] with A→[a1,a2] and B→[b1] gives data [A,a1,a2,B,b1] and
		// tintData [a1,a2,b1].
		for (String section : sections) {
			this.data.add(section);
			
			// Every section must have an entry in the map; a missing key yields null, and the
			// for-each throws NullPointerException.
			for (T t : data.get(section)) {
				this.data.add(t);
				tintData.add(t);
			}
		}
	}
	
	/**获取列表的数据
	 * @Title: getListData
	 * @Description: 获取列表的数据
	 * @return List<Object>
	 */
	public List<Object> getListData() {
		// Returns the adapter's own list, not a copy, so changes made through it change what
		// getCount and getItem report.
		return this.data;
	}
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Both tests are needed: when T is String, an item is treated as a header only if it
		// equals a section name.
		if (getItem(position) instanceof String && sections.contains(getItem(position))) {
			return getSectionView(position);
		} else {
			return getChildrenView(position);
		}
	}
	
	@Override
	public boolean isEnabled(int position) {
		if (getItem(position) instanceof String && sections.contains(getItem(position))) {
			return false;
		} else {
			// Non-header rows keep BaseAdapter's default, which is enabled.
			return super.isEnabled(position);
		}
	}
	
	protected abstract View getChildrenView(int position);
	
	protected View getSectionView(int position) {
		// Inflated with no parent and never recycled, so each header call creates a new view.
		View sectionView = View.inflate(context, R.layout.list_section, null);
		TextView sectionText = (TextView) sectionView.findViewById(R.id.list_section_text);
		sectionText.setText((String) getItem(position));
		
		if(settings!=null){
			String sectionBarColor=settings.getSectionBarColor();
			// Colours are stored as hex without '#', which is added here; for example "336699"
			// becomes "#336699". Null, empty and "FFFFFF" (any case) are skipped, so the layout's
			// own colour stays.
			if(sectionBarColor!=null&&!"".equals(sectionBarColor)&&!sectionBarColor.equalsIgnoreCase("FFFFFF")){
				sectionView.setBackgroundColor(Color.parseColor("#"+sectionBarColor));
			}
			String sectionBarTextColor=settings.getSectionBarTextColor();
			if(sectionBarTextColor!=null&&!"".equals(sectionBarTextColor)&&!sectionBarTextColor.equalsIgnoreCase("FFFFFF")){
				sectionText.setTextColor(Color.parseColor("#"+sectionBarTextColor));
			}
		}
		return sectionView;
	}
	
	/**
	 * Position 0 counts as the first row, so even positions use the OddRow settings. Backgrounds
	 * get the prefix "#B0", which adds alpha B0 (176 of 255); for example "FF0000" becomes
	 * "#B0FF0000". Null settings leave the row untouched.
	 */
	protected void setColor(int position, View convertView, TextView...textViews){
		if(settings!=null){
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
					// Nested in the background check, so even-row text colour is applied only when
					// EvenRowColor is also set.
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
}
