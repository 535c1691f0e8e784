/*
 * Represents one node of the menu tree: an id, a title, an optional file name and a list of child
 * items.
 */
package mani.soft.bookapp.database;

import java.util.ArrayList;

public class MenuItem2{
	private int id;
	private String menu;
	private int level;
	private String fileName=null;
	private ArrayList<MenuItem2> subItems=new ArrayList<MenuItem2>();

	/**
	 * Shares the source's subItems list rather than copying it, so child changes through either
	 * object show in both.
	 */
	public MenuItem2(MenuItem2 item) {
		this.id=item.id;
		this.menu=item.menu;
		this.level=item.level;
		this.fileName=item.fileName;
		this.subItems=item.subItems;
	}
	
	public String getFileName() {
		return fileName;
	}
	
	public int getId() {
		return id;
	}
	
	public String getTitle() {
		return menu;
	}
	
	public ArrayList<MenuItem2> getSubMenus() {
		return subItems;
	}
	
	public void setFileName(String filename) {
		this.fileName=filename;
	}
	
	public void setSubMenus(ArrayList<MenuItem2> subItems) {
		this.subItems=subItems;
	}

	@Override
	public String toString() {
		return "Id : "+this.id+"\nMenu : "+this.menu+"\nFileName : "+this.fileName;
	}
	
	/**
	 * File name stays null and children an empty list until their setters are called.
	 */
	public MenuItem2(int id, String menu){
		this.id=id;
		this.menu=menu;
	}
	
}
