/*
 * Map from image URL to stored image name, backed by a memory DB that the constructor creates from
 * the static settings and opens.
 */
package com.lormero.sns.imagehandler;

import com.lormero.memorydb.IMemoryDB;
import com.lormero.memorydb.MemoryDB;
import com.lormero.sns.log.Log;

public class ImageDB{
	/**
	 * Read only when an instance is built, so changes must come before construction.
	 */
	public static String DB_DIR="db";
	public static String DB_NAME="temp";
	public static int DB_CACHESIZE=256000;
	
	private IMemoryDB dbm;
	
	public ImageDB(){
		init();
	}
	
	private void init(){
		dbm=new MemoryDB(DB_DIR, DB_NAME, DB_CACHESIZE);
		openDB();
	}
	
	public void save(String imgUrl, String imgName)throws Exception{
		dbm.add(imgUrl, imgName);
	}
	
	public String get(String imgUrl){
		String imgName=null;
		try{
			// Lookup exceptions are logged and turned into null.
			imgName=dbm.get(imgUrl);
		}catch(Exception e){
			Log.error("img is not exists:"+imgUrl, e);
		}
		return imgName;
	}
	
	public void openDB(){
		try{
			Log.info("imgDB open!");
			dbm.openDB();
		}catch(Exception e){
			Log.error("db open fail", e);
		}
	}
	
	public void closeDB(){
		try{
			Log.info("imgDB close!");
			dbm.closeDB();
		}catch(Exception e){
			Log.error("db close fail", e);
		}
	}
	
}
