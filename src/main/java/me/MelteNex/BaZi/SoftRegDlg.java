/*
 * A registration dialog shows a serial number and accepts a 15-digit registration code. It checks
 * the code through the shared main.m_chkSoft object and reports the outcome to the caller with
 * setResult. The "reg" intent extra says whether registration already happened: if so, both fields
 * show a fixed text and OK just closes. On creation the dialog also requests the external storage
 * write permission; when the callback reports it granted, the dialog finishes with result code
 * 11666. Help text and text sizes load the same way as in SoftHelpDlg.
 */
package me.MelteNex.BaZi;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.InputStream;

public class SoftRegDlg extends Activity implements View.OnClickListener {
    private Button BtoOk, BtoClose, BtoCopy, BtoPaste;
    private EditText EdtSer, EdtReg;
    private TextView TxtSoftReg;
    /**
     * Starts from the "reg" extra, becomes true only after all three checks pass, and goes back to
     * the caller in the "reg" extra.
     */
    private boolean m_bFlag;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.softreg);
        setTitle("玄奥八字 7.6.30 ");
        m_bFlag = getIntent().getBooleanExtra("reg", false);
        BtoOk = findViewById(R.id.BtoRegOk);
        BtoClose = findViewById(R.id.BtoRegClose);
        EdtSer = findViewById(R.id.EdtSerNum);
        EdtReg = findViewById(R.id.EdtRegNum);
        BtoCopy = findViewById(R.id.BtoSerCopy);
        BtoPaste = findViewById(R.id.BtoRegPaste);
        BtoOk.setOnClickListener(this);
        BtoClose.setOnClickListener(this);
        BtoCopy.setOnClickListener(this);
        BtoPaste.setOnClickListener(this);
        if (m_bFlag) {
            EdtSer.setText("已注册");
            EdtReg.setText("已注册");
        } else {
            // The serial number shown for copying comes from main.m_chkSoft.Fsoftsn.
            EdtSer.setText(main.m_chkSoft.Fsoftsn);
            EdtReg.setText("");
        }
        TxtSoftReg = findViewById(R.id.TxtSoftReg);
        ShowText(R.raw.softreg, TxtSoftReg);
        UiSetTextSize();
        // The permission request is asynchronous, so this only overwrites the serial field with a
        // prompt; the answer arrives in onRequestPermissionsResult.
        if (!CheckPhonePremssion()) {
            EdtSer.setText("请打开需要的权限！");
        }
    }

    /**
     * Works like SoftHelpDlg.ShowText: it reads the whole resource into a buffer of available()
     * plus 10 bytes, strips carriage returns, and shows the file-missing message on any exception.
     */
    private void ShowText(int iFile, TextView vText) {

        try {
            InputStream in = getResources().openRawResource(iFile);
            int length = in.available() + 10;
            byte[] buffer = new byte[length];
            int iClean = length;
            for (; --iClean >= 0; ) {
                buffer[iClean] = 0;
            }
            int n = 0, r;
            while (n < length && (r = in.read(buffer, n, length - n)) > 0)
                n += r;
            in.close();
            String strExplainText = new String(buffer, 0, n);
            strExplainText = strExplainText.replace("\r", "");
            vText.setText(strExplainText);
        } catch (Exception e) {
            vText.setText("文件丢失，无法读取！");
        }
    }

    @Override
    public void onClick(View view) {
        if (view == BtoClose) {
            // Closing returns result code 0 with no data.
            setResult(0);
            finish();
        }
        if (view == BtoCopy) {
            // This is the text-only android.text.ClipboardManager, so copy and paste use setText
            // and getText rather than ClipData.
            ClipboardManager cmb = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setText(EdtSer.getText().toString());
            Toast.makeText(this, "系列号复制完成！", Toast.LENGTH_LONG).show();
        }
        if (view == BtoPaste) {
            ClipboardManager cmb = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
            CharSequence clipText = cmb.getText();
            // The clipboard may be empty
            String szReg = clipText == null ? "" : clipText.toString().trim();
            EdtReg.setText(szReg);
        }
        if (view == BtoOk) {
            if (m_bFlag) {
                setResult(0);
                finish();
                return;
            }
            // A valid code is exactly 15 characters after trimming, each '0' to '9'. For example,
            // "12345 678901234" has 15 characters but fails on the inner space.
            String Str = EdtReg.getText().toString().trim();
            if (Str.length() != 15) {
                Toast.makeText(this, "请输入注册号。", Toast.LENGTH_LONG).show();
                return;
            }
            int i;
            for (i = 0; i < 15; i++) {
                if (Str.charAt(i) < '0' || Str.charAt(i) > '9') {
                    Toast.makeText(this, "请输入数字。", Toast.LENGTH_LONG).show();
                    return;
                }
            }
            // The code is placed in Fregcode before the three argument-less checks run. They are
            // evaluated left to right and stop at the first false.
            main.m_chkSoft.Fregcode = Str;
            if (main.m_chkSoft.ChkNumA() && main.m_chkSoft.ChkNumB()
                    && main.m_chkSoft.ChkNumC()) {
                // Only when all three checks pass is the code written and the registered flag set;
                // otherwise the flag keeps its earlier value.
                main.m_chkSoft.WriteRegCode(Str);
                m_bFlag = true;
                Toast.makeText(this, "注册成功！", Toast.LENGTH_LONG).show();
            }
            // Result code 104 is returned whether or not the checks passed, so the caller must
            // read the "reg" extra to learn the outcome.
            Intent it = getIntent();
            it.putExtra("reg", m_bFlag);
            setResult(104, it);
            finish();
        }
    }

    private void UiSetTextSize() {
        SharedPreferences sp = getSharedPreferences("xa_bazi", MODE_PRIVATE);
        int iUITextSize = sp.getInt("UiTextSize", 0);
        if (iUITextSize == 0)
            return;
        TextView Text1 = findViewById(R.id.TextViewXiLieHao);
        TextView Text2 = findViewById(R.id.TextViewZhuCeHao);
        Text1.setTextSize(iUITextSize);
        Text2.setTextSize(iUITextSize);
        TxtSoftReg.setTextSize(iUITextSize);
        BtoOk.setTextSize(iUITextSize);
        BtoClose.setTextSize(iUITextSize);
        EdtSer.setTextSize(iUITextSize);
        EdtReg.setTextSize(iUITextSize);
        BtoCopy.setTextSize(iUITextSize);
        BtoPaste.setTextSize(iUITextSize);
    }

    private boolean CheckPhonePremssion() {
        boolean bFlag = true;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            bFlag = false;
            // Request code 1314 is the value matched in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1314);
        }
        return bFlag;
    }

    @Override
    public void onRequestPermissionsResult(int reqCode, String[] perms, int[] grantResults) {
        switch (reqCode) {
            case 1314: {
                boolean bFlag = true;
                // If request is cancelled, the result arrays are empty.
                if (!(grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    bFlag = false;
                }
                if (!bFlag) {
                    Toast.makeText(this, "没有开启存储权限，将影响软件注册！", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this, "已经开启存储权限，请重启软件！", Toast.LENGTH_LONG).show();
                    Intent it = getIntent();
                    // Code 11666 with the original intent tells the caller the permission was just
                    // granted, matching the toast's request to restart.
                    this.setResult(11666, it);
                    finish();
                }
            }
            break;
        }
    }
}
