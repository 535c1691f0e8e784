/*
 * Holds one saved bookmark as a menu title paired with the file it opens.
 */
package mani.soft.bookapp.database;

public class Bookmark {
	private String menu;
	private String fileName;
	
	public Bookmark(String menu,String fileName) {
		this.menu=menu;
		this.fileName=fileName;
	}
	
	public String getFileName() {
		return fileName;
	}
	
	public String getTitle() {
		return menu;
	}
}
