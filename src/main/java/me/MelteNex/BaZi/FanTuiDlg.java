/*
 * Finds the Gregorian moments in a year range whose four pillars equal those picked in four
 * 60-entry spinners. Search first rejects sets whose month or hour stem cannot go with the year or
 * day stem. It then steps through years with the chosen year pillar, 60 at a time. For each, it
 * jumps to the jie that opens the chosen month, moves forward to the matching day pillar, and
 * tries three clock times for the hour. CalcGz checks each candidate, and hits go into m_lstDate.
 * ListView_Show turns m_lstDate into rows, so a tapped row's position indexes straight into it.
 */
package me.MelteNex.BaZi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

/* 反推八字：由四柱找出年份范围内的公历时刻，选中一行返回 main（Ret_FanTui，"date"、"sex"） */
public class FanTuiDlg extends Activity implements View.OnClickListener
{
	private Spinner[] SpnGz = new Spinner[4];
	private Spinner SpnSex;
	private EditText EdtStart, EdtEnd;
	private Button BtoSearch, BtoRet;
	private ListView LstResult;
	private int m_iTextSize = 0;

	private MYiDateEx m_yiDate = new MYiDateEx();
	/**
	 * Made on the first Search and reused by later ones.
	 */
	private CBaZiEx m_baZi;		// 四柱规则同排盘引擎
	private ArrayList<short[]> m_lstDate = new ArrayList<short[]>();	// 找到的时刻
	private ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fantui);

		SpnGz[0] = (Spinner)findViewById(R.id.SpnFtYear);
		SpnGz[1] = (Spinner)findViewById(R.id.SpnFtMonth);
		SpnGz[2] = (Spinner)findViewById(R.id.SpnFtDay);
		SpnGz[3] = (Spinner)findViewById(R.id.SpnFtHour);
		SpnSex = (Spinner)findViewById(R.id.SpnFtSex);
		EdtStart = (EditText)findViewById(R.id.EdtFtStart);
		EdtEnd = (EditText)findViewById(R.id.EdtFtEnd);
		BtoSearch = (Button)findViewById(R.id.BtoFtSearch);
		BtoSearch.setOnClickListener(this);
		BtoRet = (Button)findViewById(R.id.BtoFtRet);
		BtoRet.setOnClickListener(this);
		LstResult = (ListView)findViewById(R.id.LstFtResult);

		// Must run before the adapters below are built, since they copy m_iTextSize.
		UiSetTextSize();
		// 四柱：第 i 项是干支 (i+1)%60，从甲子排起
		String[] strTag = {"年", "月", "日", "时"};
		short[] gz = getIntent().getShortArrayExtra("ganzhi");
		for(int k = 0; k < 4; k++)
		{
			String[] s = new String[60];
			for(int i = 0; i < 60; i++)
				s[i] = CBaZiEx.GzStr(i + 1) + strTag[k];
			MySpinnerAdapter adt = new MySpinnerAdapter(this, android.R.layout.simple_spinner_item, s);
			adt.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			adt.g_iTextSize = m_iTextSize;
			SpnGz[k].setAdapter(adt);
			if(gz != null && gz.length > k)
				SpnGz[k].setSelection((gz[k] + 59) % 60);
		}
		MySpinnerAdapter adt = new MySpinnerAdapter(this, android.R.layout.simple_spinner_item, new String[]{"男命", "女命"});
		adt.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adt.g_iTextSize = m_iTextSize;
		SpnSex.setAdapter(adt);
		SpnSex.setSelection(getIntent().getBooleanExtra("sex", true) ? 0 : 1);
		// 默认年份范围：120 年前到 20 年后
		short[] now = new short[5];
		Global.GetNow(now);
		// Example: in 2024 the fields show 1904 and 2044.
		EdtStart.setText(String.format("%d", now[0] - 120));
		EdtEnd.setText(String.format("%d", now[0] + 20));

		LstResult.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id)
			{
				Intent intent = getIntent();
				intent.putExtra("date", m_lstDate.get(position));
				intent.putExtra("sex", SpnSex.getSelectedItemPosition() == 0);
				setResult(main.Ret_FanTui, intent);
				finish();
			}
		});
	}

	@Override
	public void onClick(View v)
	{
		if(v == BtoRet)
			finish();
		if(v == BtoSearch)
		{
			int y1 = GetYear(EdtStart), y2 = GetYear(EdtEnd);
			// GetYear returns 0 both for bad input and for a typed 0, and either one is refused.
			if(y1 == 0 || y2 == 0 || y1 > y2)
			{
				Toast.makeText(this, "输入年份在公元前4713 到 9999年之间，并且没有公元0年，起始年份不大于结束年份！", Toast.LENGTH_LONG).show();
				return;
			}
			short[] gz = new short[4];
			for(int k = 0; k < 4; k++)
				gz[k] = (short)((SpnGz[k].getSelectedItemPosition() + 1) % 60);
			// Years before the common era are typed as negatives with no year 0, so they move up
			// by one. For example, -100 becomes -99 and -1 becomes 0.
			if(Search(gz, y1 <= 0 ? y1 + 1 : y1, y2 <= 0 ? y2 + 1 : y2) == false)
			{
				Toast.makeText(this, "此八字不存在！", Toast.LENGTH_LONG).show();
				return;
			}
			ListView_Show();
		}
	}

	// 读年份，公元前按负数输入；无效返回 0
	private int GetYear(EditText edt)
	{
		int k = Global.StrToIntDef(edt.getText().toString().trim(), 0);
		// An entry that does not parse becomes 0 and is then refused by the caller.
		return (k < -4713 || k > 9999) ? 0 : k;
	}

	/* 四柱配不上（五虎遁、五鼠遁）返回 false；否则把 y1..y2 年内四柱相同的时刻放进 m_lstDate */
	public boolean Search(short[] gz, int y1, int y2)
	{
		// 五虎遁：月干由年干定；五鼠遁：时干由日干定
		if(CBaZiEx.GongGz(gz[0], gz[1]) != gz[1] || CBaZiEx.ShiGz(gz[2], gz[3] % 12) != gz[3])
			return false;
		// With 子 as branch 1 and 寅 as branch 3, 寅 gives s=0 and 丑 (branch 2) gives s=11. hn gives
		// 子 0 and 亥 (branch 12, so 0 after %12) 11.
		int s = (gz[1] % 12 - 3 + 12) % 12; // 寅月为 0
		int hn = (gz[3] % 12 + 11) % 12; // 子时为 0

		m_lstDate.clear();
		if(m_baZi == null)
			m_baZi = new CBaZiEx(this);
		short[] d = new short[5];
		short[] t = new short[5];
		short[] g = new short[4];
		// Example: 寅 gives m=2 (February), while 丑 gives m=13, which means January of the next
		// year.
		int m = s + 2; // 月令起始的节所在公历月，丑月为次年 1 月
		// Starts one year early so that a pillar year whose later months fall in y1 is still
		// tried. The start is clamped at -4712.
		int y = Math.max(y1 - 1, -4712);
		// Moves forward 0 to 59 years to the first year whose year pillar is gz[0]. After that,
		// the loop steps 60 years at a time.
		y += (gz[0] - (y + 897 + 6000) % 60 + 60) % 60; // 年柱相同的第一年
		for(; y <= y2; y += 60)
		{
			int yy = (m > 12) ? y + 1 : y;
			if(yy > 9999)
				break;
			// 该月第一个日柱相同的日子
			m_yiDate.GetJieQiDate((short)yy, (short)((m - 1) % 12 + 1), true, d);
			// Sets noon, so the Julian day below falls in the middle of the day.
			d[3] = 12;
			d[4] = 0;
			// Adds 0 to 59 days, enough to reach the first day from the jie whose day pillar is
			// gz[2].
			double jd = m_yiDate.Cal2Julian(d) + (gz[2] - m_yiDate.GetRiZhu(d) + 60) % 60;
			// 时辰内试三个时刻：偶点整、奇点整（子时为前一日 23 点）、偶点 59 分，取第一个四柱相同的
			for(int i = 0; i < 3; i++)
			{
				m_yiDate.Julian2Cal((i == 1 && hn == 0) ? jd - 1 : jd, t);
				// Example: 卯 (hn=3) tries 06:00, then 05:00, then 06:59. If none of the three
				// matches, that 60-year step adds nothing.
				t[3] = (short)((hn * 2 - (i == 1 ? 1 : 0) + 24) % 24);
				t[4] = (short)((i == 2) ? 59 : 0);
				m_baZi.CalcGz(t, 0, 0, g);	// 与排盘、万年历同一规则
				if(g[0] == gz[0] && g[1] == gz[1] && g[2] == gz[2] && g[3] == gz[3])
				{
					if(t[0] >= y1 && t[0] <= y2)
						m_lstDate.add(t.clone());
					break;
				}
			}
		}
		return true;
	}

	private void ListView_Show()
	{
		listItem.clear();
		for(int i = 0; i < m_lstDate.size(); i++)
		{
			short[] t = m_lstDate.get(i);
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemTitle", i + 1);
			// Turns the internal numbering back into the typed one: 0 shows as -1.
			map.put("ItemText", String.format("公历 %d年%d月%d日 %d:%02d", t[0] <= 0 ? t[0] - 1 : t[0], t[1], t[2], t[3], t[4]));
			map.put("image", R.drawable.personal);
			listItem.add(map);
		}
		setTitle((m_lstDate.size() > 0) ? String.format("找到 %d 个时间！", m_lstDate.size()) : "范围内没有这个八字！");
		MyListItemAdapter adt = new MyListItemAdapter(this, listItem, R.layout.list_item,
				new String[]{"ItemTitle", "ItemText", "image"}, new int[]{R.id.ItemTitle, R.id.ItemText, R.id.image});
		adt.g_iTextSize = m_iTextSize;
		LstResult.setAdapter(adt);
	}

	private void UiSetTextSize()
	{
		SharedPreferences settings = getSharedPreferences("xa_bazi", MODE_PRIVATE);
		m_iTextSize = settings.getInt("UiTextSize", 0);
		// 0 keeps the layout sizes, but the adapters still receive 0.
		if(m_iTextSize == 0)
			return;
		BtoSearch.setTextSize(m_iTextSize);
		BtoRet.setTextSize(m_iTextSize);
	}
}
