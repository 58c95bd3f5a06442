/*
 * Record of name, a five-entry date, two flags, remark, id and bRepeat.
 */
package me.MelteNex.BaZi;

class TRepeatData {
    String name;
    short[] date;
    boolean nlorgl;
    boolean nlrun;
    String sRemark;//备注
    int iId;//ID
    boolean bRepeat;

    TRepeatData() {
        date = new short[5];
    }
}
