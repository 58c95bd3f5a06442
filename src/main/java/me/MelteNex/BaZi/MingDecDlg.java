/*
 * Shows one chart reading chosen from three spinners. In each spinner, position 0 is a header that
 * means no choice. onCreate unpacks the last choice from the "decSel" extra, restores it, shows
 * its text, then attaches the listeners. A listener that sees a real choice resets the other two
 * spinners to 0 and calls ShowDecText, which takes the text from main.m_baZi or starts another
 * activity; closing packs the three positions back into "decSel" and returns them with the result.
 */
package me.MelteNex.BaZi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

public class MingDecDlg extends Activity implements View.OnClickListener {
	private Button BtoClose;
	private Button BtoCe;
	private Button BtoCopy;

	private Spinner SpnYuCe, SpnYunQi, SpnOther;
	private TextView EdtText;

	/**
	 * Last choice in the packed form that is read from, and written back to, the "decSel" extra.
	 */
	private int m_decSel;

	/**
	 * Text size in sp from preferences, 0 meaning the layout's own sizes; it is copied into each
	 * spinner adapter.
	 */
	private int m_iTextSize = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mingdec);
		// With no extra, 2 unpacks to YuCe position 2 (命局生克制化) and 0 for the other two spinners,
		// so that reading shows first.
		m_decSel = getIntent().getIntExtra("decSel", 2);
		BtoClose = (Button) this.findViewById(R.id.BtoDecClose);
		BtoCe = (Button) this.findViewById(R.id.BtoViewCe);
		BtoCopy = (Button) this.findViewById(R.id.BtoCopyDecText);

		SpnYuCe = (Spinner) this.findViewById(R.id.SpnYuCe);
		SpnYunQi = (Spinner) this.findViewById(R.id.SpnCeYunQi);
		SpnOther = (Spinner) this.findViewById(R.id.SpnCeOther);

		EdtText = (TextView) this.findViewById(R.id.EdtDecText);

		BtoClose.setOnClickListener(this);
		BtoCe.setOnClickListener(this);
		BtoCopy.setOnClickListener(this);

		EdtText.setText("");

		// Runs after the views are found because it resizes the buttons and text box, and before
		// the adapters are built because they copy the m_iTextSize it sets.
		UiSetTextSize();

		String[] itemsA = new String[] { "【分类预测】", "八字基本盘", "命局生克制化", "三命通会论断", "调侯用神", "十神定位论断", "八字重量", "命宫寓意", "性格特征", "职业财运",
				"功名官运", "婚姻择偶", "祖业遗产", "家庭子女", "体质健康", "有利选择", "金口直断" };
		MySpinnerAdapter spnAdapter = new MySpinnerAdapter(this, android.R.layout.simple_spinner_item, itemsA);
		spnAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spnAdapter.g_iTextSize = m_iTextSize;
		spnAdapter.g_iColor = Color.RED;
		SpnYuCe.setAdapter(spnAdapter);

		String[] itemsB = new String[] { "【运气解说】", "每日运势：", "未交大运前运势", "第一步大运", "第二步大运", "第三步大运", "第四步大运", "第五步大运", "第六步大运",
				"第七步大运", "第八步大运", "第九步大运", "第十步大运" };

		spnAdapter = new MySpinnerAdapter(this, android.R.layout.simple_spinner_item, itemsB);
		spnAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spnAdapter.g_iTextSize = m_iTextSize;
		spnAdapter.g_iColor = Color.RED;
		SpnYunQi.setAdapter(spnAdapter);

		String[] itemsC = new String[] { "【其他分析】", "年月日时断", "小儿关煞", "李氏四柱量化", "其他四柱量化", "一柱论命", "盲派串宫压运", "鬼谷子两头钳" };
		spnAdapter = new MySpinnerAdapter(this, android.R.layout.simple_spinner_item, itemsC);
		spnAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spnAdapter.g_iTextSize = m_iTextSize;
		spnAdapter.g_iColor = Color.RED;
		SpnOther.setAdapter(spnAdapter);

		// 选择值按字节打包：低8位预测、中8位运气、高8位其他
		int sel0 = m_decSel & 0xff;
		// For example 768 gives sel0 = 0 and sel1 = (768 >> 8) & 0xff = 3, which restores 第一步大运.
		int sel1 = ((m_decSel >> 8) & 0xff);
		int sel2 = ((m_decSel >> 16) & 0xff);

		// Position 0 is the bracketed header, so only positions above it are restored.
		// Selected at once, before the listeners below are set, so the restored item is not
		// handled a second time by a first selection callback.
		if (sel0 > 0)
			SpnYuCe.setSelection(sel0, false);
		if (sel1 > 0)
			SpnYunQi.setSelection(sel1, false);
		if (sel2 > 0)
			SpnOther.setSelection(sel2, false);

		// Shows the restored choice; if all three positions are 0 this only shows the
		// please-choose toast.
		ShowDecText();

		setTitle(main.m_baZi.GetSiZhu());

		SpnYuCe.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Position 0 is ignored, so the setSelection(0) calls made by the other listeners
				// do not redraw the text again.
				if (arg2 > 0) {
					// The other spinners are reset before ShowDecText, because it gives Other
					// priority over YunQi over YuCe, and a stale non-zero position there would
					// win.
					SpnYunQi.setSelection(0);
					SpnOther.setSelection(0);
					ShowDecText();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		SpnYunQi.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				if (arg2 > 0) {
					SpnYuCe.setSelection(0);
					SpnOther.setSelection(0);
					ShowDecText();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		SpnOther.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				if (arg2 > 0) {
					SpnYunQi.setSelection(0);
					SpnYuCe.setSelection(0);
					ShowDecText();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v == BtoClose) {
			// 记住上次分析的选择，key值为“decSel”
			m_decSel = SpnYuCe.getSelectedItemPosition() | SpnYunQi.getSelectedItemPosition() << 8
					| SpnOther.getSelectedItemPosition() << 16;
			// Each position must stay below 256 to fit its byte; the lists here have at most 17
			// entries. This extra replaces the one the caller sent, and the same intent is
			// returned with main.Ret_AutoDec.
			getIntent().putExtra("decSel", m_decSel);

			MingDecDlg.this.setResult(main.Ret_AutoDec, getIntent());

			MingDecDlg.this.finish();
		}
		if (v == BtoCe) {
			ShowDecText();
		}
		if (v == BtoCopy) {// 复制文本
			// The system service is the android.content clipboard class, which extends this older
			// android.text one, so the cast holds.
			ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(EdtText.getText().toString());
			Toast.makeText(MingDecDlg.this, "复制完成！", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Finds which spinner holds a real choice, gets that reading's text and passes it to
	 * SetExplainText; two choices open another activity instead and leave an empty string, which
	 * blanks the text box.
	 */
	private void ShowDecText() {

		String strYv = "";
		boolean bYv = false;
		int storyNo = -1;

		if (SpnYuCe.getSelectedItemPosition() > 0) {
			storyNo = 0;
		}

		if (SpnYunQi.getSelectedItemPosition() > 0)
			storyNo = 1;

		// When more than one position is non-zero the later checks overwrite storyNo, so Other
		// wins over YunQi and YunQi over YuCe.
		if (SpnOther.getSelectedItemPosition() > 0)
			storyNo = 2;

		if (storyNo < 0) {
			Toast.makeText(MingDecDlg.this, "请先选择一项！", Toast.LENGTH_SHORT).show();
			// Returns before SetExplainText, so the previous text stays on screen.
			return;
		}

		if (storyNo == 0) {
			// 分类预测的文本按HTML显示
			bYv = true;

			// Subtracting 1 skips the header: position 1, 八字基本盘, is case 0.
			switch (SpnYuCe.getSelectedItemPosition() - 1) {

			case 0:
				strYv = main.m_baZi.Get_0_YunLiuShenSha();
				break;// 八字基本盘
			case 1:
				strYv = main.m_baZi.P_MingJu();
				break;// 命局生克制化
			case 2:
				strYv = main.m_baZi.Get_2_SanMing();
				break;// 三命通会论断
			case 3:
				strYv = main.m_baZi.P_BaoJian();
				break;// 调侯用神
			case 4:
				strYv = main.m_baZi.P_ShiShen();
				break;// 十神定位论断
			case 5:
				strYv = main.m_baZi.P_BzZhong();
				break;// 八字重量
			case 6:
				strYv = main.m_baZi.P_MingGong();
				break;// 命宫寓意
			case 7:
				strYv = main.m_baZi.P2_XingGe();
				break;// 性格特征
			case 8:
				strYv = main.m_baZi.P2_ZhiCai();
				break;// 职业财运
			case 9:
				strYv = main.m_baZi.P2_GongGuan();
				break;// 功名官运
			case 10:
				strYv = main.m_baZi.P2_HunYun();
				break;// 婚姻择偶
			case 11:
				strYv = main.m_baZi.P2_ZuYe();
				break;// 祖业遗产
			case 12:
				strYv = main.m_baZi.P2_JiaTing();
				break;// 家庭子女
			case 13:
				strYv = main.m_baZi.P2_TiZhi();
				break;// 体质健康
			case 14:
				strYv = main.m_baZi.P2_XuanZe();
				break;// 有利选择
			case 15:
				strYv = main.m_baZi.P_ZaDuan();
				break;// 金口直断
			default:
				bYv = false;
				break;
			}
		}

		if (storyNo == 1) {
			int yunNo = SpnYunQi.getSelectedItemPosition();
			// Uses the raw position: 2 maps to P3_YunQi(0), and positions 3 to 12 map to steps 1
			// to 10.
			switch (yunNo) {

			case 1:
				// 每日运势 opens RiYunDlg; strYv stays empty, so the text box is cleared behind it.
				Intent intent0 = new Intent(this, RiYunDlg.class);
				startActivity(intent0);
				break;// 每日运势
			case 2:
				strYv = main.m_baZi.P3_YunQi(0);
				break;// 未交大运前运势
			case 3:
				strYv = main.m_baZi.P3_YunQi(1);
				break;// 第一步大运
			case 4:
				strYv = main.m_baZi.P3_YunQi(2);
				break;// 第二步大运
			case 5:
				strYv = main.m_baZi.P3_YunQi(3);
				break;// 第三步大运
			case 6:
				strYv = main.m_baZi.P3_YunQi(4);
				break;// 第四步大运
			case 7:
				strYv = main.m_baZi.P3_YunQi(5);
				break;// 第五步大运
			case 8:
				strYv = main.m_baZi.P3_YunQi(6);
				break;// 第六步大运
			case 9:
				strYv = main.m_baZi.P3_YunQi(7);
				break;// 第七步大运
			case 10:
				strYv = main.m_baZi.P3_YunQi(8);
				break;// 第八步大运
			case 11:
				strYv = main.m_baZi.P3_YunQi(9);
				break;// 第九步大运
			case 12:
				strYv = main.m_baZi.P3_YunQi(10);
				break;// 第十步大运
			}

		}

		if (storyNo == 2) {

			switch (SpnOther.getSelectedItemPosition() - 1) {

			case 0:
				strYv = main.m_baZi.DateDuanMing();
				break;// 年月日时断
			case 1:
				strYv = main.m_baZi.Duan_GuanSha();
				break;// 小儿关煞
			case 2:
				strYv = main.m_baZi.Cal_LiHongCheng();
				break;// 李氏四柱量化
			case 3:
				strYv = main.m_baZi.Cal_Other();
				break;// 其他四柱量化
			case 4:
				strYv = main.m_baZi.YiZhuDuan();
				break;// 一柱论命
			case 5:
				Intent intent0 = new Intent(this, YaYunDlg.class);
				startActivity(intent0);
				// Back to the header: a Spinner gives no callback when the already selected item
				// is picked again, so this lets a later pick of 盲派串宫压运 reach the listener and open
				// the dialog again.
				SpnOther.setSelection(0);
				break;// 盲派串宫压运
			case 6:
				strYv = main.m_baZi.Duan_GuiGuZi();
				break;// 鬼谷子两头钳
			}

		}

		// Only the YuCe readings are rendered as HTML; the others are shown as plain text.
		SetExplainText(EdtText, strYv, bYv);

	}

	/**
	 * The parameter hides the field of the same name, so the view passed in is the one written.
	 */
	public void SetExplainText(TextView EdtText, String text, boolean isHtml) {
		if (isHtml) {
			// HTML ignores raw line breaks, so each \n becomes <br> to keep the text's lines.
			text = text.replace("\n", "<br>");
			// Android N added the flags overload and deprecated the single-argument one, hence the
			// version check.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				EdtText.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY));
			} else {
				EdtText.setText(Html.fromHtml(text));
			}

		} else
			EdtText.setText(text);
	}

	/**
	 * Reads the general UI text size from the "xa_bazi" preferences and applies it to the labels,
	 * buttons and text box.
	 */
	private void UiSetTextSize() {
		SharedPreferences pref = this.getSharedPreferences("xa_bazi", Context.MODE_PRIVATE);

		TextView TxtYunQi = (TextView) this.findViewById(R.id.TxtYunQi);
		TextView TxtOther = (TextView) this.findViewById(R.id.TxtOther);

		// The two labels are blanked whether or not a size is stored.
		TxtYunQi.setText("");
		TxtOther.setText("");

		// UI界面文字显示调整
		float fGnlTextSize = 0;
		fGnlTextSize = pref.getInt("UiTextSize", 0);

		m_iTextSize = 0;
		if (fGnlTextSize == 0)
			return;// 跳出，用自动尺寸

		// For example a stored 18 sets every view below to 18 sp and makes the spinner adapters
		// draw 18 sp rows.
		m_iTextSize = (int) fGnlTextSize;

		TxtYunQi.setTextSize(fGnlTextSize);
		TxtOther.setTextSize(fGnlTextSize);

		BtoCe.setTextSize(fGnlTextSize);
		BtoClose.setTextSize(fGnlTextSize);
		BtoCopy.setTextSize(fGnlTextSize);

		EdtText.setTextSize(fGnlTextSize);

	}

}
