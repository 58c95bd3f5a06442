/*
 * Shows nine labelled menu buttons plus return and exit buttons, and hands the pressed choice back
 * to the launching activity as the result code before finishing. Button text sizes follow the
 * "UiTextSize" preference when it is set.
 */
package me.MelteNex.BaZi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/**
 * The chosen item is returned as the result code: main.Ret_Cus_Menu_One+i for button i (1..9) and main.Ret_Cus_Menu_One+10 for Exit.
 * The return button finishes without setting a result.
 */
public class CusMenuDlg extends Activity implements View.OnClickListener {
	/**
	 * Index 0 is empty so that labels line up with the 1-based button slots; btoMenu likewise
	 * leaves slot 0 unused.
	 */
	private final String chMenuStr[]={"","设置","保存命例","万年历","更多分析","修改用神","反推八字","注册","帮助","搜索八字"};
	private Button[] btoMenu;
	private final int iMenuCount=9 ;
	private Button  BtoRet, BtoExit;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cusmenu);		
		btoMenu=new Button[10];
		for(int i=1;i<=iMenuCount;i++){
			switch(i){
			case 1: 
				btoMenu[i]=(Button) findViewById(R.id.btoM1);
				break;
			case 2: 
				btoMenu[i]=(Button) findViewById(R.id.btoM2);
				break;
			case 3: 
				btoMenu[i]=(Button) findViewById(R.id.btoM3);
				break;
			case 4: 
				btoMenu[i]=(Button) findViewById(R.id.btoM4);
				break;
			case 5: 
				btoMenu[i]=(Button) findViewById(R.id.btoM5);
				break;
			case 6: 
				btoMenu[i]=(Button) findViewById(R.id.btoM6);
				break;
			case 7: 
				btoMenu[i]=(Button) findViewById(R.id.btoM7);
				break;
			case 8: 
				btoMenu[i]=(Button) findViewById(R.id.btoM8);
				break;
			case 9: 
				btoMenu[i]=(Button) findViewById(R.id.btoM9);
				break;			
			}									
			btoMenu[i].setText(chMenuStr[i]);
			btoMenu[i].setOnClickListener(this); 
		}
		// Button 2 is drawn in red text.
		btoMenu[2].setTextColor(Color.RED);
		BtoRet=(Button) findViewById(R.id.btoMenuRet);
		BtoRet.setOnClickListener(this); 
		BtoExit=(Button) findViewById(R.id.btoMenuExit);
		BtoExit.setOnClickListener(this); 		
		UiSetTextSize();

	}
	
	@Override
	public void onClick(View v){
		// The launching intent is passed back unchanged with the result code. finish() does not
		// end the loop, but a view matches at most one button.
		Intent it=getIntent();
		for(int i=1;i<=iMenuCount;i++){
			if(v==btoMenu[i]){
				setResult(main.Ret_Cus_Menu_One+i,it);
				finish();
			}	
		}		
		// With no setResult call, the caller receives Activity's default RESULT_CANCELED.
		if(v==BtoRet){
			finish();			
		}
		if(v==BtoExit){
			setResult(main.Ret_Cus_Menu_One+10,it);
			finish();			
		}
	}

	private void UiSetTextSize() {	
		SharedPreferences sharedPrefs;		
		sharedPrefs = getSharedPreferences("xa_bazi", MODE_PRIVATE);
		int i,j;
		i=sharedPrefs.getInt("UiTextSize", 0);
		// A stored size of 0, the default when unset, keeps the layout's sizes. Any other value
		// applies to all nine menu buttons plus return and exit, in scaled-pixel units.
		if(i==0){		
			return;
			}
		for(j=1;j<=iMenuCount;j++){
			btoMenu[j].setTextSize(i);
		}
		BtoRet.setTextSize(i);
		BtoExit.setTextSize(i);
	}

}
