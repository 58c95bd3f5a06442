/*
 * Shows the birth-data form filled from the shared main.g_data.ming, and on OK checks the input
 * and writes it back into that same object before returning Ret_Pai. onCreate fills the spinners
 * and copies the stored fields into the widgets, and onClick handles the four buttons. The
 * common-address button goes through InputBoxDlg, and onActivityResult saves its reply to
 * preferences and to MAppTools.g_unkAddr. ming is written only after GetInputData has accepted the
 * year and date, so cancelling or a rejected entry leaves it as it was.
 */
package me.MelteNex.BaZi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import me.MelteNex.BaZi.AppSpace.MAppTools;

/* 输入出生资料对话框：确定时写入 main.g_data.ming，返回 Ret_Pai 排盘 */
public class InputDlg extends Activity implements View.OnClickListener {
	private EditText EdtName, EdtYear, EdtPlace, EdtLong, EdtLat;
	private Spinner SpnSex, SpnCalendar, SpnM, SpnD, SpnH, SpnMinute, SpnProvince;
	private CheckBox ChkRun;
	private Button BtoNow, BtoOk, BtoCancel, BtoCommAddr;
	private int m_iTextSize = 0;
	/**
	 * Last province position seen, so the province listener can tell a move onto the last entry
	 * from a repeat of the current one.
	 */
	private int m_iProvince;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inputdlg);

		EdtName = (EditText) findViewById(R.id.EdtInName);
		EdtYear = (EditText) findViewById(R.id.EdtInYear);
		EdtPlace = (EditText) findViewById(R.id.EdtInPlace);
		EdtLong = (EditText) findViewById(R.id.EdtInLong);
		EdtLat = (EditText) findViewById(R.id.EdtInLat);
		SpnSex = (Spinner) findViewById(R.id.SpnInSex);
		SpnCalendar = (Spinner) findViewById(R.id.SpnInCalendar);
		SpnM = (Spinner) findViewById(R.id.SpnInMonth);
		SpnD = (Spinner) findViewById(R.id.SpnInDay);
		SpnH = (Spinner) findViewById(R.id.SpnInHour);
		SpnMinute = (Spinner) findViewById(R.id.SpnInMinute);
		SpnProvince = (Spinner) findViewById(R.id.SpnInProvince);
		ChkRun = (CheckBox) findViewById(R.id.ChkInRun);
		BtoNow = (Button) findViewById(R.id.BtoInNow);
		BtoOk = (Button) findViewById(R.id.BtoInOk);
		BtoCancel = (Button) findViewById(R.id.BtoInCancel);
		BtoCommAddr = (Button) findViewById(R.id.BtoInCommAddr);
		BtoNow.setOnClickListener(this);
		BtoOk.setOnClickListener(this);
		BtoCancel.setOnClickListener(this);
		BtoCommAddr.setOnClickListener(this);

		// Read before the SetAdapter calls below, because SetAdapter copies m_iTextSize into each
		// adapter it builds.
		m_iTextSize = getSharedPreferences("xa_bazi", MODE_PRIVATE).getInt("UiTextSize", 0);

		String[] sM = new String[12], sD = new String[31], sH = new String[24], sMinute = new String[60];
		for (int i = 0; i < 60; i++) {
			if (i < 12) sM[i] = String.format("%d月", i + 1);
			if (i < 31) sD[i] = String.format("%d日", i + 1);
			// 每两小时一个时辰：23、0 点为子时
			if (i < 24) sH[i] = String.format("%d时", i) + Global.DiZhi[((i + 1) % 24 / 2 + 1) % 12];
			sMinute[i] = String.format("%d分", i);
		}
		SetAdapter(SpnSex, new String[] { "男", "女" });
		SetAdapter(SpnCalendar, new String[] { "公历", "农历" });
		SetAdapter(SpnM, sM);
		SetAdapter(SpnD, sD);
		SetAdapter(SpnH, sH);
		SetAdapter(SpnMinute, sMinute);
		SetAdapter(SpnProvince, Global.StrProvince);

		TMlInfo ming = main.g_data.ming;
		EdtName.setText(String.valueOf(ming.name).trim());
		SpnSex.setSelection(ming.sex ? 0 : 1);
		SpnCalendar.setSelection(ming.nlorgl ? 1 : 0);
		ChkRun.setChecked(ming.nlorgl && ming.nlrun);
		ChkRun.setEnabled(ming.nlorgl);
		SetDate(ming.date);
		m_iProvince = (ming.sheng >= 0 && ming.sheng < Global.StrProvince.length) ? ming.sheng : 34;
		SpnProvince.setSelection(m_iProvince);
		EdtPlace.setText(String.valueOf(ming.diname).trim());
		EdtLong.setText(NumberToText(ming.jingdu));
		EdtLat.setText(NumberToText(ming.weidu));

		// Switching to solar clears and disables the leap box; lunar only enables it, leaving it
		// unchecked until the user ticks it.
		SpnCalendar.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				ChkRun.setEnabled(position == 1);
				if (position == 0) ChkRun.setChecked(false);
			}
			public void onNothingSelected(AdapterView<?> parent) { }
		});
		// 用户改选“未知地”时，地名与经纬度取常用地址；预置的省份不改动已有地点
		SpnProvince.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// m_iProvince starts at the preset position, so the first selection event repeats
				// it and does not overwrite the stored place; only moving onto the last entry from
				// another one calls SetPlace.
				if (position != m_iProvince && position == Global.StrProvince.length - 1) SetPlace();
				m_iProvince = position;
			}
			public void onNothingSelected(AdapterView<?> parent) { }
		});
	}

	private void SetAdapter(Spinner spn, String[] items) {
		MySpinnerAdapter a = new MySpinnerAdapter(this, android.R.layout.simple_spinner_item, items);
		a.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		a.g_iTextSize = m_iTextSize;
		spn.setAdapter(a);
	}

	/**
	 * Out-of-range fields are clamped, not rejected: day 0 selects the 1st and hour 25 selects 23;
	 * internal year -5 is shown as -6.
	 */
	private void SetDate(short[] d) {
		// 内部年 0 为公元前1年，显示为 -1（同 InYearDlg）
		EdtYear.setText(String.valueOf(d[0] <= 0 ? d[0] - 1 : d[0]));
		SpnM.setSelection(Math.max(0, Math.min(11, d[1] - 1)));
		SpnD.setSelection(Math.max(0, Math.min(30, d[2] - 1)));
		SpnH.setSelection(Math.max(0, Math.min(23, d[3])));
		SpnMinute.setSelection(Math.max(0, Math.min(59, d[4])));
	}

	private void SetPlace() {
		EdtPlace.setText(MAppTools.g_unkAddr.cAddress);
		EdtLong.setText(NumberToText(MAppTools.g_unkAddr.fLong));
		EdtLat.setText(NumberToText(MAppTools.g_unkAddr.fLat));
	}

	/** 度数转“度 分”文字，如 120.5 为 "120 30" */
	private static String NumberToText(float f) {
		// Rounds to whole arc-minutes before splitting, so 120.999 gives 7260 minutes and "121 0";
		// the sign is applied once, so -30.25 gives "-30 15".
		int m = Math.round(Math.abs(f) * 60);
		return String.format("%s%d %d", f < 0 ? "-" : "", m / 60, m % 60);
	}

	@Override
	public void onClick(View v) {
		// The checks are separate ifs; after the cancel branch the method still runs the other
		// tests, which cannot match.
		if (v == BtoCancel) finish();

		if (v == BtoNow) {
			short[] d = new short[5];
			Global.GetNow(d);
			// The current date is taken as solar: the calendar is reset to 公历 and the leap flag
			// cleared before the date is shown.
			SpnCalendar.setSelection(0);
			ChkRun.setChecked(false);
			SetDate(d);
		}

		if (v == BtoCommAddr) {
			Intent intent = new Intent(this, InputBoxDlg.class);
			intent.putExtra("InputBox_Title", "设置常用地址");
			intent.putExtra("InputBox_Hint", "地名,经度,纬度（度 分），如：杭州,120 10,30 15");
			intent.putExtra("InputBox_Value", EdtPlace.getText().toString().trim() + ","
					+ EdtLong.getText().toString().trim() + "," + EdtLat.getText().toString().trim());
			intent.putExtra("InputBox_ReturnCode", main.Ret_CustomAddress);
			startActivityForResult(intent, main.Ret_CustomAddress);
		}

		if (v == BtoOk) {
			if (GetInputData()) {
				setResult(main.Ret_Pai, getIntent());
				finish();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Replies whose result code is not Ret_CustomAddress, including a cancelled dialog, are
		// ignored.
		if (resultCode != main.Ret_CustomAddress || data == null) return;
		// Full-width commas become ASCII ones so text from a Chinese keyboard splits the same. The
		// reply must have exactly three fields and a name of 1..150 characters, the limit
		// GetInputData also uses for the place.
		String[] s = data.getStringExtra("InputBox_Return").replace('，', ',').split(",");
		if (s.length != 3 || s[0].trim().length() == 0 || s[0].trim().length() > 150) {
			Toast.makeText(this, "格式应为：地名,经度,纬度", Toast.LENGTH_LONG).show();
			return;
		}
		SharedPreferences.Editor edit = getSharedPreferences("xa_bazi", MODE_PRIVATE).edit();
		edit.putString("commAddr_name", s[0].trim());
		edit.putString("commAddr_long", s[1].trim());
		edit.putString("commAddr_lat", s[2].trim());
		edit.commit();
		MAppTools.g_unkAddr.cAddress = s[0].trim();
		MAppTools.g_unkAddr.fLong = main.TextToNumber(s[1].trim());
		MAppTools.g_unkAddr.fLat = main.TextToNumber(s[2].trim());

		// m_iProvince is set before the selection so the listener sees no change; SetPlace below
		// shows the new address directly.
		m_iProvince = Global.StrProvince.length - 1;
		SpnProvince.setSelection(m_iProvince);
		SetPlace();
	}

	/** 检查输入并写入 main.g_data.ming；日期不对时提示并返回 false */
	private boolean GetInputData() {
		short[] d = new short[5];
		String sYear = EdtYear.getText().toString().trim();
		// A leading full-width minus is normalised. Text that does not parse gives 0, which the
		// check below rejects like year 0.
		if (sYear.startsWith("－")) sYear = "-" + sYear.substring(1);
		int iYear = Global.StrToIntDef(sYear, 0);
		// 公元前 4713 ～ 9999 年，没有公元0年；公元前1年内部记为 0 年
		if (iYear < -4713 || iYear > 9999 || iYear == 0) {
			Toast.makeText(this, "输入年份在公元前4713 到 9999年之间，并且没有公元0年。比如公元前120，就输入 -120 ", Toast.LENGTH_LONG).show();
			return false;
		}
		// Years before the era shift by one: input -120 is stored as -119 and -1 as 0; SetDate
		// reverses this.
		d[0] = (short) (iYear < 0 ? iYear + 1 : iYear);
		d[1] = (short) (SpnM.getSelectedItemPosition() + 1);
		d[2] = (short) (SpnD.getSelectedItemPosition() + 1);
		d[3] = (short) SpnH.getSelectedItemPosition();
		d[4] = (short) SpnMinute.getSelectedItemPosition();

		boolean bNong = SpnCalendar.getSelectedItemPosition() == 1;
		// 农历日期是否存在由排盘时检查
		if (bNong ? d[2] > 30 : !main.m_wnl.Isgldate(d)) {
			Toast.makeText(this, "不存在这个日期！", Toast.LENGTH_LONG).show();
			return false;
		}

		TMlInfo ming = main.g_data.ming;
		String sName = EdtName.getText().toString().trim();
		if (sName.length() == 0) sName = "某人";
		if (sName.length() > 10) sName = sName.substring(0, 10);
		// Zeroed before copying so characters of a longer earlier name do not remain after the new
		// one; the place below is handled the same way.
		Global.ZeroCharArray(ming.name);
		sName.getChars(0, sName.length(), ming.name, 0);

		String sPlace = EdtPlace.getText().toString().trim();
		if (sPlace.length() > 150) sPlace = sPlace.substring(0, 150);
		Global.ZeroCharArray(ming.diname);
		sPlace.getChars(0, sPlace.length(), ming.diname, 0);

		ming.sex = SpnSex.getSelectedItemPosition() == 0;
		ming.nlorgl = bNong;
		ming.nlrun = bNong && ChkRun.isChecked();
		for (int i = 0; i < 5; i++) ming.date[i] = d[i];
		ming.sheng = (short) SpnProvince.getSelectedItemPosition();
		ming.jingdu = main.TextToNumber(EdtLong.getText().toString().trim());
		ming.weidu = main.TextToNumber(EdtLat.getText().toString().trim());
		return true;
	}
}
