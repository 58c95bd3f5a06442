/*
 * Edits the shared display-control object main.g_showControl in place. The controls are a lock
 * toggle, a panel-style spinner, a colour-scheme spinner, and previous/next buttons that request
 * an hour shift. Which controls are shown depends on the object's image style, panel and style
 * fields. OK, previous and next write the UI into the object and finish with main.Ret_ShowControl.
 * Close only finishes, and Default resets fields after a confirmation without closing.
 */
package me.MelteNex.BaZi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.ToggleButton;

public class ShowControlDlg extends Activity implements View.OnClickListener {
	
	/**
	 * The same reference as main.g_showControl, so every write here changes the shared object
	 * directly; the result intent carries no copy.
	 */
	private TShowControl m_control;
	
	private Button    BtoPrev,BtoNext,BtoDefault,BtoOk,BtoClose;
	private ToggleButton TogLock;
	private Spinner   SpnStyle,SpnColor;
	
	private int m_iTextSize=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showcontrol);
		
		setTitle("屏幕显示、八字定时调节");
		
		m_control=main.g_showControl;
		
		BtoPrev=(Button)findViewById(R.id.Bto_PrevHour);
		BtoPrev.setOnClickListener(this);
		BtoNext=(Button )findViewById(R.id.Bto_NextHour);
		BtoNext.setOnClickListener(this);
		TogLock=(ToggleButton)findViewById(R.id.ToggleLock);
		TogLock.setOnClickListener(this);
		
		SpnStyle=(Spinner)findViewById(R.id.SpnShowStyle);
		SpnColor=(Spinner)findViewById(R.id.SpnShowColor);
		
		BtoDefault=(Button)findViewById(R.id.BtoShowDefault);
		BtoDefault.setOnClickListener(this);
		BtoOk=(Button)findViewById(R.id.BtoShowOk);
		BtoOk.setOnClickListener(this);
		BtoClose=(Button)findViewById(R.id.BtoShowClose);
		BtoClose.setOnClickListener(this);
		
		// Order matters: the adapters copy m_iTextSize, and setSelection in SetComponent needs the
		// adapters in place.
		UiSetTextSize();
		ComponentInit();
		
		SetComponent(m_control);
		
		//Spinner监听器
		SpnStyle.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent,View view, int position, long id) {
				// The colour spinner applies only to style position 0. INVISIBLE keeps its space,
				// unlike the GONE used in SetComponent.
				if (position==0) SpnColor.setVisibility(View.VISIBLE);
				else SpnColor.setVisibility(View.INVISIBLE);
		    }
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
	}
	
	/**
	 * Image style 1 hides the hour buttons and both spinners. Otherwise, a non-zero panel hides
	 * both spinners, and a non-zero style hides only the colour spinner. It never makes a view
	 * visible again.
	 */
	private void SetComponent(TShowControl control)
	{
		if (control.iImgStyle==1) {
			BtoPrev.setVisibility(View.GONE);
			BtoNext.setVisibility(View.GONE);
			SpnStyle.setVisibility(View.GONE);
		    SpnColor.setVisibility(View.GONE);
	    }else	{
			if (control.iPanel!=0) {
				SpnStyle.setVisibility(View.GONE);
				SpnColor.setVisibility(View.GONE);
			}else if (control.iStyle!=0) {
				SpnColor.setVisibility(View.GONE);
			}
	    }
		
		TogLock.setChecked(control.iLock==1?true:false);
		SpnStyle.setSelection(control.iStyle);
		SpnColor.setSelection(control.iColor);
	}
	
	private void ComponentInit()
	{
		// Positions 0..2 are stored as iStyle.
		String[] items={"八字盘式一","八字盘式二","流日流时盘"};
		MySpinnerAdapter adapter = new MySpinnerAdapter(this,android.R.layout.simple_spinner_item,items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapter.g_iTextSize=m_iTextSize;
		SpnStyle.setAdapter(adapter);
		
		// Positions 0..6 are stored as iColor.
		String[] items2 = {"普通盘式","五行盘式","十神盘式","用神盘式","阴阳盘式","生克盘式","极简盘式"};
		MySpinnerAdapter adapter2 = new MySpinnerAdapter(this,android.R.layout.simple_spinner_item,items2);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adapter2.g_iTextSize=m_iTextSize;
		SpnColor.setAdapter(adapter2);
	}
	
	/**
	 * After confirmation, zeroes lock, style, colour, panel and hour shift in the shared object
	 * and refreshes the controls. iImgStyle is left as is, and the activity stays open.
	 */
	private void RestoreDefault() {
		final AlertDialog dialog = new AlertDialog.Builder(ShowControlDlg.this).create();
		dialog.setTitle("恢复默认值");
		dialog.setMessage("确定要恢复初始值吗？");
		dialog.setButton(AlertDialog.BUTTON_POSITIVE,"　　确定　　",new android.content.DialogInterface.OnClickListener() {
		    @Override
			public void onClick(DialogInterface dlgInterface,int which) {  
				m_control.iLock = 0;
				m_control.iStyle = 0;
				m_control.iColor = 0;
				m_control.iPanel = 0;
				m_control.iChangeHour = 0;
		    	
		    	SetComponent(m_control);
		    }
		});
		dialog.setButton(AlertDialog.BUTTON_NEGATIVE,"　　取消　　",new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dlgInterface, int which) {}
		});
		dialog.show();
	}
	
	/**
	 * Copies the toggle and both spinner positions into the object and always zeroes iChangeHour,
	 * so any shift must be set after this call. iPanel is not written.
	 */
	private void GetInput(TShowControl control)	{
		control.iLock=(byte)(TogLock.isChecked()?1:0);
		control.iStyle=(byte)SpnStyle.getSelectedItemPosition();
		control.iColor=(byte)SpnColor.getSelectedItemPosition();
		control.iChangeHour=0;
	}
	
	//点击确定，带回参数
	private void ReturnClose() {
		// Returns the launching intent unchanged; the caller reads the new settings from
		// main.g_showControl.
		Intent mIntent=this.getIntent();
		this.setResult(main.Ret_ShowControl,mIntent);
		this.finish();
	}

	@Override
	public void onClick(View v) {
		// Finishes without setResult, so the caller sees RESULT_CANCELED. Changes already made
		// through Default remain in the shared object.
		if (v==BtoClose) ShowControlDlg.this.finish();
		if (v==BtoDefault) RestoreDefault();
		if (v==BtoOk) {
			GetInput(m_control);
			ReturnClose();
		}
		if (v==BtoPrev) {
			GetInput(m_control);
			// Set after GetInput because GetInput resets the shift to 0; next uses +2.
			m_control.iChangeHour=-2;
			ReturnClose();
		}
		if (v==BtoNext) {
			GetInput(m_control);
			m_control.iChangeHour=2;
			ReturnClose();
		}
	}
	
	/**
	 * Only the buttons and the toggle are resized here; the spinners get the size through their
	 * adapters.
	 */
	private void UiSetTextSize()
	{
		SharedPreferences settings = getSharedPreferences("xa_bazi", MODE_PRIVATE);
		int iUiTextSize =settings.getInt("UiTextSize", 0);
		m_iTextSize=0;
		if (iUiTextSize==0) return;
		m_iTextSize=iUiTextSize;
		
		BtoPrev.setTextSize(iUiTextSize);
		BtoNext.setTextSize(iUiTextSize);
		TogLock.setTextSize(iUiTextSize);
		BtoDefault.setTextSize(iUiTextSize);
		BtoOk.setTextSize(iUiTextSize);
		BtoClose.setTextSize(iUiTextSize);
	}
}
