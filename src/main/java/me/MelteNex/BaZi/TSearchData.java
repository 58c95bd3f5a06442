/*
 * Serializable search criteria: char buffers for name, cname, event, comment and keyword, byte and
 * boolean flags, a year range y1 to y2, and sheng. The constructor only allocates the buffers, and
 * ZeroData sets the default criteria. Setters store the caller's array itself rather than copying
 * it, so a later ZeroData writes into that array.
 */
package me.MelteNex.BaZi;

import java.io.Serializable;

class TSearchData implements Serializable {
    char[] name;
    char[] cname;
    char[] event;
    char[] cComment;
    boolean sex;
    byte iComment;
    short y1;
    short y2;
    short sheng;
    boolean Bsex;
    boolean Bdate;
    char[] cKeyWord;
    byte Ievent;
    byte Icname;
    byte Iname;

    /**
     * y1, y2 and the flags stay 0 or false here; the 1950 to 2010 range and sex = true appear only
     * after ZeroData.
     */
    TSearchData()
    {
        name = new char[11];
        cname = new char[11];
        event = new char[21];
        cComment = new char[21];
        cKeyWord = new char[51];
    }

    /**
     * Needs event and cComment at least 21 long, cname at least 7 and name at least 6, or an
     * ArrayIndexOutOfBoundsException is thrown.
     */
    public void ZeroData()
    {
        // One 21-step loop clears event and cComment fully, while the guards clear only
        // cname[0..6] and name[0..5]; in the 11-entry default buffers, cname[7..10] and
        // name[6..10] keep their old content.
        for(int i = 0;i < 21; i++){
            event[i] = 0;
            cComment[i] = 0;
            if(i<7)
                cname[i] = 0;
            if(i<6)
                name[i] = 0;
        }
        // Defaults: sex true, years 1950 to 2010, and sheng, all index bytes and both B flags off.
        sex = true;
        y1 = 1950;
        y2 = 2010;
        sheng = 0;
        Iname = 0;
        Icname =0;
        Ievent =0;
        iComment =0;
        Bsex = false;
        Bdate = false;
        // Uses the actual length, so any keyword array passed to setKeyWord is cleared in full.
        for(int i=0;i<cKeyWord.length;i++){
            cKeyWord[i] = 0;
        }
    }

    /**
     * Stores the reference, not a copy; the caller's array becomes the buffer that ZeroData
     * clears.
     */
    public void setName(char[] name){
        this.name = name;
    }
    public char[] getName(){
        return this.name;
    }

    public void setCName(char[] cname){
        this.cname = cname;
    }
    public char[] getCName(){
        return this.cname;
    }

    public void setEvent(char[] event){
        this.event = event;
    }

    public char[] getEvent(){
        return this.event;
    }

    public void setComment(char[] cComment){
        this.cComment = cComment;
    }

    public char[] getComment(){
        return this.cComment;
    }

    public void setSex(boolean sex){
        this.sex = sex;
    }

    public boolean getSex(){
        return this.sex;
    }

    public void setY1(short y1){
        this.y1 = y1;
    }

    public short getY1(){
        return this.y1;
    }

    public void setY2(short y2){
        this.y2 = y2;
    }

    public short getY2(){
        return this.y2;
    }

    public void setSheng(short sheng){
        this.sheng = sheng;
    }

    public short getSheng(){
        return this.sheng;
    }

    public void setIname(byte iName){
        this.Iname = iName;
    }

    public byte getIname(){
        return this.Iname;
    }

    public void setIcname(byte Icname){
        this.Icname = Icname;
    }

    public byte getIcname(){
        return this.Icname;
    }

    public void setIevent(byte Ievent){
        this.Ievent = Ievent;
    }

    public byte getIevent(){
        return this.Ievent;
    }

    public void setiComment(byte iComment){
        this.iComment = iComment;
    }

    public byte getiComment(){
        return this.iComment;
    }

    public void setBsex(boolean bsex){
        this.Bsex = bsex;
    }

    public boolean getBsex(){
        return this.Bsex;
    }

    public void setBdate(boolean bdate){
        this.Bdate = bdate;
    }

    public boolean getBdate(){
        return this.Bdate;
    }

    public void setKeyWord(char[] cKeyWord){
        this.cKeyWord = cKeyWord;
    }

    public char[] getKeyWord(){
        return this.cKeyWord;
    }
}
