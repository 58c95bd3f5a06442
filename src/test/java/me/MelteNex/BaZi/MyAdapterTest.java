/*
 * Builds a two-level tree of class rows and case rows, shows it through MyAdapter in a Robolectric
 * ListView, and taps rows to check folding. After each tap the test reads the adapter's count and
 * the text of freshly built row views. A click listener records the iId of every node handed on to
 * it. Taps on position 0 fold and unfold the first class, and the tap on position 2 lands on a
 * case.
 */
package me.MelteNex.BaZi;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import me.MelteNex.util.tree.Node;
import me.MelteNex.util.tree.Tree;
import me.MelteNex.util.tree.TreeListViewAdapter;

/** The case tree as DataRecordDlg builds it: a tap on a class row folds and unfolds its cases. */
@RunWith(RobolectricTestRunner.class)
public class MyAdapterTest {
    /**
     * Class rows get -1 and cases positive ids, so the listener's list shows which case a tap
     * reached.
     */
    private static MTreeNode_Data data(int id) {
        MTreeNode_Data d = new MTreeNode_Data();
        d.iId = id;
        d.iIcon = R.drawable.personal;
        return d;
    }

    /**
     * Passing no convertView makes the adapter inflate a new row, so the text shows what the
     * adapter now has at pos.
     */
    private static String text(MyAdapter a, ListView lv, int pos) {
        View v = a.getView(pos, null, lv);
        return ((TextView) v.findViewById(R.id.textViewObj)).getText().toString();
    }

    @Test
    public void classRowFoldsAndUnfoldsItsCases() {
        Activity act = Robolectric.buildActivity(Activity.class).create().get();
        Tree<String> tree = new Tree<String>();
        Node<String> family = tree.AddNode(null, "家人", data(-1));
        tree.AddNode(family, "张三", data(1));
        tree.AddNode(family, "王五", data(3));
        Node<String> hist = tree.AddNode(null, "历史人物", data(-1));
        tree.AddNode(hist, "李四娘", data(2));

        ListView lv = new ListView(act);
        MyAdapter a = new MyAdapter(lv, act, tree);
        a.g_iTextSize = 20;
        lv.setAdapter(a);
        final List<Integer> opened = new ArrayList<Integer>();
        a.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener<String>() {
            @Override
            public void onClick(Node<String> node, int position) {
                opened.add(node.Get_Data().iId);
            }
        });

        // At the start only the two root class rows are visible.
        assertEquals(2, a.getCount());
        lv.performItemClick(null, 0, 0);
        // Unfolding 家人 adds its two cases right after it: 2 + 2 = 4 rows, in the order 张三, 王五,
        // 历史人物.
        assertEquals(4, a.getCount());
        assertEquals("张三", text(a, lv, 1));
        assertEquals("王五", text(a, lv, 2));
        assertEquals("历史人物", text(a, lv, 3));
        // A case row is indented more than its class row by left padding.
        assertTrue(a.getView(1, null, lv).getPaddingLeft() > a.getView(0, null, lv).getPaddingLeft());

        // Position 2 is 王五, whose iId is 3.
        lv.performItemClick(null, 2, 2);      // a case reaches the screen's listener
        // Tapping a leaf leaves the visible rows unchanged.
        assertEquals(4, a.getCount());
        assertEquals(List.of(3), opened);

        // A second tap on the same class folds it again, which brings 历史人物 back to position 1.
        lv.performItemClick(null, 0, 0);
        assertEquals(2, a.getCount());
        assertEquals("历史人物", text(a, lv, 1));
    }
}
