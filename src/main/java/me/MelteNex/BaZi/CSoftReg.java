/*
 * Implements a software registration check: a 12-digit serial (Fsoftsn) is derived from a storage
 * file's modification time, and a 15-digit registration code (Fregcode) is kept in a file and in
 * shared preferences. Create must run before WriteRegCode because it sets the code file path.
 * Create first calls RestoreSerial, which puts the saved modification time back on the serial
 * file, and only then derives the serial from that time. ChkNumA, ChkNumB and ChkNumC each turn
 * five code digits into four digits and compare them with four serial digits.
 */
package me.MelteNex.BaZi;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Random;

public class CSoftReg {
    /**
     * Code file path set by Create; WriteRegCode writes to it.
     */
    private String m_regPath;
    private static final char RegConst[]={ };
    public Activity m_context;
    /**
     * Serial digits as a string; set to empty when external storage is unavailable, which makes
     * every ChkNum return false.
     */
    public String Fsoftsn;
    public String Fregcode;

    public CSoftReg(Activity instance) {
        m_context=instance;
    }


    /**
     * Weights the first 12 serial digits by position (1..12), XORs inno with (sum+inno)<<4, adds
     * 32955 and keeps the low 16 bits. With an all-'0' serial and inno 905: 905^14480=15129, plus
     * 32955 gives 48084. Fsoftsn needs at least 12 chars.
     */
    public long SnCal(long inno){
        long i,s=0,t=inno;
        for(i=1;i<=12;i++){
            s+=(long)(Fsoftsn.charAt((int)(i-1))-48)*i;
        }
        t=(t^((s+inno)<<4))+32955L;
        return t & 0xFFFF;
    }

    /**
     * Keeps 12 random digits in a file under the app files directory, creating it the first time
     * and reading it afterwards. On an I/O error it returns false and leaves Fsoftsn unchanged.
     */
    private boolean ReadRandomNumber()
    {
        char SNcode[]=new char[13];
        byte serial[]=new byte[12];
        int i;
        String path;
        Random rnd=new Random();
        RandomAccessFile fp;
        String fname="xasoft.dat";

        path=m_context.getFilesDir().getAbsolutePath()+"/";
        fname=path+fname;
        File file=new File(fname);
        if (!file.exists()) {
            try {
                fp=new RandomAccessFile(fname, "");
                for(i=0;i<12;i++)
                    serial[i]= (byte) rnd.nextInt(10);
                fp.seek(0);
                fp.write(serial, 0, 12);
                fp.close();
            }catch (Exception ex) {
                return false;
            }
        }
        else {
            try {
                fp=new RandomAccessFile(fname, "");
                fp.seek(0);
                fp.read(serial, 0, 12);
                fp.close();
            } catch (Exception e) {
                return false;
            }
        }
        for (i=0;i<12;i++) SNcode[i]=(char)((int)serial[i]+48);
        SNcode[12]='\0';
        // The trailing '\0' counts as whitespace, so trim() drops it and leaves 12 digits.
        Fsoftsn=new String(SNcode).trim();
        return true;
    }

    /**
     * Returns true on every path; a failure shows only as an empty Fsoftsn. When the file exists
     * or can be created, its modification time, not its content, determines the serial.
     */
    private boolean ReadRandomNumber_Q()
    {
        char SNcode[]=new char[13];
        byte serial[]=new byte[12];
        int i,fl=1;
        long l;
        String path;
        Random rnd=new Random();
        RandomAccessFile fp;
        String tstr,fname="";
        File file;

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            path = Environment.getExternalStorageDirectory().getPath()+"";
            file = new File(path);
            if (!file.exists()) {
                fl = file.mkdirs() ? 1 : 0;
            }
        } else {
            fl=0;
        }
        if (fl==0) {
            Fsoftsn="";
            return true;
        }
        path = Environment.getExternalStorageDirectory().getPath()+"";
        fname=path+"";
        file = new File(fname);
        fl=1;
        if (!file.exists()) {
            try {
                fp=new RandomAccessFile(fname, "");
                for(i=0;i<12;i++)
                    serial[i]= (byte) rnd.nextInt(10);
                fp.seek(0);
                fp.write(serial, 0, 12);
                fp.close();
            }catch (Exception ex) {
                fl=0;
            }
        }
        else {
            try {
                fp=new RandomAccessFile(fname, "");
                fp.seek(0);
                fp.read(serial, 0, 12);
                fp.close();
            } catch (Exception e) {
                fl=0;
            }
        }
        for (i=0;i<12;i++) SNcode[i]=(char)((int)serial[i]+48);
        SNcode[12]='\0';
        tstr=new String(SNcode).trim();

        tstr="";
        try{
            l=new File(fname).lastModified();
            tstr=String.format("",l);
        }
        catch (Exception ex) {
            fl=0;
        }
        if (fl==0) {
            Fsoftsn="";
            return true;
        }
        // serial number is derived from the file's modification time
        for(i=0,l=0;i<tstr.length();i++) l+=(long)tstr.charAt(i);
        // Copies up to 12 chars of the time string into the serial buffer.
        int sl;
        sl=tstr.length();
        for(i=0;i<sl;i++) {
            if (i<12) SNcode[i]=tstr.charAt(i);
        }
        // Pads a string shorter than 12 by walking it backwards and wrapping around, using the
        // square of each char code mod 10; '7' (55) gives 3025%10 = 5.
        for(i=sl-1;sl<12;sl++) {
            int j=tstr.charAt(i);
            j=j*j%10;
            SNcode[sl]=(char)(j+48);
            i--;
            if (i<0) i=tstr.length()-1;
        }
        // Adds the sum of all char codes to each char and keeps the last decimal digit. With a sum
        // of 500, '3' (51) gives 551%10 = 1.
        for (i=0;i<12;i++) SNcode[i]=(char)((l+(long)SNcode[i])%10+48);
        SNcode[12]='\0';
        Fsoftsn=new String(SNcode).trim();
        return true;
    }

    /**
     * Runs the same derivation over 1200 timestamps one second apart from a fixed base and logs
     * how many serials repeat. It overwrites Fsoftsn with the last serial it derives.
     */
    public String Test_SoftSn() {
        char SNcode[]=new char[13];
        int i,fl=1,repeat_count=0;
        long l,lb;
        String tstr;
        ArrayList<String> al=new ArrayList<String>();
        al.clear();
        lb=1621389119000L;
        for(i=0;i<30*10*4;i++) {
        tstr=String.format("",lb);
        lb+=1000;
            for(l=0,fl=0;fl<tstr.length();fl++) l+=(long)tstr.charAt(fl);
            int sl;
            sl=tstr.length();
            for(fl=0;fl<sl;fl++) {
                if (fl<12) SNcode[fl]=tstr.charAt(fl);
            }
            for(fl=sl-1;sl<12;sl++) {
                int j=tstr.charAt(fl);
                j=j*j%10;
                SNcode[sl]=(char)(j+48);
                fl--;
                if (fl<0) fl=tstr.length()-1;
            }
            for (fl=0;fl<12;fl++) SNcode[fl]=(char)((l+(long)SNcode[fl])%10+48);
            SNcode[12]='\0';
            Fsoftsn=new String(SNcode).trim();
            // The first serial is never counted as a repeat, because the list is still empty when
            // the first contains() test would run.
            for (int k=0;k<al.size();k++) {
                if(al.contains(Fsoftsn)) {
                    repeat_count++;
                    break;
                }
            }
            al.add(Fsoftsn);
        }
        Log.e("",String.format("",al.size(),repeat_count));
        return "";
    }

    public void GetSoftSn()
    {
        ReadRandomNumber_Q();
    }

    /**
     * If the code file is missing, it is seeded with 15 bytes of 6, which gives the code
     * "666666666666666". I/O errors are ignored, so after a failure the code comes from whatever
     * the buffer holds.
     */
    public void Create(String RegFileName)
    {
        char Regcode[]=new char[16];
        byte code[]=new byte[16];
        int i;
        RandomAccessFile fp;

        // Restoring the saved modification time first makes GetSoftSn derive the same serial the
        // saved code was issued for.
        RestoreSerial();
        m_regPath=new String(RegFileName);
        GetSoftSn();
        File file=new File(m_regPath);
        boolean bff=file.exists();
        try {
            if (!bff) {
                fp=new RandomAccessFile(m_regPath, "");
                for(i=0;i<15;i++)
                    code[i]=6;
                code[15]=0;
                fp.seek(0);
                fp.write(code, 0, 15);
                fp.close();
            }
            else {
                fp=new RandomAccessFile(m_regPath, "");
                fp.seek(0);
                fp.read(code, 0, 15);
                fp.close();
            }
        } catch (Exception e) {
        }
        for (i=0;i<15;i++) Regcode[i]=(char)((int)code[i]+48);
        Regcode[15]='\0';
        Fregcode=new String(Regcode).trim();
    }

    /**
     * code2 needs at least 15 chars, each mapped to a byte by subtracting '0'. Fregcode is updated
     * in memory even if the file write fails. The code is saved to preferences afterwards.
     */
    public void WriteRegCode(String code2) {
        byte code[]=new byte[15];
        int i;
        RandomAccessFile fp;
        Fregcode=new String(code2).trim();
        for(i=0;i<15;i++)
            code[i]=(byte)(code2.charAt(i)-48);
        try {
            fp=new RandomAccessFile(m_regPath, "");
            fp.seek(0);
            fp.write(code, 0, 15);
            fp.close();
        } catch (Exception e) {
        }
        SaveRegInfo();
    }


    public boolean ChkNumA() {
        long t,l,l2,i,p;
        boolean bok;
        char CheckFlag[] = new char[6];

        // Both values must have exact lengths before any digits are read.
        if (Fregcode.length()!=15 || Fsoftsn.length()!=12) return(false);
        // Digits 1 to 5 of the code form a decimal number; "12345..." gives 12345.
        for(i=10000,l=0,p=1;i>0;i/=10,p++) {
            l+=(long)(Fregcode.charAt((int)(p-1))-48)*i;
        }
        l2=SnCal(905L);
        // t lies between -604 and 43087, so its text always fits the 6-char buffer. With l=12345
        // and l2=48084: 12345^48084=35821, (35821+905)/3-905 = 11337, so "1133" must match serial
        // digits 1 to 4.
        t=((l^l2)+905L)/3-905L;
        String tstr=String.valueOf(t);
        tstr=tstr.trim();
        l=tstr.length();
        tstr.getChars(0,(int)l,CheckFlag,0);
        // Left-pads short results with zeros; "42" becomes "0042".
        if (l<4) {
            i=4-l;
            for(p=l-1;p>=0;p--) {
                CheckFlag[(int)(p+i)]=CheckFlag[(int)p];
            }
            for(p=0;p<i;p++) CheckFlag[(int)p]='0';
        }
        bok=true;
        for (i=1;i<=4;i++) {
            if (CheckFlag[(int)(i-1)]!=Fsoftsn.charAt((int)(i-1))) {
                bok=false;
                break;
            }
        }
        return bok;
    }

    public boolean ChkNumB() {
        long t,l,l2,i,p;
        boolean bok;
        char CheckFlag[]=new char[6];

        if (Fregcode.length()!=15 || Fsoftsn.length()!=12) return(false);
        // Uses code digits 6 to 10, and the result is compared with serial digits 5 to 8.
        for(i=10000,l=0,p=6;i>0;i/=10,p++) {
            l+=(long)(Fregcode.charAt((int)(p-1))-48)*i;
        }
        l2=SnCal(2454L);
        l^=l2;
        l^=0x996L;
        // Both XOR operands are below 2^17, so t stays between -1227 and 31540 and fits CheckFlag.
        t=(l/2+2454L)/2-2454L;
        String tstr=String.valueOf(t);
        tstr=tstr.trim();
        l=tstr.length();
        tstr.getChars(0,(int)l,CheckFlag,0);
        if (l<4) {
            i=4-l;
            for(p=l-1;p>=0;p--) {
                CheckFlag[(int)(p+i)]=CheckFlag[(int)p];
            }
            for(p=0;p<i;p++) CheckFlag[(int)p]='0';
        }
        bok=true;
        for(i=5;i<=8;i++)
        {
            if (CheckFlag[(int)(i-5)]!=Fsoftsn.charAt((int)(i-1)))
            {
                bok=false;
                break;
            }
        }
        return bok;
    }

    public boolean ChkNumC() {
        long t,l,l2,i,p;
        boolean bok;
        char CheckFlag[]=new char[6];

        if (Fregcode.length()!=15 || Fsoftsn.length()!=12) return(false);
        // Uses code digits 11 to 15, and the result is compared with serial digits 9 to 12.
        for(i=10000,l=0,p=11;i>0;i/=10,p++)
        {
            l+=(long)(Fregcode.charAt((int)p-1)-48)*i;
        }
        l2=SnCal(3074L);
        l^=l2;
        l^=0x0C02L;
        l2=0;
        // Reads four 4-bit groups from bit 12 down to bit 0 and subtracts 6 from each, weighting
        // them 1000, 100, 10 and 1. Bits above 15 are ignored. l=0x1234 gives -5000-400-30-2 =
        // -5432. The result ranges from -6666 to 9999.
        for(p=12,i=1000;p>=0;p-=4,i/=10)
        {
            t=(l>>(int)p) & 0x0F;
            t=t+42-48;
            l2=l2+t*i;
        }
        String tstr=String.valueOf(l2);
        tstr=tstr.trim();
        l=tstr.length();
        tstr.getChars(0,(int)l,CheckFlag,0);
        if (l<4){
            i=4-l;
            for(p=l-1;p>=0;p--)
            {
                CheckFlag[(int)(p+i)]=CheckFlag[(int)p];
            }
            for(p=0;p<i;p++) CheckFlag[(int)p]='0';
        }
        bok=true;
        for(i=9;i<=12;i++)
        {
            if (CheckFlag[(int)(i-9)]!=Fsoftsn.charAt((int)(i-1)))
            {
                bok=false;
                break;
            }
        }
        return bok;
    }

    /**
     * Stores the serial file's current modification time beside the serial and code, so
     * RestoreSerial can put it back later. commit() writes synchronously.
     */
    private void SaveRegInfo(){
        SharedPreferences configPreferences=m_context.getSharedPreferences("xa_bazi",Context.MODE_PRIVATE);
        SharedPreferences.Editor spe=configPreferences.edit();
        spe.putString("reg_serial",Fsoftsn);
        spe.putString("reg_code",Fregcode);
        long t=new File(SerialFilePath()).lastModified();
        spe.putLong("reg_time",t);
        spe.commit();
    }

    /**
     * Uses the same mount and mkdirs test and the same path expression as ReadRandomNumber_Q, so
     * both refer to the same file. Returns an empty string when storage is unavailable.
     */
    private String SerialFilePath(){
        String fn="",tstr;
        int i=1;

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            tstr = Environment.getExternalStorageDirectory().getPath()+"";
            File file = new File(tstr);
            if (!file.exists()) {
                i = file.mkdirs() ? 1 : 0;
            }
        } else {
            i=0;
        }
        if (i==0) {
            return "";
        }
        tstr = Environment.getExternalStorageDirectory().getPath()+"";
        fn=tstr+"";
        return fn;
    }

    /**
     * Returns 1 if nothing is saved, 2 if the saved pair fails any check, 3 if the serial file
     * path is unavailable or the file cannot be created, and 0 after restoring. Fsoftsn and
     * Fregcode keep the saved values even when it returns 2.
     */
    private int RestoreSerial(){
        SharedPreferences configPreferences=m_context.getSharedPreferences("xa_bazi",Context.MODE_PRIVATE);
        byte code[]=new byte[12];
        String tstr2=configPreferences.getString("reg_serial","");
        String tstr=configPreferences.getString("reg_code","");
        long mtime=-1L;
        long mtime2=configPreferences.getLong("reg_time",-1L);
        if (tstr2.length()==0||tstr.length()==0 || mtime2==-1L) return(1);
        Fsoftsn=tstr2;
        Fregcode=tstr;
        if (!ChkNumA()||!ChkNumB()||!ChkNumC()) return(2);
        tstr=SerialFilePath();
        if (tstr.length()==0) return(3);
        File file;
        try{
            file=new File(tstr);
        }
        catch (Exception ex) {
            return(3);
        }
        // A newly created file leaves mtime at -1, which never equals a saved time, so the saved
        // time is always applied to it.
        if (!file.exists()) {
            try{
                Random rnd=new Random();
                RandomAccessFile fp=new RandomAccessFile(tstr, "");
                for(int i=0;i<12;i++)
                    code[i]=(byte)rnd.nextInt(10);
                fp.seek(0);
                fp.write(code, 0, 12);
                fp.close();
            }
            catch (Exception ex) {
                return(3);
            }
        }else {
            mtime=file.lastModified();
        }
        // restore the saved modification time the serial number depends on
        if (mtime!=mtime2) {
            file.setLastModified(mtime2);
        }
        return(0);
    }

}
