/*
 * Binds a tree node to a list row for the tree list adapter: each row shows the node data's icon
 * and the node object's text. Inflated rows are reused through a ViewHolder kept in the view's
 * tag.
 */
package me.MelteNex.BaZi;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import me.MelteNex.util.tree.Node;
import me.MelteNex.util.tree.Tree;
import me.MelteNex.util.tree.TreeListViewAdapter;

public class MyAdapter extends TreeListViewAdapter<String> {

    public MyAdapter(ListView listView, Context context, Tree tree) {
        super(listView, context, tree);
    }

    @Override
    public View getConvertView(Node<String> node, int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_for_listview, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.imageViewIcon = (ImageView) convertView.findViewById(R.id.imageViewIcon);
            viewHolder.mTextViewId = (TextView) convertView.findViewById(R.id.textViewID);
            viewHolder.mTextViewObj = (TextView) convertView.findViewById(R.id.textViewObj);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.imageViewIcon.setImageResource(node.Get_Data().iIcon);
        // The ID view is always blanked, so a recycled row shows no leftover text there.
        viewHolder.mTextViewId.setText("");
        String ssT = node.getObject();
        // A null object gives an empty label rather than the previous row's text.
        if (null != ssT) {
            viewHolder.mTextViewObj.setText(ssT);
            if (g_iTextSize > 0)
                viewHolder.mTextViewObj.setTextSize(g_iTextSize);
        } else {
            viewHolder.mTextViewObj.setText("");
        }
        return convertView;
    }

    private final class ViewHolder {
        public TextView mTextViewId;
        public TextView mTextViewObj;
        ImageView imageViewIcon;

    }

}
