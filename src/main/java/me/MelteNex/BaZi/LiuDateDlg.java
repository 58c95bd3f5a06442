/*
 * Activity that lets the user pick a date and time on five spinners and hands it to the shared
 * main.m_baZi object. On creation it fills the year spinner with 150 consecutive years, starting
 * from the first year returned by Get_YunYear. It then preselects the date that m_baZi currently
 * holds. Dates move between the spinners and m_baZi as a five-element short array: year, month,
 * day, hour, minute.
 */
package me.MelteNex.BaZi;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.Calendar;

/* 选择流年干支的日期对话框类 */
public class LiuDateDlg extends Activity implements View.OnClickListener {
	private Spinner SpnY, SpnM, SpnD, SpnH, SpnMinute;
	private Button BtoPai, BtoCancel, BtoNow;
	/**
	 * Zero means the layout's default sizes are kept. Each spinner adapter copies this value when
	 * it is built, so UiSetTextSize must run before SpinnerInit, and after the buttons are found.
	 */
	private int m_iTextSize;

	public LiuDateDlg() {
		m_iTextSize = 0;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.liudate);
		// One-element arrays serve as out parameters for Get_YunYear; only the first value is
		// used, as the first year in the list.
		int[] iYear1 = new int[1];
		int[] iYear2 = new int[1];
		main.m_baZi.Get_YunYear(iYear1, iYear2);

		// find object
		SpnY = (Spinner) findViewById(R.id.SpnLiuYear2);
		SpnM = (Spinner) findViewById(R.id.SpnLiuMonth2);
		SpnD = (Spinner) findViewById(R.id.SpnLiuDay2);
		SpnH = (Spinner) findViewById(R.id.SpnLiuHour2);
		SpnMinute = (Spinner) findViewById(R.id.SpnLiuMinute2);
		BtoPai = (Button) findViewById(R.id.BtoLiuPaiPan);
		BtoPai.setOnClickListener(this);
		BtoCancel = (Button) findViewById(R.id.BtoLiuCancel);
		BtoCancel.setOnClickListener(this);
		BtoNow = (Button) findViewById(R.id.BtoLiuNow);
		BtoNow.setOnClickListener(this);

		// set font size
		UiSetTextSize();
		// init spinner item
		SpinnerInit(iYear1[0]);
		// SetSpinner maps values to positions, so the adapters must already be set. If the held
		// year lies outside the 150-year list, no selection is changed.
		short[] sDate = new short[5];
		main.m_baZi.Get_LiuPan_Date(sDate);
		SetSpinner(sDate);
	}

	private void SpinnerInit(final int iStartYear) {
		// init year
		String[] sY = new String[150];
		String[] sM = new String[12];
		String[] sD = new String[31];
		String[] sH = new String[24];
		String[] sMinute = new String[60];

		int i;
		// One 150-pass loop fills all five label arrays, with the shorter arrays guarded by their
		// lengths. Labels below 10 get an extra leading space so that one- and two-digit labels
		// line up.
		for (i = 0; i < sY.length; ++i) {
			sY[i] = String.format("%d年", iStartYear + i);
			if (i < sM.length) {
				sM[i] = String.format("　%d月", i + 1);
				if (i < 9) {
					sM[i] = " " + sM[i];// space
				}
			}
			if (i < sD.length) {
				sD[i] = String.format("　%d日", i + 1);
				if (i < 9) {
					sD[i] = " " + sD[i];
				}
			}
			if (i < sH.length) {
				sH[i] = String.format("%d时", i);
				if (i < 10) {
					sH[i] = " " + sH[i];
				}
				// Odd hours round up to the next even hour (mod 24), then the index is hour/2+1
				// mod 12. For example, 23 gives 0 and then 1, 0 gives 1, and 1 and 2 both give 2.
				// Each suffix therefore covers an odd hour and the even hour after it.
				int iIndex = i;
				if (iIndex % 2 == 1)
					iIndex = (iIndex + 1) % 24;
				iIndex = (iIndex / 2 + 1) % 12;
				sH[i] += Global.DiZhi[iIndex];
			}
			if (i < sMinute.length) {
				sMinute[i] = String.format("　%d分", i);
				if (i < 10) {
					sMinute[i] = " " + sMinute[i];
				}
			}
		}

		// Positions map back to values as follows: year = first year + position, month and day =
		// position + 1, hour and minute = position.
		MySpinnerAdapter aY = new MySpinnerAdapter(this,
				android.R.layout.simple_spinner_item, sY);
		aY.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		aY.g_iTextSize = m_iTextSize;
		SpnY.setAdapter(aY);

		MySpinnerAdapter aM = new MySpinnerAdapter(this,
				android.R.layout.simple_spinner_item, sM);
		aM.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		aM.g_iTextSize = m_iTextSize;
		SpnM.setAdapter(aM);

		MySpinnerAdapter aD = new MySpinnerAdapter(this,
				android.R.layout.simple_spinner_item, sD);
		aD.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		aD.g_iTextSize = m_iTextSize;
		SpnD.setAdapter(aD);

		MySpinnerAdapter aH = new MySpinnerAdapter(this,
				android.R.layout.simple_spinner_item, sH);
		aH.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		aH.g_iTextSize = m_iTextSize;
		SpnH.setAdapter(aH);

		MySpinnerAdapter aMinute = new MySpinnerAdapter(this,
				android.R.layout.simple_spinner_item, sMinute);
		aMinute.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		aMinute.g_iTextSize = m_iTextSize;
		SpnMinute.setAdapter(aMinute);
	}

	/** 当点击按钮时则调用 */
	public void onClick(View v) {
		// These checks are not chained with else, but v can match only one button.
		if (v == BtoCancel) {
			finish();
		}
		if (v == BtoNow) {// 现在
			short[] sDate = new short[5];
			GetNowDate(sDate);
			SetSpinner(sDate);
		}

		if (v == BtoPai) {
			short[] sDate = new short[5];
			if (!Get_LiuDate(sDate)) {
				Toast.makeText(this, "不存在这个日期！", Toast.LENGTH_LONG).show();
				return;
			}
			// Get_LiuDate does not check the day against the month, so a date such as 31 February
			// reaches Set_LiuPan_Date. On false, its m_errMsg is shown and the dialog stays open.
			if (!main.m_baZi.Set_LiuPan_Date(sDate)) {
				Toast.makeText(this, main.m_baZi.m_errMsg, Toast.LENGTH_LONG)
						.show();
				return;
			}
			finish();
		}
	}

	/**
	 * 获得流年干支的日期
	 * 
	 * @param sDate
	 *            输出：流年的日期
	 * @return true or false
	 */
	private boolean Get_LiuDate(short[] sDate) {
		// The base year is recovered by parsing the first label up to "年". For example, "1900年"
		// with position 85 gives 1985.
		String sTmp = (String) SpnY.getItemAtPosition(0);
		int i, iMainYear = 0, iPos = sTmp.indexOf("年");
		if (iPos < 0)
			return false;
		sTmp = sTmp.substring(0, iPos);
		try {
			iMainYear = Integer.parseInt(sTmp);
		} catch (NumberFormatException e) {
			return false;
		}
		sDate[0] = (short) (iMainYear + SpnY.getSelectedItemPosition());
		i = SpnM.getSelectedItemPosition();
		sDate[1] = (short) (i + 1);
		i = SpnD.getSelectedItemPosition();
		sDate[2] = (short) (i + 1);

		i = SpnH.getSelectedItemPosition();
		sDate[3] = (short) i;
		i = SpnMinute.getSelectedItemPosition();
		sDate[4] = (short) i;
		return true;
	}

	/**
	 * 设置对话框的各个SPINNER
	 * 
	 * @param sDate
	 *            输入：日期
	 * @return true or false
	 */
	private boolean SetSpinner(short[] sDate) {
		String sTmp = (String) SpnY.getItemAtPosition(0);
		int i, iMainYear = 0, iPos = sTmp.indexOf("年");
		if (iPos < 0)
			return false;
		sTmp = sTmp.substring(0, iPos);

		try {
			iMainYear = Integer.parseInt(sTmp);
		} catch (NumberFormatException e) {
			return false;
		}
		// Only the year is range-checked; the other fields are used directly as positions.
		i = sDate[0] - iMainYear;
		if (i < 0 || i >= 150)
			return false;
		SpnY.setSelection(i);

		SpnM.setSelection(sDate[1] - 1);
		SpnD.setSelection(sDate[2] - 1);
		SpnH.setSelection(sDate[3]);
		SpnMinute.setSelection(sDate[4]);
		return true;
	}

	/**
	 * 获得现在的日期时间
	 * 
	 * @param sDate
	 *            输出日期和时间
	 */
	private void GetNowDate(short[] sDate) {
		// Calendar.MONTH is zero-based, hence the +1. HOUR_OF_DAY runs from 0 to 23, matching the
		// hour spinner positions.
		Calendar c = Calendar.getInstance();
		sDate[0] = (short) c.get(Calendar.YEAR);
		sDate[1] = (short) (c.get(Calendar.MONTH) + 1);
		sDate[2] = (short) c.get(Calendar.DAY_OF_MONTH);
		sDate[3] = (short) c.get(Calendar.HOUR_OF_DAY);
		sDate[4] = (short) c.get(Calendar.MINUTE);
	}

	private void UiSetTextSize() {
		SharedPreferences pf = getSharedPreferences("xa_bazi",
				MODE_PRIVATE);
		// If the preference is missing or zero, m_iTextSize stays 0 and the buttons keep their
		// layout size.
		int iTextSize = pf.getInt("UiTextSize", 0);
		m_iTextSize = 0;
		if (iTextSize == 0)
			return;
		m_iTextSize = iTextSize;
		BtoPai.setTextSize(iTextSize);
		BtoCancel.setTextSize(iTextSize);
		BtoNow.setTextSize(iTextSize);
	}
}
