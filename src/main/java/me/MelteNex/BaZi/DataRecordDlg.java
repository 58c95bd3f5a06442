package me.MelteNex.BaZi;

import android.app.Activity;
import android.os.Bundle;

public class DataRecordDlg extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
