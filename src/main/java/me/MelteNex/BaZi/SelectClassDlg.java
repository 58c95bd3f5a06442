/*
 * Loads the class list from main.g_record into m_strClass and shows it in a spinner. Every change
 * goes through the in-memory list first: AddClass or DeleteClass edits it, UpdateSpnClass rebuilds
 * the spinner from it, and SaveClassFile writes the whole list back. On a read or save failure,
 * g_record.g_sInfo is shown as a toast. Two rows swap visibility: the new-name row used for
 * entering a class, and the save row.
 */
package me.MelteNex.BaZi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Lets the user pick a class name; OK returns it as Select_Class_Name with result code main.Ret_Select_Class.
 * 新建 and 删除 add a class to the list or remove the selected one, and save the list.
 */
public class SelectClassDlg extends Activity implements View.OnClickListener
{
	private EditText EdtIn;
	private Button BtoNewOk;
	private Button BtoNewCancel;
	private Button BtoAdd;
	private Button BtoDel;
	private Button BtoOk;
	private Button BtoCancel;
	private LinearLayout LayoutNew;
	private LinearLayout LayoutSave;
	private Spinner SpnClass;

	/**
	 * This list is the only source of the spinner contents. Its names are unique because AddClass
	 * rejects duplicates.
	 */
	private ArrayList<String> m_strClass = new ArrayList<String>();
	private int m_iTextSize;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selectclass);
		setTitle("选择类别保存：");
		
		this.EdtIn = (EditText)findViewById(R.id.EdtClassIn);
		BtoNewOk =(Button)findViewById(R.id.BtoNewClassOk);
		BtoNewOk.setOnClickListener(this);
		BtoNewCancel =(Button)findViewById(R.id.BtoNewClassCancel);
		BtoNewCancel.setOnClickListener(this);
		BtoAdd =(Button)findViewById(R.id.BtoClassAdd);
		BtoAdd.setOnClickListener(this);
		BtoDel =(Button)findViewById(R.id.BtoClassDel);
		BtoDel.setOnClickListener(this);
		this.SpnClass = (Spinner)findViewById(R.id.SpnClassSelect);
		BtoOk =(Button)findViewById(R.id.BtoClassSave);
		BtoOk.setOnClickListener(this);	
		BtoCancel = (Button)findViewById(R.id.BtoClassReturn);
		BtoCancel.setOnClickListener(this);	
		LayoutNew = (LinearLayout)findViewById(R.id.LayoutClassNew);
		LayoutSave = (LinearLayout)findViewById(R.id.LayoutClassSave);
		
		// This runs before the list is shown because UpdateSpnClass copies m_iTextSize into its
		// adapter.
		UiSetTextSize();
		
		LayoutNew.setVisibility(View.GONE);
		// On a read failure the spinner gets no adapter, so OK and 删除 find no selected item and
		// ask the user to pick one.
		if(!main.g_record.ReadClass(m_strClass))
		{
			Toast.makeText(this, main.g_record.g_sInfo, Toast.LENGTH_LONG).show();
		}
		else
		{
			UpdateSpnClass();
		}
	}
	
	/**
	 * Sets the window to full width, centered, with a height that wraps its content, so the dialog
	 * refits after ShowNewClass swaps the visible rows.
	 */
	private void SetWindowHeight(boolean bNew)
	{
		DisplayMetrics dm = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getRealMetrics(dm);
	    int iKeyBoardHeight = 0;
	    int iMaxHeightTotal = dm.heightPixels;
	    if (!bNew)
	    	iKeyBoardHeight = iMaxHeightTotal / 4;

	    android.view.WindowManager.LayoutParams params = this.getWindow().getAttributes();
	    params.width = WindowManager.LayoutParams.MATCH_PARENT;
	    params.gravity = Gravity.CENTER;
	    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
	    
	    this.getWindow().setAttributes(params);

	}
	
	private void UpdateSpnClass()
	{
		// A new adapter is built from a copy of the list on every change. Selection then falls
		// back to the first entry, or to none when the list is empty.
		String[] arr = new String[m_strClass.size()];
		arr = m_strClass.toArray(arr);
   		MySpinnerAdapter adapterSpn = new MySpinnerAdapter(this,android.R.layout.simple_spinner_item, arr);
   		adapterSpn.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
   		adapterSpn.g_iTextSize = this.m_iTextSize;
   		SpnClass.setAdapter(adapterSpn);
   		if (SpnClass.getCount() > 0)
   			SpnClass.setSelection(0);		
	}

	@Override
	public void onClick(View v)
	{
		if (v == BtoCancel)
		{
			finish();
			return;
		}
		
		if (v == BtoOk)
		{
	    
	    	String sClass = (String) SpnClass.getSelectedItem();
		    
	    	// The launching intent is reused as the result, so the caller's own extras travel back
	    	// alongside the name.
	    	Intent result = getIntent();
	    	// An empty list yields no selected item, and the dialog stays open.
	    	if (null == sClass)
	    	{
				Toast.makeText(SelectClassDlg.this, "请选择一个类别！", Toast.LENGTH_LONG).show();
				return;
	    	}
			else
			{
			    result.putExtra("Select_Class_Name", sClass); 			
			}
			
			setResult(main.Ret_Select_Class, result);
			finish();
		}
		
		if (v == BtoAdd)
		{
			EdtIn.setText("");
			ShowNewClass(true);
		}
		
		if (v == BtoNewOk)
		{
			if (AddClass())
			{
				// AddClass appends at the end, so after the rebuild resets to entry 0, the last
				// index selects the new name.
				UpdateSpnClass();
				SpnClass.setSelection(m_strClass.size() - 1);
				// The new-name row closes even if saving fails. In that case the name stays in the
				// list only in memory.
				SaveClassFile();
				ShowNewClass(false);
			}
		}
		
		if (v == BtoNewCancel)
		{
			ShowNewClass(false);
		}
		
		if (v == BtoDel)
		{
			String sClass = (String) SpnClass.getSelectedItem();
			if (null == sClass)
			{
				Toast.makeText(SelectClassDlg.this, "请选择一个类别！", Toast.LENGTH_LONG).show();
				return;
			}
			// The name in the message is read now, but DeleteClass reads the selection again when
			// 确定 is pressed.
			new AlertDialog.Builder(this).setTitle("删除类别").setMessage("确定要删除类别“" + sClass + "”吗？").setPositiveButton("确定", new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int i)
				{
					Dialog_DelClassButton_Ok();
				}
			}).setNegativeButton("取消", null).show();
		}
	}
	
	/** Shows the new-class row in place of the save rows, or the other way round. */
	private void ShowNewClass(boolean bNew)
	{
		LayoutNew.setVisibility(bNew ? View.VISIBLE : View.GONE);
		LayoutSave.setVisibility(bNew ? View.GONE : View.VISIBLE);
		SetWindowHeight(bNew);
	}
	
	private void Dialog_DelClassButton_Ok()
	{
	    // When the selected name is no longer in the list, nothing is removed, shown or saved.
	    if (DeleteClass())
	    {
	    	UpdateSpnClass();
	        Toast.makeText(SelectClassDlg.this, "删除完成！", Toast.LENGTH_LONG).show();
	    	
	        SaveClassFile();
	    }			
	}
	
	/**
	 * The whole list is written, not just the change. A failure is shown as a toast and returned
	 * as false, while the in-memory list keeps the change.
	 */
	private boolean SaveClassFile()
   	{
   		boolean bOk = main.g_record.SaveClass(this.m_strClass);
   		if (!bOk)
   		{
   			Toast.makeText(this, main.g_record.g_sInfo, Toast.LENGTH_LONG).show();
   		}
   		return bOk;
   	} 
	
	private boolean DeleteClass()
    {
    	String sTemp = (String) SpnClass.getSelectedItem();
    	// indexOf matches with equals. Because names are unique, it finds the single matching
    	// entry.
    	int SetIndex = m_strClass.indexOf(sTemp);
        if (SetIndex < 0)
        {
        	return false;
        }
    	
        this.m_strClass.remove(SetIndex);
        return true;
    }
	
	private boolean AddClass()
	{

		// The text is trimmed, passed through Global.CorrectStr with limit 10, and written back to
		// the box, so the user sees the exact name that was checked.
		String sName = Global.CorrectStr(EdtIn.getText().toString().trim(), 10 );
    	EdtIn.setText(sName);
    	// Names must be 1 to 10 characters long. An all-space entry trims to empty and is
    	// rejected.
    	if ((sName.length()<1) || (sName.length()>10))
    	{
            Toast.makeText(this, "请输入类别名，长度1-10个文字！", Toast.LENGTH_LONG).show();	    		
            return false;
    	}
		
    	// The duplicate check is an exact, case-sensitive string match.
    	if (m_strClass.indexOf(sName)>=0)
    	{
            Toast.makeText(this, "有同名类别名，请修改！", Toast.LENGTH_LONG).show();	    		
            return false;
    	}		
    	m_strClass.add(sName);
		return true;
	}

	private void UiSetTextSize()
	{
		SharedPreferences settings = this.getSharedPreferences("xa_bazi", MODE_PRIVATE);		
		
		// This reads the key uisize with 5 as the default, and 5 keeps the layout's sizes. Any
		// other value is applied to the title, the input box and all six buttons, and is kept for
		// the spinner adapter.
		int iUiTextSize = settings.getInt("uisize", 5);
		m_iTextSize = 0;
		if (5 == iUiTextSize)
			return;//原大小，不变
		
		m_iTextSize = iUiTextSize;
		TextView tv = (TextView)findViewById(R.id.TextClassTitle);
		tv.setTextSize(iUiTextSize);
		
		EdtIn.setTextSize(iUiTextSize);
		BtoNewOk.setTextSize(iUiTextSize);
		BtoNewCancel.setTextSize(iUiTextSize);
		BtoAdd.setTextSize(iUiTextSize);
		BtoDel.setTextSize(iUiTextSize);
		BtoOk.setTextSize(iUiTextSize);	
		BtoCancel.setTextSize(iUiTextSize);
	}
}
