/*
 * Runs a search screen for bazi charts. The user sets conditions on screen and picks a data
 * source, then a worker thread scans candidate charts and keeps those that pass a similarity,
 * relation or condition test against the shared reference in main.g_searchExt. Candidates come
 * from saved records in main.g_record, from 5000 random birth times, or from every two-hour step
 * over a span of years. Each candidate runs through m_sBaZi.BzRun before it is tested. Matches are
 * inserted in sorted order into the shared main.g_lstSearch, and the worker reaches the UI only by
 * posting messages to m_handler. m_bSearching blocks the buttons while a scan runs, and a picked
 * result goes back to the caller through setResult.
 */
package me.MelteNex.BaZi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Random;

/**
 * Every button reports to the single onClick method, which tells them apart by comparing the view
 * with the stored fields.
 */
public class SearchBaZiDlg extends Activity implements View.OnClickListener
{
	private final String TEMP_CLASS_NAME = "临时保存";
	/**
	 * Request codes for the picker dialogs. onActivityResult matches the returned result code
	 * against these same values to decide which array in m_pSearchExt to replace.
	 */
	private final static int Search_TianGan_Total = 30002;
	private final static int Search_DiZhi_Total = 30003;
	private final static int Search_Relevance_Normal = 30004;
	private final static int Search_Relevance_Ret = 30001;
	private final static int Search_ShenSha = 30005;
	/**
	 * Scratch values filled just before each picker dialog is launched. m_sText lists the entries
	 * separated by '*', and m_iCount must equal how many entries there are.
	 */
	private String m_sText;
	private int m_iCount;
	private int m_iRetCode;

	/**
	 * Chart engine reused for every candidate. The code reads its m_info, m_iGong2 and the Calc_*
	 * results only after a successful BzRun for the current candidate.
	 */
	private MBaZiSearchExtend m_sBaZi = new MBaZiSearchExtend(this);
	/**
	 * Holds a reference to the shared main.g_searchExt, not a copy, so conditions written by
	 * GetInput or by the pickers stay in it after this activity closes.
	 */
	private TSearchExt_Input m_pSearchExt; // 外部输入的搜索条件
	private Spinner SpnSex;
	private Spinner SpnRiGanWx;
	private CheckBox[] ChkWuXing = new CheckBox[5];
	private Spinner SpnMaxWx;
	private Spinner SpnMinWx;
	private Button BtoTianGan;
	private Button BtoDiZhi;
	private CheckBox ChkWuXingFull;
	private Button BtoRelevanceN;
	private Button BtoShenSha;
	private Button BtoSimilar;
	private Button BtoRelevanceDlg;
	private Button BtoRelevance;
	private Spinner SpnSimilar;
	private RadioButton RdoSoft;
	private RadioButton RdoRandom;
	private RadioButton RdoDate;
	private EditText EdtStartYear;
	private Button BtoRet;
	private Button BtoClear;
	private Button BtoSearch;
	private Button BtoPai;
	private Button BtoZhu;
	private ListView LstShow;
	private ProgressBar PrgSearch;
	private CheckBox ChkUseSimilar;
	private CheckBox ChkUseRelevance;
	private ScrollView Scroll;
	private TextView TxtObj;
	private TextView TxtSel;

	/**
	 * Written only by the search methods on the worker thread and sent as msg.arg1. It counts the
	 * candidates processed so far.
	 */
	private int m_iProgress; // 进度条
	/**
	 * Index into main.g_lstSearch of the tapped row, or -1 when nothing is selected.
	 */
	private int m_selId; // 选 择 的ID
	/**
	 * One map per row, with keys ItemTitle (the row index), ItemText (the display line) and image.
	 * ListView_Show rebuilds it in the same order as main.g_lstSearch.
	 */
	private ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>(); // listview
	/**
	 * Set by the search loop before BaZiInfo_Data copies it into each result. It holds the record
	 * position for saved records and -1 for random and date searches.
	 */
	private int m_iRecordId; // 搜索到的八字，所在记录id
	/**
	 * True from the search button press until the end message is handled. Return, Clear, Pai and
	 * the search buttons refuse to act while it is set.
	 */
	private boolean m_bSearching; // true 正在搜索
	private Random m_rand = new Random();

	/**
	 * Created in onCreate on the UI thread, so the worker's messages are handled there. The search
	 * methods send to it without a null check, so it must exist before any search starts.
	 */
	private Handler m_handler;
	/**
	 * Message codes in the order the worker sends them: progress update, progress maximum (which
	 * also marks the searching state), and search end.
	 */
	private final int m_iMsgSearching = 5623;
	private final int m_iMsgProgressMax = 5624;
	private final int m_iMsgSearchEnd = 5625;

	/**
	 * Text size read from preferences. A value of 0 keeps the layout's sizes; the value is also
	 * handed to every adapter.
	 */
	private int m_iTextSize = 0;

	/**
	 * Binds the views and fills the spinners. It then loads the stored conditions from
	 * m_pSearchExt into the controls, shows earlier results from main.g_lstSearch, and installs
	 * the list, touch and message handlers.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_bazi);

		// Must be set before the data-source, year, similarity and SetControls steps below,
		// because all of them read it.
		m_pSearchExt = main.g_searchExt;

		RdoSoft = (RadioButton)findViewById(R.id.Rdo_Soft);
		RdoRandom = (RadioButton)findViewById(R.id.Rdo_Random);
		RdoDate = (RadioButton)findViewById(R.id.Rdo_Date);
		EdtStartYear = (EditText)findViewById(R.id.Edt_StartYear);

		// 设置按扭
		BtoClear = (Button)findViewById(R.id.Bto_ClearCondi);
		BtoClear.setOnClickListener(this);
		BtoRet = (Button)findViewById(R.id.Bto_RetCondi);
		BtoRet.setOnClickListener(this);
		// 进度条
		PrgSearch = (ProgressBar)findViewById(R.id.PrgSearch);
		// Stays hidden until the worker posts the progress maximum.
		PrgSearch.setVisibility(View.GONE);

		// 参照八字
		TxtObj = (TextView)findViewById(R.id.TextView_Obj);

		// 相似设置
		SpnSimilar = (Spinner)findViewById(R.id.Spn_Similar);
		BtoSimilar = (Button)findViewById(R.id.Bto_Similar);
		BtoSimilar.setOnClickListener(this);

		// 八字关系
		BtoRelevanceDlg = (Button)findViewById(R.id.Bto_Relevance_Dlg);
		BtoRelevanceDlg.setOnClickListener(this);

		BtoRelevance = (Button)findViewById(R.id.Bto_Relevance);
		BtoRelevance.setOnClickListener(this);

		// 性别等
		SpnSex = (Spinner)findViewById(R.id.Spn_B_Sex);
		SpnRiGanWx = (Spinner)findViewById(R.id.Spn_B_RiGan);
		// 无五行
		ChkWuXing[0] = (CheckBox)findViewById(R.id.Chk_B_Shui);
		ChkWuXing[1] = (CheckBox)findViewById(R.id.Chk_B_Mu);
		ChkWuXing[2] = (CheckBox)findViewById(R.id.Chk_B_Huo);
		ChkWuXing[3] = (CheckBox)findViewById(R.id.Chk_B_Tu);
		ChkWuXing[4] = (CheckBox)findViewById(R.id.Chk_B_Jin);
		// 最旺、最弱五行
		SpnMaxWx = (Spinner)findViewById(R.id.Spn_B_MaxWuXing);
		SpnMinWx = (Spinner)findViewById(R.id.Spn_B_MinWuXing);
		// 天干、地支
		BtoTianGan = (Button)findViewById(R.id.Bto_B_TianGan);
		BtoTianGan.setOnClickListener(this);
		BtoDiZhi = (Button)findViewById(R.id.Bto_B_DiZhi);
		BtoDiZhi.setOnClickListener(this);

		ChkWuXingFull = (CheckBox)findViewById(R.id.Chk_B_WuXingFull);
		BtoRelevanceN = (Button)findViewById(R.id.Bto_B_DiZhi_Relevance);
		BtoRelevanceN.setOnClickListener(this);

		BtoShenSha = (Button)findViewById(R.id.Bto_B_ShenSha);
		BtoShenSha.setOnClickListener(this);

		BtoZhu = (Button)findViewById(R.id.Bto_B_Zhu);
		BtoZhu.setOnClickListener(this);

		// 是否使用相似、参考运算
		ChkUseSimilar = (CheckBox)findViewById(R.id.Chk_B_UseSimilar);
		ChkUseRelevance = (CheckBox)findViewById(R.id.Chk_B_UseRelevance);

		// 搜索、显示
		BtoSearch = (Button)findViewById(R.id.Bto_SearchCondition);
		BtoSearch.setOnClickListener(this);

		LstShow = (ListView)findViewById(R.id.LstShow);
		Scroll = (ScrollView)findViewById(R.id.ScrollView_Search);
		BtoPai = (Button)findViewById(R.id.Bto_Sel_PaiBaZi);
		BtoPai.setOnClickListener(this);
		TxtSel = (TextView)findViewById(R.id.TextView_Sel_Show);

		/* *****开始设置默认数据**********/
		UiSetTextSize();
		/* 相似度 */
		MySpinnerAdapter adt;
		// UiSetTextSize runs just above, after all views are bound, because it resizes those views
		// and fills m_iTextSize, which each adapter below copies.
		String[] s = new String[7];
		int i, k, n;
		// Seven entries from 40% to 100% in steps of 10: n = 40, 50, …, 100 fills s[0] to s[6].
		// Position p stands for p*10+40 percent, the same mapping GetInput and onClick use.
		n = 40;
		for(i = 0; n <= 100; n += 10, i++)
		{
			s[i] = String.format("%d％", n);
		}
		adt = new MySpinnerAdapter(this, android.R.layout.simple_spinner_item, s);
		adt.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adt.g_iTextSize = m_iTextSize;
		SpnSimilar.setAdapter(adt);
		/* 性别 */
		s = new String[]{"性别-不使用", "男命", "女命"};
		adt = new MySpinnerAdapter(this, android.R.layout.simple_spinner_item, s);
		adt.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adt.g_iTextSize = m_iTextSize;
		SpnSex.setAdapter(adt);
		/* 日干五行 */
		s = new String[6];
		// Position 0 means not used. Positions 1 to 5 follow Global.WuXingJ, so a stored iRiGanWx
		// of k selects Global.WuXingJ[k-1]. The strongest and weakest spinners below use the same
		// layout.
		s[0] = "日干五行-不使用";
		for(i = 0; i < 5; i++)
		{
			s[i + 1] = String.format("%s命", Global.WuXingJ[i]);
		}
		adt = new MySpinnerAdapter(this, android.R.layout.simple_spinner_item, s);
		adt.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adt.g_iTextSize = m_iTextSize;
		SpnRiGanWx.setAdapter(adt);
		/* 最旺五行、最弱五行 */
		s = new String[6];
		s[0] = "最旺五行-不使用";
		for(i = 0; i < 5; i++)
		{
			s[i + 1] = String.format("%s最旺", Global.WuXingJ[i]);
		}
		adt = new MySpinnerAdapter(this, android.R.layout.simple_spinner_item, s);
		adt.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adt.g_iTextSize = m_iTextSize;
		SpnMaxWx.setAdapter(adt);
		s = new String[6];
		s[0] = "最弱五行-不使用";
		for(i = 0; i < 5; i++)
		{
			s[i + 1] = String.format("%s最弱", Global.WuXingJ[i]);
		}
		adt = new MySpinnerAdapter(this, android.R.layout.simple_spinner_item, s);
		adt.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adt.g_iTextSize = m_iTextSize;
		SpnMinWx.setAdapter(adt);

		/* 数据源初使化 */
		switch(m_pSearchExt.dataS.iDataSource)
		{
			// Source codes are 0 for saved records, 1 for random and 2 for the date sweep.
			// GetInput reads the radio buttons back into the same codes.
			case 0:
				RdoSoft.setChecked(true);
				break;
			case 1:
				RdoRandom.setChecked(true);
				break;
			case 2:
				RdoDate.setChecked(true);
				break;
		}
		// Stored years use 0 for 1 BC, so years of 0 or below shift down by one for display. A
		// stored -119 shows as -120 and a stored 2000 shows as 2000; GetInput reverses the shift.
		if(m_pSearchExt.dataS.iYear <= 0) // 公元前，程序中的 0 显示为 -1
			k = m_pSearchExt.dataS.iYear - 1;
		else // 公元后2000年，直接显示2000
			k = m_pSearchExt.dataS.iYear;
		String sYear = String.format("%d", k);
		EdtStartYear.setText(sYear);
		/* 显示、处理主命 */
		if(m_pSearchExt.bInfo)
			TxtObj.setText(m_pSearchExt.rel.cBaZi);
		else
			TxtObj.setText("没有对照八字命例！");
		// 加载 相似
		i = (m_pSearchExt.rel.iSimilar - 40) / 10;
		// Inverse of the position-to-percent mapping: a stored 70 gives (70-40)/10 = 3, the 70％
		// entry.
		SpnSimilar.setSelection(i);

		// 用对比八字，初使化搜索类
		if(m_pSearchExt.bInfo)
			m_sBaZi.Init(m_pSearchExt.ming, m_pSearchExt.info);

		// No row is selected at start. The Init above runs only when a reference chart exists, and
		// the similarity and relation buttons check bInfo before searching.
		m_selId = -1;
		m_bSearching = false;
		SetControls(m_pSearchExt);
		// Shows any results left in main.g_lstSearch by an earlier search.
		ListView_Show(main.g_lstSearch);

		// item 点击处理
		LstShow.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id)
			{
				// 先复位背景
				ListView aTemp = (ListView)parent;
				// The list's tag holds the row view last highlighted, so only one row is colored
				// at a time.
				if(aTemp.getTag() != null)
				{
					((View)aTemp.getTag()).setBackgroundDrawable(null);
				}
				aTemp.setTag(v);
				v.setBackgroundColor(Color.rgb(0x00, 0x98, 0xD7));
				if(position >= 0){
					// ItemTitle holds the row index, which is also the item's position in
					// main.g_lstSearch, so it becomes the index the Pai button reads.
					m_selId = Integer.parseInt(String.valueOf(listItem.get(position).get("ItemTitle")));
					String sStr = listItem.get(position).get("ItemTitle") + " " + listItem.get(position).get("ItemText");
					TxtSel.setText(sStr);
				}
			}
		});

		// 触摸列表时，禁止主布局拦截滚动
		LstShow.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View view, MotionEvent event)
			{
				// ACTION_DOWN stops the outer ScrollView from taking over the drag, and
				// ACTION_CANCEL hands scrolling back to it. Returning false lets the list still
				// handle the event itself.
				int action = event.getAction();
				switch(action)
				{
					case MotionEvent.ACTION_DOWN: // 按下
						Scroll.requestDisallowInterceptTouchEvent(true);
						break;
					case MotionEvent.ACTION_MOVE: // 移动
						break;
					case MotionEvent.ACTION_CANCEL:
						// 取消时，让scrollview 继续能滚动
						Scroll.requestDisallowInterceptTouchEvent(false);
						break;
				}
				return false;
			}
		});

		// 消息处理
		m_handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				// Runs on the UI thread. The worker sends ProgressMax first, then progress steps,
				// then SearchEnd. Every exit path in the three search methods sends SearchEnd, and
				// that message is what clears m_bSearching.
				switch(msg.what)
				{
					case m_iMsgSearching:
						/* 进度 */
						PrgSearch.setProgress(msg.arg1);
						break;
					case m_iMsgProgressMax:
						/* 进度条最大值，显示进度条 */
						m_bSearching = true;
						PrgSearch.setVisibility(View.VISIBLE);
						PrgSearch.setMax(msg.arg1);
						break;
					case m_iMsgSearchEnd:
						/* 搜索结束，设为最大，显示搜索到的记录 */
						m_bSearching = false;
						String s;
						// The worker has finished writing the list before it posts this message,
						// so the list is read here unchanged.
						if(main.g_lstSearch.size() > 0)
							s = String.format("找到 %d 个八字！", main.g_lstSearch.size());
						else
							s = "没有搜索到符合条件的八字！";
						Toast.makeText(SearchBaZiDlg.this, s, Toast.LENGTH_LONG).show();
						PrgSearch.setProgress(PrgSearch.getMax());
						ListView_Show(main.g_lstSearch);
						break;
				}
			}
		};
	}

	/**
	 * Copies the normal-condition fields into the controls. Spinner positions equal the stored
	 * byte values, with 0 meaning not used, and a void-element flag of 1 means checked. Source,
	 * year and similarity controls are not touched here.
	 */
	private void SetControls(TSearchExt_Input pSource)
	{
		boolean bChk;
		SpnSex.setSelection(pSource.normal.iSex);
		SpnRiGanWx.setSelection(pSource.normal.iRiGanWx);
		for(int i = 0; i < 5; i++)
		{
			bChk = (pSource.normal.iVoidWx[i] == 1);
			ChkWuXing[i].setChecked(bChk);
		}
		SpnMaxWx.setSelection(pSource.normal.iMaxWx);
		SpnMinWx.setSelection(pSource.normal.iMinWx);

		ChkWuXingFull.setChecked((pSource.normal.iWuXingFull == 1) ? true : false);
		ChkUseSimilar.setChecked(pSource.normal.bUseSimilar);
		ChkUseRelevance.setChecked(pSource.normal.bUseRelevance);
	}

	// 清空条件
	public void Clear_All_Condition()
	{
		// Resets the shared conditions through ZeroData, then redraws the controls that
		// SetControls covers.
		m_pSearchExt.ZeroData();
		SetControls(m_pSearchExt);
	}

	public void ListView_Show(LinkedList<TSearchInfoItem> s)
	{
		// Rebuilds listItem from the given results and replaces the adapter, so any earlier
		// highlight is dropped. Each row shows the name, 乾造 or 坤造 from bSex, the four pillars and,
		// when iSimilar is not -1, the similarity.
		int index = 0;
		listItem.clear();
		for(int pos = 0; pos < s.size(); pos++, index++)
		{
			TSearchInfoItem item = s.get(pos);
			// 基本信息
			String sBase = item.cName + String.format("*%s*", (item.bSex) ? "乾造" : "坤造");
			String ssBase;
			// Each pillar value picks its stem by value mod 10 and its branch by value mod 12. For
			// example, a value of 13 shows Global.TianGan[3] with Global.DiZhi[1].
			ssBase = String.format("%s%s年 ", Global.TianGan[item.iGanZhi[0] % 10], Global.DiZhi[item.iGanZhi[0] % 12]);
			ssBase = ssBase + String.format("%s%s月 ", Global.TianGan[item.iGanZhi[1] % 10], Global.DiZhi[item.iGanZhi[1] % 12]);
			ssBase = ssBase + String.format("%s%s日 ", Global.TianGan[item.iGanZhi[2] % 10], Global.DiZhi[item.iGanZhi[2] % 12]);
			ssBase = ssBase + String.format("%s%s时", Global.TianGan[item.iGanZhi[3] % 10], Global.DiZhi[item.iGanZhi[3] % 12]);
			sBase += ssBase;
			if(item.iSimilar != -1) // -1的时候，不用显示相似
			{
				// 相似度
				sBase += String.format("*相似%d％", item.iSimilar);
			}
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemTitle", index);
			map.put("ItemText", sBase);
			map.put("image", R.drawable.personal);
			listItem.add(map);
		}

		// The title reports the count and has a separate text for an empty list.
		String sStr = (s.size() > 0) ? String.format("找到 %d 个八字！", s.size()) : "没有找到符号条件的八字！";
		setTitle(sStr);

		MyListItemAdapter listItemAdapter = new MyListItemAdapter(this, listItem, // 数据
				R.layout.list_item, // ListItem的XML实现
				// 动态数组与ImageItem对应的子项
				new String[]{"ItemTitle", "ItemText", "image"},
				// ImageItem的XML文件里面的一个ImageView,两个TextView ID
				new int[]{R.id.ItemTitle, R.id.ItemText, R.id.image});
		// Passes the preference text size to the row adapter.
		listItemAdapter.g_iTextSize = m_iTextSize;
		// 添加并且显示
		LstShow.setAdapter(listItemAdapter);
		// Row indices from an earlier list may no longer match, so the selection is cleared.
		m_selId = -1; // 重新选择八字
	}

	@Override
	public void onClick(View v)
	{
		// Each block below compares v with one button. Blocks that start a search or leave the
		// activity return early while m_bSearching is set. Search buttons first copy the screen
		// into m_pSearchExt with GetInput, then start a worker whose iFlag picks the test: 0 for
		// similarity, 1 for relation, 2 for conditions.
		int i, k;
		String s;
		String sTemp;
		// 返回
		if(v == BtoRet)
		{
			if(m_bSearching == true)
			{
				Toast.makeText(this, "请等待搜索结束！", Toast.LENGTH_LONG).show();
				return;
			}
			this.finish();
		}
		// 清空
		if(v == BtoClear)
		{
			if(m_bSearching == true)
			{
				Toast.makeText(this, "请等待搜索结束！", Toast.LENGTH_LONG).show();
				return;
			}
			// Clearing happens only on the positive button; the negative button just closes the
			// dialog.
			new AlertDialog.Builder(this).setTitle("清空").setMessage("确认要清空所有查找条件吗!").setPositiveButton("确定", new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int i)
				{
					Clear_All_Condition();
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int i)
				{
				}
			}).show();
		}
		// 相似搜索
		if(v == BtoSimilar)
		{
			if(m_bSearching == true)
			{
				Toast.makeText(this, "请等待搜索结束！", Toast.LENGTH_LONG).show();
				return;
			}
			// Similarity needs the reference chart that onCreate loaded into m_sBaZi.
			if(m_pSearchExt.bInfo == false)
			{
				Toast.makeText(this, "没有对照八字，无法计算相似的八字！", Toast.LENGTH_LONG).show();
				return;
			}
			if(GetInput() == false)
				return;
			// 相似度
			m_pSearchExt.rel.iSimilar = SpnSimilar.getSelectedItemPosition() * 10 + 40;
			// 相似度搜索
			BtoSimilar.setEnabled(false);
			// Set here as well as by the ProgressMax message, so a second tap before the worker's
			// first message is still refused.
			m_bSearching = true;
			new Thread(new Runnable(){
				public void run()
				{
					// Dispatches on the source that GetInput just stored.
					switch(m_pSearchExt.dataS.iDataSource)
					{
						case 0: // 八字簿记录
							Search_Soft(0);
							break;
						case 1: // 随机
							Search_Random(0);
							break;
						case 2: // 公元前迭代
							Search_Date(0);
							break;
					}
				}
			}).start();

			BtoSimilar.setEnabled(true);

		}
		// 关系搜索
		if(v == BtoRelevance)
		{
			if(m_bSearching == true)
			{
				Toast.makeText(this, "请等待搜索结束！", Toast.LENGTH_LONG).show();
				return;
			}
			if(m_pSearchExt.bInfo == false)
			{
				Toast.makeText(this, "没有对照八字，无法搜索关系八字！", Toast.LENGTH_LONG).show();
				return;
			}
			// 输入验证
			if(GetInput() == false)
				return;
			// 关系搜索
			BtoRelevance.setEnabled(false);
			m_bSearching = true;
			new Thread(new Runnable(){
				public void run()
				{
					switch(m_pSearchExt.dataS.iDataSource)
					{
						case 0: // 八字簿记录
							Search_Soft(1);
							break;
						case 1: // 随机
							Search_Random(1);
							break;
						case 2: // 公元前迭代
							Search_Date(1);
							break;
					}
				}
			}).start();

			BtoRelevance.setEnabled(true);
		}
		// 条件搜索
		if(v == BtoSearch)
		{
			if(m_bSearching == true)
			{
				Toast.makeText(this, "请等待搜索结束！", Toast.LENGTH_LONG).show();
				return;
			}

			if(GetInput() == false)
				return;

			// 相似度
			m_pSearchExt.rel.iSimilar = SpnSimilar.getSelectedItemPosition() * 10 + 40;

			// 没有参数照八字，不能用相似度，八字关系运算
			if(m_pSearchExt.bInfo == false)
			{
				// Without a reference chart the condition search may still run, but only when
				// neither reference-based test is ticked.
				if((ChkUseSimilar.isChecked() == true) || (ChkUseRelevance.isChecked() == true))
				{
					Toast.makeText(this, "没有对照八字，无法使用相似度、八字关系计算！", Toast.LENGTH_LONG).show();
					return;
				}
			}
			BtoSearch.setEnabled(false);
			m_bSearching = true;
			new Thread(new Runnable(){
				public void run()
				{
					switch(m_pSearchExt.dataS.iDataSource)
					{
						case 0: // 八字簿记录
							Search_Soft(2);
							break;
						case 1: // 随机
							Search_Random(2);
							break;
						case 2: // 公元前迭代
							Search_Date(2);
							break;
					}
				}
			}).start();

			BtoSearch.setEnabled(true);
		}
		/* 八字关系设置 */
		if(v == BtoRelevanceDlg)
		{
			// Eleven '*'-separated entries, matching m_iCount. The picker edits rel.iZhiExt, which
			// is passed to Calc_Relevance.
			m_sText = "日支相冲*日支六合*日支相害*年支相冲*年支六合*年支相害*日柱天克地冲*日柱天合地合*年柱天克地冲*年柱天合地合*天乙贵人*";
			m_iCount = 11;
			m_iRetCode = Search_Relevance_Ret;
			Intent intent = new Intent(this, SelCheckDlg.class);
			intent.putExtra("iNumArray", m_pSearchExt.rel.iZhiExt);
			intent.putExtra("iNumArrayCount", m_iCount);
			intent.putExtra("iRetCode", m_iRetCode);
			intent.putExtra("sText", m_sText);
			startActivityForResult(intent, m_iRetCode);
		}
		// 天干
		if(v == BtoTianGan)
		{
			m_sText = "";
			// Builds ten entries, one per stem, each offering five choices joined by '-': 不用, then
			// counts 1 to 4. The loop runs i = 1..10 with i % 10, so the stems appear in
			// Global.TianGan order 1 to 9 and then 0.
			for(i = 1; i <= 10; i++)
			{
				s = String.format("不用%s-", Global.TianGan[i % 10]);
				for(k = 1; k < 5; k++)
				{
					sTemp = String.format("%d%s", k, Global.TianGan[i % 10]);
					s = s + sTemp;
					if(k < 4)
					{
						s = s + "-";
					}
				}
				sTemp = s + "*";
				m_sText = m_sText + sTemp;
			}

			m_iCount = 10;
			m_iRetCode = Search_TianGan_Total;
			Intent intent = new Intent(this, SelSpinnerDlg.class);
			intent.putExtra("iNumArray", m_pSearchExt.normal.iTianGanNum);
			intent.putExtra("iNumArrayCount", m_iCount);
			intent.putExtra("iRetCode", m_iRetCode);
			intent.putExtra("sText", m_sText);
			startActivityForResult(intent, m_iRetCode);
		}
		// 地支
		if(v == BtoDiZhi)
		{
			m_sText = "";
			// Same layout for the twelve branches: i = 1..12 with i % 12 lists Global.DiZhi[1] to
			// [11] and then [0].
			for(i = 1; i <= 12; i++)
			{
				s = String.format("不用%s-", Global.DiZhi[i % 12]);
				for(k = 1; k < 5; k++)
				{
					sTemp = String.format("%d%s", k, Global.DiZhi[i % 12]);
					s = s + sTemp;
					if(k < 4)
					{
						s = s + "-";
					}
				}
				sTemp = s + "*";
				m_sText = m_sText + sTemp;
			}
			m_iCount = 12;
			m_iRetCode = Search_DiZhi_Total;
			Intent intent = new Intent(this, SelSpinnerDlg.class);
			intent.putExtra("iNumArray", m_pSearchExt.normal.iDiZhiNum);
			intent.putExtra("iNumArrayCount", m_iCount);
			intent.putExtra("iRetCode", m_iRetCode);
			intent.putExtra("sText", m_sText);
			startActivityForResult(intent, m_iRetCode);
		}
		// 地支关系
		if(v == BtoRelevanceN)
		{
			// The five lines add 6 + 6 + 4 + 4 + 5 entries, the 25 given as m_iCount. The result
			// lands in normal.iZhiExt, unlike the relation picker, which edits rel.iZhiExt.
			m_sText = "子午冲*丑未冲*寅申冲*卯酉冲*辰戌冲*巳亥冲*";
			m_sText += "子丑合*寅亥合*卯戌合*辰酉合*巳申合*午未合*";
			m_sText += "申子辰三合水*亥卯未三合木*寅午戌三合火*巳酉丑三合金*";
			m_sText += "亥子丑三会水*寅卯辰三会木*巳午未三会火*申酉戌三会金*";
			m_sText += "辰戌丑未四库*子午卯酉四旺*寅申巳亥四生*丑戌未三刑*寅巳申三刑*";
			m_iCount = 25;
			m_iRetCode = Search_Relevance_Normal;
			Intent intent = new Intent(this, SelCheckDlg.class);
			intent.putExtra("iNumArray", m_pSearchExt.normal.iZhiExt);
			intent.putExtra("iNumArrayCount", m_iCount);
			intent.putExtra("iRetCode", m_iRetCode);
			intent.putExtra("sText", m_sText);
			startActivityForResult(intent, m_iRetCode);
		}
		// 神煞
		if(v == BtoShenSha)
		{
			// This line holds 25 entries and the next holds 10, giving the 35 of m_iCount.
			m_sText = "羊刃*桃花*驿马*华盖*禄神*空亡*金神*魁罡*太极*将星*文昌*天乙*劫煞*灾煞*学堂*词馆*天德*月德*孤辰*寡宿*三奇*德秀*拱禄*勾煞*绞煞*";
			m_sText += "亡神*大耗*十恶大败*四废*孤鸾*童子*红鸾*天喜*红艳*流霞*";
			m_iCount = 35;
			m_iRetCode = Search_ShenSha;
			Intent intent = new Intent(this, SelCheckDlg.class);
			intent.putExtra("iNumArray", m_pSearchExt.normal.iShenSha);
			intent.putExtra("iNumArrayCount", m_iCount);
			intent.putExtra("iRetCode", m_iRetCode);
			intent.putExtra("sText", m_sText);
			startActivityForResult(intent, m_iRetCode);
		}
		/* 编辑主命 */
		if(v == BtoZhu)
		{
			// Opened with startActivity, so onActivityResult gets nothing back from this dialog.
			Intent intent = new Intent(this, SelectZhuDlg.class);
			startActivity(intent);
		}
		/* 排盘 */
		if(v == BtoPai)
		{
			TMlInfo pLink = new TMlInfo();

			if(m_bSearching == true)
			{
				Toast.makeText(this, "请等待搜索结束！", Toast.LENGTH_LONG).show();
				return;
			}
			// m_selId is -1 until a row is tapped, and again after each list rebuild.
			if(m_selId == -1)
			{
				Toast.makeText(this, "请先选择一条案例！", Toast.LENGTH_LONG).show();
				return;
			}
			// m_selId is a valid position here because listItem is built in the same order as this
			// list.
			TSearchInfoItem pItem = main.g_lstSearch.get(m_selId);
			// iRecordId -1 marks a chart from the random or date source that has no stored record.
			// It is copied into main.g_data.ming and returned with main.Ret_Pai. A record-backed
			// item returns its record id with main.Ret_PaiData.
			if(pItem.iRecordId == -1)
			{
				// 是临时保存的id
				Extract_Ming(pItem, pLink);

				// The place fields get the same defaults the random and date searches give their
				// candidates.
				pLink.sheng = 0;
				pLink.shi = 0;
				pLink.jingdu = 120f;
				pLink.weidu = 30f;
				"未知地".getChars(0, 3, pLink.diname, 0);

				// The chart itself goes back through the shared main.g_data.ming; the intent
				// carries only className 0.
				main.g_data.ming.CopyData(pLink);
				Intent intent = getIntent();
				Bundle bundle = new Bundle();
				bundle.putInt("className", 0);
				intent.putExtras(bundle);
				setResult(main.Ret_Pai, intent); // 返回事件类型，在运行窗口，看是哪一类事件
			}
			else
			{
				// Reuses the launching intent to carry selId back to the caller.
				Intent intent = getIntent();
				intent.putExtra("selId", pItem.iRecordId);
				setResult(main.Ret_PaiData, intent);
			}
			finish();
		}
	}

	/* 八字簿记录 */
	public void Search_Soft(int iFlag) // 搜索类型，0=相似，1=关系，2=条件
	{
		// Runs on the worker thread over saved records 1 to sum, read inside one
		// Batch_Start/Batch_End session. A record that cannot be read, or whose chart BzRun
		// rejects, is skipped. Similarity results are kept in descending similarity order and the
		// others in ascending date order.
		TRecordData pPai = new TRecordData();
		TMlInfo pNow = new TMlInfo(); // 当前命

		// Old results are dropped before the count check, so an empty record store ends with an
		// empty list.
		main.g_lstSearch.clear();

		int sum = main.g_record.GetRecordCount();
		if(sum < 1)
		{
			Message message = Message.obtain();
			message.what = m_iMsgSearchEnd;
			m_handler.sendMessage(message);
			return;
		}
		Message message = Message.obtain();
		message.what = m_iMsgProgressMax;
		message.arg1 = sum;
		m_handler.sendMessage(message);
		// 开始处理
		m_iProgress = 0;
		// If the batch cannot start, the end message is still sent so the UI leaves the searching
		// state.
		if(main.g_record.Batch_Start() == false)
		{
			m_handler.sendEmptyMessage(m_iMsgSearchEnd);
			return;
		}
		for(int pos = 1; pos <= sum; pos++, m_iProgress++)
		{
			// Posts progress every tenth step, at m_iProgress 9, 19, 29 and so on.
			if(m_iProgress % 10 == 9)
			{
				Message mes = Message.obtain();
				mes.what = m_iMsgSearching;
				mes.arg1 = m_iProgress;
				m_handler.sendMessage(mes);
			}
			if(main.g_record.Batch_ReadData(pos, pPai) == false)
				continue;
			// Set before BaZiInfo_Data runs, because it stores this value as the item's iRecordId
			// for the Pai button.
			m_iRecordId = pos; // 保存记录id
			pNow.CopyData(pPai.ming);
			// Records with a longitude of 0 or less are computed at 120, the same value the
			// generated charts use.
			if(pNow.jingdu <= 0)
			{
				pNow.jingdu = 120f;
			}
			if(m_sBaZi.BzRun(pNow) == false)
				continue;
			int iSimilar;
			TSearchInfoItem pItem;
			if(iFlag == 0)
			{
				// 相似搜索
				iSimilar = m_sBaZi.Calc_Similar();
				if(iSimilar >= m_pSearchExt.rel.iSimilar)
				{
					pItem = BaZiInfo_Data(pNow, m_sBaZi.m_info, pPai.sClass, iSimilar);
					Similar_Str_Sort(main.g_lstSearch, pItem); // 加到列表中
				}
			}
			// 关系搜索
			if(iFlag == 1)
			{
				if(m_sBaZi.Calc_Relevance(m_pSearchExt.rel) == true)
				{
					pItem = BaZiInfo_Data(pNow, m_sBaZi.m_info, pPai.sClass, -1);
					// fDate is the Julian day of m_iGong2, the key that Date_Str_Sort orders by.
					pItem.fDate = m_sBaZi.m_yiDate.Cal2Julian(m_sBaZi.m_iGong2);
					Date_Str_Sort(main.g_lstSearch, pItem); // 加到列表中
				}
			}
			// 条件搜索
			if(iFlag == 2)
			{
				// Stays -1 when similarity is not computed, so the row leaves out the percentage.
				iSimilar = -1;
				if(m_pSearchExt.bInfo == true)
				{
					// 有参照八字，可以计算相似度，关系
					// 第一步，如果启用相似，判断是否符合相似条件。
					if(m_pSearchExt.normal.bUseSimilar == true)
					{
						iSimilar = m_sBaZi.Calc_Similar();
						if(iSimilar < m_pSearchExt.rel.iSimilar)
							continue;
					}
					// 第二步，使用关系，判断是否符合关系条件。
					if(m_pSearchExt.normal.bUseRelevance == true)
					{
						if(m_sBaZi.Calc_Relevance(m_pSearchExt.rel) == false)
							continue;
					}
				}
				// 第三步，非八字条件，是否符合
				if(m_sBaZi.Calc_Normal(m_pSearchExt.normal) == true)
				{
					pItem = BaZiInfo_Data(pNow, m_sBaZi.m_info, pPai.sClass, iSimilar);
					pItem.fDate = m_sBaZi.m_yiDate.Cal2Julian(m_sBaZi.m_iGong2);
					Date_Str_Sort(main.g_lstSearch, pItem); // 加到列表中
				}
			}
		}
		// 完
		main.g_record.Batch_End();
		Message mes = Message.obtain();
		mes.what = m_iMsgSearchEnd;
		m_handler.sendMessage(mes);
	}

	/* 8字随机 */
	public void Search_Random(int iFlag)
	{
		// Draws 5000 random birth times from the 120 years before the current year: if now[0] is
		// Y, the years run from Y-120 to Y-1.
		TMlInfo pNow = new TMlInfo(); // 当前命
		short[] Date = new short[5];
		Message message = Message.obtain();
		message.what = m_iMsgProgressMax;
		// The bar's maximum is fixed at 5000, the loop count.
		message.arg1 = 5000;
		m_handler.sendMessage(message);
		m_iProgress = 0;
		short shStartYear;
		short[] now = new short[5];
		String s;
		Global.GetNow(now);
		shStartYear = (short)(now[0] - 120); // 120 年前
		m_iRecordId = -1;

		main.g_lstSearch.clear();

		for(int pos = 0; pos < 5000; pos++, m_iProgress++)
		{
			if(m_iProgress % 10 == 9)
			{
				Message mes = Message.obtain();
				mes.what = m_iMsgSearching;
				mes.arg1 = m_iProgress;
				m_handler.sendMessage(mes);
			}

			// Day is drawn from 1 to 31 for every month, so any combination that m_yiDate.ChkDate
			// rejects is simply drawn again.
			while(true)
			{
				Date[0] = (short)(m_rand.nextInt(120) + shStartYear); // 120 年内的随机年份
				Date[1] = (short)(m_rand.nextInt(12) + 1); // 1到12 的随机数
				Date[2] = (short)(m_rand.nextInt(31) + 1); // 1到31 的随机数
				Date[3] = (short)(m_rand.nextInt(24)); // 0到23 的随机数
				Date[4] = (short)(m_rand.nextInt(60)); // 0到59 的随机数
				if(m_sBaZi.m_yiDate.ChkDate(Date) == true)
					break;
			}

			// 命名
			s = String.format("命%d", pos + 1);
			// Names run from 命1 to 命5000 by loop position.
			s.getChars(0, s.length(), pNow.name, 0);
			// Generated charts take the reference chart's sex. GetInput sets normal.iSex to 0 for
			// these sources, the not-used position of the sex spinner.
			pNow.sex = m_pSearchExt.ming.sex; // 性别
			for(int i = 0; i < 5; i++)
			{
				pNow.date[i] = Date[i];
			}
			// Both flags are set false; BaZiInfo_Data later copies them into bNongLi and bRun.
			pNow.nlorgl = false;
			pNow.nlrun = false;

			pNow.sheng = 0;
			pNow.shi = 0;
			pNow.jingdu = 120f;
			pNow.weidu = 30f;

			if(m_sBaZi.BzRun(pNow) == false)
				continue;
			TSearchInfoItem pItem;
			int iSimilar;
			if(iFlag == 0)
			{
				// 相似搜索
				iSimilar = m_sBaZi.Calc_Similar();
				if(iSimilar >= m_pSearchExt.rel.iSimilar)
				{
					pItem = BaZiInfo_Data(pNow, m_sBaZi.m_info, TEMP_CLASS_NAME, iSimilar);
					Similar_Str_Sort(main.g_lstSearch, pItem); // 加到列表中
				}
			}
			// 关系搜索
			if(iFlag == 1)
			{
				if(m_sBaZi.Calc_Relevance(m_pSearchExt.rel) == true)
				{
					pItem = BaZiInfo_Data(pNow, m_sBaZi.m_info, TEMP_CLASS_NAME, -1);
					pItem.fDate = m_sBaZi.m_yiDate.Cal2Julian(m_sBaZi.m_iGong2);
					Date_Str_Sort(main.g_lstSearch, pItem); // 加到列表中
				}
			}
			// 条件搜索
			if(iFlag == 2)
			{
				iSimilar = -1;
				if(m_pSearchExt.bInfo == true)
				{
					// 有参照八字，可以计算相似度，关系
					// 第一步，如果启用相似，判断是否符合相似条件。
					if(m_pSearchExt.normal.bUseSimilar == true)
					{
						iSimilar = m_sBaZi.Calc_Similar();
						if(iSimilar < m_pSearchExt.rel.iSimilar)
							continue;
					}
					// 第二步，使用关系，判断是否符合关系条件。
					if(m_pSearchExt.normal.bUseRelevance == true)
					{
						if(m_sBaZi.Calc_Relevance(m_pSearchExt.rel) == false)
							continue;
					}
				}
				// 第三步，非八字条件，是否符合
				if(m_sBaZi.Calc_Normal(m_pSearchExt.normal) == true)
				{
					pItem = BaZiInfo_Data(pNow, m_sBaZi.m_info, TEMP_CLASS_NAME, iSimilar);
					pItem.fDate = m_sBaZi.m_yiDate.Cal2Julian(m_sBaZi.m_iGong2);
					Date_Str_Sort(main.g_lstSearch, pItem); // 加到列表中
				}
			}
		}
		// 完
		Message mes = Message.obtain();
		mes.what = m_iMsgSearchEnd;
		m_handler.sendMessage(mes);
	}

	/* 按日期迭代八字，从起始年份开始，每个时辰一个八字 */
	public void Search_Date(int iFlag)
	{
		// Steps forward from 00:30 on the first day of the stored year, two hours at a time
		// through Julian days, until the year has advanced by iRange. GetInput fixes iRange at 2,
		// so sum = 2 * 365.25 * 12 = 8766 steps for the bar's maximum.
		short[] d = new short[5];
		TMlInfo pNow = new TMlInfo(); // 当前命
		int sum;

		// 按年、日、时辰计算总数
		sum = (int)(m_pSearchExt.dataS.iRange * 365.25 * 12);

		int iYear = m_pSearchExt.dataS.iYear; // 起始年份

		Message message = Message.obtain();
		message.what = m_iMsgProgressMax;
		message.arg1 = sum;
		m_handler.sendMessage(message);
		// 开始处理
		m_iProgress = 0;

		main.g_lstSearch.clear();

		d[0] = (short)iYear;
		d[1] = 1;
		d[2] = 1;
		d[3] = 0;
		// Each later step lands at 30 minutes past an even hour: 00:30, 02:30, 04:30 and so on.
		d[4] = 30;
		double xd = m_sBaZi.m_yiDate.Cal2Julian(d); // 起始日期，儒略日
		String s;
		short dd;
		m_iRecordId = -1;

		for(int pos = 1; ; pos++)
		{
			// Progress is posted every tenth step. m_iProgress lags pos by one here, because it is
			// only incremented after the step.
			if(pos % 10 == 0)
			{
				// 更新进度条
				Message mes = Message.obtain();
				mes.what = m_iMsgSearching;
				mes.arg1 = m_iProgress;
				m_handler.sendMessage(mes);
			}
			// 命名
			s = String.format("命%d", pos);
			s.getChars(0, s.length(), pNow.name, 0);
			pNow.sex = m_pSearchExt.ming.sex; // 性别
			for(int i = 0; i < 5; i++)
			{
				pNow.date[i] = d[i];
			}

			pNow.nlorgl = false;
			pNow.nlrun = false;

			pNow.sheng = 0;
			pNow.shi = 0;
			pNow.jingdu = 120f;
			pNow.weidu = 30f;

			if(m_sBaZi.BzRun(pNow) == true)
			{
				TSearchInfoItem pItem;
				int iSimilar;

				if(iFlag == 0)
				{
					// 相似搜索
					iSimilar = m_sBaZi.Calc_Similar();
					if(iSimilar >= m_pSearchExt.rel.iSimilar)
					{
						pItem = BaZiInfo_Data(pNow, m_sBaZi.m_info, TEMP_CLASS_NAME, iSimilar);
						Similar_Str_Sort(main.g_lstSearch, pItem); // 加到列表中
					}
				}
				// 关系搜索
				if(iFlag == 1)
				{
					if(m_sBaZi.Calc_Relevance(m_pSearchExt.rel) == true)
					{
						pItem = BaZiInfo_Data(pNow, m_sBaZi.m_info, TEMP_CLASS_NAME, -1);
						pItem.fDate = m_sBaZi.m_yiDate.Cal2Julian(m_sBaZi.m_iGong2);
						Date_Str_Sort(main.g_lstSearch, pItem); // 加到列表中
					}
				}
				// 条件搜索
				if(iFlag == 2)
				{
					// A flag is used here instead of continue, because continue would skip the
					// date advance at the end of the loop and repeat the same date forever.
					boolean bMatch = true;
					iSimilar = -1;
					if(m_pSearchExt.bInfo == true)
					{
						// 有参照八字，可以计算相似度，关系
						// 第一步，如果启用相似，判断是否符合相似条件。
						if(m_pSearchExt.normal.bUseSimilar == true)
						{
							iSimilar = m_sBaZi.Calc_Similar();
							if(iSimilar < m_pSearchExt.rel.iSimilar)
								bMatch = false;
						}
						// 第二步，使用关系，判断是否符合关系条件。
						if(bMatch && m_pSearchExt.normal.bUseRelevance == true)
						{
							if(m_sBaZi.Calc_Relevance(m_pSearchExt.rel) == false)
								bMatch = false;
						}
					}
					// 第三步，非八字条件，是否符合
					if(bMatch && m_sBaZi.Calc_Normal(m_pSearchExt.normal) == true)
					{
						pItem = BaZiInfo_Data(pNow, m_sBaZi.m_info, TEMP_CLASS_NAME, iSimilar);
						pItem.fDate = m_sBaZi.m_yiDate.Cal2Julian(m_sBaZi.m_iGong2);
						Date_Str_Sort(main.g_lstSearch, pItem); // 加到列表中
					}
				}
			}
			// 下一个日期，每次加一个时辰
			xd = xd + 2.0 / 24;
			// Julian2Cal writes the new calendar fields back into d for the next pass.
			m_sBaZi.m_yiDate.Julian2Cal(xd, d);
			m_iProgress++;
			// Stops once the year has moved iRange past the start. With start year Y and iRange 2,
			// the first date in year Y+2 ends the loop.
			dd = (short)(d[0] - iYear);
			if(dd >= m_pSearchExt.dataS.iRange)
				break;
		}
		// 完
		Message mes = Message.obtain();
		mes.what = m_iMsgSearchEnd;
		m_handler.sendMessage(mes);
	}

	/* pDan是独立的命，pBaZi是排出的八字 */
	private TSearchInfoItem BaZiInfo_Data(TMlInfo pDan, TBaZiInfo pBaZi, String sClassName, int iSimilar)
	{
		// Packs one match into a list item. Name, sex and the five date fields come from pDan, the
		// four pillars from pBaZi.Gz, the class name and similarity from the arguments, and
		// iRecordId from the current m_iRecordId.
		TSearchInfoItem pLink = new TSearchInfoItem();

		// trim removes trailing '\0' characters, which fall below space, left in the fixed-size
		// name array.
		pLink.cName = String.valueOf(pDan.name).trim();
		pLink.bSex = pDan.sex;
		for(int i = 0; i < 5; i++)
		{
			pLink.iDate[i] = pDan.date[i];
			if(i < 4)
			{
				pLink.iGanZhi[i] = pBaZi.Gz[i];
			}
		}
		pLink.bNongLi = pDan.nlorgl;
		pLink.bRun = pDan.nlrun;
		pLink.cClass = sClassName;
		// Narrowed to short; -1 stays -1 and percentages up to 100 fit.
		pLink.iSimilar = (short)iSimilar;
		pLink.iRecordId = m_iRecordId;
		return pLink;
	}

	/* 相似度排序，在s打入pItem */
	private void Similar_Str_Sort(LinkedList<TSearchInfoItem> s, TSearchInfoItem pItem)
	{
		// Binary search that keeps s in descending iSimilar order, placing a new item in front of
		// existing equal values. Example: inserting 80 into [90, 80, 60] checks op=1 (80, so
		// s2=0), then op=0 (90, so s1=1), and adds at index 1, giving [90, new 80, 80, 60].
		short a = pItem.iSimilar;
		int s1 = 0;
		int s2 = s.size() - 1;
		int op;
		// On an empty list s2 is -1, so the loop is skipped and the item goes to index 0.
		while(s1 <= s2)
		{
			op = (s1 + s2) / 2;
			if(a >= s.get(op).iSimilar)
			{
				s2 = op - 1;
			}
			else if(a < s.get(op).iSimilar)
			{
				s1 = op + 1;
			}
		}
		s.add(s1, pItem);
	}

	/* 日期排序，在s打入pItem */
	private void Date_Str_Sort(LinkedList<TSearchInfoItem> s, TSearchInfoItem pItem)
	{
		// Binary search that keeps s in ascending fDate order, placing a new item before existing
		// equal dates. Example: inserting 20 into [10, 20, 30] checks op=1 (20, so s2=0), then
		// op=0 (10, so s1=1), and adds at index 1.
		double a = pItem.fDate;
		int s1 = 0;
		int s2 = s.size() - 1;
		int op;
		while(s1 <= s2)
		{
			op = (s1 + s2) / 2;
			if(a <= s.get(op).fDate)
			{
				s2 = op - 1;
			}
			else if(a > s.get(op).fDate)
			{
				s1 = op + 1;
			}
		}
		s.add(s1, pItem);
	}

	// 获得输入数据
	private boolean GetInput()
	{
		// Copies every screen setting into m_pSearchExt. It fails only on an invalid year, after
		// showing a toast, and by then the data source has already been stored.
		int k;
		/* <<<<<<< 数据源 */
		if(RdoSoft.isChecked() == true)
			k = 0;
		else if(RdoRandom.isChecked() == true)
			k = 1;
		else
			k = 2;
		m_pSearchExt.dataS.iDataSource = (byte)k;
		/* <<<<<<< 起始年份 */
		String s = EdtStartYear.getText().toString();
		try
		{
			// Text that is not an integer becomes 0, which the range check below rejects.
			k = Integer.parseInt(s);
		}
		catch(NumberFormatException e)
		{
			k = 0; // 无效输入
		}
		if((k < -4713) || (k > 9999) || (k == 0))
		{
			s = "输入年份在公元前4713 到 9999年之间，并且没有公元0年。比如公元前120，就输入 -120 ";
			Toast.makeText(this, s, Toast.LENGTH_LONG).show();
			return false;
		}
		else
		{
			// An entered -120 is stored as -119; positive years are stored unchanged.
			if(k < 0) // 程序中没有公元0年，公元前1年记为 0
			{
				m_pSearchExt.dataS.iYear = k + 1;
			}
			else
			{
				m_pSearchExt.dataS.iYear = k;
			}
		}
		// The date sweep's span is not on screen and is set to 2 on every call.
		m_pSearchExt.dataS.iRange = 2; // 默认2年
		// 相似度
		m_pSearchExt.rel.iSimilar = SpnSimilar.getSelectedItemPosition() * 10 + 40;
		// 性别
		if(m_pSearchExt.dataS.iDataSource == 0)
		{
			// Only saved records carry their own sex. Generated charts copy the reference chart's
			// sex, so the filter is switched off for them.
			m_pSearchExt.normal.iSex = (byte)SpnSex.getSelectedItemPosition(); // 性别
		}
		else
		{
			m_pSearchExt.normal.iSex = 0; // 性别
		}
		// 日干五行
		k = SpnRiGanWx.getSelectedItemPosition();
		m_pSearchExt.normal.iRiGanWx = (byte)k;
		// 无五行
		for(int i = 0; i < 5; i++)
		{
			m_pSearchExt.normal.iVoidWx[i] = (byte)((ChkWuXing[i].isChecked() == true) ? 1 : 0);
		}
		// 最旺五行、最弱五行
		k = SpnMaxWx.getSelectedItemPosition();
		m_pSearchExt.normal.iMaxWx = (byte)k;
		k = SpnMinWx.getSelectedItemPosition();
		m_pSearchExt.normal.iMinWx = (byte)k;
		// 五行齐备
		m_pSearchExt.normal.iWuXingFull = (byte)((ChkWuXingFull.isChecked() == true) ? 1 : 0);

		// 是否使用相似、参考运算
		m_pSearchExt.normal.bUseRelevance = ChkUseRelevance.isChecked();
		m_pSearchExt.normal.bUseSimilar = ChkUseSimilar.isChecked();

		return true;
	}

	// 提取相似八字的主命
	private void Extract_Ming(TSearchInfoItem in, TMlInfo out)
	{
		// Clears out before copying, so fields the item does not carry start from ZeroData's
		// values; the caller then fills in the place defaults.
		out.ZeroData();

		// Copies the name characters into the start of out.name, so that array must be at least as
		// long as cName.
		in.cName.getChars(0, in.cName.length(), out.name, 0);
		out.sex = in.bSex;
		out.nlorgl = in.bNongLi;
		out.nlrun = in.bRun;
		for(int i = 0; i < 5; i++)
		{
			out.date[i] = in.iDate[i];
		}
	}

	@Override // 从选择框返回数据
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Branches on resultCode, which each picker was given as iRetCode in its extras. Any other
		// result code, such as RESULT_CANCELED (0), leaves the settings unchanged.
		switch(resultCode)
		{
			case Search_TianGan_Total:
				m_pSearchExt.normal.iTianGanNum = data.getByteArrayExtra("iNumArray");
				break;
			case Search_DiZhi_Total:
				m_pSearchExt.normal.iDiZhiNum = data.getByteArrayExtra("iNumArray");
				break;
			case Search_Relevance_Normal:
				m_pSearchExt.normal.iZhiExt = data.getByteArrayExtra("iNumArray");
				break;
			case Search_Relevance_Ret:
				m_pSearchExt.rel.iZhiExt = data.getByteArrayExtra("iNumArray");
				break;
			case Search_ShenSha:
				m_pSearchExt.normal.iShenSha = data.getByteArrayExtra("iNumArray");
				break;
		}
	}

	// 设置字体大小
	private void UiSetTextSize()
	{
		// Reads UiTextSize from the xa_bazi preferences. At 0 it returns before resizing anything,
		// so the layout sizes stay; otherwise every label, button and checkbox on the screen gets
		// the same size.
		SharedPreferences settings = getSharedPreferences("xa_bazi", MODE_PRIVATE);
		TextView v = (TextView)findViewById(R.id.TextView_DataS);
		int i = settings.getInt("UiTextSize", 0);
		m_iTextSize = i;
		if(m_iTextSize == 0)
			return; // 默认字体大小，直接返回
		v.setTextSize(i);
		RdoSoft.setTextSize(i);
		RdoRandom.setTextSize(i);
		RdoDate.setTextSize(i);
		v = (TextView)findViewById(R.id.TextView_DataYear);
		v.setTextSize(i);
		EdtStartYear.setTextSize(i);
		BtoClear.setTextSize(i);

		TxtObj.setTextSize(i);
		v = (TextView)findViewById(R.id.TextView_Similar);
		v.setTextSize(i);
		BtoSimilar.setTextSize(i);
		v = (TextView)findViewById(R.id.TextView_Relevance);
		v.setTextSize(i);
		BtoRelevance.setTextSize(i);
		BtoRelevanceDlg.setTextSize(i);

		for(int k = 0; k < 5; k++)
			ChkWuXing[k].setTextSize(i);
		BtoTianGan.setTextSize(i);
		BtoDiZhi.setTextSize(i);
		ChkWuXingFull.setTextSize(i);
		BtoRelevanceN.setTextSize(i);
		BtoShenSha.setTextSize(i);

		ChkUseRelevance.setTextSize(i);
		ChkUseSimilar.setTextSize(i);

		BtoRet.setTextSize(i);
		BtoSearch.setTextSize(i);

		BtoPai.setTextSize(i);
		TxtSel.setTextSize(i);
	}

}
