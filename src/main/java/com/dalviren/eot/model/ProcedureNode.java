/*
 * Builds a tree in which a node either wraps a Document as a leaf or stands for a named folder. A
 * folder's folders and leafNodes lists are created only when something is inserted under it.
 * insertDocument walks a path of folder nodes one level per call, and getAllElements lists a
 * node's children, folders first. The Parcel constructor reads back the two child lists, the
 * document and the name in the order writeToParcel writes them.
 */
package com.dalviren.eot.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.dalviren.eot.R;
import com.dalviren.eot.utils.GeneralMethods;

import java.util.ArrayList;
import java.util.List;

public class ProcedureNode implements Parcelable {

	String folderName;
	Document document;
	List<ProcedureNode> folders, leafNodes;

	protected ProcedureNode(Parcel in) {
		folders = in.createTypedArrayList(ProcedureNode.CREATOR);
		leafNodes = in.createTypedArrayList(ProcedureNode.CREATOR);
		document = in.readParcelable(Document.class.getClassLoader());
		folderName = in.readString();
	}

	public ProcedureNode(Document _document){
		document = _document;
		folderName = _document.getFileName();
		leafNodes = null;
		folders = null;
	}

	public ProcedureNode(String _folderName){
		folderName = _folderName;
		document = null;
		leafNodes = null;
		folders = null;
	}

	/**
	 * For folders [a, b], the root finds or adds a, a finds or adds b, and b gets the leaf; with a
	 * null or empty list the leaf is added here. When a matching child already exists, the
	 * passed-in node is dropped and the existing one takes the rest of the path, so repeated
	 * folder names merge.
	 */
	void insertDocument(Document _document, @Nullable List<ProcedureNode> _folders){
		if(_folders==null || _folders.isEmpty()){
			if(leafNodes == null){
				leafNodes = new ArrayList<>();
			}
			leafNodes.add(new ProcedureNode(_document));
		} else {
			ProcedureNode folder = _folders.get(0);
			if(folders==null){
				folders = new ArrayList<>();
			}
			int folderIndex = folders.indexOf(folder);
			if(folderIndex==-1){
				folders.add(folder);
				folder.insertDocument(_document, _folders.subList(1, _folders.size()));
			} else {
				folders.get(folderIndex).insertDocument(_document, _folders.subList(1, _folders.size()));
			}
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public boolean equals(Object obj) {
		ProcedureNode customObject = (ProcedureNode) obj;
		// When either side has no document, the match is by folder name alone, which lets indexOf
		// in insertDocument find an existing folder from a freshly built one. Document declares no
		// equals, so documents compare by reference.
		if(this.document==null || !customObject.hasDocument()){
			return this.folderName.equals(customObject.getFolderName());
		} else
			return this.document.equals(customObject.getDocument())
					&& this.folderName.equals(customObject.getFolderName());
	}

	public List<ProcedureNode> getAllElements(){
		List<ProcedureNode> result = new ArrayList<>();
		if(folders!=null){
			result.addAll(folders);
		}
		if(leafNodes!=null){
			result.addAll(leafNodes);
		}
		return result;
	}

	public Document getDocument() {
		return document;
	}

	public String getFolderName() {
		return folderName;
	}

	public int getIcon(){
		if(isLeaf())
			return GeneralMethods.getIcon(document.getFileExtension());
		else
			return R.drawable.ic_folder;
	}

	public boolean hasDocument(){
		return document != null;
	}

	/**
	 * Leaf status comes from both child lists still being null, which is why insertDocument
	 * creates them lazily rather than in the constructors.
	 */
	public boolean isLeaf(){
		return folders==null && leafNodes==null;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(folders);
		dest.writeTypedList(leafNodes);
		dest.writeParcelable(document, flags);
		dest.writeString(folderName);
	}

	public static final Creator<ProcedureNode> CREATOR = new Creator<ProcedureNode>() {
		@Override
		public ProcedureNode createFromParcel(Parcel in) {
			return new ProcedureNode(in);
		}

		@Override
		public ProcedureNode[] newArray(int size) {
			return new ProcedureNode[size];
		}
	};
}
