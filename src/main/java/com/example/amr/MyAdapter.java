/*
 * Adapts a list of Group objects to an adapter view, one row per group showing only its name; the
 * list is held by reference, and positions double as item ids.
 */
package com.example.amr;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyrilor.amr.R;

import java.util.List;

/**
 * 群组下拉列表的适配器, 每项显示群组名称
 */
public class MyAdapter extends BaseAdapter
{

	private List<Group> groups;
	private LayoutInflater inflater;

	public MyAdapter(Context context, List<Group> groups)
	{
		this.groups = groups;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount()
	{
		// A null list counts as empty; getItem and getView still index the list directly, so they
		// are only called when the count is above zero.
		return groups == null ? 0 : groups.size();
	}

	@Override
	public Object getItem(int position)
	{
		return groups.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Reuses a recycled row when one is passed in; inflating with attachToRoot false leaves
		// adding the row to the parent view.
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.item_custom, parent, false);
		}
		TextView name = (TextView) convertView.findViewById(R.id.tv_group_name);
		name.setText(groups.get(position).getName());
		return convertView;
	}
}
