/*
 * Holds a value, a screen rectangle and a flag for each of 4 pillar, 10 daYun and 100 liuNian
 * entries, plus eight text fields and a line flag. The constructor allocates the rectangles once.
 * MyInit clears every flag and text field, and it must run before Get_ChongHeLength, which reads
 * the strings' lengths and throws while they are still null.
 */
package me.MelteNex.BaZi;

import android.graphics.Rect;

public class ClickBaZi_Data {
	short[] baZi = new short[4];
	Rect[] rcBaZi = new Rect[4];
	boolean[] bBaZi = new boolean[4];
	short[] daYun = new short[10];
	Rect[] rcDaYun = new Rect[10];
	boolean[] bDaYun = new boolean[10];
	short[] liuNian = new short[100];
	Rect[] rcLiuNian = new Rect[100];
	boolean[] bLiuNian = new boolean[100];
	short iLiuNianStep, iDaYunStep;
	Rect rcClk=new Rect();
	int iClkInd,iWordWid;
	String sChong, sHe, sHai, sSanHe, sSanHui, sSanXing, sBanSanHe, sGanHe;
	boolean bDrawLine;
	public ClickBaZi_Data(){
		// One loop of 100 fills all three rectangle arrays, guarded by their smaller sizes 4 and
		// 10.
		for (int i = 0; i < 100; i++) {
			rcLiuNian[i] = new Rect();
			if(i<4){
			rcBaZi[i] = new Rect(); 
			}
			if(i<10){
			rcDaYun[i] = new Rect();  
			}
		}
	}
	public void MyInit(){
		for (int i = 0; i < 100; i++) {
			bLiuNian[i] = false;
			if(i<4){
			bBaZi[i] = false; 
			}
			if(i<10){
			bDaYun[i] = false;  
			}
		}
		sChong = sHe = sHai = sSanHe = sSanHui = sSanXing = sBanSanHe = sGanHe = "";
		bDrawLine=false;		
	}
	
	public int Get_ChongHeLength(){
		return sChong.length()+sHe.length()+sHai.length()+sSanHe.length()+sSanHui.length()+sSanXing.length()+sBanSanHe.length()+sGanHe.length();		
	}
}
