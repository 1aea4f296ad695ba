/*
 * Shows category entries as rows with a name, a count and a checkbox, and keeps each checkbox in
 * step with the filters stored in TempContent for the current EntityType. refreshListView must
 * supply the list, the type and the count map before the list is shown, because getCount and
 * getView read them. Toggling a row replaces that entry's two filters in TempContent. Subclasses
 * supply the Handler that is notified when a THEME entry is checked.
 */
package com.renvivik.mobile.cityguide.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.renvivik.mobile.cityguide.entity.EntityType;
import com.renvivik.mobile.cityguide.entity.FilterInfoUtil;
import com.renvivik.mobile.cityguide.entity.TempContent;
import com.renvivik.mobile.cityguide.fuzhou164.R;
import com.renvivik.mobile.cityguide.vo.SourceIndex;
import com.mobile.core.entity.FilterInfo;

import java.util.List;
import java.util.Map;

public abstract class TypeNamesAdapter extends BaseAdapter{
	private LayoutInflater inflater = null;
	private List<SourceIndex> indexs = null;
	EntityType etype;
	Map<Object, Integer> countMap ;

	public TypeNamesAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public List<SourceIndex> getIndexs() {
		return indexs;
	}



	public abstract Handler getSightListItemHandler();

	public List<SourceIndex> refreshListView(EntityType etype,
			List<SourceIndex> indexs,Map<Object, Integer> map) {
		this.indexs = indexs;
		this.etype = etype;
		this.countMap = map;
		notifyDataSetChanged();
		return indexs;
	}

	@Override
	public int getCount() {
		return indexs.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a new row and ignores convertView, so the listeners and handler below
		// belong to this row alone.
		View view = inflater.inflate(R.layout.type_item, null);

		final SourceIndex index = indexs.get(position);
        TextView itemName = (TextView) view.findViewById(R.id.itemName);
        
        // The count is looked up in countMap by the entry's name; a name that is absent prints as
        // null.
        itemName.setText(index.getName()+"("+countMap.get(index.getName())+")");

		final CheckBox ckbItem = (CheckBox) view.findViewById(R.id.itemCkb);

		ckbItem.setChecked(false);

		FilterInfo fi = FilterInfoUtil.getInstance(index);
		if(TempContent.isContainsFilterInfo(etype, fi)){
			ckbItem.setChecked(true);
		}

		// Both filter forms for this entry are removed first and added back only if the box is now
		// checked, so the stored filters follow the box's current state.
		final Handler ckbItemHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				FilterInfo fi = FilterInfoUtil.getInstance(index);
				FilterInfo fi2 = FilterInfoUtil.getInstanceDot(index);
				TempContent.removeFilterInfo(etype, fi);
				TempContent.removeFilterInfo(etype, fi2);

				if (ckbItem.isChecked()) {
					TempContent.putFilterInfo(etype, fi);
					TempContent.putFilterInfo(etype, fi2);
					if(etype == EntityType.THEME){
						getSightListItemHandler().sendEmptyMessage(0);
					}
				}
				
			}
		};
		
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A click on the row flips the box by hand before the handler reads it.
				ckbItem.setChecked(!ckbItem.isChecked());
				ckbItemHandler.sendEmptyMessage(0);
			}
		});

		ckbItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A click on the box itself has already toggled it, so this step only notifies the
				// handler.
				ckbItem.setChecked(ckbItem.isChecked());
				ckbItemHandler.sendEmptyMessage(0);
			}
		});

		return view;
	}
}
