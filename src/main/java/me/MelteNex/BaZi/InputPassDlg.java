/*
 * Startup password dialog that compares the trimmed input with the chpass preference in
 * Global.PreName. It finishes with main.Ret_PassWord_Ok on a match, or main.Ret_PassWord_Error on
 * a mismatch or on Cancel. When no password has been stored, the lookup's built-in default is the
 * value that matches.
 */
package me.MelteNex.BaZi;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class InputPassDlg extends Activity implements OnClickListener
{
	private Button BtoOk;
	private Button BtoCancel;

	private EditText EdtPass;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inputpass);

		EdtPass = (EditText) findViewById(R.id.EdtPassIn);
		BtoOk = (Button) findViewById(R.id.BtoOkPass);
		BtoCancel = (Button) findViewById(R.id.BtoCancelPass);

		BtoOk.setOnClickListener(this);
		BtoCancel.setOnClickListener(this);

		EdtPass.setText(""); // 初始化 清空输入

		UiSetTextSize();

	}

	@Override
	public void onClick(View v)
	{
		if (v == BtoCancel)
		{
			setResult(main.Ret_PassWord_Error, getIntent());
			finish();
		}

		if (v == BtoOk)
		{
			SharedPreferences setPass = getSharedPreferences(Global.PreName, MODE_PRIVATE);
			String tmp = EdtPass.getText().toString().trim();
			// Exact, case-sensitive match; only the typed text is trimmed, not the stored value.
			if (setPass.getString("chpass", "12").compareTo(tmp) == 0)
				setResult(main.Ret_PassWord_Ok, getIntent());
			else
			{
				Toast.makeText(InputPassDlg.this, "启动密码错误！", Toast.LENGTH_SHORT).show();
				setResult(main.Ret_PassWord_Error, getIntent());
			}
			finish();
		}
	}

	/**
	 * A stored size of 0 keeps the layout's sizes; otherwise the label, field and both buttons use
	 * it.
	 */
	private void UiSetTextSize()
	{
		SharedPreferences sp = getSharedPreferences(Global.PreName, MODE_PRIVATE);
		int iTextSize = sp.getInt("UiTextSize", 0);

		if (iTextSize == 0)
			return;

		TextView myTextView5 = (TextView) findViewById(R.id.TextViewPassWord);
		myTextView5.setTextSize(iTextSize);

		BtoOk.setTextSize(iTextSize);
		EdtPass.setTextSize(iTextSize);
		BtoCancel.setTextSize(iTextSize);

	}

}
