/*
 * Builds list rows with a checkbox from a list of HashMaps. Keys 0 and 1 fill text views, index 2
 * of mTo is an image set to a fixed drawable, and key 3 holds a Boolean for the checkbox. Clicking
 * a checkbox writes its state back into that row's map, so the data list, not the views, holds the
 * selection.
 */
package me.MelteNex.BaZi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class MyListItemAdapterTwo extends BaseAdapter {
	public int g_iTextSize = 0;
	private Context context;
	private ArrayList<HashMap<String, Object>> mData;
	private LayoutInflater mLayoutInflater;

	private int mResource;
	private String[] mFrom;
	private int[] mTo;

	public MyListItemAdapterTwo(Context context, ArrayList<HashMap<String, Object>> data, int resource, String[] from, int[] to) {
		this.context = context;
		this.mData = data;
		this.mResource = resource;

		this.mFrom = from;
		this.mTo = to;
		mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// 显示控件
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// 将布局xml文件转换为View
		convertView = mLayoutInflater.inflate(mResource, parent, false);

		// 将每个组件设值
		int size = 2;
		for (int i = 0; i < size; i++) {
			TextView tv = (TextView) convertView.findViewById(mTo[i]);

			String value = mData.get(position).get(mFrom[i]).toString();
			tv.setText(value);
			if (g_iTextSize > 0)
				tv.setTextSize(g_iTextSize);

		}
		ImageView Iv = (ImageView) convertView.findViewById(mTo[size]);
		Iv.setBackgroundResource(R.drawable.personal);

		CheckBox Ck = (CheckBox) convertView.findViewById(mTo[size + 1]);
		// Unboxing needs a Boolean under this key; a missing value throws NullPointerException.
		boolean value = (Boolean) mData.get(position).get(mFrom[size + 1]);
		Ck.setChecked(value);
		// 勾选状态写回数据
		Ck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Ck.isChecked()) {
					HashMap<String, Object> map1 = mData.get(position);
					map1.put(mFrom[size + 1], true);
				} else {
					HashMap<String, Object> map1 = mData.get(position);
					map1.put(mFrom[size + 1], false);
				}

			}
		});

		return convertView;

	}
}
