package me.MelteNex.BaZi;

/**
 * Data held per tree node, where iId is the row id in the database.
 */
public class MTreeNode_Data{
	public int iId;		//数据库id
	public int iIcon;	//图标
};
