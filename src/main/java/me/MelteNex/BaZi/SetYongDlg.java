/*
 * Lets the user edit a custom BaZi record passed in by the caller: ten numeric values, five
 * spinner picks, and one more spinner pick. onCreate reads the record and applies the stored text
 * size before any spinner adapter is built. It then labels each row from the record's day stem and
 * fills the inputs from the record. On confirm, GetInput validates the inputs and writes them back
 * into that same object, which is then returned. Cancel finishes with RESULT_CANCELED and returns
 * nothing.
 */
package me.MelteNex.BaZi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Edits the TCustomBaZiInfo passed in under the extra "TCustomBaZiInfo" and, on confirm, returns
 * it under the same key with result code main.Ret_SetYong.
 */
public class SetYongDlg extends Activity implements View.OnClickListener{
	
	/**
	 * Replaced in onCreate by the object from the intent, so the launching intent must carry that
	 * extra; later lines dereference it.
	 */
	private TCustomBaZiInfo m_cus=new TCustomBaZiInfo();

	private Button BtoSet;
	private Button BtoRet;
	
	private TextView  txt0,txt1,txt2,txt3,txt4,txt5,txt6,txt7,txt8,txt9;
	private EditText  edt0,edt1,edt2,edt3,edt4,edt5,edt6,edt7,edt8,edt9;
	
	private Spinner  SpnYong,SpnXi,SpnJi,SpnChou,SpnXian;
	private Spinner  SpnRi;
	
	/**
	 * Day-stem index copied from m_cus.rigan; it indexes Global.TianGanwx, so it must lie within
	 * that table.
	 */
	private short F_rigan;
	/**
	 * Stays 0 when no size preference is stored; otherwise holds the chosen size, which each
	 * spinner adapter copies when it is built.
	 */
	private int m_iTextSize=0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setyong);
		
		m_cus=(TCustomBaZiInfo)getIntent().getSerializableExtra("TCustomBaZiInfo");

		BtoSet=(Button)findViewById(R.id.BtoSetYong);
		BtoRet=(Button)findViewById(R.id.BtoSetCancel);
		BtoSet.setOnClickListener(this);
		BtoRet.setOnClickListener(this);
		
		txt0=(TextView)findViewById(R.id.TextView0);
		txt1=(TextView)findViewById(R.id.TextView1);
		txt2=(TextView)findViewById(R.id.TextView2);
		txt3=(TextView)findViewById(R.id.TextView3);
		txt4=(TextView)findViewById(R.id.TextView4);
		txt5=(TextView)findViewById(R.id.TextView5);
		txt6=(TextView)findViewById(R.id.TextView6);
		txt7=(TextView)findViewById(R.id.TextView7);
		txt8=(TextView)findViewById(R.id.TextView8);
		txt9=(TextView)findViewById(R.id.TextView9);

		edt0=(EditText)findViewById(R.id.EditText0);
		edt1=(EditText)findViewById(R.id.EditText1);
		edt2=(EditText)findViewById(R.id.EditText2);
		edt3=(EditText)findViewById(R.id.EditText3);
		edt4=(EditText)findViewById(R.id.EditText4);
		edt5=(EditText)findViewById(R.id.EditText5);
		edt6=(EditText)findViewById(R.id.EditText6);
		edt7=(EditText)findViewById(R.id.EditText7);
		edt8=(EditText)findViewById(R.id.EditText8);
		edt9=(EditText)findViewById(R.id.EditText9);
		
		SpnYong=(Spinner)findViewById(R.id.SpnYong);
		SpnXi=(Spinner)findViewById(R.id.SpnXi);
		SpnJi=(Spinner)findViewById(R.id.SpnJi);
		SpnChou=(Spinner)findViewById(R.id.SpnChou);
		SpnXian=(Spinner)findViewById(R.id.SpnXian);
		SpnRi=(Spinner)findViewById(R.id.SpnRiYuan);
		
		// Must come after every findViewById above, because it resizes those views, and before the
		// adapters are built, because they copy m_iTextSize.
		UiSetTextSize();
		
		short itemWx = 0,wx = 0,i = 0;
		
        F_rigan=m_cus.rigan;
        // Halving the table entry gives the index into Global.WuXingJ for the day stem.
        wx=(short) (Global.TianGanwx[F_rigan]/2); //日元五行
        
        String[] items = new String[5];
		// Rotates the elements so that item i pairs ShiShenJ[i] with element (wx+i)%5; with wx=3
		// the elements run 3,4,0,1,2.
		for (i = 0; i< 5;i++)	{itemWx = (short) ((wx+i)%5);items[i]=String.format("%s-%s", Global.ShiShenJ[i],Global.WuXingJ[itemWx]);}

		MySpinnerAdapter adapter = new MySpinnerAdapter(this,android.R.layout.simple_spinner_item,items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adapter.g_iTextSize=m_iTextSize;
		// All five spinners share one adapter, so a stored wushen value is an item position 0..4
		// (the ShiShenJ index), not an element index.
		SpnYong.setAdapter(adapter);
		SpnXi.setAdapter(adapter);
		SpnJi.setAdapter(adapter);
		SpnChou.setAdapter(adapter);
		SpnXian.setAdapter(adapter);
		
		SpnYong.setSelection(m_cus.wushen[0]);
		SpnXi.setSelection(m_cus.wushen[1]);
		SpnJi.setSelection(m_cus.wushen[2]);
		SpnChou.setSelection(m_cus.wushen[3]);
		SpnXian.setSelection(m_cus.wushen[4]);
		
		items = new String[7];
		// Copies the first seven entries of CBaZiEx.RiYuan; m_cus.riyuan is stored as a position
		// in this list.
		for (i = 0; i<7;i++)	{items[i]=CBaZiEx.RiYuan[i];}
		
		MySpinnerAdapter adapter2 = new MySpinnerAdapter(this,android.R.layout.simple_spinner_item,items);
		adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapter2.g_iTextSize=m_iTextSize;
		SpnRi.setAdapter(adapter2);
		SpnRi.setSelection(m_cus.riyuan);
		
		short ten_shen,xx;
		String sTitle;
		
		// For each of the ten rows, Ssheng_Tgan gives the stem index, the table gives its element,
		// and the label joins ShiShen[i], that stem and that element. The edit field shows the
		// stored Ssheng[i].
		for (i = 0; i<10;i++)
		{
			ten_shen=Ssheng_Tgan(F_rigan,i);
			xx =(short) (Global.TianGanwx[ten_shen]/2);
			sTitle=String.format("%s%s%s", Global.ShiShen[i],Global.TianGan[ten_shen],Global.WuXingJ[xx]);
			
			switch (i)
			{
			case 0 : txt0.setText(sTitle);edt0.setText(String.valueOf(m_cus.Ssheng[i]));	break;
		    case 1 : txt1.setText(sTitle);edt1.setText(String.valueOf(m_cus.Ssheng[i]));	break;
			case 2 : txt2.setText(sTitle);edt2.setText(String.valueOf(m_cus.Ssheng[i]));	break;
			case 3 : txt3.setText(sTitle);edt3.setText(String.valueOf(m_cus.Ssheng[i]));	break;
			case 4 : txt4.setText(sTitle);edt4.setText(String.valueOf(m_cus.Ssheng[i]));	break;
			case 5 : txt5.setText(sTitle);edt5.setText(String.valueOf(m_cus.Ssheng[i]));	break;
		    case 6 : txt6.setText(sTitle);edt6.setText(String.valueOf(m_cus.Ssheng[i]));	break;
			case 7 : txt7.setText(sTitle);edt7.setText(String.valueOf(m_cus.Ssheng[i]));	break;
			case 8 : txt8.setText(sTitle);edt8.setText(String.valueOf(m_cus.Ssheng[i]));	break;
			case 9 : txt9.setText(sTitle);edt9.setText(String.valueOf(m_cus.Ssheng[i]));	break;
			default : break;
			}
	    }
		
		// The title comes from the static main.m_baZi, not from m_cus.
		setTitle(main.m_baZi.GetSiZhu());
	}
	
	/**
	 * Maps a day stem and a ten-shen index 0..9 to a stem index. It first offsets the index by the
	 * stem, then, for an even stem with an odd index, moves two places back with wrap-around. For
	 * example, rigan=4 and ten=3 gives 7, then 5; rigan=3 and ten=3 gives 6 with no adjustment.
	 */
	private short Ssheng_Tgan(short rigan,short ten)
	{
		short ten_shen=0,yin_dui=0;
		ten_shen=(short) ((ten+rigan%10)%10);
		//判断是否是偏正效应
		if (rigan%2==0&&ten%2==1) {
			yin_dui=(short) (ten_shen-2);
			// Wraps below zero: rigan=0 and ten=1 gives 1, then -1, then 9.
			if (yin_dui<0) yin_dui=(short) (yin_dui+10);
		    
		    ten_shen=yin_dui;
		}
		return ten_shen;
	}

	public void onClick(View v) {
		// Cancel and confirm are separate tests on different views, so at most one branch runs for
		// a click.
		if (v == BtoRet)	{setResult(RESULT_CANCELED);finish();}
		
		if (v == BtoSet) {
			// On a validation failure the activity stays open; GetInput has already shown the
			// toast.
			if (!GetInput()) return;
			
			// Reuses the launching intent, so the edited object overwrites the TCustomBaZiInfo
			// extra under the same key.
			Intent mIntent=this.getIntent();
			Bundle mBundle = new Bundle();
			mBundle.putSerializable("TCustomBaZiInfo", m_cus);
			mIntent.putExtras(mBundle);
			setResult(main.Ret_SetYong,mIntent);
			
			finish();
		}
	}
	
	/**
	 * Returns false and leaves the dialog open on the first field that is empty or not a number from
	 * 0 to 999, or when the total is under 36. Values are written into m_cus.Ssheng as they are
	 * read, so a rejection can leave earlier entries already changed. Spinner choices are copied
	 * only after all checks pass.
	 */
	private boolean GetInput() 
	{
		// Throwaway instance so that edt is never null; each loop pass points it at one of the ten
		// fields.
		EditText edt = new EditText(this);
		// A short is wide enough for the total: at most 10 × 999 = 9990.
		short ten = 0,sheng = 0,all = 0;
		String S="";
		
		for(ten=0;ten<10;ten++)//取各神值
		{
			switch (ten)
			{
			case 0: edt= edt0; break;
		    case 1: edt= edt1; break;
			case 2: edt= edt2; break;
			case 3: edt= edt3; break;
			case 4: edt= edt4; break;
			case 5: edt= edt5; break;
		    case 6: edt= edt6; break;
			case 7: edt= edt7; break;
			case 8: edt= edt8; break;
			case 9: edt= edt9; break;
			default: break;
			}
			//取字符串，并转换成数字存到数组中
			S=edt.getText().toString().trim();
			// An empty field counts as invalid. A parsed value outside 0..999, including the -1
			// fallback, is also mapped to -1 and rejected.
			if (S.length()==0) sheng=-1; //判断是否输入了数
			else { int v=Global.StrToIntDef(S,-1); sheng=(short) ((v<0 || v>999) ? -1 : v); }
			
			if (sheng>-1) {m_cus.Ssheng[ten]=sheng;all=(short) (all+sheng);}
			else	{
				Toast.makeText(this, "请输入0至999之间的数", Toast.LENGTH_LONG).show();
				return false;
			}
		}
		
		// For example, ten entries of 3 sum to 30 and are rejected, while ten entries of 4 sum to
		// 40 and pass.
		if (all < 36)		{Toast.makeText(this, "十神之和不能小于36", Toast.LENGTH_LONG).show();	return false;}

		// Positions 0..4 match the rotated item list built in onCreate.
		m_cus.wushen[0]=(short) SpnYong.getSelectedItemPosition();
		m_cus.wushen[1]=(short) SpnXi.getSelectedItemPosition();
		m_cus.wushen[2]=(short) SpnJi.getSelectedItemPosition();
		m_cus.wushen[3]=(short) SpnChou.getSelectedItemPosition();
		m_cus.wushen[4]=(short) SpnXian.getSelectedItemPosition();

		// Stored as a byte; positions run 0..6.
		m_cus.riyuan=(byte) SpnRi.getSelectedItemPosition();
		
		return true;
	}
	
	/**
	 * Reads "UiTextSize" from the "xa_bazi" preferences. A value of 0 leaves the layout sizes
	 * untouched and keeps m_iTextSize at 0. Otherwise it resizes the section labels, the ten row
	 * labels, the ten edits and both buttons. It needs every view field already assigned.
	 */
	private void UiSetTextSize()
	{
		SharedPreferences settings = getSharedPreferences("xa_bazi", MODE_PRIVATE);
		int iUiTextSize =settings.getInt("UiTextSize", 0);
		
		m_iTextSize=0;
		if (iUiTextSize==0) return;
		m_iTextSize=iUiTextSize;
		
		TextView TxtTemp1=(TextView)findViewById(R.id.TextViewXiShen);
		TextView TxtTemp2=(TextView)findViewById(R.id.TextViewYongShen);
		TextView TxtTemp3=(TextView)findViewById(R.id.TextViewJiShen);
		TextView TxtTemp4=(TextView)findViewById(R.id.TextViewChouShen);
		TextView TxtTemp5=(TextView)findViewById(R.id.TextViewXianShen);
		TextView TxtTemp6=(TextView)findViewById(R.id.TextViewRiYuan);
		TextView TxtTemp7=(TextView)findViewById(R.id.TextViewCanShu);
		
		TxtTemp1.setTextSize(iUiTextSize);
		TxtTemp2.setTextSize(iUiTextSize);
		TxtTemp3.setTextSize(iUiTextSize);
		TxtTemp4.setTextSize(iUiTextSize);
		TxtTemp5.setTextSize(iUiTextSize);
		TxtTemp6.setTextSize(iUiTextSize);
		TxtTemp7.setTextSize(iUiTextSize);
		
		txt0.setTextSize(iUiTextSize);
		txt1.setTextSize(iUiTextSize);
		txt2.setTextSize(iUiTextSize);
		txt3.setTextSize(iUiTextSize);
		txt4.setTextSize(iUiTextSize);
		txt5.setTextSize(iUiTextSize);
		txt6.setTextSize(iUiTextSize);
		txt7.setTextSize(iUiTextSize);
		txt8.setTextSize(iUiTextSize);
		txt9.setTextSize(iUiTextSize);
		
		edt0.setTextSize(iUiTextSize);
		edt1.setTextSize(iUiTextSize);
		edt2.setTextSize(iUiTextSize);
		edt3.setTextSize(iUiTextSize);
		edt4.setTextSize(iUiTextSize);
		edt5.setTextSize(iUiTextSize);
		edt6.setTextSize(iUiTextSize);
		edt7.setTextSize(iUiTextSize);
		edt8.setTextSize(iUiTextSize);
		edt9.setTextSize(iUiTextSize);
		
		BtoSet.setTextSize(iUiTextSize);
		BtoRet.setTextSize(iUiTextSize);
	}
}
