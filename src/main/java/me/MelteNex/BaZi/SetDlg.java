/*
 * Shows an activity where the user edits the chart and display settings, loads them from the
 * private preferences file "xa_bazi", and writes them back when the set button is pressed.
 * onCreate finds the views, fills each spinner with fixed entries in a fixed order, and then calls
 * SetComponent to select the saved positions. Most settings are stored as spinner positions, so
 * the order of the entries is part of the saved format. onClick handles every button: the colour
 * button opens BkColorDlg, whose result onActivityResult copies into m_iColor and m_iColorImg, and
 * the restore button clears the file after confirmation. Saving first checks the UI font and
 * navigation height, then updates the shared Global fields, commits, and returns a result to the
 * caller.
 */
package me.MelteNex.BaZi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

// 设置对话框
public class SetDlg extends Activity implements View.OnClickListener {
	private Button	 BtoSet;		// 设置 
	private Button	 BtoCancel;		// 取消 

	private Spinner	 SpnDate;		// 使用北京时间、真太阳时、地方时 
	private Spinner	 SpnZiShi;		// 子时算法 
	private Spinner	 SpnFontSize;		// 排盘字体大小  
	private Spinner	 SpnUiFont;		// 界面字体大小 
	private Spinner	 SpnMingGong;	// 命宫起法，  
	private Spinner	 SpnZhong;		// 置月算法，  
	private Spinner	 SpnLi;			// 历法算法，  
	private Spinner	 SpnShenGua;	// 身卦算法，  
	private Spinner	 SpnYangRen;	// 阳刃，  
	private Spinner	 SpnYunNum;		// 大运步数，  
	private Spinner	 SpnBaZiPai;	// 八字排法
	private Spinner	 SpnCaiName;	// 财星的名称
	private Spinner	 SpnCangGan;	// 取用藏干
	private Spinner	 SpnYiZhangJing;// 农历分月还是节气分月
	private Spinner	 SpnLiuNGong;	// 起十二宫神煞  
	private CheckBox ChkBianGe;		// 变格 
	private CheckBox ChkCongGe;		// 从格 
	private CheckBox ChkSlid;		// 滑动屏幕 
	private CheckBox ChkDaylight;	// 夏令时
	private CheckBox ChkTools;		// 工具条 
	private CheckBox ChkHtml;		// 使用HTML
	
	private Button	 BtoBkColor;	// 背景颜色
	private Button	 BtoMore; 		// 更多
	private Button	 BtoDefault; 	// 恢复初始值

	/**
	 * The colour and image live only in these fields between loading, the colour dialog and
	 * saving; SetComponent loads them, onActivityResult replaces them, and onClick writes them to
	 * the file.
	 */
	private int		 m_iColor;		// 背景颜色
	private int		 m_iColorImg;	// 背景图片
	
	/**
	 * Its text is parsed and range-checked only when saving; SetComponent fills it with the stored
	 * height.
	 */
	private EditText EdtMenuHei;	// 导航栏高度
	private TextView TxtMenuHei;	// 导航栏高度，文字显示

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		// The layout must be set before any findViewById call, or the lookups below return null.
		setContentView(R.layout.set);
		
		this.SpnDate = (Spinner)this.findViewById(R.id.SpnDate);
		this.SpnMingGong = (Spinner)this.findViewById(R.id.SpnMingGong);
		this.SpnZhong = (Spinner)this.findViewById(R.id.SpnZhong);
		this.SpnLi = (Spinner)this.findViewById(R.id.SpnLi);
		this.SpnShenGua = (Spinner)this.findViewById(R.id.SpnShenGua);
		this.SpnYangRen = (Spinner)this.findViewById(R.id.SpnYangRen);
		this.SpnYunNum = (Spinner)this.findViewById(R.id.SpnYunNum);
		this.SpnBaZiPai = (Spinner)this.findViewById(R.id.SpnBaZiPai);
		this.SpnCaiName = (Spinner)this.findViewById(R.id.SpnCaiName);
		this.SpnCangGan = (Spinner)this.findViewById(R.id.SpnCangGan);
		this.SpnYiZhangJing = (Spinner)this.findViewById(R.id.SpnYiZhangJing);
		// The field name differs from the layout id, but it is the spinner saved under the key
		// "i12GongShen".
		this.SpnLiuNGong = (Spinner)this.findViewById(R.id.Spn12GongShenSha);
		this.SpnZiShi = (Spinner)this.findViewById(R.id.SpnZiShi);

		this.ChkBianGe = (CheckBox)this.findViewById(R.id.ChkBianGe);
		this.ChkCongGe = (CheckBox)this.findViewById(R.id.ChkCongGe);
		this.ChkSlid = (CheckBox)this.findViewById(R.id.ChkSlidingScreen);
		
		
		this.BtoSet = (Button)this.findViewById(R.id.BtoSet);
		this.BtoCancel = (Button)this.findViewById(R.id.BtoCancel);
		this.BtoBkColor = (Button)this.findViewById(R.id.BtoBkColor);
		
		this.BtoSet.setOnClickListener(this);
		this.BtoCancel.setOnClickListener(this);
		this.BtoBkColor.setOnClickListener(this);
		
		this.BtoMore = (Button)this.findViewById(R.id.BtoShowMore);
		this.BtoMore.setOnClickListener(this);
		
		this.BtoDefault = (Button)this.findViewById(R.id.BtoSetDefault);
		this.BtoDefault.setOnClickListener(this);
		
		this.ChkHtml = (CheckBox)this.findViewById(R.id.ChkUseHtml);
		
		// A new adapter is built for each spinner, and the position of each add call is the value
		// stored in the preferences, so inserting or reordering entries changes the meaning of
		// settings already saved.
		ArrayAdapter<String> adapter;
		
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapter.add("\u660e\u65e5\u660e\u65f6");
		adapter.add("\u660e\u65e5\u4eca\u65f6");
		adapter.add("\u4eca\u65e5\u660e\u65f6");
		adapter.add("\u4eca\u65e5\u4eca\u65f6");
		SpnZiShi.setAdapter(adapter);		
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapter.add("\u4f7f\u7528\u5317\u4eac\u65f6\u95f4");
		adapter.add("\u4f7f\u7528\u771f\u592a\u9633\u65f6");
		adapter.add("\u4f7f\u7528\u5730\u65b9\u65f6");
		SpnDate.setAdapter(adapter);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapter.add("\u6309\u8282\u5165\u8d77");
		adapter.add("\u6309\u4e2d\u6c14\u8d77");
		SpnMingGong.setAdapter(adapter);
		
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapter.add("\u8282\u6c14\u5b9a\u6708");
		adapter.add("\u519c\u5386\u5b9a\u6708");
		SpnZhong.setAdapter(adapter);
		
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapter.add("\u516c\u5386\u7cbe\u7b97");
		adapter.add("\u519c\u5386\u7cbe\u7b97");
		adapter.add("\u6c11\u95f4\u7b80\u7b97");
		adapter.add("\u76f2\u6d3e\u8d77\u6cd5");
		SpnLi.setAdapter(adapter);
		
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapter.add("\u5e74\u5e72\u8d77\u7ec8\u8eab\u5366");
		adapter.add("\u5e74\u652f\u8d77\u7ec8\u8eab\u5366");
		SpnShenGua.setAdapter(adapter);
		
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// The position (0 to 2) is what gets stored under "yunNum", not the count shown in the
		// entry text.
		adapter.add("8\u6b65\u8fd0");
		adapter.add("9\u6b65\u8fd0");
		adapter.add("10\u6b65\u8fd0");
		SpnYunNum.setAdapter(adapter);
		
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapter.add("\u7b2c\u4e00\u79cd");
		adapter.add("\u7b2c\u4e8c\u79cd");
		adapter.add("\u7b2c\u4e09\u79cd");
		SpnBaZiPai.setAdapter(adapter);
		
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapter.add("\u624d-\u8d22");
		adapter.add("\u8d22-\u624d");
		SpnCaiName.setAdapter(adapter);
		
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapter.add("\u6309\u53e3\u8bc0\u6cd5");
		adapter.add("\u4f59\u4e2d\u672c\u6c14");
		adapter.add("\u672c\u4e2d\u4f59\u6c14");
		adapter.add("\u672c\u4e2d\u4f59\u6c142");
		SpnCangGan.setAdapter(adapter);
		
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapter.add("\u90fd\u53d6\u5e1d\u65fa\u5730");
		adapter.add("\u9634\u5e72\u53d6\u5e93\u5730");
		SpnYangRen.setAdapter(adapter);
		
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapter.add("\u519c\u5386\u5206\u6708");
		adapter.add("\u8282\u6c14\u5206\u6708");
		SpnYiZhangJing.setAdapter(adapter);
		
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapter.add("\u6309\u672c\u547d");
		adapter.add("\u6309\u6d41\u5e74");
		SpnLiuNGong.setAdapter(adapter);
		
		// 功能选项
		ChkDaylight = (CheckBox)findViewById(R.id.ChkSet_Daylight);
		ChkTools = (CheckBox)findViewById(R.id.ChkSet_Tools);
		// 显示字体大小设置
		SpnFontSize = (Spinner)findViewById(R.id.SpnFontSize);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// This gives 181 entries covering 20 to 200 pixels, so position p means p + 20 pixels;
		// SetComponent subtracts 20 when loading and the save path adds it back.
		for (int jj = 20; jj <= 200; jj++) {
			adapter.add(String.format("%d"+"\u50cf"+"\u7d20", jj));	// "像素"
		}
 		SpnFontSize.setAdapter(adapter);
 		
		// 界面显示字体大小设置
		SpnUiFont = (Spinner)findViewById(R.id.SpnUiFontSize);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapter.add("\u9ed8\u8ba4");	// "默认"
		// The extra "默认" entry shifts every pixel entry here up by one index compared with
		// SpnFontSize.
		for (int jj = 20; jj <= 200; jj++) {
			adapter.add(String.format("%d"+"\u50cf"+"\u7d20", jj));	// "像素"
		}
 		SpnUiFont.setAdapter(adapter);
 		
		// 导航栏高度设置
		EdtMenuHei = (EditText) this.findViewById(R.id.EdtMenuHei);
		TxtMenuHei = (TextView) this.findViewById(R.id.TextViewMenuHei);
		// This must come last because SetComponent checks getCount on the font spinners; without
		// their adapters in place, the count would be 0 and the saved position would be reset.
		SetComponent();
	}
	
	// --- --- SetComponent --- ---
	private void SetComponent() {
		// The same file name "xa_bazi" is used for loading, saving and
		// clearing, so all three must agree.
		SharedPreferences settings = getSharedPreferences("xa_bazi", MODE_PRIVATE); // 存储参数
				
		// 字体大小 按像素换算
		int i = settings.getInt("fontsize", Global.G_DefFontSize);
		// The stored value is a pixel size, so it is turned back into a position: a stored 36
		// becomes position 16. Anything under 20 or over 200 falls back to position 0, which is 20
		// pixels.
		i -= 20;
		if (i < 0 || i >= SpnFontSize.getCount()) {
			i = 0;
		}
		SpnFontSize.setSelection(i);
		
		// 界面显示字体大小
		i = settings.getInt("UiTextSize_Ind", 0);
		if (i < 0 || i >= SpnUiFont.getCount()) {
			i = 0;
		}
		SpnUiFont.setSelection(i);
		
		// 其它
		this.SpnZiShi.setSelection(settings.getInt("zishi", 0));
		
		this.SpnDate.setSelection(settings.getInt("idate", 0));// 默认使用北京时间
		
		this.SpnMingGong.setSelection(settings.getInt("mgong", 0));
		this.SpnZhong.setSelection(settings.getInt("zhong", 0));		// 置月算法，默认节气
		this.SpnLi.setSelection(settings.getInt("iYunLi", 0));			// 历法算法，默认公历精算
		this.SpnShenGua.setSelection(settings.getInt("selgua", 0));		// 默认年干起终身卦
		this.SpnYangRen.setSelection(settings.getInt("yangren", 0));	//第一种，都取帝旺地
		this.ChkBianGe.setChecked(settings.getBoolean("biange", true)); // 变格，默认选
		this.ChkCongGe.setChecked(settings.getBoolean("congGe", false)); // 从格，默认不选
		this.SpnYunNum.setSelection(settings.getInt("yunNum", 0));		//第一种，8步运
		this.SpnBaZiPai.setSelection(settings.getInt("baZiPai", 0));	//第一种
		this.SpnCaiName.setSelection(settings.getInt("iCaiName", 0));	//第一种，按才星
		this.SpnCangGan.setSelection(settings.getInt("iCangGan", 0));	//第一种，按口诀法
		this.SpnYiZhangJing.setSelection(settings.getInt("iYiZhang", 0));	//第一种，按农历分月
		this.SpnLiuNGong.setSelection(settings.getInt("i12GongShen", 1));	//第二种，按流年
		
		this.ChkSlid.setChecked(settings.getBoolean("bSlidScr", true)); // 滑动屏幕，默认选中
		this.ChkDaylight.setChecked(settings.getBoolean("bDaylight", false));	// 默认不选
		this.ChkTools.setChecked(settings.getBoolean("bTools", true));	// 默认选中
		this.ChkHtml.setChecked(settings.getBoolean("bHtml", true));	// 默认选中
		
		// 导航栏高度
		i = settings.getInt("menuHei", Global.G_DefMenuHei);
		EdtMenuHei.setText(String.format("%d", i));
		
		// 背景颜色和图片
		m_iColor = settings.getInt("iBkColor", Global.BkColor_Def);
        m_iColorImg = settings.getInt("iBkColorImg", 0);
	}
	
	// --- --- RestoreDefault --- ---
	// 恢复默认值
	private void RestoreDefault() {
		// Nothing is cleared unless the positive button of this confirmation dialog is pressed.
		AlertDialog alert = new AlertDialog.Builder(this).create();
		alert.setTitle("\u6062\u590d\u9ed8\u8ba4\u503c");	// "恢复默认值"
		alert.setMessage("\u786e\u5b9a\u8981\u6062\u590d\u521d\u59cb\u503c\u5417\uff1f");	// "确定要恢复初始值吗？"
		alert.setButton(DialogInterface.BUTTON_POSITIVE, "\u3000\u3000"+"\u786e\u5b9a"+"\u3000\u3000",	// "确定"
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						SharedPreferences settings = getSharedPreferences("xa_bazi", MODE_PRIVATE); // 存储参数
						SharedPreferences.Editor editor = settings.edit();
						
						// clear removes every key in the file, not only the ones this screen
						// writes. commit writes synchronously before SetComponent reloads, so the
						// views show the defaults from the getInt and getBoolean calls. The Global
						// fields are left as they are until the next save.
						editor.clear();
						editor.commit();
						SetComponent();
					}
				});
		alert.setButton(DialogInterface.BUTTON_NEGATIVE, "\u3000\u3000"+"\u53d6\u6d88"+"\u3000\u3000",	// "取消"
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				});

		alert.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// This switches on the result code, not the request code. Only main.Ret_Set_BkColor updates the colour and
		// image; a cancelled dialog returns 0 and leaves the current values.
		switch (resultCode) {
			case main.Ret_Set_BkColor:	// 背景颜色设置返回
				// These extras use the same keys that onClick puts into the intent it sends to
				// BkColorDlg.
				m_iColor = data.getIntExtra("iBkColor", Global.BkColor_Def);
				m_iColorImg = data.getIntExtra("iBkColorImg", 0);
				break;
			default:
				break;
		}
	}

	
	// --- --- onClick --- ---
	@Override
	public void onClick(View v) {
		// 退出
		if (v == BtoCancel) {
			// Cancel closes without writing anything, so any edits in the views, including a
			// colour chosen in BkColorDlg, are discarded.
			this.finish();
		}

		// 背景颜色
		if (v == BtoBkColor) {
			Intent intent = new Intent(this, BkColorDlg.class);
			// The current colour and image are passed in so the colour dialog can start from them.
			// main.Ret_Set_BkColor is also the result code handled in onActivityResult.
			intent.putExtra("iBkColor", m_iColor);
			intent.putExtra("iBkColorImg", m_iColorImg);
			this.startActivityForResult(intent, main.Ret_Set_BkColor);
		}

		// 设置
		if (v == BtoSet) {
			// Values go into the editor as they are read, but nothing reaches the file until the
			// commit at the end. Every early return below drops the whole edit, so a bad field
			// leaves all stored settings unchanged.
			int ii = 0;
			SharedPreferences settings = getSharedPreferences("xa_bazi", MODE_PRIVATE); // 存储参数
			SharedPreferences.Editor editor = settings.edit();
			// This reverses the mapping in SetComponent: position 16 is stored as 36 pixels.
			ii = SpnFontSize.getSelectedItemPosition() + 20;
			editor.putInt("fontsize", ii);
			
			// Px_Sp yields 0 for index 0 and otherwise (index + 19) / scaledDensity, rounded. For
			// example, index 17 with scaledDensity 2.0 gives 36 / 2.0 + 0.5 = 18.5, stored as 18.
			ii = Px_Sp(SpnUiFont.getSelectedItemPosition());
			// A negative result means the chosen pixel entry rounded down to zero sp. Px_Sp has
			// already shown a message, and the spinner is moved back to the default entry before
			// the save is abandoned.
			if (ii < 0) {
				SpnUiFont.setSelection(0);
				return;
			}
			editor.putInt("UiTextSize", ii); // 把字体大小传进去
			// Storing the raw position as well lets SetComponent reselect the same entry, which
			// the converted sp size alone could not do because it depends on the screen density.
			editor.putInt("UiTextSize_Ind", SpnUiFont.getSelectedItemPosition()); // 传入设置的字体大小，再次进入时用

			// Each spinner is saved as its position, under the same key that SetComponent reads.
			editor.putInt("zishi", SpnZiShi.getSelectedItemPosition());
			editor.putInt("idate", SpnDate.getSelectedItemPosition());
			editor.putInt("mgong", SpnMingGong.getSelectedItemPosition());
			editor.putInt("zhong", SpnZhong.getSelectedItemPosition());
			editor.putInt("iYunLi", SpnLi.getSelectedItemPosition());
			editor.putInt("selgua", SpnShenGua.getSelectedItemPosition());
			editor.putInt("yangren", SpnYangRen.getSelectedItemPosition());
			editor.putBoolean("biange", ChkBianGe.isChecked());
			editor.putBoolean("congGe", ChkCongGe.isChecked());
			editor.putInt("yunNum", SpnYunNum.getSelectedItemPosition());
			editor.putInt("baZiPai", SpnBaZiPai.getSelectedItemPosition());
			editor.putInt("iCaiName", SpnCaiName.getSelectedItemPosition());
			editor.putInt("iCangGan", SpnCangGan.getSelectedItemPosition());
			editor.putInt("iYiZhang", SpnYiZhangJing.getSelectedItemPosition());
			editor.putInt("i12GongShen", SpnLiuNGong.getSelectedItemPosition());
			
			editor.putBoolean("bSlidScr", ChkSlid.isChecked());
			editor.putBoolean("bDaylight", ChkDaylight.isChecked());		// 夏令时
			editor.putBoolean("bTools", ChkTools.isChecked());		// 工具选项
			editor.putBoolean("bHtml", ChkHtml.isChecked());		// 使用HTML
			
			// 背景颜色、图片
			editor.putInt("iBkColor", m_iColor);
			editor.putInt("iBkColorImg", m_iColorImg);
			
			// 导航栏高度
			String menuText = EdtMenuHei.getText().toString().trim();
			if (menuText.length() < 1) {
				Toast.makeText(SetDlg.this, "导航栏高度，数字在 30-400之间！！", Toast.LENGTH_LONG).show();
				return;
			} else {
				try {
					ii = Integer.parseInt(menuText);
				} catch (NumberFormatException e) {
					// Text that is not a number, or is too large for an int, becomes -1 and so
					// fails the range check below.
					ii = -1;	// 非法数字按超出范围处理
				}
				// Both ends are inclusive: 30 and 400 are accepted, while 29 and 401 are rejected.
				if (ii < 30 || ii > 400) {
					Toast.makeText(SetDlg.this, "导航栏高度，数字在 30-400之间！！", Toast.LENGTH_LONG).show();
					return;
				}
			}
			editor.putInt("menuHei", ii);
			// The globals are updated only once every check has passed, just before commit, so
			// code reading them sees the new height and background right away.
			Global.MyMenuHei = ii;
			Global.BkColor = m_iColor;
			Global.BkColor_Img = m_iColorImg;

			// commit writes synchronously, so the values are in the file before the caller
			// receives the result.
			editor.commit();
			Toast.makeText(SetDlg.this, "已经保存软件设置，请重新排八字！", Toast.LENGTH_LONG).show();
			// On success the launching intent is returned with main.Ret_Set_Ok.
			setResult(main.Ret_Set_Ok, getIntent());	// 返回结果
			finish();
			
			return;
		}

		// 更多
		if (v == BtoMore) {
			// Started without a result, so nothing it does flows back into this screen's fields.
			Intent intent = new Intent(this, ShowMoreDlg.class);
			this.startActivity(intent);
		}

		// 恢复默认值
		if (v == BtoDefault) {
			RestoreDefault();
		}
	}	// ### ### onClick

	// --- --- Px_Sp --- ---
	// px换算成sp
	private int Px_Sp(int ii) {
		// Takes a position in SpnUiFont and returns a size in sp: 0 for the default entry, or -1
		// when a pixel entry rounds to zero.
		int jj = 0;
		DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
		float scalD = displayMetrics.scaledDensity;
		if (ii == 0) {
			// 默认值
			jj = 0;
		} else {
			// Index 1 is the first pixel entry, 20, hence + 19. Adding 0.5 before the int cast
			// rounds to the nearest value instead of truncating.
			jj = (int) (((float) (ii + 19) / scalD) + 0.5f);
		}

		// With the smallest entry, 20 pixels, this needs a scaledDensity above 40 (20 / 40.5 + 0.5
		// = 0.99, which truncates to 0). The check keeps 0 meaning only the default entry.
		if (ii != 0 && jj <= 0) {
			jj = -1;
			Toast.makeText(SetDlg.this, "设置的字体过小，请用默认字体比较合适！", Toast.LENGTH_LONG).show();
		}

		return jj;
	}	// ### ### Px_Sp
    
	// --- --- UiSetTextSize --- ---
	// 界面字体大小
	private void UiSetTextSize() {
		// Reads the key "uisize", which this activity does not write. The value 5, also the
		// default when the key is missing, leaves every view at its layout size.
		SharedPreferences settings = getSharedPreferences("xa_bazi", MODE_PRIVATE);
		int i = settings.getInt("uisize", 5);
		if (i == 5) return;

		// These labels are looked up here rather than kept in fields because only this method
		// resizes them.
		TextView TxtZhong = (TextView)this.findViewById(R.id.TextViewZhong);
		TextView TxtPanFont = (TextView)this.findViewById(R.id.TextViewPanFont);
		TextView TxtUiFont = (TextView)this.findViewById(R.id.TextViewUiFont);
		TextView TxtLi = (TextView)this.findViewById(R.id.TextViewLi);
		TextView TxtGong = (TextView)this.findViewById(R.id.TextViewGong);
		TextView TxtYangRen = (TextView)this.findViewById(R.id.TextViewYangRen);
		TextView TxtYunNum = (TextView)this.findViewById(R.id.TextViewYunNum);
		TextView TxtBaZiPai = (TextView)this.findViewById(R.id.TextViewBaZiPai);
		TextView TxtCaiName = (TextView)this.findViewById(R.id.TextViewCaiName);
		TextView TxtCangGan = (TextView)this.findViewById(R.id.TextViewCangGan);
		TextView TxtZiShi = (TextView)this.findViewById(R.id.TextViewZiShi);
		TextView TxtYiZhangJing = (TextView)this.findViewById(R.id.TextViewYiZhangJing);

		
		// setTextSize with a single float uses sp units, so the same sp size is applied to the
		// checkboxes, labels, buttons and the height field.
		this.ChkBianGe.setTextSize((float)i);
		this.ChkCongGe.setTextSize((float)i);
		
		
		TxtZhong.setTextSize((float)i);
		TxtPanFont.setTextSize((float)i);
		TxtUiFont.setTextSize((float)i);
		TxtLi.setTextSize((float)i);
		TxtGong.setTextSize((float)i);
		TxtYangRen.setTextSize((float)i);
		TxtYunNum.setTextSize((float)i);
		TxtBaZiPai.setTextSize((float)i);
		TxtCaiName.setTextSize((float)i);
		TxtCangGan.setTextSize((float)i);
		TxtZiShi.setTextSize((float)i);
		TxtYiZhangJing.setTextSize((float)i);
		
		
		
		
		this.BtoSet.setTextSize((float)i);
		this.BtoCancel.setTextSize((float)i); // 退出
		this.BtoBkColor.setTextSize((float)i); // 背景颜色
		this.BtoMore.setTextSize((float)i);
		
		EdtMenuHei.setTextSize((float)i); // 导航栏高度
		TxtMenuHei.setTextSize((float)i);
	}	// ### ### UiSetTextSize

}
