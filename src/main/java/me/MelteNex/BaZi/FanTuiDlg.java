package me.MelteNex.BaZi;

import android.app.Activity;
import android.os.Bundle;

public class FanTuiDlg extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
}
