/*
 * Lets the user edit a saved set of search conditions, runs a search over main.g_record and hands
 * the matching record ids back to the caller. onCreate copies the incoming TSearchData into the
 * spinners, text fields and check boxes. onClick picks one of four actions: a field search
 * (GetInputSearch then SearchData), a keyword search (FuzzySearch), or one of two newest-records
 * lists (RecentDataId). Each action writes its ids into the shared list main.g_dataId before
 * ShowSearch returns m_search and the class position to the caller.
 */
package me.MelteNex.BaZi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Search dialog over main.g_record. It must be started with a "TSearchData" extra and a "classInd"
 * int. It ends with RESULT_CANCELED, or with main.Ret_SearchData once the shared id list
 * main.g_dataId holds the ids to show.
 */
public class SearchDlg extends Activity implements  View.OnClickListener{
	private  Button BtoAll,BtoSearch,BtoClose,BtoRecent,BtoFuzzy;
	private Spinner SpnSex,SpnSheng,SpnClass;
	private EditText EdtStart,EdtEnd,EdtName,EdtComment,EdtFuzzy;
	private CheckBox ChkClass,ChkName;
	/**
	 * The same list object as main.g_dataId once onCreate has run, so searches that fill m_id fill
	 * the shared list directly.
	 */
	private ArrayList<Integer> m_id;
	/**
	 * m_iClass is a position in SpnClass, where 0 is the "not used" item, so class name k sits at
	 * position k+1. m_iTextSize stays 0 when no text size is saved.
	 */
	private int m_iClass=0,m_iTextSize=0;
	private TSearchData m_search=new TSearchData();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		
		// Must be assigned before any click, because both SearchData and FuzzySearch write their
		// results into m_id.
		m_id=main.g_dataId; 
		// Replaces the default TSearchData, so the caller must supply this extra; nothing here
		// checks it for null.
		m_search=(TSearchData)this.getIntent().getSerializableExtra("TSearchData");
		m_iClass=getIntent().getExtras().getInt("classInd");
		
		BtoAll=(Button)this.findViewById(R.id.BtoAll);
		BtoSearch=(Button)this.findViewById(R.id.BtoSearchData);
		BtoClose=(Button)this.findViewById(R.id.BtoClose);
		BtoAll.setOnClickListener(this);
		BtoSearch.setOnClickListener(this);
		BtoClose.setOnClickListener(this);
		BtoRecent=(Button)this.findViewById(R.id.BtoRecent);
		BtoRecent.setOnClickListener(this);
		BtoFuzzy=(Button)this.findViewById(R.id.BtoFuzzy);
		BtoFuzzy.setOnClickListener(this);
		
		SpnSex=(Spinner)this.findViewById(R.id.SpnSex);
		SpnSheng=(Spinner)this.findViewById(R.id.SpnShengFen);
		SpnClass=(Spinner)this.findViewById(R.id.SpnClassBie);
		
		EdtStart=(EditText)this.findViewById(R.id.EdtStartY);
		EdtEnd=(EditText)this.findViewById(R.id.EdtEndY);
		EdtName=(EditText)this.findViewById(R.id.EdtNameS);
		ChkClass=(CheckBox)this.findViewById(R.id.ChkClass);
		ChkName=(CheckBox)this.findViewById(R.id.ChkName);	
		EdtComment=(EditText)this.findViewById(R.id.EdtComment);
		EdtFuzzy=(EditText)this.findViewById(R.id.EdtFuzzy);
		
		// Runs before the adapters are built, because each adapter copies m_iTextSize below.
		UiSetTextSize(); 
		 
		ArrayList<String> classNames=new ArrayList<String>();
		main.g_record.ReadClass(classNames);
		// Slot 0 is the "not used" entry, so the array is one longer than the class list.
		String[] classArr=new String[classNames.size()+1];
		classArr[0]="不用此项";
		for(int i=0;i<classNames.size();i++)
			classArr[i+1]=classNames.get(i);
		MySpinnerAdapter adapter= new MySpinnerAdapter(SearchDlg.this,
				android.R.layout.simple_spinner_item, classArr);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapter.g_iTextSize=m_iTextSize;
		SpnClass.setAdapter(adapter);

		String[] sexArr={"不用此项","男","女"};
		MySpinnerAdapter adapter1= new MySpinnerAdapter(SearchDlg.this,
				android.R.layout.simple_spinner_item, sexArr);
		adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapter1.g_iTextSize=m_iTextSize;
		SpnSex.setAdapter(adapter1);
		
		// Position 0 means no province, and position p means province p-1, which is the inverse of
		// GetInputSearch (sheng -1 maps to position 0, sheng 3 to position 4).
		String[] shengArr=new String[35+1];
		shengArr[0]="不用此项";
		for(int i=0;i<35;i++)
			shengArr[i+1]=Global.StrProvince[i];
		MySpinnerAdapter adapter2= new MySpinnerAdapter(SearchDlg.this,
				android.R.layout.simple_spinner_item, shengArr);
		adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapter2.g_iTextSize=m_iTextSize;
		SpnSheng.setAdapter(adapter2);
	
		int iSexInd=0;
		// Maps to a spinner position: no sex filter gives 0, sex true gives 1, sex false gives 2.
		if(m_search.Bsex==true)
			iSexInd=(m_search.sex==true) ? 1:2;
		SpnSex.setSelection(iSexInd);
		SpnSheng.setSelection(m_search.sheng+1);

		if(m_search.Bdate==true){
			// There is no year 0: stored years <= 0 are shown one lower
			int my=m_search.y1;
			if(my<=0) my--;
			String str=String.format("%d", my);
			EdtStart.setText(str);
			my=m_search.y2;
			if(my<=0) my--;
			str=String.format("%d", my);
			EdtEnd.setText(str);
		}else{
			EdtStart.setText("");
			EdtEnd.setText("");
		}
		
		// Iname 0 means no name filter. Otherwise 1 leaves ChkName unchecked and 2 checks it, the
		// same codes GetInputSearch writes. trim also strips the trailing '\0' chars of the char
		// array.
		if(m_search.Iname==0)
			EdtName.setText("");
		else{
			boolean blChk=(m_search.Iname==1) ? false:true;
			ChkName.setChecked(blChk);
			EdtName.setText(String.valueOf(m_search.name).trim());
		}
		
		// Both branches select m_iClass; Icname only decides the state of the check box.
		if(m_search.Icname==0)
			SpnClass.setSelection(m_iClass);
		else{
			boolean blChk=(m_search.Icname==1) ? false:true;
			ChkClass.setChecked(blChk);
			SpnClass.setSelection(m_iClass);
		}
		
		if(m_search.iComment==0)
			EdtComment.setText("");
		else
			EdtComment.setText(String.valueOf(m_search.cComment).trim());
		
		// The last keyword is shown whatever the other flags say.
		EdtFuzzy.setText(String.valueOf(m_search.cKeyWord).trim());
	}
	
	// Splits the text into the words separated by spaces
	private void SplitFindText(String txt,ArrayList<String> text){
		char blank=' ';
		text.clear();
		int len=txt.length(),i1,i2;
		for(int i=0;i<len;){
			i1=i;
			while(i1<len){
				if(txt.charAt(i1)!=blank)
					break;
				i1++;
			}
			if(i1>=len)
				break;
			// i2 starts after the first non-blank char, and i=i2+1 skips the blank that ended the
			// word. Example: "a  bc" gives "a", then the loop skips one more blank and gives "bc".
			i2=i1+1;
			while(i2<len){
				if(txt.charAt(i2)==blank)
					break;
				i2++;
			}
			text.add(txt.substring(i1, i2));
			i=i2+1;
		}
	}

	@Override
	public void onClick(View v) {
		// Only one button can match v, so at most one branch runs.
		if(v==BtoClose){
			this.setResult(RESULT_CANCELED,getIntent());
			finish();
		}
		// BtoAll and BtoRecent leave m_search as it came in, so the caller gets back the previous
		// conditions.
		if(v==BtoAll){
			RecentDataId(5000);
			ShowSearch();
			Toast.makeText(this, "显示最近的最多5000个案例！", Toast.LENGTH_LONG).show();			
		}
		if(v==BtoRecent){
			RecentDataId(1000);
			ShowSearch();
			Toast.makeText(this, "显示最近的最多1000个案例！", Toast.LENGTH_LONG).show();			
		}
		if(v==BtoSearch){
			if(main.g_record.GetRecordCount()==0){
				Toast.makeText(this, "没有记录，无从查找。", Toast.LENGTH_LONG).show();
				return;
			}
			// On false the dialog stays open. By then sheng and sex in m_search already hold the
			// new values.
			if(GetInputSearch()==false)
				return;
			// Fills m_id, which is main.g_dataId, and returns how many ids it added.
			int iCount=main.g_record.SearchData(m_search, m_id);
			if(iCount==0){
				Toast.makeText(this, "没有找到符合条件的命例。", Toast.LENGTH_LONG).show();
				return;
			}
			String sMsg=String.format("共找到%d条记录！总记录数大致%d条。", iCount,
					main.g_record.GetRecordCount());
			Toast.makeText(this, sMsg, Toast.LENGTH_LONG).show();
			ShowSearch();
		}
		if(v==BtoFuzzy){
			if(main.g_record.GetRecordCount()==0){
				Toast.makeText(this, "没有记录，无从查找。", Toast.LENGTH_LONG).show();
				return;
			}
			// FuzzySearch shows its own messages, so this branch only returns on success.
			if(FuzzySearch())
				ShowSearch();
		}
	}

	/**
	 * The caller must test for main.Ret_SearchData, not RESULT_OK. m_search and m_iClass go back so
	 * the next dialog opens with the same settings.
	 */
	private void ShowSearch() {
		// Reuses the launching intent, so the new extras overwrite the ones it arrived with.
		Intent intent = getIntent();
		Bundle bundle = new Bundle();
    	bundle.putSerializable("TSearchData", m_search);
    	bundle.putInt("classInd", m_iClass);
    	intent.putExtras(bundle);
    	setResult(main.Ret_SearchData, intent);
    	finish();
	}
	
	/**
	 * Returns true only when at least one record matches. The trimmed text is stored in cKeyWord
	 * before the search, so it is kept even when nothing is found.
	 */
	private boolean FuzzySearch(){
		String strFuzzy=EdtFuzzy.getText().toString().trim();
		if(strFuzzy.length()==0)
			return false;
		// getChars writes only the first length chars, so the array is cleared first to drop the
		// end of a longer old keyword. The text must fit in cKeyWord, or getChars throws.
		Global.ZeroCharArray(m_search.cKeyWord);
    	strFuzzy.getChars(0, strFuzzy.length(), m_search.cKeyWord, 0);
    	ArrayList<String> text=new ArrayList<String>();
    	SplitFindText(strFuzzy, text);
    	if(text.size()==0){
			Toast.makeText(this,"请输入要查找的关键字，多个关键字可以用空格隔开！",Toast.LENGTH_LONG).show();
			return false;
    	}
    	
    	int iCount=main.g_record.FuzzySearch(text,m_id);
		if(iCount==0){
			Toast.makeText(this, "没有找到符合条件的命例。", Toast.LENGTH_LONG).show();
			return false;
		}
		String sMsg=String.format("共找到%d条记录！总记录数大致%d条。", iCount,
				main.g_record.GetRecordCount());
		Toast.makeText(this, sMsg, Toast.LENGTH_LONG).show();
		return true;
	}
	
	private boolean GetInputSearch(){
    	// Inverse of the setSelection in onCreate: position 0 becomes -1, and position p becomes
    	// p-1.
    	if(SpnSheng.getSelectedItemPosition()==0)
    		m_search.sheng=-1;
    	else
    		m_search.sheng=(short)(SpnSheng.getSelectedItemPosition()-1);
    	
    	// Position 1 is 男 and is stored as sex=true.
    	if(SpnSex.getSelectedItemPosition()==0)
    		m_search.Bsex=false;
    	else{
    		m_search.Bsex=true;
    		m_search.sex=(SpnSex.getSelectedItemPosition()==1) ? true:false;
    	}

		// The year filter is used only when both fields are filled; leaving either one blank turns
		// it off.
		if(EdtStart.getText().toString().trim().length()!=0
				&& EdtEnd.getText().toString().trim().length()!=0){
			m_search.Bdate=true;			
			// Text that is not a number fails the range check.
			int y1=Global.StrToIntDef(EdtStart.getText().toString().trim(),Integer.MIN_VALUE);
			int y2=Global.StrToIntDef(EdtEnd.getText().toString().trim(),Integer.MIN_VALUE);
			if((y1<-4713)||(y1>9999)||(y2<-4713)||(y2>9999)){
				Toast.makeText(this,"年份必须在-4713到9999年之间",Toast.LENGTH_LONG).show();
				return false;
			}
			// Runs before the shift below; the shift moves both years the same way, so their order
			// is kept.
			if(y1>y2){
				Toast.makeText(this,"结束年必须大于或等于起始年",Toast.LENGTH_LONG).show();
				return false;
			}
			// There is no year 0: negative years are stored one higher
			if(y1<0) y1++;
			if(y2<0) y2++;
			
    		m_search.y1=(short)y1;
    		m_search.y2=(short)y2;
		}else
			m_search.Bdate=false;
    	
    	String txtName=EdtName.getText().toString().trim();
    	if(txtName.length()==0)
    		m_search.Iname=0;
    	else{
    		// 2 when ChkName is checked, 1 otherwise; onCreate reads the same codes back.
    		m_search.Iname=(byte)((ChkName.isChecked()==true) ? 2:1);
    		Global.ZeroCharArray(m_search.name);
    		txtName.getChars(0, txtName.length(), m_search.name, 0);
    	}

    	String strClassName;
    	if(SpnClass.getSelectedItemPosition()==0)
    		m_search.Icname=0;
    	else{
    		// The class name text, not its position, goes into cname.
    		strClassName=(String)SpnClass.getItemAtPosition(SpnClass.getSelectedItemPosition());
    		m_search.Icname=(byte)((ChkClass.isChecked()==true) ? 2:1);
    		Global.ZeroCharArray(m_search.cname);
    		strClassName.getChars(0, strClassName.length(), m_search.cname, 0);
    	}
		// Saved whether or not a class is chosen, so ShowSearch returns the spinner position.
		m_iClass=SpnClass.getSelectedItemPosition();
    	
    	m_search.Ievent=0;
    	
    	String txtComment=EdtComment.getText().toString().trim();
    	// Only the first char is set to '\0' here; the rest of cComment is left as it was.
    	if(txtComment.length()==0){
    		m_search.iComment=0;
    		m_search.cComment[0]='\0';
    	}
    	else{
    		m_search.iComment=1;
    		Global.ZeroCharArray(m_search.cComment);
    		txtComment.getChars(0, txtComment.length(), m_search.cComment, 0);
    	}

    	return true;
	}
	
	// Fills the id list with the newest record ids, at most iCount of them
	private void RecentDataId(int iCount){
		// Counts down from the record count, taking ids to be 1 to count. Example: 6000 records
		// with iCount 5000 gives ids 6000 down to 1001; with 3 records it gives 3, 2, 1.
		int j=0;
		ArrayList<Integer> id=main.g_dataId;
		id.clear();
		int iRecordCount=main.g_record.GetRecordCount();
		for(int i=iRecordCount;i>=1;i--,j++){
			if(j>=iCount)
				break;
			id.add(i);
		}
	}
	
	private void UiSetTextSize(){
		SharedPreferences sharedPrefs=getSharedPreferences("xa_bazi", MODE_PRIVATE);
		// 0 is both the default and the value for keeping the layout's own sizes.
		int iTextSize=sharedPrefs.getInt("UiTextSize", 0);
		m_iTextSize=0;
		if(iTextSize==0)
			return;
		m_iTextSize=iTextSize;
		
		// setTextSize(float) takes scaled-pixel units.
		float f=(float)iTextSize;
		TextView Tsex=(TextView)this.findViewById(R.id.TextViewSex);
		TextView Tsheng=(TextView)this.findViewById(R.id.TextViewSheng);
		TextView TsY=(TextView)this.findViewById(R.id.TextViewStartY);
		TextView TeY=(TextView)this.findViewById(R.id.TextViewToY);
		TextView TClass=(TextView)this.findViewById(R.id.TextViewClass2);
		TextView TSName=(TextView)this.findViewById(R.id.TextViewName2);
		TextView TComment=(TextView)this.findViewById(R.id.TextViewComment);
		TextView TFuzzy=(TextView)this.findViewById(R.id.TextViewFuzzy);
		Tsex.setTextSize(f);
		Tsheng.setTextSize(f);
		TsY.setTextSize(f);
		TeY.setTextSize(f);
		TClass.setTextSize(f);
		TSName.setTextSize(f);
		TComment.setTextSize(f);
		TFuzzy.setTextSize(f);
		EdtStart.setTextSize(f);
		EdtEnd.setTextSize(f);
		EdtName.setTextSize(f);
		ChkClass.setTextSize(f);
		ChkName.setTextSize(f);
		BtoAll.setTextSize(f);
		BtoSearch.setTextSize(f);
		BtoClose.setTextSize(f);
		EdtComment.setTextSize(f);
		BtoFuzzy.setTextSize(f);
		EdtFuzzy.setTextSize(f);
		BtoRecent.setTextSize(f);
	}
}
