/*
 * Holds twelve GongInfo entries, created once in the constructor, plus ming, xian, nian, year, gz
 * and age.
 */
package me.MelteNex.BaZi;

class TGong12Info {
    GongInfo[] gong;
    byte ming, xian, nian;
    short year;
    short gz;
    short age;

    public TGong12Info() {
        gong = new GongInfo[12];
        for (int i = 0; i < 12; i++) {
            gong[i] = new GongInfo();
        }
    }

    /**
     * Clears only the twelve entries; the scalar fields are left unchanged.
     */
    public void ZeroData() {
        for (int i = 0; i < 12; i++) {
            gong[i].ZeroData();
        }
    }

    /**
     * Entries are copied through GongInfo.CopyData, so the array keeps its own objects.
     */
    public void CopyData(TGong12Info Bz1) {
        for (int i = 0; i < 12; i++) gong[i].CopyData(Bz1.gong[i]);
        ming = Bz1.ming;
        xian = Bz1.xian;
        nian = Bz1.nian;
        age = Bz1.age;
        year = Bz1.year;
        gz = Bz1.gz;
    }
}
