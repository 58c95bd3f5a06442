/*
 * A help screen loads the raw "help" resource into a text view. Its buttons close the screen, open
 * a web page through the system, or open ShowQrCodeDlg. The share button is set GONE at creation
 * and gets no click listener. All labels and buttons follow the stored "UiTextSize" preference
 * when it is non-zero.
 */
package me.MelteNex.BaZi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.InputStream;

public class SoftHelpDlg extends Activity implements View.OnClickListener {
    private Button BtoClose, BtoShare, BtoCode, BtoHome;
    private TextView TxtHelp;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.softhelp);
        BtoClose = findViewById(R.id.BtoHelpOk);
        TxtHelp = findViewById(R.id.TxtHelp);
        BtoClose.setOnClickListener(this);
        BtoShare = findViewById(R.id.BtoShare);
        // GONE also removes the button's layout space, not just its visibility; UiSetTextSize
        // still sizes it.
        BtoShare.setVisibility(View.GONE);
        BtoCode = findViewById(R.id.BtoQrCode);
        BtoCode.setOnClickListener(this);
        BtoHome = findViewById(R.id.BtoHome);
        BtoHome.setOnClickListener(this);
        ShowText(R.raw.help, TxtHelp);
        UiSetTextSize();
    }

    @Override
    public void onClick(View v) {
        if (v == BtoHome) {
            // ACTION_VIEW with an http URI lets the system choose an app, usually a browser, to
            // show the page.
            Intent browserIntent = new Intent();
            browserIntent.setData(Uri.parse("http://www.app-home.example/DownAnd/And.html"));
            browserIntent.setAction(Intent.ACTION_VIEW);
            startActivity(browserIntent);
        }
        if (v == BtoCode){
            // ShowQrCodeDlg starts on top of this activity, and this screen shows again when it
            // closes.
            Intent dlg=new Intent(this,ShowQrCodeDlg.class);
            startActivity(dlg);
        }
        if (v == BtoClose) {
            finish();
        }
    }
    private boolean ShareApkFile(String packageName) {

        boolean ret = false;
        PackageManager pm = getPackageManager();
        File file = null;
        PackageInfo packageInfo;
        try {
            packageInfo = pm.getPackageInfo(packageName, 0);
            String sourceDir = packageInfo.applicationInfo.sourceDir;
            file = new File(sourceDir);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    Uri uri = FileProvider.getUriForFile(this, packageName + ".fileProvider", file);
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                } catch (IllegalArgumentException ex) {
                    ex.printStackTrace();
                }
            } else {
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            }
            intent.setType("application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(Intent.createChooser(intent, "Share to..."));

            ret = true;
        } catch (PackageManager.NameNotFoundException e1) {

        }
        return ret;
    }

    /**
     * Reads a whole raw resource into the TextView, sizing the buffer from available() plus 10
     * bytes and reading until it is full or the resource ends. The bytes read are decoded with the
     * platform default charset. Carriage returns are removed so CRLF files show single line
     * breaks. Any failure, including a missing resource, shows the file-missing message instead.
     */
    private void ShowText(int iFile, TextView vText) {

        try {
            InputStream in = getResources().openRawResource(iFile);
            // available() is an estimate, so 10 spare bytes are added. For example, a 1000-byte
            // resource gets a 1010-byte buffer; the loop reads 1000 bytes, then read returns -1
            // and n stays 1000. Bytes beyond the buffer length are never read.
            int length = in.available() + 10;
            byte[] buffer = new byte[length];
            int iClean = length;
            // Zero-fills from the last index down; only the first n bytes are decoded later, so
            // the zeros never reach the text.
            for (; --iClean >= 0; ) {
                buffer[iClean] = 0;
            }
            int n = 0, r;
            // The loop stops when the buffer is full or read returns 0 or -1. The condition n <
            // length keeps the offset and count inside the buffer.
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

    private void UiSetTextSize() {
        SharedPreferences sp = getSharedPreferences("xa_bazi", MODE_PRIVATE);
        int iUITextSize = sp.getInt("UiTextSize", 0);
        // A value of 0 means no custom size, so layout sizes stay as they are.
        if (iUITextSize == 0)
            return;
        // These three labels exist only in the layout and are looked up here just to resize them.
        TextView ShowText0 = findViewById(R.id.TextViewShow0);
        TextView ShowText1 = findViewById(R.id.TextViewShow1);
        TextView ShowText2 = findViewById(R.id.TextViewShow2);

        ShowText0.setTextSize(iUITextSize);
        ShowText1.setTextSize(iUITextSize);
        ShowText2.setTextSize(iUITextSize);
        BtoClose.setTextSize(iUITextSize);
        TxtHelp.setTextSize(iUITextSize);
        BtoHome.setTextSize(iUITextSize);
        BtoCode.setTextSize(iUITextSize);
        BtoShare.setTextSize(iUITextSize);
    }
}
