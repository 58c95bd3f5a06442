/*
 * Activity dialog that sets the year in the shared BaZiPicture.m_inDate array, editing it in
 * place. A spinner offers 1800 to 2100 plus a blank last item. The text field accepts -4713 to
 * 9999 except 0 and wins over the spinner when not blank. Years before the common era are stored
 * shifted by one, so 1 BC is held as 0. OK and Now finish with main.Ret_InYear, and Cancel
 * finishes with RESULT_CANCELED.
 */
package me.MelteNex.BaZi;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

public class InYearDlg extends Activity implements OnClickListener
{
	private Spinner SpnY;
	private EditText EdtYear;
	private Button BtoOk;
	private Button BtoCancel;
	private Button BtoNow;

	private short[] m_date;
	private int m_iTextSize = 0;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inyear);

		m_date = BaZiPicture.m_inDate;

		SpnY = (Spinner) findViewById(R.id.SpnY_In);
		EdtYear = (EditText) findViewById(R.id.EdtInYear_In);
		BtoOk = (Button) findViewById(R.id.BtoOk_In);
		BtoCancel = (Button) findViewById(R.id.BtoCancel_In);
		BtoNow = (Button) findViewById(R.id.BtoNow_In);

		BtoOk.setOnClickListener(this);
		BtoCancel.setOnClickListener(this);
		BtoNow.setOnClickListener(this);

		// Called before the spinner adapter is built so that m_iTextSize is already set when it is
		// handed to the adapter.
		UiSetTextSize();

		// Entries 0 to 300 are "1800年" to "2100年", so a year's position is year - 1800; entry 301
		// is the blank item selected for years outside that range.
		String[] mItems = new String[301 + 1];
		{
			int i = 1;
			while (i <= 301)
			{
				mItems[i - 1] = String.format("%d年", 1799 + i);

				i++;
			}
			mItems[i - 1] = "  ";
		}

		MySpinnerAdapter arry = new MySpinnerAdapter(this, android.R.layout.simple_spinner_item, mItems);
		arry.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		arry.g_iTextSize = m_iTextSize;
		SpnY.setAdapter(arry);

		if (m_date[0] >= 1800 && m_date[0] <= 2100)
		{
			SpnY.setSelection(m_date[0] - 1800);
			EdtYear.setText("");
		}
		else
		{
			// Undoes the BC shift for display, e.g. a stored -119 is shown as -120.
			int mE = m_date[0];

			if (mE <= 0)
			{
				mE -= 1; // 公元前 0 年 不存在
			}

			EdtYear.setText(String.valueOf(mE));

			SpnY.setSelection(SpnY.getCount() - 1);
		}
	}

	@Override
	public void onClick(View v)
	{
		if (v == BtoCancel)
		{
			this.setResult(RESULT_CANCELED, getIntent());
			finish();
		}

		if (v == BtoNow)
		{
			// Copies year, month, day, hour and minute into the first five slots of m_date, which
			// must hold at least five.
			short[] tmp = new short[5];
			Global.GetNow(tmp);

			for (short i = 0; i < 5; i++)
				m_date[i] = tmp[i];
			this.setResult(main.Ret_InYear, getIntent());
			finish();
		}

		if (v == BtoOk)
		{
			if (GetInputData() == true)
			{
				this.setResult(main.Ret_InYear, getIntent());
				finish();
			}
			else
			{
				Toast.makeText(InYearDlg.this, "不存在 这个日期！", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Replaces a leading full-width minus with an ASCII one so Integer.parseInt accepts it; a lone
	 * sign of length 1 is returned unchanged.
	 */
	private String CorrectSign(String strValue)
	{
		if (strValue.length() > 1)
		{
			String tmpstr = strValue.substring(0, 1);

			if (tmpstr.equals("－"))
			{
				String locStr = "-";

				locStr = locStr + strValue.substring(1, strValue.length());

				return locStr;
			}

		}
		return strValue;
	}

	private boolean GetInputData()
	{
		if ("".equals(EdtYear.getText().toString().trim()))
		{
			int mR = SpnY.getSelectedItemPosition() + 1800;

			// The blank last item gives position 301, i.e. 2101, which is clamped to 2100.
			if ((mR < 1800) || (mR > 2100))
				mR = 2100;

			m_date[0] = (short) mR;
		}
		else
		{
			String sInYear = EdtYear.getText().toString().trim();

			sInYear = CorrectSign(sInYear);// 输入 大于 0,或小于0 都可以 -120 +1234

			// Text that fails to parse leaves mY at 0, which the zero-year check below rejects.
			int mY = 0;
			try
			{
				mY = Integer.parseInt(sInYear);
			}
			catch (NumberFormatException e1)
			{
				e1.printStackTrace();
			}
			boolean err = false;

			if ((mY < -4713) || (mY > 9999)) // 公元前 或 后 均可 -4713 ～ 9999
				err = true;

			if (mY == 0) // 没有 公元0年
				err = true;

			if (err == true)
			{
				Toast.makeText(InYearDlg.this, "输入年份在公元前4713 到 9999年之间，并且没有公元0年。比如公元前120，就输入 -120 ", Toast.LENGTH_LONG).show();

				return false;
			}

			// Shifts BC years up by one, e.g. -120 is stored as -119.
			if (mY < 0) // 公元前1年 内部记为 0 年
				mY += 1;

			m_date[0] = (short) mY;
		}

		return true;
	}

	private void UiSetTextSize()
	{
		SharedPreferences sp = getSharedPreferences(Global.PreName, MODE_PRIVATE);
		// A stored size of 0 or no stored size keeps the layout's own text sizes.
		int iTextSize = sp.getInt("UiTextSize", 0);

		m_iTextSize = 0;

		if (iTextSize == 0)
			return;

		m_iTextSize = iTextSize;

		TextView myTextView = (TextView) findViewById(R.id.TextViewYear_In);
		myTextView.setTextSize(iTextSize);

		EdtYear.setTextSize(iTextSize);

		BtoOk.setTextSize(iTextSize);
		BtoCancel.setTextSize(iTextSize);
		BtoNow.setTextSize(iTextSize);

	}

}
