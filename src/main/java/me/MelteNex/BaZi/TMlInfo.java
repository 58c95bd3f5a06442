/*
 * Record of an 11-char name buffer and a 151-char diname buffer, a five-entry date, three flags,
 * sheng, shi, jingdu and weidu. CopyData and ZeroData keep the same buffer arrays and only change
 * their contents.
 */
package me.MelteNex.BaZi;

//--------------------------------数据结构------------------------------
class TMlInfo {
    char[] name;
    boolean nlorgl;
    boolean nlrun;
    boolean sex;
    short[] date;//年月日时刻
    short sheng;//省
    short shi;
    float jingdu;
    float weidu;
    char[] diname;

    public TMlInfo() {
        name = new char[10 + 1];
        diname = new char[150 + 1];
        date = new short[5];
    }

    /**
     * 拷贝数据
     * @param Bz1
     */
    public void CopyData(TMlInfo Bz1) {
        // The buffers are passed to Global.StrCpy, so name and diname keep their own arrays
        // instead of pointing at Bz1's.
        Global.StrCpy(name, Bz1.name);
        Global.StrCpy(diname, Bz1.diname);
        for (int i = 0; i < 5; i++) {
            date[i] = Bz1.date[i];
        }
        nlorgl = Bz1.nlorgl;
        nlrun = Bz1.nlrun;
        sex = Bz1.sex;
        sheng = Bz1.sheng;
        shi = Bz1.shi;
        jingdu = Bz1.jingdu;
        weidu = Bz1.weidu;
    }

    /**
     * Clears both buffers through Global.ZeroCharArray and sets every other field to zero or
     * false.
     */
    public void ZeroData() {
        Global.ZeroCharArray(name);
        Global.ZeroCharArray(diname);
        for (int i = 0; i < 5; i++) {
            date[i] = 0;
        }
        nlorgl = false;
        nlrun = false;
        sex = false;
        sheng = 0;
        shi = 0;
        jingdu = 0;
        weidu = 0;
    }
}
