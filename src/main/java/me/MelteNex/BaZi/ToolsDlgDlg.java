/*
 * Shows a full-width dialog anchored at the bottom of the screen, holding one spinner. The
 * launching intent's iTools_Class chooses the list: 0 gives the chart tools menu and 1 gives 110
 * age entries. The list opens at once. Picking a non-title entry returns its position as the
 * result.
 */
package me.MelteNex.BaZi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;

public class ToolsDlgDlg extends Activity implements View.OnClickListener
{
    private int 				m_iTextSize;
	private int 				m_iClass;
	private Spinner 			SpnItem;
	private boolean				m_bOneClick;
	private Button 				BtoRet;
	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.toolsdlg);

        android.view.WindowManager.LayoutParams params = getWindow().getAttributes();
        
		params.width=WindowManager.LayoutParams.MATCH_PARENT;
		params.gravity=Gravity.BOTTOM;
        
        this.getWindow().setAttributes(params);
        
        //获取类型
        Intent volition=getIntent();
		// The default is 0, so a launch without the extra shows the tools menu.
		m_iClass=volition.getIntExtra("iTools_Class", 0);
		
		SpnItem=(Spinner)findViewById(R.id.SpnToolsItem);
		
		//取消按钮
		BtoRet=(Button)findViewById(R.id.BtoToolsCancel);
		// BtoRet must be assigned before UiSetTextSize, which sizes this button. That call must
		// also come before the Spn_ builders, because they copy m_iTextSize into the adapter.
		BtoRet.setOnClickListener(this);
		
		//设置文字大小
		UiSetTextSize();

		// This is set before the listener is attached, so the first onItemSelected call is skipped
		// instead of acting.
		m_bOneClick=true;

		switch(m_iClass)
		{
			case 0:	Spn_Primary();break;
			case 1: Spn_LiuNian();	break;
			// Any other class leaves the spinner without an adapter.
			default:		break;
		}
		
		SpnItem.performClick();//主动点击一次 打开选项列表
		
		SpnItem.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){
				@Override
				public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id)
				{
					//首次设置选择时触发的回调不处理
					if(m_bOneClick==false)
					{   
						// Position 0 is the bracketed title entry, so choosing it closes the
						// dialog without a result.
						if(position>0)
						{
							Spn_Click(position);
						}
						else
						{
							Close_Activity();
						}
					}

					m_bOneClick=false;
				}
				@Override
				public void onNothingSelected(AdapterView<?> p1)
				{
				}
			});
    }

	//返回
	private void Close_Activity()
	{
		finish();
	}
	////选项点击
	private void Spn_Click(final int item)
	{
		Intent volition=getIntent();
		// The launching intent is reused as the result data. For example, picking 3岁运 in class 1
		// returns item 3 with code 1007.
		volition.putExtra("iToolsDlg_Item",item);
		switch(m_iClass){
				case 0: setResult(1006,volition);break;
				case 1: setResult(1007,volition);break;

				default:		break;
			}
		
		finish();
	}	
	//排盘工具
	private void Spn_Primary()
	{   
		String[] cCalendar={"【本命】","命局生克","八字称重",
							"小儿关煞","吉神凶煞","有利选择",
							"交大运前","【更多分析】"}; 

		MySpinnerAdapter spac = new MySpinnerAdapter(this,android.R.layout.simple_spinner_item,cCalendar);	
		spac.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spac.g_iTextSize=m_iTextSize;
		SpnItem.setAdapter(spac);

		SpnItem.setSelection(0);
	}      
	
	private void Spn_LiuNian()
	{   
		// Index 0 is the title and index n reads n岁运, so the position is the age.
		String[] cLiuNian=new String[111];
		cLiuNian[0]="【流年】";
		for (int idx=1;idx<=110;idx++) 
		{				
			cLiuNian[idx]=String.format("%d岁运", idx);
		}   

		MySpinnerAdapter spac =new MySpinnerAdapter(this,android.R.layout.simple_spinner_item,cLiuNian);	
		spac.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spac.g_iTextSize=m_iTextSize;
		SpnItem.setAdapter(spac);

		SpnItem.setSelection(0);
	} 
	
	
	@Override
	public void onClick(View v){
		if(v==BtoRet)
		{
            finish(); //返回主体排盘
		}    	
	}
	
	@Override
    public void onBackPressed(){
		finish();
	}
	
	//设置文字大小
	private void UiSetTextSize()
	{
		SharedPreferences pref;
		pref=getSharedPreferences("xa_bazi", MODE_PRIVATE);
		int iSize=pref.getInt("UiTextSize", 0);
		m_iTextSize=0;
		
		// A stored 0, or no stored value, keeps the default size and leaves m_iTextSize at 0.
		if(iSize==0)
		{
			return;
		}    
		
		m_iTextSize=iSize;
		
		BtoRet.setTextSize(iSize);
	}
   }
