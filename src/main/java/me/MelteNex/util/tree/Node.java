package me.MelteNex.util.tree;

import java.util.ArrayList;
import java.util.List;

import me.MelteNex.BaZi.MTreeNode_Data;

/**
 * One row of the tree: the shown object, its MTreeNode_Data (record id and icon), its parent and
 * children. A node starts folded.
 */
public class Node<T> {
	private T m_obj;
	private MTreeNode_Data m_data;
	private Node<T> m_parent;
	private List<Node<T>> m_children = new ArrayList<Node<T>>();
	private boolean m_bExpand = false;

	public Node(T obj, MTreeNode_Data data) {
		m_obj = obj;
		m_data = data;
	}

	public T getObject() {
		return m_obj;
	}

	public MTreeNode_Data Get_Data() {
		return m_data;
	}

	public List<Node<T>> getChildren() {
		return m_children;
	}

	// 根为0
	public int getLevel() {
		return (m_parent == null) ? 0 : m_parent.getLevel() + 1;
	}

	public boolean isLeaf() {
		return m_children.size() == 0;
	}

	public boolean isExpand() {
		return m_bExpand;
	}

	public void setExpand(boolean bExpand) {
		m_bExpand = bExpand;
	}

	void AddChild(Node<T> child) {
		child.m_parent = this;
		m_children.add(child);
	}
}
