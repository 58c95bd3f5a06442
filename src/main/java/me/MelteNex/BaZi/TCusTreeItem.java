/*
 * Plain record of text, id, name flag, icon, parent text and a double date.
 */
package me.MelteNex.BaZi;

class TCusTreeItem {
    String sText;
    int iId;//在案底中的ID
    int iName;//正常是1，发现重名后，改为2，改过的不再改
    int iIcon;
    String sParentText;
    double fDate;
}
