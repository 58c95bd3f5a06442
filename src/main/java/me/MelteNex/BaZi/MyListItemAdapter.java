/*
 * Builds list rows from a list of maps: the i-th key in mFrom is shown in the view with the i-th
 * id in mTo. The last pair is an image whose value is a drawable resource id, and all earlier
 * pairs are text views. g_iTextSize, set by the caller, overrides the text size when it is
 * positive.
 */
package me.MelteNex.BaZi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

public class MyListItemAdapter extends BaseAdapter {
	public int g_iTextSize = 0;

	private Context context;
	private List<? extends Map<String, ?>> mData;
	private LayoutInflater mLayoutInflater;

	private int mResource;
	private String[] mFrom;
	private int[] mTo;

	public MyListItemAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// 将布局xml文件转换为View
		convertView = mLayoutInflater.inflate(mResource, parent, false);

		// 将每个组件设值
		int size = mTo.length - 1;//最后一个是图像
		for (int i = 0; i < size; i++) {
			TextView tv = (TextView) convertView.findViewById(mTo[i]);

			String value = mData.get(position).get(mFrom[i]).toString();
			tv.setText(value);
			if (g_iTextSize>0) tv.setTextSize(g_iTextSize);

		}
		ImageView Iv = (ImageView) convertView.findViewById(mTo[size]);
		// The value may be an Integer or a numeric string, since it goes through toString() and
		// parseInt; other text throws NumberFormatException.
		int iResId = Integer.parseInt(mData.get(position).get(mFrom[size]).toString());// 图像资源ID
		Iv.setBackgroundResource(iResId);
		
		return convertView;
	}
}
