/*
 * Shows the cases whose ids are in main.g_dataId, either as class folders or as a flat list, and
 * hands a tapped case's id back to the caller. ReadList loads each id once into m_vItem inside a
 * g_record batch. ShowTree sorts a copy of m_vItem and rebuilds m_tree, which MyAdapter shares and
 * redraws on refresh. The result code from a child dialog decides what happens next: reread and
 * rebuild, rebuild only, or delete every case. Search conditions are kept in static fields, so
 * they last as long as the process does.
 */
package me.MelteNex.BaZi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Locale;

import me.MelteNex.util.tree.Node;
import me.MelteNex.util.tree.Tree;
import me.MelteNex.util.tree.TreeListViewAdapter;

/**
 * 命例 list: the cases whose ids are in main.g_dataId, shown by class or as a plain list and
 * sorted as RecordStyleDlg set ("tree_style", "tree_sort"). A tap on a case returns Ret_PaiData
 * with "selId". The buttons start SearchDlg, RecordStyleDlg, RepeatRecordDlg and, for 清空,
 * InputPassDlg; 清空 after the right password returns Ret_ClearFile.
 */
public class DataRecordDlg extends Activity implements View.OnClickListener {
	private ListView LstTree;
	private TextView TxtInfo;
	private Button BtoSearch, BtoStyle, BtoRepeat, BtoClear, BtoRet;
	/**
	 * The adapter was built on this same tree object, so ShowTree clears and refills it in place
	 * and then calls refresh.
	 */
	private Tree<String> m_tree = new Tree<String>();
	private MyAdapter m_adapter;
	/**
	 * Holds the cases in g_dataId order. ShowTree sorts a copy, so a style change can re-sort
	 * without reading the store again.
	 */
	private ArrayList<TCusTreeItem> m_vItem = new ArrayList<TCusTreeItem>();
	/**
	 * m_iLastId is the case to scroll to; in class view its folder is also expanded. It is -1 when
	 * the caller passes no LastId.
	 */
	private int m_iStyle, m_iSort, m_iLastId;
	// 查找条件在各次打开之间保留
	private static TSearchData m_search = null;
	/**
	 * Static, so the class index last returned by SearchDlg is offered again the next time this
	 * dialog opens.
	 */
	private static int m_iClassInd = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.datarecord);
		LstTree = (ListView) findViewById(R.id.LstRecordTree);
		TxtInfo = (TextView) findViewById(R.id.TxtRecordInfo);
		BtoSearch = (Button) findViewById(R.id.BtoRecSearch);
		BtoStyle = (Button) findViewById(R.id.BtoRecStyle);
		BtoRepeat = (Button) findViewById(R.id.BtoRecRepeat);
		BtoClear = (Button) findViewById(R.id.BtoRecClear);
		BtoRet = (Button) findViewById(R.id.BtoRecRet);
		Button[] btos = {BtoSearch, BtoStyle, BtoRepeat, BtoClear, BtoRet};
		SharedPreferences sp = getSharedPreferences("xa_bazi", MODE_PRIVATE);
		int iTextSize = sp.getInt("UiTextSize", 0);
		for (Button b : btos) {
			b.setOnClickListener(this);
			// A stored size of 0 keeps the text size from the layout.
			if (iTextSize > 0) b.setTextSize(iTextSize);
		}
		m_iStyle = sp.getInt("tree_style", 0);
		m_iSort = sp.getInt("tree_sort", 0);
		m_iLastId = getIntent().getIntExtra("LastId", -1);

		m_adapter = new MyAdapter(LstTree, this, m_tree);
		m_adapter.g_iTextSize = iTextSize;
		m_adapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener<String>() {
			@Override
			public void onClick(Node<String> node, int position) {
				// Class nodes carry -1
				if (node.Get_Data().iId < 1) return;
				Intent intent = getIntent();
				// The launching intent is reused, so the caller gets its own extras back with
				// selId added.
				intent.putExtra("selId", node.Get_Data().iId);
				setResult(main.Ret_PaiData, intent);
				finish();
			}
		});
		LstTree.setAdapter(m_adapter);
		// ReadList must run first, because ShowTree works only from m_vItem.
		ReadList();
		ShowTree();
	}

	// Reads the cases of main.g_dataId once each, skipping ids that no longer read
	private void ReadList() {
		TRecordData rec = new TRecordData();
		HashSet<Integer> seen = new HashSet<Integer>();
		m_vItem.clear();
		// Batch_Start and Batch_End bracket all the reads, and every read fills the one reused
		// rec.
		main.g_record.Batch_Start();
		for (int id : main.g_dataId) {
			// seen.add returns false for an id already handled, so an id listed twice in g_dataId
			// shows once. An id the store cannot read is dropped.
			if (!seen.add(id) || !main.g_record.Batch_ReadData(id, rec)) continue;
			TCusTreeItem t = new TCusTreeItem();
			t.sText = String.valueOf(rec.ming.name).trim();
			t.iId = id;
			t.iIcon = R.drawable.personal;
			t.sParentText = (rec.sClass == null || rec.sClass.length() == 0) ? "未分类" : rec.sClass;
			short[] d = rec.ming.date;
			// Y M D h m as one number that sorts like the date
			t.fDate = d[0] * 1e8 + d[1] * 1e6 + d[2] * 1e4 + d[3] * 100 + d[4];
			m_vItem.add(t);
		}
		main.g_record.Batch_End();
	}

	// Builds the tree from m_vItem by m_iStyle (0 by class, 1 list) and m_iSort (RecordStyleDlg)
	private void ShowTree() {
		ArrayList<TCusTreeItem> v = new ArrayList<TCusTreeItem>(m_vItem);
		final Collator col = Collator.getInstance(Locale.CHINA);
		final int iSort = m_iSort;
		// With iSort 0 no sort is done, so the cases stay in g_dataId order.
		if (iSort > 0)
			Collections.sort(v, new Comparator<TCusTreeItem>() {
				@Override
				public int compare(TCusTreeItem a, TCusTreeItem b) {
					// Codes 1 and 2 sort by date and codes 3 and 4 by name, using the Chinese
					// collator. Codes 1 and 4 reverse the order: for example, 1 puts the newest
					// date first and 2 puts the oldest first.
					int r = (iSort <= 2) ? Double.compare(a.fDate, b.fDate) : col.compare(a.sText, b.sText);
					return (iSort == 1 || iSort == 4) ? -r : r;
				}
			});
		m_tree.clear();
		Node<String> selNode = null, node;
		if (m_iStyle == 0) {
			// Classes in the stored order, then any other class found on a case
			ArrayList<String> vClass = new ArrayList<String>();
			// Stored classes come first, in their stored order. A class found only on a case is
			// added after them, in the order of the sorted cases.
			main.g_record.ReadClass(vClass);
			for (TCusTreeItem t : v)
				if (!vClass.contains(t.sParentText)) vClass.add(t.sParentText);
			for (String s : vClass) {
				Node<String> parent = null;
				for (TCusTreeItem t : v) {
					if (!t.sParentText.equals(s)) continue;
					// A folder is made only when its first case turns up, so a stored class with
					// no case in this list gets no folder.
					if (parent == null) {
						MTreeNode_Data d = new MTreeNode_Data();
						d.iId = -1;
						d.iIcon = R.drawable.folder;
						parent = m_tree.AddNode(null, s, d);
					}
					node = AddItem(parent, t);
					if (t.iId == m_iLastId) {
						// Expanding the folder makes the last case's row visible, so the index
						// lookup below can find it.
						parent.setExpand(true);
						selNode = node;
					}
				}
			}
		} else {
			for (TCusTreeItem t : v) {
				node = AddItem(null, t);
				if (t.iId == m_iLastId) selNode = node;
			}
		}
		m_adapter.refresh();
		if (selNode != null)
			LstTree.setSelection(m_tree.getVisibleNodes().indexOf(selNode));
		// Counts cases, not folders.
		TxtInfo.setText(String.format("共%d个案例", v.size()));
	}

	private Node<String> AddItem(Node<String> parent, TCusTreeItem t) {
		MTreeNode_Data d = new MTreeNode_Data();
		d.iId = t.iId;
		d.iIcon = t.iIcon;
		return m_tree.AddNode(parent, t.sText, d);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		if (v == BtoSearch) {
			// The first search starts from zeroed conditions with sheng set to -1. Later searches
			// start from the conditions SearchDlg last returned.
			if (m_search == null) {
				m_search = new TSearchData();
				m_search.ZeroData();
				m_search.sheng = -1;
			}
			intent = new Intent(this, SearchDlg.class);
			intent.putExtra("TSearchData", m_search);
			intent.putExtra("classInd", m_iClassInd);
			startActivityForResult(intent, main.Ret_SearchData);
		}
		if (v == BtoStyle)
			startActivityForResult(new Intent(this, RecordStyleDlg.class), main.Ret_RecordStyle);
		if (v == BtoRepeat)
			startActivityForResult(new Intent(this, RepeatRecordDlg.class), main.Ret_RepeatRecord);
		if (v == BtoClear)
			startActivityForResult(new Intent(this, InputPassDlg.class), main.Ret_ClearFile);
		if (v == BtoRet)
			finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The child dialog's result code picks the branch. A search rereads because g_dataId has
		// been refilled, a style change only rebuilds from m_vItem, a repeat check rereads, and a
		// correct password deletes everything.
		switch (resultCode) {
			case main.Ret_SearchData:
				// SearchDlg has refilled main.g_dataId
				m_search = (TSearchData) data.getSerializableExtra("TSearchData");
				m_iClassInd = data.getIntExtra("classInd", 0);
				ReadList();
				ShowTree();
				break;
			case main.Ret_RecordStyle:
				m_iStyle = data.getIntExtra("TreeStyle", 0);
				m_iSort = data.getIntExtra("TreeSort", 0);
				ShowTree();
				break;
			case main.Ret_RepeatRecord:
				ReadList();
				ShowTree();
				break;
			case main.Ret_PassWord_Ok:
				ClearAll();
				break;
		}
	}

	// 清空: deletes every case; main ends on Ret_ClearFile
	private void ClearAll() {
		// Deletes ids 1 through the record count in one batch, then empties g_dataId so nothing
		// still points at the removed cases.
		int iSum = main.g_record.GetRecordCount();
		main.g_record.Batch_Start();
		for (int i = 1; i <= iSum; i++)
			main.g_record.Batch_DelData(i);
		main.g_record.Batch_End();
		main.g_dataId.clear();
		setResult(main.Ret_ClearFile, getIntent());
		finish();
	}
}
