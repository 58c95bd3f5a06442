/*
 * Finds duplicate records and lets the user delete the copies. Find reads every record into
 * m_vRecord, groups records that match the first record of the group on name, date or both, orders
 * each group by remark length and adds one list row per member. In each group every row is checked
 * except the one with the longest remark. m_ListData rows and m_vId are appended in the same
 * order, so row i belongs to record id m_vId.get(i); DeleteRecord relies on this. Delete is
 * refused until a search has filled the list, which also ensures that the adapter exists.
 */
package me.MelteNex.BaZi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Finds records that share a name and/or a birth date, lists them in groups, and pre-checks all
 * but one entry of each group for deletion. Closing returns main.Ret_RepeatRecord only after at least one
 * deletion.
 */
public class RepeatRecordDlg extends Activity implements View.OnClickListener {
    private CheckBox ChkName, ChkDate;
    private Button BtoFind, BtoDelete, BtoClose;
    private ListView LstRecord;
    private boolean g_bSuccess;
    /**
     * One map per row, with keys "ItemTitle", "ItemText" and "ItemCheck". It is parallel to m_vId.
     */
    private ArrayList<HashMap<String, Object>> m_ListData = new ArrayList<HashMap<String, Object>>();
    private MyListItemAdapterTwo m_ListAdapter;
    /**
     * Snapshot of all readable records. bRepeat marks a record that already belongs to a group.
     */
    private ArrayList<TRepeatData> m_vRecord = new ArrayList<TRepeatData>();
    /**
     * Record ids in list-row order. These are the ids passed to Batch_DelData.
     */
    private ArrayList<Integer> m_vId = new ArrayList<Integer>();
    private int m_iTextSize = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.repeatrecord);
        ChkName = (CheckBox) findViewById(R.id.ChkName);
        ChkDate = (CheckBox) findViewById(R.id.ChkDate);
        BtoDelete = (Button) findViewById(R.id.BtoDelete);
        BtoDelete.setOnClickListener(this);
        BtoFind = (Button) findViewById(R.id.BtoFind);
        BtoFind.setOnClickListener(this);
        BtoClose = (Button) findViewById(R.id.BtoCancel);
        BtoClose.setOnClickListener(this);
        LstRecord = (ListView) findViewById(R.id.LstRecord);
        UiSetTextSize();
        g_bSuccess = false;
        ChkName.setChecked(true);
        ChkDate.setChecked(true);
    }

    /**
     * Tries ids 1 to GetRecordCount inside one batch. Ids whose read fails are skipped, so a
     * record's position in vRecord can differ from its id, and iId keeps the real id.
     */
    private void ReadRecord(ArrayList<TRepeatData> vRecord) {
        TRecordData tRecord = new TRecordData();
        TRepeatData tData;
        vRecord.clear();
        int iSum = main.g_record.GetRecordCount();
        main.g_record.Batch_Start();
        for (int i = 1; i <= iSum; i++) {
            if (main.g_record.Batch_ReadData(i, tRecord)) {
                tData = new TRepeatData();
                tData.iId = i;
                tData.name = String.valueOf(tRecord.ming.name).trim();
                tData.sRemark = tRecord.sRemark;
                tData.nlorgl = tRecord.ming.nlorgl;
                tData.nlrun = tRecord.ming.nlrun;
                // Copies the five date values (year, month, day, hour and minute, judging by the
                // format in ShowRepeat) into the entry's own array instead of sharing the one in
                // tRecord, which is reused for every id.
                for (int t = 0; t < 5; t++)
                    tData.date[t] = tRecord.ming.date[t];

                tData.bRepeat = false;
                vRecord.add(tData);
            }
        }
        main.g_record.Batch_End();

    }

    // Orders the indexes by ascending remark length
    private void Remark_Sort(ArrayList<Integer> vId) {
        int i, k, iTemp;
        // Exchange sort on indexes into m_vRecord, not on record ids. Remark lengths 10, 0 and 5
        // end up in the order 0, 5, 10, so the longest remark is last.
        for (i = 0; i < vId.size() - 1; i++) {
            for (k = i + 1; k < vId.size(); k++) {
                if (m_vRecord.get(vId.get(i)).sRemark.length() > m_vRecord.get(vId.get(k)).sRemark.length()) {
                    iTemp = vId.get(i);
                    vId.set(i, vId.get(k));
                    vId.set(k, iTemp);
                }
            }
        }
    }

    /**
     * Each record is compared only with the first record i of its group, not with the other
     * members. Grouped records are flagged bRepeat, so a record can join only one group.
     */
    private void FindRepeat() {
        int i;
        int k;
        int t;
        TRepeatData tData1, tData2;
        ArrayList<Integer> vId = new ArrayList<Integer>();
        m_vId.clear();
        m_ListData.clear();
        // Stops before the last record because a group needs a later partner. With fewer than 2
        // records no group forms.
        for (i = 0; i < m_vRecord.size() - 1; i++) {
            if (m_vRecord.get(i).bRepeat) continue;
            tData1 = m_vRecord.get(i);
            vId.clear();
            for (k = i + 1; k < m_vRecord.size(); k++) {
                if (m_vRecord.get(k).bRepeat) continue;
                tData2 = m_vRecord.get(k);
                boolean bOk = true;
                if (ChkName.isChecked())
                    if (!tData1.name.equals(tData2.name))
                        bOk = false;
                // A date match needs the same lunar/solar flag and, for lunar dates, the same leap
                // flag, followed by equal year, month, day and hour. Minutes are ignored, so
                // 1990-05-12 08:15 and 1990-05-12 08:40 count as the same date.
                if (bOk && ChkDate.isChecked()) {
                    if (tData1.nlorgl != tData2.nlorgl)
                        bOk = false;
                    else {
                        if (tData1.nlorgl && tData1.nlrun != tData2.nlrun)
                            bOk = false;
                    }
                    if (bOk) {
                        // Compare year, month, day and hour
                        for (t = 0; t < 4; t++) {
                            if (tData1.date[t] != tData2.date[t]) break;
                        }
                        // t reaches 4 only when no break happened, meaning all four fields are
                        // equal.
                        if (t < 4)
                            bOk = false;
                    }
                }
                if (bOk)
                    vId.add(k);

            }
            if (vId.size() > 0) {
                // The anchor record i is added after its matches, and the sort then decides which
                // member ends up last and is kept.
                vId.add(i);
                Remark_Sort(vId);
                // 显示重复项目
                ShowRepeat(vId);
                // Ids are appended in the same sorted order in which ShowRepeat added the rows,
                // which keeps m_vId aligned with m_ListData.
                for (k = 0; k < vId.size(); k++) {
                    int j = vId.get(k);
                    m_vId.add(m_vRecord.get(j).iId);
                    m_vRecord.get(j).bRepeat = true;
                }
            }

        }
        // A new adapter is built on every search and bound to m_ListData.
        m_ListAdapter = new MyListItemAdapterTwo(this,
                m_ListData,//需要绑定的数据
                R.layout.list_item_two,//每一行的布局
                //动态数组中的数据源的键对应到定义布局的View中
                new String[]{"ItemTitle", "ItemText", "image", "ItemCheck"},
                new int[]{R.id.ItemTitle, R.id.ItemText, R.id.image, R.id.ItemCheck}
        );
        m_ListAdapter.g_iTextSize = m_iTextSize;
        LstRecord.setAdapter(m_ListAdapter);
        m_ListAdapter.notifyDataSetChanged();
    }

    private void ShowRepeat(ArrayList<Integer> vId) {
        int i;
        TRepeatData tData;
        String sTextInfo;
        for (i = 0; i < vId.size(); i++) {
            tData = m_vRecord.get(vId.get(i));
            // Example row text: "Li 1990-05-12 08:15(农闰)(12字评语)". The last part is the remark's
            // character count.
            sTextInfo = String.format("%s ", tData.name);
            sTextInfo += String.format("%04d-%02d-%02d %02d:%02d", tData.date[0], tData.date[1], tData.date[2], tData.date[3], tData.date[4]);
            if (tData.nlorgl) {
                sTextInfo += "(农";
                if (tData.nlrun) sTextInfo += "闰";
            } else
                sTextInfo += "(公";
            sTextInfo += ")";
            sTextInfo += String.format("(%d字评语)", tData.sRemark.length());
            // The last entry (longest remark) stays unchecked so it is kept
            boolean bCheck = true;
            if (i >= vId.size() - 1)
                bCheck = false;

            // 显示信息
            HashMap<String, Object> map = new HashMap<String, Object>();
            // The position within the group, starting again at 0 for each group.
            map.put("ItemTitle", i);
            map.put("ItemText", sTextInfo);
            map.put("ItemCheck", bCheck);
            m_ListData.add(map);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == BtoFind) {
            // At least one condition is required; with neither checked, every pair of records
            // would match.
            if (!ChkName.isChecked() && !ChkDate.isChecked()) {
                Toast.makeText(this, "重复条件至少必须选择一个！", Toast.LENGTH_LONG).show();
                return;
            }
            BtoFind.setEnabled(false);
            Toast.makeText(this, "开始查找，请等待操作完成！", Toast.LENGTH_LONG).show();
            // Rereads all records, which also resets every bRepeat flag from the previous search.
            ReadRecord(m_vRecord);
            FindRepeat();
            String sTipInfo = "";
            // This counts listed records, not groups. Two groups of 2 give 4.
            if (m_ListData.size() == 0)
                sTipInfo = "没有重复的案例！";
            else
                sTipInfo = String.format("共有 %d个重复的案例！", m_ListData.size());
            Toast.makeText(this, sTipInfo, Toast.LENGTH_LONG).show();
            BtoFind.setEnabled(true);
        }
        if (v == BtoClose) {
            // main.Ret_RepeatRecord is set only if something was deleted.
            if (g_bSuccess)
                setResult(main.Ret_RepeatRecord, getIntent());
            finish();
        }
        if (v == BtoDelete) {
            if (m_ListData.size() < 1) {
                Toast.makeText(this, "列表是空的，没有可以删除的案例！", Toast.LENGTH_LONG).show();
                return;
            }
            Alert_Delete();
        }

    }

    private void Alert_Delete() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        AlertDialog dialog = builder.create();
        dialog.setTitle("删除重复案例");
        dialog.setMessage("确定要删除勾选的重复案例吗？");
        // Deletion happens only if the user confirms. Cancel does nothing.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "　　确定　　", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DeleteRecord();
            }
        });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "　　取消　　", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialog.show();
    }

    /**
     * Reads the current ItemCheck value of each row and deletes the matching id from m_vId, all
     * inside one batch. Only deletes that report success are counted.
     */
    private void DeleteRecord() {
        int iId;
        int iSum = 0;
        main.g_record.Batch_Start();
        for (int i = 0; i < m_ListData.size(); i++) {
            boolean b = (Boolean) (m_ListData.get(i).get("ItemCheck"));
            if (b) {
                iId = m_vId.get(i);
                if (main.g_record.Batch_DelData(iId))
                    iSum++;
            }
        }
        main.g_record.Batch_End();
        String sTip = String.format("已经删除：%d个案例！", iSum);
        Toast.makeText(this, sTip, Toast.LENGTH_LONG).show();
        // The list is emptied after deleting, so its ids can't be used a second time and a new
        // Find is needed before deleting again.
        m_ListData.clear();
        m_ListAdapter.notifyDataSetChanged();
        if (iSum > 0)
            g_bSuccess = true;
    }

    private void UiSetTextSize() {
        SharedPreferences sp = getSharedPreferences("xa_bazi", MODE_PRIVATE);
        // m_iTextSize is set here so that FindRepeat can pass it to the list adapter later.
        m_iTextSize = 0;
        int iTextSize = sp.getInt("UiTextSize", 0);
        if (iTextSize == 0) return;
        m_iTextSize = iTextSize;
        TextView tTemp = (TextView) findViewById(R.id.TextSame);
        tTemp.setTextSize(iTextSize);
        ChkName.setTextSize(iTextSize);
        ChkDate.setTextSize(iTextSize);
        BtoDelete.setTextSize(iTextSize);
        BtoFind.setTextSize(iTextSize);
        BtoClose.setTextSize(iTextSize);
    }
}
