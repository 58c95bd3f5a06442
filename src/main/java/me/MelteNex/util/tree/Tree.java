package me.MelteNex.util.tree;

import java.util.ArrayList;
import java.util.List;

import me.MelteNex.BaZi.MTreeNode_Data;

/**
 * The roots in the order added; each holds its children. getVisibleNodes lists the rows shown:
 * every root, and the children of expanded nodes only, parents before their children.
 */
public class Tree<T> {
	private List<Node<T>> m_roots = new ArrayList<Node<T>>();

	// parent为null时加为根
	public Node<T> AddNode(Node<T> parent, T obj, MTreeNode_Data data) {
		Node<T> node = new Node<T>(obj, data);
		if (parent == null)
			m_roots.add(node);
		else
			parent.AddChild(node);
		return node;
	}

	public List<Node<T>> getVisibleNodes() {
		List<Node<T>> list = new ArrayList<Node<T>>();
		for (Node<T> n : m_roots)
			AddVisible(n, list);
		return list;
	}

	private void AddVisible(Node<T> node, List<Node<T>> list) {
		list.add(node);
		if (node.isExpand())
			for (Node<T> c : node.getChildren())
				AddVisible(c, list);
	}

	public void clear() {
		m_roots.clear();
	}
}
