/*
 * Lets the user choose how the record tree is shown (2 styles) and sorted (5 orders) with two
 * spinners, which start at the positions saved in the "xa_bazi" preferences. OK saves both
 * positions and also returns them to the caller as "TreeStyle" and "TreeSort" extras on the
 * launching intent. UiSetTextSize runs before SetComponent because it sets m_iTextSize, which
 * SetComponent gives to both adapters.
 */
package me.MelteNex.BaZi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;

/**
 * Dialog choosing how the record tree is displayed and sorted. The choices are stored under
 * "tree_style" and "tree_sort" and returned with result code main.Ret_RecordStyle.
 */
public class RecordStyleDlg extends Activity implements View.OnClickListener {

    private Button BtoOk, BtoCancel;
    private Spinner SpnStyle, SpnSort;
    /**
     * 0 means no user text size is set, and the adapters then keep their default size.
     */
    private int m_iTextSize = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recordstyle);
        SpnStyle = (Spinner) findViewById(R.id.SpnStyle);
        SpnSort = (Spinner) findViewById(R.id.SpnSort);
        BtoOk = (Button) findViewById(R.id.BtoOk);
        BtoCancel = (Button) findViewById(R.id.BtoCancel);
        BtoOk.setOnClickListener(this);
        BtoCancel.setOnClickListener(this);
        UiSetTextSize();
        SetComponent();
    }

    private void SetComponent() {
        // Only the spinner positions are stored, so the order of these strings fixes what each
        // saved number means, for example 1 = list display and 3 = surname ascending.
        String sStyle[] = new String[2];
        sStyle[0] = "分类显示";
        sStyle[1] = "列表显示";
        MySpinnerAdapter styleAdapter = new MySpinnerAdapter(this, android.R.layout.simple_spinner_item, sStyle);
        styleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        styleAdapter.g_iTextSize = m_iTextSize;
        SpnStyle.setAdapter(styleAdapter);
        String sSort[] = new String[5];
        sSort[0] = "无排序";
        sSort[1] = "时间降序（近-远）";
        sSort[2] = "时间升序（远-近）";
        sSort[3] = "姓氏升序（a-z）";
        sSort[4] = "姓氏降序（z-a）";
        MySpinnerAdapter sortAdapter = new MySpinnerAdapter(this, android.R.layout.simple_spinner_item, sSort);
        sortAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sortAdapter.g_iTextSize = m_iTextSize;
        SpnSort.setAdapter(sortAdapter);
        SharedPreferences sp = getSharedPreferences("xa_bazi", MODE_PRIVATE);
        // Without saved values both spinners start at position 0, which is grouped display with no
        // sorting.
        SpnStyle.setSelection(sp.getInt("tree_style", 0));
        SpnSort.setSelection(sp.getInt("tree_sort", 0));
    }

    private void SaveSet(int treeStyle, int treeSort) {
        SharedPreferences sp = getSharedPreferences("xa_bazi", MODE_PRIVATE);
        SharedPreferences.Editor spEd = sp.edit();
        spEd.putInt("tree_style", treeStyle);
        spEd.putInt("tree_sort", treeSort);
        // commit writes synchronously, so the values are stored before the result reaches the
        // caller.
        spEd.commit();
    }

    @Override
    public void onClick(View v) {
        // Cancel sets no result, so the caller gets the default canceled result and the saved
        // settings are unchanged.
        if (v == BtoCancel)
            finish();
        if (v == BtoOk) {
            Intent intent = getIntent();
            int treeStyle = SpnStyle.getSelectedItemPosition();
            int treeSort = SpnSort.getSelectedItemPosition();
            SaveSet(treeStyle, treeSort);
            intent.putExtra("TreeStyle", treeStyle);
            intent.putExtra("TreeSort", treeSort);
            // The extras go on the intent that launched this activity, which is then returned as
            // the result data.
            setResult(main.Ret_RecordStyle, intent);
            finish();
        }
    }

    private void UiSetTextSize() {
        m_iTextSize = 0;
        SharedPreferences sp = getSharedPreferences("xa_bazi", MODE_PRIVATE);
        int iTextSize = sp.getInt("UiTextSize", 0);
        if (iTextSize == 0) return;
        m_iTextSize = iTextSize;
        BtoOk.setTextSize(iTextSize);
        BtoCancel.setTextSize(iTextSize);
    }
}
