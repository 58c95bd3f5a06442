/*
 * Record whose constructor allocates fixed char buffers (name 6, className 7, diname 21, lei 21,
 * strshi 5, zg and bg 7) and a five-entry date; all other fields start as zero or false.
 */
package me.MelteNex.BaZi;

class TGlInfo {
    char[] name;
    char[] className;
    boolean sex;
    byte iStyle;
    short date[];
    boolean nlrun;//是否闰月
    boolean nlorgl;
    short sheng;
    short shi;
    float jingdu;
    float weidu;
    char[] diname;
    char[] strshi;
    byte guaIndex;
    byte yong;
    short shengNian;
    char[] zg, bg;
    char[] lei;

    public TGlInfo() {
        className = new char[7];
        name = new char[6];
        date = new short[5];
        diname = new char[21];
        lei = new char[21];
        strshi = new char[5];
        zg = new char[7];
        bg = new char[7];
    }
}
