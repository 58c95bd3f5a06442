/*
 * Generic text-input dialog driven by intent extras. InputBox_Title, InputBox_Hint and
 * InputBox_Value are applied when not empty, and InputBox_ReturnCode is the result code sent back.
 * OK puts the trimmed text in InputBox_Return on the same intent. Cancel finishes without setting
 * a result.
 */
package me.MelteNex.BaZi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class InputBoxDlg extends Activity implements OnClickListener
{
	private TextView TxtHint;
	private EditText EdtIn;
	private Button BtoOk;
	private Button BtoCancel;

	private int m_iTextSize; // UI界面统一字体 设置
	private int m_iRetCode;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inputbox);

		TxtHint = (TextView) findViewById(R.id.TextView_BoxHint);
		EdtIn = (EditText) findViewById(R.id.Edt_BoxInput);
		BtoOk = (Button) findViewById(R.id.Bto_BoxOk);
		BtoOk.setOnClickListener(this);
		BtoCancel = (Button) findViewById(R.id.Bto_BoxCancel);
		BtoCancel.setOnClickListener(this);

		UiSetTextSize();

		Intent thisIntent = getIntent();
		// Each of the three string extras is dereferenced without a null check, so the caller must
		// supply all of them, if only as empty strings.
		String tmpStr = thisIntent.getStringExtra("InputBox_Title");
		if (tmpStr.length() > 0)
			setTitle(tmpStr);

		tmpStr = thisIntent.getStringExtra("InputBox_Hint");
		if (tmpStr.length() > 0)
			TxtHint.setText(tmpStr);

		tmpStr = thisIntent.getStringExtra("InputBox_Value");
		if (tmpStr.length() > 0)
			EdtIn.setText(tmpStr);

		// A missing return code gives 0, the same value as RESULT_CANCELED.
		m_iRetCode = thisIntent.getIntExtra("InputBox_ReturnCode", 0);
	}

	@Override
	public void onClick(View v)
	{
		if (v == BtoCancel)
		{
			finish();
		}
		if (v == BtoOk)
		{
			Intent intent = getIntent();
			String sValue = EdtIn.getText().toString().trim();
			if (sValue == null)
				sValue = "";
			intent.putExtra("InputBox_Return", sValue); // return

			setResult(m_iRetCode, intent);
			finish();
		}
	}

	/**
	 * A stored size of 0 leaves m_iTextSize 0 and keeps the layout's sizes.
	 */
	private void UiSetTextSize()
	{
		SharedPreferences sp = getSharedPreferences(Global.PreName, MODE_PRIVATE);
		int iTextSize = sp.getInt("UiTextSize", 0);

		m_iTextSize = 0;

		if (iTextSize == 0)
			return;

		m_iTextSize = iTextSize;

		TxtHint.setTextSize(iTextSize);
		EdtIn.setTextSize(iTextSize);
		BtoOk.setTextSize(iTextSize);
		BtoCancel.setTextSize(iTextSize);
	}
}
