package com.dalviren.eot.model;

import java.util.ArrayList;
import java.util.List;

public class ProcedureTree {

	private ProcedureNode root = new ProcedureNode("root");

	/**
	 * "/a/b/c.pdf" splits into "", "a", "b", "c.pdf": index 0 is skipped, folders are a and b,
	 * name is "c"; only the last extension is dropped, so "c v1.2.pdf" is named "c v1.2".
	 */
	public void addElement(Document document) {
		String[] folderNames = document.getFileName().split("/");
		int n = folderNames.length - 1;
		List<ProcedureNode> folders = null;
		if (n > 0) {
			folders = new ArrayList<>();
			for (int i = 1; i < n; i++) {
				folders.add(new ProcedureNode(folderNames[i]));
			}
		}
		String name = folderNames[n].replaceFirst("\\.[^.]*$", "");
		document.shorteningName(name);
		root.insertDocument(document, folders);
	}

	public List<ProcedureNode> getAllElements(){
		return root.getAllElements();
	}
}
