/*
 * Shows a Tree as a flat ListView and lets taps fold and unfold it. mVisibleNodes is a copy of the
 * tree's visible rows, taken in the constructor and again in refresh(). Every position the
 * ListView gives is an index into that list. After any change to expansion or to the tree's nodes,
 * call refresh(), or positions and rows will not match. Subclasses build each row's view in
 * getConvertView; getView then sets its left padding.
 */
package me.MelteNex.util.tree;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.List;

/**
 * Shows the visible nodes of a Tree in a ListView. A tap on a node with children folds or unfolds
 * it; a tap on a leaf goes to the listener set by setOnTreeNodeClickListener. Rows are indented
 * by level.
 */
public abstract class TreeListViewAdapter<T> extends BaseAdapter {
	protected Context mContext;
	protected LayoutInflater mInflater;
	protected Tree<T> mTree;
	protected List<Node<T>> mVisibleNodes;
	public int g_iTextSize = 0;
	private OnTreeNodeClickListener<T> mListener;

	public interface OnTreeNodeClickListener<T> {
		void onClick(Node<T> node, int position);
	}

	public TreeListViewAdapter(ListView listView, Context context, Tree<T> tree) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mTree = tree;
		mVisibleNodes = tree.getVisibleNodes();
		// The tap handler indexes mVisibleNodes, so it depends on the list the ListView is
		// showing. A fold toggle rebuilds the list at once through refresh().
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Node<T> node = mVisibleNodes.get(position);
				if (!node.isLeaf()) {
					node.setExpand(!node.isExpand());
					refresh();
				} else if (mListener != null) {
					mListener.onClick(node, position);
				}
			}
		});
	}

	public void setOnTreeNodeClickListener(OnTreeNodeClickListener<T> l) {
		mListener = l;
	}

	// 树改变后（展开、增删节点）重建可见行
	public void refresh() {
		mVisibleNodes = mTree.getVisibleNodes();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mVisibleNodes.size();
	}

	@Override
	public Node<T> getItem(int position) {
		return mVisibleNodes.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row's position, so it changes whenever a node above that row folds or
		// unfolds.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Node<T> node = mVisibleNodes.get(position);
		convertView = getConvertView(node, position, convertView, parent);
		// 按层缩进；行的左边距取其右边距（行布局两边相同）
		int iPad = (int) (node.getLevel() * 24 * mContext.getResources().getDisplayMetrics().density);
		convertView.setPadding(convertView.getPaddingRight() + iPad, convertView.getPaddingTop(), convertView.getPaddingRight(),
				convertView.getPaddingBottom());
		return convertView;
	}

	public abstract View getConvertView(Node<T> node, int position, View convertView, ViewGroup parent);
}
